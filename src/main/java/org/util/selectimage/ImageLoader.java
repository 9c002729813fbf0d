/*
 * Loads local or downloaded images into ImageViews, using a placeholder, the shared ImageCache and
 * two background threads. DisplayImage records which path each view should show, then either sets
 * a cached bitmap at once or shows the placeholder and queues a PhotosLoader. The loader decodes
 * the file on disk, downloads it to that path when it is missing and a url is given, caches the
 * result, and posts a BitmapDisplayer back through the handler. Both the loader and the displayer
 * recheck the view-to-path map, so a view that has since been given another path drops the stale
 * image.
 */
package org.util.selectimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.example.selectimage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ImageLoader faceLoader = new ImageLoader();

    final int stub_id = R.drawable.default_head;// 头像占位图

    private ImageCache memoryCache;// 内存缓存

    /**
     * Weak keys let views that are gone drop out. The value is the path last requested for each
     * view, which imageViewReused compares against.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());// IMG.地址，控件的键值对

    /**
     * Bound to the looper of the thread that first loads this class, so display results are posted
     * back to that thread.
     */
    Handler handler = new Handler();

    private ExecutorService executorServiceFile;// 线程池管理

    private ImageLoader() {
        memoryCache = ImageCache.getInstance();
        executorServiceFile = Executors.newFixedThreadPool(2);
    }

    public static ImageLoader getInstance() {
        return faceLoader;
    }

    /**
     * 图片显示到控件
     *
     * @param path      本地地址
     * @param url       网络地址
     * @param imageView 控件
     */
    public void DisplayImage(String path, String url, ImageView imageView) {

        imageViews.put(imageView, path); // 图片和控件记录
        Bitmap bitmap = memoryCache.getBitmap(path, url);// 缓存中读取

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);// 图片显示到控件上
        else {
            // Loading is queued only for a non-empty path while external storage is mounted,
            // because the file is read from and downloaded to that path. The placeholder shows
            // either way until a loader replaces it.
            if (!TextUtils.isEmpty(path) && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
                queuePhoto(path, url, imageView);
            imageView.setImageResource(stub_id);
        }
    }

    private void queuePhoto(String path, String url, ImageView imageView) {
        PhotoToLoad photoToLoad = new PhotoToLoad(path, url, imageView);
        // clearCache shuts the pool down, so a fresh two-thread pool is made here rather than
        // letting submit be rejected.
        if (executorServiceFile.isShutdown()) {
            executorServiceFile = Executors.newFixedThreadPool(2);
        }
        executorServiceFile.submit(new PhotosLoader(photoToLoad));
    }

    private Bitmap getBitmap(String path, String url) {
        File file = new File(path);
        // from SD cache
        Bitmap bitmap = decodeFile(file);
        if (bitmap != null)
            return bitmap;
        if (url != null) {
            bitmap = downloadImage(path, url);
        }
        return bitmap;
    }

    /**
     * Downloads to path plus .tmp and renames onto path only after a full copy, so a broken
     * transfer leaves no partial image at path. Any failure deletes the target file, and an
     * out-of-memory error also empties the memory cache.
     */
    private Bitmap downloadImage(String path, String url) {
        File file = new File(path);
        File tmpFile = new File(path + ".tmp");
        if (tmpFile.exists())
            tmpFile.delete();
        OutputStream os = null;
        try {
            URL imageUrl = new URL(url.replaceAll("\\\\", "/"));
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(10000);// 链接超时
            conn.setReadTimeout(20000);
            conn.setInstanceFollowRedirects(true);
            conn.setDefaultUseCaches(false);
            // Any status other than 200 returns null with nothing written. Redirects are followed
            // before the status is read.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                os = new FileOutputStream(tmpFile);
                CopyStream(is, os);
                os.close();
                os = null;
                conn.disconnect();
                tmpFile.renameTo(file);
                return decodeFile(file);
            }
        } catch (Throwable ex) {
            if (null != os) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                }
            }
            file.delete();
            ex.printStackTrace();
            if (ex instanceof OutOfMemoryError)
                memoryCache.evictAll();
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks until end of stream. A failed read or write is thrown, so the caller
     * keeps no partial copy.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[1024];
        int len = 0;
        while ((len = is.read(bytes, 0, bytes.length)) != -1) {
            os.write(bytes, 0, len);
        }
    }

    private Bitmap decodeFile(File file) {
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // A first pass reads only the dimensions, without allocating pixels. The stream is
            // reopened for the real decode because the first one has been consumed.
            InputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            // Halves both sides while both halves stay at least 100 pixels. A 1000x800 image goes
            // to 500x400, then 250x200, then 125x100, and stops because 62 < 100, giving
            // inSampleSize 8.
            int scale = 1;

            int width_tmp = boundsOptions.outWidth;
            int height_tmp = boundsOptions.outHeight;

            while (true) {
                if (width_tmp / 2 < 100 || height_tmp / 2 < 100) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            scaleOptions.inSampleSize = scale;
            InputStream bitmapStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, scaleOptions);
            bitmapStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the view is no longer mapped or now maps to another path, meaning this request is
     * stale.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.path))
            return true;
        return false;
    }

    // 图片加载进程
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            try {
                // Checked before the slow load to skip stale work, and again after it because the
                // view may be rebound meanwhile. The bitmap is cached in both cases.
                if (imageViewReused(photoToLoad))
                    return;
                Bitmap bmp = getBitmap(photoToLoad.path, photoToLoad.url);
                memoryCache.addBitmap(photoToLoad.path, bmp);
                if (imageViewReused(photoToLoad))
                    return;
                handler.post(new BitmapDisplayer(bmp, photoToLoad));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Stops queued and running loads and empties the memory cache. The next queuePhoto recreates
     * the pool.
     */
    public void clearCache() {
        executorServiceFile.shutdown();
        executorServiceFile.shutdownNow();
        memoryCache.evictAll();
    }

    public void clearImageViewCache() {
        imageViews.clear();
    }

    // 图片对象
    private class PhotoToLoad {
        public String path;
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String path, String url, ImageView imageView) {
            this.path = path;
            this.url = url;
            this.imageView = imageView;
        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
            this.bitmap = bitmap;
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            if (imageViewReused(photoToLoad))
                return;
            // A failed load shows the placeholder again.
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
            } else {
                photoToLoad.imageView.setImageResource(stub_id);
            }
        }
    }
}
