package com.ixrerex.jone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.CloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import thermometer.Thermometer;

/**
 * Starts the app from its launcher activity, doing the host's part: the cloud server stand-in runs,
 * the thermometer stand-in is in range, Bluetooth and location are on, and the services and activities
 * the app starts are created. Follows the screens the app opens by itself, printing each one's visible
 * texts and saving a screenshot to target/screens/. Not part of the test run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private Thermometer thermometer;
    private int shown;

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(CloudServer.PORT);
        try {
            // this app is the latest version: no update to offer
            PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            server.setAppVersion(installed.versionCode, installed.versionName);
            BluetoothAdapter.getDefaultAdapter().enable();
            LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(location).setLocationEnabled(true);
            thermometer = new Thermometer(app, 90, "J1-1.0");
            screens.mkdirs();
            for (File old : screens.listFiles()) old.delete();

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // the first run of this version, then a later one after the app was closed
            for (int run = 0; run < 2; run++) {
                follow(open(launch)).pause().stop().destroy();
            }
        } finally {
            server.stop();
        }
    }

    /** Opens what the app starts until it has opened nothing for 5 seconds; returns the last screen. */
    private ActivityController<?> follow(ActivityController<?> screen) throws Exception {
        ShadowApplication host = shadowOf(app);
        for (int quiet = 0; quiet < 50; quiet++) {
            Intent next;
            while ((next = host.getNextStartedService()) != null) {
                Robolectric.buildService(type(next, Service.class), next).create().startCommand(0, 1);
            }
            if ((next = host.getNextStartedActivity()) != null) {
                show(screen.get());
                ActivityController<?> previous = screen.pause();
                screen = open(next);
                if (previous.get().isFinishing()) previous.stop().destroy(); else previous.stop();
                quiet = 0;
            }
            if (!shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()) thermometer.advertise(-60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        show(screen.get());
        return screen;
    }

    private <T> Class<? extends T> type(Intent intent, Class<T> base) throws Exception {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(base);
    }

    private ActivityController<?> open(Intent intent) throws Exception {
        return Robolectric.buildActivity(type(intent, Activity.class), intent).setup();
    }

    /** Prints the texts the screen and its open dialogs show, and saves their picture. */
    private void show(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shown, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        print(decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner != activity && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == activity) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
                print(window);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shownText = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shownText != null && shownText.length() > 0) System.out.println("  " + shownText);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
