/*
 * Creates or edits a baby profile record holding nickname, birthday, height, weight, gender and a
 * face photo. init fills the screen from a stored record when the launching intent carries
 * c_babyid, and otherwise from the field defaults and the current date. Picker screens and the
 * camera return values through onActivityResult, which updates both the fields and their labels.
 * save checks the nickname against the user's other babies, then stores the record locally, or
 * sends it to the server on a worker thread when the record is synced. Results reach myHandler on
 * the main thread as Message codes, and the handler may start UploadRunnable for the face before
 * closing.
 */
package com.ixrerex.jone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.runnable.EditBabyInfoRunnable;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;
import com.zhy.view.RoundImageView;

import java.io.File;
import java.net.ConnectException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.sample.widget.util.DateUtil;
import org.sample.widget.util.FileUtil;
import org.sample.widget.view.NavigationBar;
import org.util.selectimage.ActionCode;
import org.util.selectimage.BitmapUtils;
import org.util.selectimage.ImageLoader;

public class AddBabyActivity1 extends BaseActivity implements View.OnClickListener {

	/**
	 * Compared only against CodeUtil.GENDER_GIRL when shown; any other value is labelled as a boy.
	 */
	private int gender = 0;

	/**
	 * Month is 1-based, unlike Calendar.MONTH. init always overwrites these three from now, so the
	 * initial values here are never displayed.
	 */
	private int year = 2016;
	private int month = 8;
	private int day = 25;
	private int weight = 3;
	private int height = 49;
	private String nickname = "";
	/**
	 * Holds the current time unless init moves it to a stored birthday; that moved value then also
	 * serves as the fallback for a birthday picker result that lacks extras.
	 */
	private Calendar now = Calendar.getInstance();
	/**
	 * Full path of the face JPEG. save keeps only its file name without ".jpg" as the face id, and
	 * init rebuilds the path from that id.
	 */
	private String facePath = "";
	private PopupWindow mPopupWindow;
	private View mPopView;

	private DatabaseCache myDatabaseCache;
	private NavigationBar navigationBar;
	private TextView textviewBirthday;
	private TextView textviewHeight;
	private TextView textviewWeight;
	private TextView textviewGender;
	private RoundImageView imageViewFace;
	private EditText editTextNickname;

	private TextView textviewPhoto;
	private TextView textviewPhotograph;

	private TextView textviewCalcel;

	/**
	 * Target file for the camera, set in camera() and kept across recreation through
	 * onSaveInstanceState.
	 */
	private Uri fileUri;

	/**
	 * Request codes for the picker screens. They share onActivityResult with the ActionCode codes,
	 * so they must not collide with them.
	 */
	private static final int GENDER = 800001;

	private static final int WEIGHT = 800002;

	private static final int HEIGHT = 800003;

