/*
 * Starts WelcomeActivity against the local CloudServer. The first test accepts the offered update:
 * the APK downloads with a visible progress bar, the app moves on to AppGuideActivity, and an
 * install request is started for the saved file. The second test stops the server and walks
 * through the guide and the login screen to the network error toast, restarting the server in
 * finally.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cloud.CloudServer;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.sample.widget.util.FileUtil;

/** The launcher screen: the version check, the app update it offers, and the start without the server. */
public class StartTest extends AppTest {

    @Test
    public void updateDownloadsTheNewerAppWithProgressThenAsksToInstallIt() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The offer dialog has to name both the installed version "1.0" and the server's "1.1".
        Dialog offer = dialog();
        String prompt = ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(prompt, prompt.contains("1.0") && prompt.contains("1.1"));

        offer.findViewById(R.id.dialog_positive_btn).performClick();
        ProgressBar progress = (ProgressBar) welcome.findViewById(R.id.updateDownloadingNumberProgress);
        // The progress bar becomes visible as soon as the update is accepted.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // the install request, then the app goes on as without the update
        next(welcome, AppGuideActivity.class);
        assertTrue(welcome.isFinishing());

        // The same APK is fetched straight from the server, to compare with the download's size
        // and bytes.
        byte[] apk = new URL("http://api.server.example:" + CloudServer.PORT + "/download/jone.apk").openStream().readAllBytes();
        // The maximum and the progress both equal the APK's byte count, so the bar ran to the full
        // size.
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        // The download is saved under FileUtil's "file" path, named after app_name plus ".apk".
        File file = new File(FileUtil.GetPath("file"), welcome.getString(R.string.app_name) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(welcome).getNextStartedActivity();
        // ACTION_VIEW with the package-archive MIME type on the saved file's path is the install
        // request.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    @Test
    public void withoutTheServerTheAppStillStartsAndLoginReportsTheNetwork() throws Exception {
        server.stop();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppGuideActivity guide = next(welcome, AppGuideActivity.class);
            click(guide, R.id.btn_immediate_experience);
            LoginActivity login = next(guide, LoginActivity.class);
            type(login, R.id.edittext_account, "parent@example.com");
            type(login, R.id.edittext_password, "secret1");
            click(login, R.id.btn_login);
            until(() -> login.getString(R.string.network_connect_exception).equals(ShadowToast.getTextOfLatestToast()));
            // The login screen stays open after the failed request, so the user can retry.
            assertFalse(login.isFinishing());
        } finally {
            // Restarted in finally so that later tests find a live server.
            server = CloudServer.start(CloudServer.PORT);
        }
    }
}
