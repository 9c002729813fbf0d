/*
 * Hosts two fragments in one container and switches between them with the tab views. onCreate adds
 * both at once, and showTab shows the chosen one and hides the other. Tab child i drives fragment
 * i, so the layout's tabs must sit in the same order as the fragments array.
 */
package com.ixrerex.jone.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrerex.jone.R;
import com.ixrerex.jone.fragment.BindRelativesFragment;
import com.ixrerex.jone.fragment.SmsRechargeFragment;
import com.ixrerex.jone.util.CodeUtil;

import org.sample.widget.view.NavigationBar;

/**
 * SMS alert: the relatives who get the alarm SMS, and the SMS packages, one tab each.
 */
public class SmsAlertActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar navigationBar;
	private ViewGroup tabs;
	/**
	 * Kept apart from the array so onActivityResult can refresh it.
	 */
	private BindRelativesFragment bindRelativesFragment;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_alert);

		navigationBar = (NavigationBar) findViewById(R.id.title_bar);
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			@Override
			public void onNavRightBnClicked() {
			}

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}
		});
		navigationBar.setTitle(R.string.sms_alert);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));

		bindRelativesFragment = new BindRelativesFragment();
		fragments = new Fragment[] { bindRelativesFragment, new SmsRechargeFragment() };
		tabs = (ViewGroup) findViewById(R.id.tabs);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			transaction.add(R.id.pager, fragments[i]);
			tabs.getChildAt(i).setOnClickListener(this);
		}
		// Both fragments stay attached for the screen's life, so switching tabs keeps their state.
		transaction.commit();
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		// indexOfChild maps the tapped view back to its fragment index.
		showTab(tabs.indexOfChild(v));
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// The current tab is disabled, so tapping it again does nothing, and the others are
			// re-enabled.
			tabs.getChildAt(i).setEnabled(i != index);
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BindRelativesFragment starts BindRelativesActivity through this activity
		if (requestCode == CodeUtil.BIND_PEOPLE && resultCode == RESULT_OK) {
			// Refreshes the relatives list after a relative was bound.
			bindRelativesFragment.notifyDataSetChanged();
		}
	}
}
