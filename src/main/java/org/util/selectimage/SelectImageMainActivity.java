/*
 * Groups the media store's images by folder into a grid and relays a pick made inside a folder
 * back to this screen's caller. onCreate wires the grid and starts getImages, whose worker thread
 * builds the groups and hands them to the UI thread, which replaces groups and refreshes
 * GroupAdapter. A tap starts ShowImageActivity with actionCode as the request code, which
 * onActivityResult then matches.
 */
package org.util.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.selectimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Albums: the folders that hold the device's images, each shown with its newest image, its name and
 * its count. A folder opens ShowImageActivity with its images and the same actionCode; what is
 * picked there goes back to this screen's caller ("imagePath", or "selectImagePaths").
 */
public class SelectImageMainActivity extends Activity {

    private GridView mGroupGridView;
    private GroupAdapter adapter;
    /**
     * Replaced only on the UI thread; it starts empty, so the grid shows nothing until the query
     * finishes.
     */
    private List<ImageGroup> groups = new ArrayList<ImageGroup>();
    private int actionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image_activity_main);
        // Without the extra the screen behaves as SELECT_IMAGE.
        actionCode = getIntent().getIntExtra("actionCode", ActionCode.SELECT_IMAGE);
        mGroupGridView = (GridView) findViewById(R.id.main_grid);
        adapter = new GroupAdapter();
        mGroupGridView.setAdapter(adapter);
        mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectImageMainActivity.this, ShowImageActivity.class);
                // position indexes the same list GroupAdapter draws, so the tapped cell and the
                // passed paths match.
                intent.putStringArrayListExtra("data", groups.get(position).paths);
                intent.putExtra("actionCode", actionCode);
                startActivityForResult(intent, actionCode);
            }
        });
        getImages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the pick goes on to the caller; back from a folder returns to the folders
        if (requestCode == actionCode && resultCode == RESULT_OK) {
            // The intent is passed on unchanged, so the caller reads whatever extras
            // ShowImageActivity put in it.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Reads the images of the media store off the main thread, newest first, grouped by folder.
     */
    private void getImages() {
        // With storage unmounted the toast is the only feedback and the grid stays empty.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashMap keeps folders in first-seen order; with rows sorted newest
                // first, folders come out ordered by their newest image and each folder's paths
                // run newest first.
                final Map<String, ImageGroup> folders = new LinkedHashMap<String, ImageGroup>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media.DATA }, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Index 0 is DATA, the only projected column.
                        String path = cursor.getString(0);
                        if (path == null) {
                            continue;
                        }
                        File folder = new File(path).getParentFile();
                        // Keying on the full folder path keeps same-named folders in different
                        // places apart; a path without a parent falls under key "" shown as "/".
                        String key = folder == null ? "" : folder.getPath();
                        ImageGroup group = folders.get(key);
                        if (group == null) {
                            group = new ImageGroup(folder == null ? "/" : folder.getName());
                            folders.put(key, group);
                        }
                        group.paths.add(path);
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new list is built on the UI thread because the adapter reads groups
                        // there.
                        groups = new ArrayList<ImageGroup>(folders.values());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * A group is created only just before its first path is added, so paths is never empty.
     */
    private static class ImageGroup {
        final String name;
        final ArrayList<String> paths = new ArrayList<String>();

        ImageGroup(String name) {
            this.name = name;
        }
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_group_item, parent, false);
            }
            ImageGroup group = groups.get(position);
            // paths.get(0) is the folder's newest image and always exists, per ImageGroup.
            ImageLoader.getInstance().DisplayImage(group.paths.get(0), null,
                    (ImageView) convertView.findViewById(R.id.group_image));
            ((TextView) convertView.findViewById(R.id.group_title)).setText(group.name);
            ((TextView) convertView.findViewById(R.id.group_count)).setText(String.valueOf(group.paths.size()));
            return convertView;
        }
    }
}
