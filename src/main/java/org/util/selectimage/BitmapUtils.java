package org.util.selectimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes images.
 */
public class BitmapUtils {

    /**
     * Decodes the file with its longer side at most maxSize px, keeping the proportions; null when
     * it is no image.
     */
    public static Bitmap getBmpFromFile(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        // the sample size only halves, so the rest is scaled exactly afterwards
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), options);
        if (bmp == null || Math.max(bmp.getWidth(), bmp.getHeight()) <= maxSize) {
            return bmp;
        }
        float scale = maxSize / (float) Math.max(bmp.getWidth(), bmp.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to path, making its folder; true
     * when written.
     */
    public static boolean saveJpg2Card(Bitmap bmp, String path, int quality) {
        if (bmp == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        boolean saved = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            saved = bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.close();
            os = null;
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        // no half-written file is left behind
        if (!saved) {
            file.delete();
        }
        return saved;
    }
}
