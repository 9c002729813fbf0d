/*
 * Thin wrappers over android.util.Log, with one default tag for the one-argument d and e. GetPath
 * builds folders under that tag's name on external storage.
 */
package com.ixrerex.ble.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Log wrappers of the BLE module.
 */
public class LogUtil {

    private static final String TAG = "ble";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * A writable folder of the module on external storage, created when missing.
     */
    public static String GetPath(String dir) {
        // The path is the external storage root, then ble, then dir; e.g. dir "file" gives the
        // folder IFoBizImpl reads the firmware from.
        File file = new File(Environment.getExternalStorageDirectory(), TAG + File.separator + dir);
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }
}
