/*
 * Full-screen image viewer that can also square-crop an avatar before returning it. onCreate reads
 * the imagePath and actionCode extras and wires the zoomable view and the back button. onStart
 * resolves the path as a file or a file URI, decodes it, crops it when the code is CONFIRM_IMAGE,
 * and shows it or a placeholder. ok saves a cropped bitmap as a new JPEG and returns the final
 * path as the result.
 */
package org.util.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.imagescan.look.PhotoViewAttacher;
import com.example.selectimage.R;

import java.io.File;
import java.net.URI;

import org.sample.widget.util.FileUtil;
import org.sample.widget.util.LogUtil;
import org.sample.widget.view.NavigationBar;

public class ImageEditor extends Activity {

	private Bitmap bitmap = null;
	private NavigationBar navigationBar;
	private ImageView imageView;
	private String imagePath;// 链接
	private int actionCode;// 区别请求
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.image_editor);
			Intent intent = this.getIntent();
			imagePath = intent.getStringExtra("imagePath");
			// Defaults to LOOK_IMAGE, which shows the image without cropping.
			actionCode = intent.getIntExtra("actionCode", ActionCode.LOOK_IMAGE);
			imageView = (ImageView) findViewById(R.id.image_edit);

			mAttacher = new PhotoViewAttacher(imageView);
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
				}
			});

			navigationBar = (NavigationBar) this.findViewById(R.id.title_bar);
			navigationBar.setTitle(R.string.select_image);
			navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
			navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
				@Override
				public void onNavLeftBnClicked() {
					ImageEditor.this.finish();
				}

				@Override
				public void onNavRightBnClicked() {
				}
			});

		} catch (Exception e) {
			LogUtil.e("ImageEditor", "调用onCreate（）方法出现异常");
		}

	}

	@Override
	protected void onStart() {
		try {
			// The string is tried first as a plain file path. If no such file exists, it is parsed
			// as a file URI, and a string that cannot become a file this way shows an error toast
			// and finishes.
			File file = new File(imagePath);
			if (!file.exists()) {
				try {
					URI uri = URI.create(imagePath);
					file = new File(uri);
					imagePath = file.getPath();
				} catch (IllegalArgumentException e) {
					Toast.makeText(ImageEditor.this, R.string.picture_url_error, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			if (file.exists()) {
				bitmap = BitmapUtils.getBmpFromFile(file, 300);
				imagePath = file.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap != null) {
			if (actionCode == ActionCode.CONFIRM_IMAGE) {
				bitmap = ImageCrop(bitmap);
			}
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.default_head);
			Toast.makeText(getApplicationContext(), R.string.unsupported_type, Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	// 裁剪图片
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void back(View v) {
		finish();
	}

	public void ok(View v) {
		if (bitmap != null) {
			if (actionCode == ActionCode.CONFIRM_IMAGE) {
				// Only a cropped image is written out, as a JPEG at quality 90 under a GUID name.
				// If saving fails, the original path is returned instead.
				String newPath = FileUtil.GetDownloadPath2SD() + FileUtil.getGUID() + ".jpg";
				boolean isSave = BitmapUtils.saveJpg2Card(bitmap, newPath, 90);
				if (isSave) {
					File file = new File(newPath);
					imagePath = file.getPath();
				}
			}
			Intent intent = new Intent();
			intent.putExtra("imagePath", imagePath);
			// No result is set when nothing was decoded, so the caller gets the default cancelled
			// result.
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	}
}
