/*
 * Shows the liability disclaimer layout under a navigation bar. The left back button finishes the
 * activity and the right button does nothing.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;

import com.ixrerex.jone.R;

import org.sample.widget.view.NavigationBar;

/** 
 * 法律条款 
 */
public class LegalActivity extends BaseActivity {

	
	private NavigationBar navigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal);
		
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
		// The title and back button are set after the listener, so the back button works as soon
		// as it is shown.
		navigationBar.setTitle(R.string.disclaimer_of_liability);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
