/*
 * Gets the system Vibrator from the given Context, starts it and returns it so the caller can
 * cancel it later.
 */
package com.ixrerex.jone.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static Vibrator Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
        return vib;
    }

    public static Vibrator Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 loops the whole pattern until cancelled, and -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 0 : -1);
        return vib;
    }
}
