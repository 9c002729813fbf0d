/*
 * Grid of the image paths passed in the data extra, used either to pick one avatar or to pick
 * several images. For SELECT_IMAGE, a tap returns that path at once. In other modes a tap opens
 * LookPhotoActivity for a preview, the adapter reports selection counts through MyHandler to
 * relabel the OK button, and ok returns the adapter's selected paths. Leaving through finish shuts
 * down ImageLoader's pool and empties the shared image cache.
 */
package org.util.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.example.selectimage.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.sample.widget.view.NavigationBar;

/**
 * 全部照片
 *
 */
public class ShowImageActivity extends Activity {// 选择图片子页面

    private SelectPhotoChildAdapter adapter;
    private Button okBtn;
    private GridView mGridView;
    /**
     * Handed to the adapter so it can post count updates. MyHandler holds the activity only
     * weakly, so queued messages do not keep a finished screen alive.
     */
    private Handler mHandler = new MyHandler(this);
    private List<String> list; // 数据显示
    private int actionCode; // code
    private NavigationBar navigationBar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);
        Intent intent = getIntent();
        actionCode = intent.getIntExtra("actionCode", ActionCode.SELECT_IMAGE);
        list = intent.getStringArrayListExtra("data");
        initView();
        setListener();
        // Views and listeners are set up before the adapter is made, because its constructor takes
        // the grid and the handler.
        adapter = new SelectPhotoChildAdapter(this, list, mGridView, mHandler);
        adapter.setActionCode(actionCode);
        mGridView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // ImageLoader is a process-wide singleton, so this clears cached bitmaps for every screen
        // and stops loads still queued. Later DisplayImage calls rebuild the pool.
        ImageLoader.getInstance().clearCache();// 释放图片缓存
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        okBtn = (Button) findViewById(R.id.select_btn_ok);
        mGridView = (GridView) findViewById(R.id.child_grid);
        // Single-pick mode returns on the first tap, so select_photo_relativeLayout is hidden.
        if (actionCode == ActionCode.SELECT_IMAGE) {
            findViewById(R.id.select_photo_relativeLayout).setVisibility(View.GONE);
        }

        navigationBar = (NavigationBar) this.findViewById(R.id.title_bar);
        navigationBar.setTitle(R.string.select_image);
        navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
    }

    private void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionCode == ActionCode.SELECT_IMAGE) {// 选择头像时候才执行单选
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", (String) adapter.getItem(position));
                    ShowImageActivity.this.setResult(RESULT_OK, intent);
                    ShowImageActivity.this.finish();
                } else {
                    Intent intent = new Intent(ShowImageActivity.this, LookPhotoActivity.class);
                    intent.putExtra("imgPath", (String) adapter.getItem(position));
                    // Passes actionCode on, so the preview labels and returns its buttons for the
                    // same mode.
                    intent.putExtra("actionCode", actionCode);
                    startActivityForResult(intent, ActionCode.SELECT_IMAGES);

                }
            }
        });

        navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
            @Override
            public void onNavLeftBnClicked() {
                ShowImageActivity.this.finish();
            }

            @Override
            public void onNavRightBnClicked() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    static class MyHandler extends Handler {

        WeakReference<ShowImageActivity> mActivity;

        MyHandler(ShowImageActivity activity) {
            mActivity = new WeakReference<ShowImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShowImageActivity theActivity = mActivity.get();

            switch (msg.what) {
                case NotifyEvent.EVT_UPDATE_SELECT_PHOTO_COUNT:
                    // arg1 carries the selected count. For 3, the select_photo_ok_btn_count format
                    // gets 3 substituted; 0 restores the plain OK label.
                    int selectCount = msg.arg1;
                    if (selectCount > 0) {
                        String selectCountText = theActivity.getString(R.string.select_photo_ok_btn_count);
                        selectCountText = String.format(selectCountText, selectCount);
                        theActivity.okBtn.setText(selectCountText);
                    } else {
                        theActivity.okBtn.setText(R.string.ok);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    }

    public void ok(View v) {
        if (v.getId() == R.id.select_btn_ok) {
            Intent intent = new Intent();
            // The list from getSelectItems goes under selectImagePaths, the same key
            // LookPhotoActivity uses for a camera result.
            intent.putStringArrayListExtra("selectImagePaths", adapter.getSelectItems());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
