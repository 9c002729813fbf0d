/*
 * Drives the babies tab of MainActivity against the server: babies are seeded through MyHttp
 * before login and read back afterwards with serverBabies(). The first test adds a baby with a
 * gallery photo (through the image selector and editor), monitors and renames her, then replaces
 * the photo with a camera shot across a recreation of AddBabyActivity. The second test checks that
 * a photo arriving after its row was scrolled away is drawn into no recycled row. The third
 * switches the monitored baby, deletes two babies and edits a birthday. Activity results are
 * passed back by hand with receiveResult, using each screen's recorded request intent.
 */
package com.ixrerex.jone.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.AddBabyActivity;
import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.view.SelectSingleValuePopupWindowTest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.sample.widget.util.FileUtil;
import org.util.selectimage.ImageEditor;
import org.util.selectimage.SelectImageMainActivity;
import org.util.selectimage.SelectImageMainActivityTest;
import org.util.selectimage.ShowImageActivity;

/** The babies tab adds, edits, monitors and deletes babies, in step with the server. */
public class BabiesTabTest extends AppTest {

    /** The phone's gallery: the one picture this test takes. */
    public static class Gallery extends SelectImageMainActivityTest.Images {
        /**
         * Set by the test before the provider is registered. Every query answers with one row
         * holding this path.
         */
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.addRow expects one value per projection column, so this works for
            // single-column projections.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { picture });
            return cursor;
        }

