/*
 * Zoomable single-photo preview whose buttons depend on why it was opened. onCreate reads imgPath
 * and actionCode, relabels a button for CAMERA or SELECT_IMAGE, resolves the path as a file or a
 * file URI and decodes it. A tap on the photo or on its view toggles the bottom button bar. When a
 * bitmap was decoded, the right button returns the path as a one-item selectImagePaths list for
 * CAMERA, or as imagePath for SELECT_IMAGE.
 */
package org.util.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.imagescan.look.PhotoViewAttacher;
import com.example.selectimage.R;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

/**
 * 图片查看
 *
 */
public class LookPhotoActivity extends Activity {
    private ImageView mImageView;

    private PhotoViewAttacher mAttacher;
    private Bitmap bitmap = null;
    private String imagePath;// 图片地址
    private int actionCode;// 区别请求

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.look_img_main);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imgPath");
        // With no path there is nothing to show, so the screen closes before any view is set up.
        if (imagePath == null) {
            finish();
            return;
        }
        // ShowImageActivity passes its own code here when it is not in single-select mode.
        actionCode = intent.getIntExtra("actionCode", ActionCode.SELECT_IMAGE);
        mImageView = (ImageView) findViewById(R.id.iv_photo);

        if (actionCode == ActionCode.CAMERA) {
            ((Button) findViewById(R.id.select_right_btn)).setText(R.string.ok);
        } else if (actionCode == ActionCode.SELECT_IMAGE) {
            ((Button) findViewById(R.id.select_left_btn)).setText(R.string.back);
        }
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                setBottomLayout(view);
            }
        });

        File file = new File(imagePath);
        if (!file.exists()) {
            // A path that is not an existing file is retried as a URI. An invalid one leaves the
            // screen open with no image, and rightBtn then returns no result because bitmap stays
            // null.
            try {
                URI uri = URI.create(imagePath);
                file = new File(uri);
                imagePath = file.getPath();
            } catch (IllegalArgumentException e) {
                return;
            }
        }
        if (file.exists()) {
            bitmap = BitmapUtils.getBmpFromFile(file, 600);
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, R.string.unsupported_type, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            setBottomLayout(view);
        }
    }

    public void setBottomLayout(View v) {
        View bottomView = findViewById(R.id.look_photo_bottom_layout);
        // Each tap flips the bar between VISIBLE and GONE, so a hidden bar also gives up its
        // space.
        bottomView.setVisibility(bottomView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void leftBtn(View v) {
        if (v.getId() == R.id.select_left_btn) {
            finish();
        }
    }

    public void rightBtn(View v) {
        if (v.getId() == R.id.select_right_btn) {
            // Without a decoded bitmap, or for any other code, finish runs with no result set.
            if (actionCode == ActionCode.CAMERA && bitmap != null) {
                Intent intent = new Intent();
                ArrayList<String> selectImagePaths = new ArrayList<String>();
                selectImagePaths.add(imagePath);
                intent.putStringArrayListExtra("selectImagePaths", selectImagePaths);
                setResult(RESULT_OK, intent);
            } else if (actionCode == ActionCode.SELECT_IMAGE && bitmap != null) {
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
}
