/*
 * Runs the whole image-picking flow under Robolectric. A fake media-store provider supplies three
 * paths, and a plain activity opens the album screen for a result. The test clicks an album and
 * then a picture, and hands the picture screen's result back to the album screen by hand.
 * Robolectric only records started activities, so each screen is built from the intent the
 * previous one started.
 */
package org.util.selectimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.example.selectimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking a picture for a baby: album, then picture, back to the caller as "imagePath". */
@RunWith(RobolectricTestRunner.class)
public class SelectImageMainActivityTest {

    /** The device's media store: three pictures in two folders, newest first. */
    public static class Images extends ContentProvider {
        /**
         * Uri, selection and sort order are ignored and the same three rows come back every time.
         * MatrixCursor rejects a row whose length differs from the column count, so the projection
         * must name exactly one column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Camera holds c.jpg and a.jpg and Pictures holds b.jpg, so there are two albums and
            // the Camera album has two pictures, c before a.
            cursor.addRow(new Object[] { "/sdcard/DCIM/Camera/c.jpg" });
            cursor.addRow(new Object[] { "/sdcard/Pictures/b.jpg" });
            cursor.addRow(new Object[] { "/sdcard/DCIM/Camera/a.jpg" });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImageComesBackAsImagePath() throws Exception {
        // Storage is marked mounted and the provider is registered under the media store authority
        // before the album screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, SelectImageMainActivity.class)
                .putExtra("actionCode", ActionCode.SELECT_IMAGE), ActionCode.SELECT_IMAGE);
        SelectImageMainActivity albums = Robolectric
                .buildActivity(SelectImageMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        GridView albumGrid = (GridView) albums.findViewById(R.id.main_grid);
        // The album list fills in asynchronously, so the test polls up to 200 times, 10 ms apart
        // (about 2 s), idling the main looper each time so posted work runs.
        for (int i = 0; i < 200 && albumGrid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, albumGrid.getAdapter().getCount());

        // the Camera folder: its pictures, newest first, go to ShowImageActivity
        albumGrid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        ShowImageActivity pictures = Robolectric.buildActivity(ShowImageActivity.class, open.intent).setup().get();
        GridView pictureGrid = (GridView) pictures.findViewById(R.id.child_grid);
        assertEquals(2, pictureGrid.getAdapter().getCount());
        // back from the pictures keeps the albums open
        shadowOf(albums).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, albums.isFinishing());
        // In the Camera list, c.jpg is at position 0 and a.jpg at position 1, which is the path
        // the final assertion expects.
        pictureGrid.performItemClick(null, 1, 1);
        // The picture screen's result code and intent are relayed to the album screen, which must
        // return the path as its own OK result and finish.
        shadowOf(albums).receiveResult(open.intent, shadowOf(pictures).getResultCode(),
                shadowOf(pictures).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", shadowOf(albums).getResultIntent().getStringExtra("imagePath"));
        assertEquals(true, albums.isFinishing());
    }
}