        /** The media scanner, asked for the camera's output file: here the file's own uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The answer puts the file's own uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /**
     * Checking the tab and idling adds the BabyFragment. Its view is found among the fragment
     * manager's fragments, and get() throws if there is none.
     */
    private static View babiesTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_baby)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().getFragments().stream().filter(f -> f instanceof BabyFragment)
                .findFirst().get().getView();
    }

    /** The server's babies of the signed-in user, by nickname. */
    private static Map<String, JSONObject> serverBabies() {
        // Keyed by nickname, so if two babies share a name, the later one in the server's list
        // wins.
        Map<String, JSONObject> byName = new HashMap<>();
        try {
            AppCache me = AppCache.getInstance();
            JSONArray list = MyHttp.getInstance().babyList(me.getAccount(), me.getToken()).getJSONArray("result");
            for (int i = 0; i < list.length(); i++) {
                byName.put(list.getJSONObject(i).getString("nickname"), list.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return byName;
    }

    @Test
    public void newBabyWithAGalleryPhotoReachesTheServerAndIsEditedThere() throws Exception {
        // a picture in the gallery
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public DCIM directory is used only after storage is reported as mounted.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Gallery.picture = new File(dcim, "mia.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            // A 64 by 48 JPEG, so its size differs from a camera shot's.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under MediaStore's authority, so the image selector's queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // Leo, the only baby at login, is the monitored one
        String account = register("secret1");
        String token = MyHttp.getInstance().login(account, "secret1").getJSONObject("result").getString("token");
        // Leo exists on the server before login, so he loads as the only baby.
        MyHttp.getInstance().addBaby("Leo", account, 1, 0, 1700000000, 60, 6, token, "");
        MainActivity main = login(account, "secret1");
        babiesTab(main).findViewById(R.id.oh_sdk_bn_nav_right).performClick();
        // The add request is kept to deliver AddBabyActivity's result back to MainActivity later.
        Intent addRequest = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddBabyActivity add = next(main, AddBabyActivity.class);
        click(add, R.id.oh_sdk_bn_nav_right);
        // Saving without a nickname is refused with the nickname_hint toast.
        assertEquals(add.getString(R.string.nickname_hint), ShadowToast.getTextOfLatestToast());

        type(add, R.id.edittext_nickname, "Mia");
        click(add, R.id.layout_gender);
        PopupWindow gender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RadioButton) gender.getContentView().findViewById(R.id.radio_button_boy)).setChecked(true);
        gender.getContentView().findViewById(R.id.textview_confirm).performClick();
        // Choosing boy shows boy here, and later stores sex 1 on the server.
        assertEquals(add.getString(R.string.boy), ((TextView) add.findViewById(R.id.textview_gender)).getText());

        // the photo: gallery, album, picture, then the editor crops it
        click(add, R.id.imageview_face);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textview_photo).performClick();
        IntentForResult pick = shadowOf(add).peekNextStartedActivityForResult();
        SelectImageMainActivity albums = next(add, SelectImageMainActivity.class);
        GridView albumGrid = (GridView) albums.findViewById(com.example.selectimage.R.id.main_grid);
        // The album grid fills asynchronously and ends with one album, holding the single gallery
        // picture.
        until(() -> albumGrid.getAdapter().getCount() == 1);
        albumGrid.performItemClick(null, 0, 0);
        IntentForResult open = shadowOf(albums).peekNextStartedActivityForResult();
        ShowImageActivity pictures = next(albums, ShowImageActivity.class);
        ((GridView) pictures.findViewById(com.example.selectimage.R.id.child_grid)).performItemClick(null, 0, 0);
        // Results go back from the inside out: pictures to albums, then albums to the add screen,
        // which then starts the editor.
        shadowOf(albums).receiveResult(open.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        shadowOf(add).receiveResult(pick.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        IntentForResult crop = shadowOf(add).peekNextStartedActivityForResult();
        ImageEditor editor = next(add, ImageEditor.class);
        // ok confirms the crop, with no view passed.
        editor.ok(null);
        shadowOf(add).receiveResult(crop.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        click(add, R.id.oh_sdk_bn_nav_right);
        shadowOf(main).receiveResult(addRequest, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The upload goes on after the add screen returns; getOrDefault keeps the check working
        // until Mia exists on the server.
        until(() -> !serverBabies().getOrDefault("Mia", new JSONObject()).optString("logo").isEmpty());
        JSONObject mia = serverBabies().get("Mia");
        assertEquals(1, mia.getInt("sex"));
        String logo = mia.getString("logo");
        byte[] uploaded = new URL("http://api.server.example:8086/upload/" + logo + ".jpg").openStream().readAllBytes();
        until(() -> new File(FileUtil.GetDownloadPath2SD(), logo + ".jpg").exists());
        // The photo saved on the phone under its logo name must match the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(new File(FileUtil.GetDownloadPath2SD(), logo + ".jpg").toPath()), uploaded);

        // the list shows the uploaded photo, and monitoring Mia keeps it
        ListView list = (ListView) babiesTab(main).findViewById(R.id.listview_baby);
        // After the reload there are two rows, and Mia's row at position 1 carries the logo as her
        // face.
        until(() -> list.getChildCount() == 2 && logo.equals(((BabyInfo) list.getAdapter().getItem(1)).getFace()));
        // Menu item 0 on Mia's row makes her the monitored baby.
        menu(list, 1, 0);
        until(() -> "monitor".equals(serverBabies().get("Mia").optString("remark")));
        // Monitoring changes only the remark; the logo stays the same on the server and in the
        // list.
        assertEquals(logo, serverBabies().get("Mia").getString("logo"));
        assertEquals(logo, ((BabyInfo) list.getAdapter().getItem(position(list, "Mia"))).getFace());

        // a tap on the row edits it
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddBabyActivity edit = next(main, AddBabyActivity.class);
        assertEquals("Mia", ((TextView) edit.findViewById(R.id.edittext_nickname)).getText().toString());
        // the camera, opened and cancelled, leaves the photo as it was
        shadowOf(edit).receiveResult(camera(edit).intent, Activity.RESULT_CANCELED, null);
        type(edit, R.id.edittext_nickname, "Mila");
        click(edit, R.id.oh_sdk_bn_nav_right);
        until(edit::isFinishing);
        // The same server id shows the edit renamed Mia rather than adding another baby.
        assertEquals(mia.getString("id"), serverBabies().get("Mila").getString("id"));

        // a camera photo, taken while the screen is recreated; the camera hands back no thumbnail
        until(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent editRequest = shadowOf(main).getNextStartedActivity();
        // The edit screen is built from its request by hand, so its lifecycle can be driven step
        // by step.
        ActivityController<AddBabyActivity> photo = Robolectric.buildActivity(AddBabyActivity.class, editRequest).setup();
        IntentForResult shot = camera(photo.get());
        // A 30 by 20 PNG is written to the EXTRA_OUTPUT uri the camera request carries.
        try (FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle state = new Bundle();
        // The screen's state is saved and the instance destroyed, as when it is recreated while
        // the camera is open.
        photo.pause().stop().saveInstanceState(state).destroy();
        photo = Robolectric.buildActivity(AddBabyActivity.class, editRequest).create(state).start().restoreInstanceState(state);
        // The result reaches the recreated instance after its state is restored and before it
        // resumes; the empty intent carries no thumbnail.
        shadowOf(photo.get()).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        photo.postCreate(state).resume().visible();
        click(photo.get(), R.id.oh_sdk_bn_nav_right);
        until(photo.get()::isFinishing);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, and a width of 30 shows the camera shot replaced
        // the 64-wide photo.
        size.inJustDecodeBounds = true;
        String face = DatabaseCache.getInstance(main).queryBabyInfoForBabyId(mia.getString("id")).getFace();
        BitmapFactory.decodeFile(FileUtil.GetDownloadPath2SD() + face + ".jpg", size);
        assertEquals(30, size.outWidth);
    }

    /** Opens the camera from the photo popup and returns its request. */
    private static IntentForResult camera(AddBabyActivity add) {
        click(add, R.id.imageview_face);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textview_photograph).performClick();
        // The camera request is returned so the test can answer it with a file or a cancel.
        return shadowOf(add).peekNextStartedActivityForResult();
    }

    private static int position(ListView list, String nickname) {
        // The loop has no upper bound: a nickname not in the list ends in getItem past the count
        // and throws.
        for (int i = 0;; i++) {
            if (((BabyInfo) list.getAdapter().getItem(i)).getNickname().equals(nickname))
                return i;
        }
    }

    @Test
    public void aPhotoArrivingAfterItsRowWasScrolledAwayShowsInNoOtherRow() throws Exception {
        String account = register("secret1");
        JSONObject me = MyHttp.getInstance().login(account, "secret1").getJSONObject("result");
        String token = me.getString("token");
        // Baby1 to Baby11, then Leo: twelve babies, enough for the list to scroll.
        for (int i = 1; i < 12; i++) {
            MyHttp.getInstance().addBaby("Baby" + i, account, 1, 0, 1700000000, 60, 6, token, "");
        }
        // The result is Leo's server id, used for his photo upload.
        String leo = MyHttp.getInstance().addBaby("Leo", account, 1, 0, 1700000000, 60, 6, token, "").getString("result");
        // Leo, the newest, listed after the monitored first baby, has a photo on the server, not yet on the phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = File.createTempFile("leo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Leo's photo goes to the server only, so the phone must still download it after login.
        MyHttp.getInstance().uploadFile("baby", leo, "leo", me.getJSONObject("userDetails").getString("userId"), photo);
        ListView list = (ListView) babiesTab(login(account, "secret1")).findViewById(R.id.listview_baby);
        // Leo sits at position 1, right after the monitored first baby.
        assertEquals("Leo", ((BabyInfo) list.getAdapter().getItem(1)).getNickname());

        // scrolled down at once, before his photo has come: his row is used for another baby
        list.scrollListBy(list.getHeight() / 2);
        // The first visible position is past 1, so Leo's row view has been reused for another
        // baby.
        assertTrue(list.getFirstVisiblePosition() > 1);
        // time for the answer, then for the photo to be loaded and shown
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every visible row must still show the default head.
            ImageView face = (ImageView) list.getChildAt(i).findViewById(R.id.imageview_face);
            // the default head, 64 high; his photo is 48
            assertEquals(64, ((BitmapDrawable) face.getDrawable()).getBitmap().getHeight());
        }
    }

    /** Taps item index of the swipe menu of the list's row at position. */
    private static void menu(ListView list, int position, int index) {
        // The child index is the position minus the first visible position. The row's child 1
        // holds the swipe menu, and its children are the items.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
    }

    @Test
    public void monitoredBabyIsChosenAndAnotherDeletedOnTheServerToo() throws Exception {
        String account = register("secret1");
        String token = MyHttp.getInstance().login(account, "secret1").getJSONObject("result").getString("token");
        // Added in this order: Mia, then Leo, then Ava.
        for (String name : new String[] { "Mia", "Leo", "Ava" }) {
            MyHttp.getInstance().addBaby(name, account, 1, 0, 1700000000, 60, 6, token, "");
        }
        MainActivity main = login(account, "secret1");
        View tab = babiesTab(main);
        ListView list = (ListView) tab.findViewById(R.id.listview_baby);
        TextView monitored = (TextView) tab.findViewById(R.id.textview_baby_check);
        // the first one added is monitored (the server lists the newest first), listed first
        until(() -> list.getChildCount() == 3);
        assertEquals("Mia", monitored.getText().toString());
        assertEquals(0, position(list, "Mia"));

        // Item 0 of Leo's menu monitors him. The server then gives Leo the remark "monitor" and
        // clears Mia's.
        menu(list, position(list, "Leo"), 0);
        until(() -> "monitor".equals(serverBabies().get("Leo").optString("remark"))
                && "".equals(serverBabies().get("Mia").optString("remark")));
        assertEquals("Leo", monitored.getText().toString());

        // Mia, no longer monitored, has the delete item
        menu(list, position(list, "Mia"), 1);
        // The delete removes Mia locally; the server check then confirms two babies remain.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, serverBabies().size());
        assertFalse(serverBabies().containsKey("Mia"));

        // Leo, born in November 2023, is edited: the birthday picker offers that month's 30 days
        list.performItemClick(null, position(list, "Leo"), 0);
        AddBabyActivity edit = next(main, AddBabyActivity.class);
        click(edit, R.id.layout_birthday);
        View date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        View days = date.findViewById(R.id.pickerview_day);
        // Dragging forty day heights goes far past the end, so the wheel stops at the month's last
        // day, 30.
        SelectSingleValuePopupWindowTest.dragAndRelease(days, -40 * days.getHeight());
        date.findViewById(R.id.textview_confirm).performClick();
        assertEquals(edit.getString(R.string.year_month_day, 2023, 11, 30),
                ((TextView) edit.findViewById(R.id.textview_birthday)).getText().toString());

        // Ava is deleted as the tab leaves its screen: the server's answer still removes her here
        menu(list, position(list, "Ava"), 1);
        // The fragment is removed with commitNow before the delete's answer has arrived.
        main.getFragmentManager().beginTransaction().remove(main.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BabyFragment).findFirst().get()).commitNow();
        Map<String, Object> mine = Collections.singletonMap("c_user_id", AppCache.getInstance().getUserid());
        // The local babies of the user go down to one, Leo, even though the tab is gone.
        until(() -> DatabaseCache.getInstance(main).queryBabyListForFieldValues(mine).size() == 1);
    }
}