	private static final int BIRTHDAY = 800004;
	/**
	 * Null in add mode until save creates a record; non-null means an existing record is being
	 * edited.
	 */
	private BabyInfo babyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby);
		findView();
		init();
		// A camera still in front when this screen was recreated writes to the file kept here.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SELECT_IMAGE is the image picker. Its result is passed on to the image editor, which reports
		// back under CONFIRM_IMAGE.
		if (requestCode == ActionCode.SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String imagePath = data.getStringExtra("imagePath");
				if (imagePath != null) {
					MyActivityUtil.startImageEditor(this, imagePath, ActionCode.CONFIRM_IMAGE, ActionCode.CONFIRM_IMAGE, true);
				}
			}
		} else if (requestCode == ActionCode.CAMERA && resultCode == Activity.RESULT_OK) {
			if (data != null && data.hasExtra("data")) {
				Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
				// This branch uses the small bitmap returned in the "data" extra; when there is no
				// intent or no such extra, the else branch decodes the file the camera wrote.
				if (data.hasExtra("data")) {
					Bitmap photo = data.getParcelableExtra("data");
					String newPath = FileUtil.GetDownloadPath2SD() + FileUtil.getGUID() + ".jpg";
					boolean isSave = BitmapUtils.saveJpg2Card(photo, newPath, 90);
					// facePath changes only when the JPEG was written. Otherwise it keeps the
					// previous face.
					if (isSave) {
						facePath = new File(newPath).getPath();
					}
					imageViewFace.setImageBitmap(photo);
				}
			} else {
				int targetWidth = imageViewFace.getWidth();
				int targetHeight = imageViewFace.getHeight();
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the photo size is read and no pixels are
				// allocated.
				BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;

				// Example: a 3000x2000 photo in a 200x200 view gives min(15, 10) = 10. Before the
				// first layout (a screen recreated while the camera was in front) the view has no
				// size, and the photo is decoded whole.
				int scaleFactor = targetWidth > 0 && targetHeight > 0 ? Math.min(photoW / targetWidth, photoH / targetHeight) : 1;

				bmOptions.inJustDecodeBounds = false;
				// BitmapFactory treats a sample size below 1 as 1, so a photo smaller than the
				// view (factor 0) is decoded at full size.
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;
				Bitmap photo = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
				String newPath = FileUtil.GetDownloadPath2SD() + FileUtil.getGUID() + ".jpg";
				boolean isSave = BitmapUtils.saveJpg2Card(photo, newPath, 90);
				if (isSave) {
					facePath = new File(newPath).getPath();
				}
				imageViewFace.setImageBitmap(photo);
			}
		} else if (requestCode == ActionCode.CONFIRM_IMAGE && resultCode == Activity.RESULT_OK && data != null) {// 图片编辑
			facePath = data.getStringExtra("imagePath");
			if (!TextUtils.isEmpty(facePath)) {
				ImageLoader.getInstance().DisplayImage(facePath, null, imageViewFace);
			}
		} else if (requestCode == HEIGHT && resultCode == Activity.RESULT_OK) {// 身高
			// The second arguments are used only when the picker returns no such extra.
			height = data.getIntExtra("height", 40);
			setHeight(height);
		} else if (requestCode == WEIGHT && resultCode == Activity.RESULT_OK) {// 体重
			weight = data.getIntExtra("weight", 5);
			setWeight(weight);
		} else if (requestCode == GENDER && resultCode == Activity.RESULT_OK) {// 性别
			gender = data.getIntExtra("gender", 1);
			setGender(gender);
		} else if (requestCode == BIRTHDAY && resultCode == Activity.RESULT_OK) {// 出生年月
			year = data.getIntExtra("year", now.get(Calendar.YEAR));
			month = data.getIntExtra("month", now.get(Calendar.MONTH) + 1);
			day = data.getIntExtra("day", now.get(Calendar.DAY_OF_MONTH));
			setBirthday(year, month, day);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findView() {
		navigationBar = (NavigationBar) findViewById(R.id.title_bar);
		textviewBirthday = (TextView) findViewById(R.id.textview_birthday);
		textviewHeight = (TextView) findViewById(R.id.textview_height);
		textviewWeight = (TextView) findViewById(R.id.textview_weight);
		textviewGender = (TextView) findViewById(R.id.textview_gender);
		imageViewFace = (RoundImageView) findViewById(R.id.imageview_face);
		editTextNickname = (EditText) findViewById(R.id.edittext_nickname);
		// Inflated once and reused on every tap of the face; the popup holds the photo, camera and
		// cancel entries.
		mPopView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window_edit_face, null);
		textviewPhoto = (TextView) mPopView.findViewById(R.id.textview_photo);
		textviewPhotograph = (TextView) mPopView.findViewById(R.id.textview_photograph);
		textviewCalcel = (TextView) mPopView.findViewById(R.id.textview_cancle);
		// A focusable popup receives the back key and touches itself instead of passing them to
		// the screen.
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	}

	private void init() {
		myDatabaseCache = DatabaseCache.getInstance(getApplicationContext());
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}

			@Override
			public void onNavRightBnClicked() {
				save();
			}
		});

		navigationBar.setTitle(R.string.add_baby);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
		navigationBar.setRightBnContent(NavigationBar.iconBn(getApplicationContext(), R.drawable.nav_save));
		// An empty id, or an id with no stored record, leaves babyInfo null, so the screen stays
		// in add mode with the add_baby title.
		String babyId = getIntent().getStringExtra("c_babyid");
		if (!TextUtils.isEmpty(babyId)) {
			babyInfo = myDatabaseCache.queryBabyInfoForBabyId(babyId);
			if (babyInfo != null) {
				navigationBar.setTitle(R.string.edit_info);
				// Birthday is stored in seconds as an int, so the cast to long must come before
				// the multiply: 1,000,000,000 s × 1000 exceeds the int maximum of 2,147,483,647.
				now.setTimeInMillis((long) babyInfo.getBirthday() * 1000);
				weight = babyInfo.getWeight();
				height = babyInfo.getHeight();
				nickname = babyInfo.getNickname();
				gender = babyInfo.getGender();
				if (!TextUtils.isEmpty(babyInfo.getFace())) {
					facePath = FileUtil.GetDownloadPath2SD() + "/" + babyInfo.getFace() + ".jpg";
				}
			}
		}

		// now is either the stored birthday or today, so a new baby starts with today's date.
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		setBirthday(year, month, day);
		setWeight(weight);
		setHeight(height);
		setGender(gender);
		editTextNickname.setText(nickname);
		if (!TextUtils.isEmpty(facePath)) {
			ImageLoader.getInstance().DisplayImage(facePath, null, imageViewFace);
		}
		// Only the popup entries are bound here; the face view is not part of this list.
		bindOnClickListener(textviewPhoto, textviewPhotograph, textviewCalcel);
	}

	private void save() {
		nickname = editTextNickname.getText().toString();
		if (TextUtils.isEmpty(nickname)) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.nickname_hint);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("c_user_id", myAppCache.getUserid());
			map.put("c_nickname", nickname);
			// Returns this user's babies that already carry the entered nickname.
			List<BabyInfo> babyInfoList = myDatabaseCache.queryBabyListForFieldValues(map);
			if (babyInfo != null) {
				// Editing baby A: a list holding only A passes, but a list holding A and B finds
				// B's differing id and rejects the name.
				for (int i = 0; babyInfoList != null && i < babyInfoList.size(); i++) {
					if (!babyInfoList.get(i).getBabyId().equals(babyInfo.getBabyId())) {
						ToastUtil.makeTextShow(getApplicationContext(), R.string.nickname_baby_exist);
						return;
					}
				}
			} else {
				if(babyInfoList != null && babyInfoList.size() > 0) {
					ToastUtil.makeTextShow(getApplicationContext(), R.string.nickname_baby_exist);
					return;
				}
				// A new record gets a fresh GUID as its id and the current user's id.
				babyInfo = new BabyInfo();
				babyInfo.setUserId(AppCache.getInstance().getUserid());
				babyInfo.setBabyId(FileUtil.getGUID());
			}

			Map<String, Object> userMap = new HashMap<String, Object>();
			userMap.put("c_user_id", myAppCache.getUserid());
			List<BabyInfo> userBabyInfoList = myDatabaseCache.queryBabyListForFieldValues(userMap);
			// When the user has no stored babies yet, the new record is marked as the monitored
			// one.
			if (userBabyInfoList == null || userBabyInfoList.size() == 0) {
				babyInfo.setMonitor(true);
			}

			Date date = DateUtil.strToDate(year + "-" + month + "-" + day);
			// Converts to seconds to match the ×1000 in init.
			int birthday = (int) (date.getTime() / 1000);
			// A record without a face path gets an empty face id, which the handler later treats
			// as nothing to upload.
			babyInfo.setFace(new File(facePath).getName().replace(".jpg", ""));
			babyInfo.setGender(gender);
			babyInfo.setHeight(height);
			babyInfo.setWeight(weight);
			babyInfo.setNickname(nickname);
			babyInfo.setRemark(babyInfo.getRemark());
			babyInfo.setBirthday(birthday);
			// Unsynced records are only written locally, and the id is returned to the caller
			// through the launching intent.
			if (babyInfo.getSynCloud() == CodeUtil.NOT_SYN) {
				myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
				Intent intent = getIntent();
				intent.putExtra("c_babyid", babyInfo.getBabyId());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// The loading indicator stays up until a handler case dismisses it.
				loadingOneStyle(false, -1);
				if (myAppCache.isLogin()) {
					ExecutorServiceUtil.submit(new EditBabyInfoRunnable(babyInfo, myAppCache.getAccount(), myAppCache.getToken(), new RequestCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
							// NOTIFY_EDIT_BABY_SUCCESS hands the saved record to the handler on the main thread,
							// which decides whether to upload the face.
							Message msg = myHandler.obtainMessage(CodeUtil.NOTIFY_EDIT_BABY_SUCCESS);
							msg.obj = babyInfo;
							myHandler.sendMessage(msg);
						}

						@Override
						public void onFail(int resultCode) {
							// The failure code becomes the message's what value, so only codes
							// listed in myHandler's switch produce a toast.
							myHandler.sendEmptyMessage(resultCode);
						}
					}));
				} else {
					// Logged out, the record is stored locally, and the handler skips the upload
					// because it also requires a login.
					myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
					Message msg = myHandler.obtainMessage(CodeUtil.NOTIFY_EDIT_BABY_SUCCESS);
					msg.obj = babyInfo;
					myHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * is bound to the main looper, and worker-thread messages are handled there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CodeUtil.NOTIFY_EDIT_BABY_SUCCESS:
				BabyInfo babyInfo = (BabyInfo) msg.obj;
				// The upload runs only for a non-empty face id and a logged-in user; in every
				// other case the screen closes at once.
				if (babyInfo.getFace() != null && !TextUtils.isEmpty(babyInfo.getFace()) && myAppCache.isLogin()) {
					ExecutorServiceUtil.submit(new UploadRunnable(babyInfo));
				} else {
					dismissOneStyleLoading();
					finish();
				}
				break;
			case CodeUtil.NOTIFY_EDIT_BABY_LOGO_SUCCESS:
				dismissOneStyleLoading();
				finish();
				break;
			// Unlike the success cases, this case leaves the screen open, although the record
			// itself is already saved.
			case CodeUtil.NOTIFY_EDIT_BABY_LOGO_FAIL:
				dismissOneStyleLoading();
				ToastUtil.makeTextShow(getApplicationContext(), R.string.update_face_fail);
				break;
			case CodeUtil.NOTIFY_EDIT_BABY_FAIL:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_fail);
				dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.system_exception);
				dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.network_connect_exception);
				dismissOneStyleLoading();
				break;
			}
		}
	};

	/**
	 * Runs on an executor thread and reports back to the UI only through myHandler messages.
	 */
	class UploadRunnable implements Runnable {

		BabyInfo babyInfo;

		public UploadRunnable(BabyInfo babyInfo) {
			this.babyInfo = babyInfo;
		}

		@Override
		public void run() {
			try {
				// The face file is found by joining the download directory with the face id plus
				// ".jpg", the same naming that init uses.
				JSONObject json = MyHttp.getInstance().uploadFile("baby", babyInfo.getBabyId(), babyInfo.getFace(), myAppCache.getUserid(),
						new File(FileUtil.GetDownloadPath2SD(), babyInfo.getFace() + ".jpg"));
				// On "OK", "result" carries the server's face id. The local JPEG is copied under
				// that id so later path building in init still finds the file.
				if (json.getString("code").equalsIgnoreCase("OK")) {
					String strResult = json.getString("result");
					FileUtil.nioTransferCopy(new File(FileUtil.GetDownloadPath2SD(), babyInfo.getFace() + ".jpg"), new File(FileUtil.GetDownloadPath2SD(), strResult + ".jpg"));
					babyInfo.setFace(strResult);
					// Marks the face as synced before the record is written locally again.
					babyInfo.setSynCloud(CodeUtil.IS_SYN_LOGO);
					myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EDIT_BABY_LOGO_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EDIT_BABY_LOGO_FAIL);
				}
			} catch (ConnectException e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				e.printStackTrace();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers this activity as the click listener so every bound view is routed through the
	 * onClick switch.
	 */
	private void bindOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * Forwards to onClick, so a view routed here gets the same handling as the bound views.
	 */
	public void myOnClick(View view) {
		onClick(view);
	}

	private void setHeight(int height) {
		textviewHeight.setText(getString(R.string.height_cm, height));
	}

	/**
	 * The int weight is widened to float here before being formatted into the label.
	 */
	private void setWeight(float weight) {
		textviewWeight.setText(getString(R.string.weight_kg, weight));
	}

	private void setBirthday(int year, int month, int day) {
		textviewBirthday.setText(getString(R.string.year_month_day, year, month, day));
	}

	private void setGender(int gender) {
		textviewGender.setText(gender == CodeUtil.GENDER_GIRL ? getString(R.string.girl) : getString(R.string.boy));
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden first so it does not cover the popup or linger over the next
		// screen.
		hideSoftInput();
		switch (v.getId()) {
		case R.id.imageview_face:
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
			// textviewWeight serves only as the anchor that supplies a window token;
			// Gravity.BOTTOM places the popup at the bottom of the screen.
			mPopupWindow.showAtLocation(textviewWeight, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			break;
		// Each popup entry dismisses the popup before acting, so it is not left showing behind the
		// next screen.
		case R.id.textview_photograph:
			mPopupWindow.dismiss();
			camera();
			break;
		case R.id.textview_photo:
			mPopupWindow.dismiss();
			MyActivityUtil.startSelectImageMainActivity(AddBabyActivity1.this, ActionCode.SELECT_IMAGE, ActionCode.SELECT_IMAGE);
			break;
		case R.id.textview_cancle:
			mPopupWindow.dismiss();
			break;
		}
	}

	/**
	 * 调用照相机
	 */
	private void camera() {
		// Without external storage there is nowhere to write the photo, so only a toast is shown.
		if (FileUtil.sdCardExist()) {
			String dirPath = FileUtil.GetDownloadPath2SD();
			// Sets the capture target; the camera result is later re-encoded to a separate JPEG,
			// and only then does facePath change, so a cancelled camera keeps the previous face.
			String photoPath = dirPath + "/" + System.currentTimeMillis() + ".png";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = Uri.fromFile(new File(photoPath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, ActionCode.CAMERA);
		} else {
			Toast.makeText(AddBabyActivity1.this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
		}
	}
}
