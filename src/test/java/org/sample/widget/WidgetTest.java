/*
 * Robolectric checks of two helpers: a system-alert popup that is attached straight to the window
 * manager, and the download folder paths. The popup test uses the window manager's shadow to see
 * which views are attached. The path test creates real files to show that both folders are
 * writable.
 */
package org.sample.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.sample.widget.util.FileUtil;
import org.sample.widget.util.WindowUtils;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/** The alarm popup as MyService raises it: shown over everything, its button hides it. */
	@Test
	public void alarmPopupShowsAndItsButtonHidesIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		View.OnClickListener dismiss = v -> WindowUtils.hidePopupWindow();
		// The popup is shown twice but only one view may be attached, so a second show while it is
		// already up must add nothing.
		WindowUtils.showPopupWindow(app, null, dismiss);
		WindowUtils.showPopupWindow(app, null, dismiss);
		List<View> views = windows.getViews();
		assertEquals(1, views.size());
		View popup = views.get(0);
		// TYPE_SYSTEM_ALERT places the window above application windows without needing an
		// activity, which is why the application context is enough here.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				((WindowManager.LayoutParams) popup.getLayoutParams()).type);
		// no message given: the layout's alarm text stays
		assertEquals(app.getString(com.ixrerex.jone.R.string.warning_content),
				((TextView) popup.findViewById(R.id.dialog_message)).getText().toString());
		// The click runs the dismiss listener, which must both detach the view and clear the
		// static isShown flag.
		popup.findViewById(R.id.dialog_positive_btn).performClick();
		assertTrue(windows.getViews().isEmpty());
		assertFalse(WindowUtils.isShown);
	}

	/** Callers append names to the download folder with and without "/". */
	@Test
	public void downloadFolderEndsWithSeparatorAndIsWritable() throws Exception {
		String download = FileUtil.GetDownloadPath2SD();
		assertTrue(download.endsWith(File.separator));
		// createNewFile returns false if the file already exists, and the GUID name keeps that
		// from happening. For the apk, the File(parent, child) constructor adds the separator
		// itself.
		assertTrue(new File(download + FileUtil.getGUID() + ".jpg").createNewFile());
		assertTrue(new File(FileUtil.GetPath("file"), "app.apk").createNewFile());
	}
}
