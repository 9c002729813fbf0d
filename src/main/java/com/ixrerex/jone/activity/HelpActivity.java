/*
 * Displays the help layout under a navigation bar. The bar's back button finishes the activity,
 * while its right button has an empty handler and no content set.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;

import com.ixrerex.jone.R;

import org.sample.widget.view.NavigationBar;

/**
 * Help text.
 */
public class HelpActivity extends BaseActivity {

	private NavigationBar navigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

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
		navigationBar.setTitle(R.string.help_and_feedback);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
	}
}
