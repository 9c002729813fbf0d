/*
 * Shows four guide pages stacked in a ViewFlipper, with a row of dots marking the current page;
 * taps on the flipper step forward and the experience button leaves for login.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;

/**
 * The app guide, shown on the first run of a version; a tap shows the next page, the last page's
 * button opens login.
 */
public class AppGuideActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] PAGES = { R.layout.viewpage_start_layout1, R.layout.viewpage_start_layout2,
			R.layout.viewpage_start_layout3, R.layout.viewpage_start_layout4 };
	/**
	 * Same order and count as PAGES: dot i lights for page i.
	 */
	private static final int[] DOTS = { R.id.guide1, R.id.guide2, R.id.guide3, R.id.guide4 };

	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewpager);
		for (int page : PAGES) {
			viewFlipper.addView(View.inflate(this, page, null));
		}
		viewFlipper.setOnClickListener(this);
		findViewById(R.id.btn_immediate_experience).setOnClickListener(this);
		showDots();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_immediate_experience) {
			MyActivityUtil.startLoginActivity(this, null, null, false);
			// Finished so back does not return to the guide.
			finish();
		} else if (viewFlipper.getDisplayedChild() < PAGES.length - 1) {
			viewFlipper.showNext();
			showDots();
		}
	}

	private void showDots() {
		for (int i = 0; i < DOTS.length; i++) {
			// Current dot at full opacity, the rest at 0.3.
			findViewById(DOTS[i]).setAlpha(i == viewFlipper.getDisplayedChild() ? 1f : 0.3f);
		}
	}
}
