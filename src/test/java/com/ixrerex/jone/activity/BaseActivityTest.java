/*
 * Exercises the base screen helpers through LegalActivity: the two-button dialog, the navigation
 * bar's title and back button, closing every screen through AppManager, and the loading dialog.
 * Dialogs are fetched with ShadowDialog.getLatestDialog, so each check comes right after the call
 * that showed the dialog.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixrerex.jone.AppManager;
import com.ixrerex.jone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.sample.widget.activity.MyBaseActivity;
import org.sample.widget.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** As MainFragment asks to disconnect: left button BUTTON_NEGATIVE, right BUTTON_POSITIVE. */
	@Test
	public void doubleBtnDialogCallsListenerWithTheButton() {
		MyBaseActivity activity = Robolectric.setupActivity(LegalActivity.class);
		List<Integer> which = new ArrayList<>();
		// A fresh dialog is shown for each button, because a click dismisses the dialog.
		for (int button : new int[] {R.id.dialog_negative_btn, R.id.dialog_positive_btn}) {
			activity.showDoubleBtnDialog(R.string.prompt,
					activity.getString(R.string.disconnet_device_prompt), R.string.cancel,
					R.string.disconnet, R.color.white, R.color.holo_red_dark, (d, w) -> which.add(w));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			TextView negative = (TextView) dialog.findViewById(R.id.dialog_negative_btn);
			assertEquals(activity.getString(R.string.cancel), negative.getText().toString());
			// opaque white is the int -1: it must still be applied
			assertEquals(0xffffffff, negative.getCurrentTextColor());
			// The click must both dismiss the dialog and pass the button's which value to the
			// listener.
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		// The values arrive in loop order: negative -2 first, then positive -1.
		assertEquals(List.of(-2, -1), which);
	}

	/** Title and back button of a screen; sign-out closes every open screen. */
	@Test
	public void titleBarBackAndSignOut() {
		LegalActivity legal = Robolectric.setupActivity(LegalActivity.class);
		// Both caches must already be set once setup has run onCreate.
		assertTrue(legal.myDatabaseCache != null && legal.myAppCache != null);
		NavigationBar bar = (NavigationBar) legal.findViewById(R.id.title_bar);
		assertEquals(legal.getString(R.string.disclaimer_of_liability),
				((TextView) bar.findViewById(R.id.oh_sdk_label_nva_title)).getText().toString());
		// This screen shows no right button.
		assertEquals(View.GONE, bar.getRightBn().getVisibility());
		bar.findViewById(R.id.oh_sdk_bn_nav_left).performClick();
		assertTrue(legal.isFinishing());

		ActivityController<LegalActivity> first = Robolectric.buildActivity(LegalActivity.class).setup();
		ActivityController<LegalActivity> second = Robolectric.buildActivity(LegalActivity.class).setup();
		// Both open screens must be marked finishing by this single call.
		AppManager.getAppManager().finishAllActivity();
		assertTrue(first.get().isFinishing() && second.get().isFinishing());
	}

	/** One loading dialog at a time; a non-cancellable one stays up until dismissed. */
	@Test
	public void loadingDialog() {
		BaseActivity activity = Robolectric.setupActivity(LegalActivity.class);
		// Showing a second loading dialog must dismiss the first, so only one is showing at a
		// time.
		activity.loadingOneStyle(true, -1);
		Dialog first = ShadowDialog.getLatestDialog();
		activity.loadingOneStyle(false, R.string.check_app_version);
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertEquals(activity.getString(R.string.check_app_version),
				((TextView) second.findViewById(R.id.content_text)).getText().toString());
		// Back does not close this one, because it was shown with false.
		second.onBackPressed();
		assertTrue(second.isShowing());
		activity.dismissOneStyleLoading();
		// The second call, with nothing showing, must not throw.
		activity.dismissOneStyleLoading();
		assertFalse(second.isShowing());
	}
}
