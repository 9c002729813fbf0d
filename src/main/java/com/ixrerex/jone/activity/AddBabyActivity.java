/*
 * Lets a user create a baby record or, when started with a "c_babyid" extra that matches a stored
 * record, edit that record's nickname, birthday, gender, height, weight and face photo. The form
 * values start from the stored record or from defaults and the current date. They change through
 * popup pickers, the camera, or an image picker followed by an editor, and the set* helpers write
 * each value into its label. save checks the nickname against the user's other babies and fills
 * the BabyInfo. It then either writes the record locally and closes, or sends it to the server on
 * a background executor. Background results return as messages to myHandler, which can start
 * UploadRunnable for the face and then closes the screen or shows a toast.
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
import com.ixrerex.jone.view.SelectDatePopupWindow;
import com.ixrerex.jone.view.SelectGenderPopupWindow;
import com.ixrerex.jone.view.SelectSingleValuePopupWindow;
import com.zhy.view.RoundImageView;

import java.io.File;
import java.net.ConnectException;
import java.util.Calendar;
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

/**
 * Acts as the click listener for the popup rows and as the callback for the date and gender
 * pickers, so those popups write straight into the form fields below.
 */
public class AddBabyActivity extends BaseActivity implements View.OnClickListener, SelectDatePopupWindow.OnSelectListener, SelectGenderPopupWindow.OnSelectListener {
	
	NavigationBar navigationBar;
	TextView textviewBirthday;
	TextView textviewHeight;
	TextView textviewWeight;
	TextView textviewGender;
	RoundImageView imageViewFace;
	SelectDatePopupWindow mySelectDatePopupWindow;
	SelectGenderPopupWindow mySelectGenderPopupWindow;
	SelectSingleValuePopupWindow mySelectWeightPopupWindow,mySelectHeightPopupWindow;
	EditText editTextNickname;
	
	private DatabaseCache myDatabaseCache; 
	/**
	 * Request codes compared in onActivityResult; each matching branch reads its value from the
	 * result intent and refreshes the matching label.
	 */
	private static final int GENDER = 800001;
	private static final int WEIGHT = 800002;
	private static final int HEIGHT = 800003;
	private static final int BIRTHDAY = 800004;
	
	/**
	 * Form state that save copies into the BabyInfo. The year, month and day defaults are replaced
	 * in init from now, and month is 1-based because init adds 1 to Calendar.MONTH.
	 */
	private int gender = 0;
	private int year = 2016, month = 8, day = 25;
	private int weight = 3;
	private int height = 49;
	
	private String nickname = "";
	/**
	 * Holds the current time, or the stored birthday in edit mode. init and the BIRTHDAY result
	 * branch read it.
	 */
	private Calendar now = Calendar.getInstance();
	/**
	 * Full path of the face image. save keeps only the file name without ".jpg" as the face id, so
	 * "/x/ab12.jpg" becomes "ab12".
	 */
	private String facePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby);
		// findView must run first, because init writes into the views it looks up. fileUri is
		// restored only after both have run.
		findView();
		init();
		// a camera still in front when this screen was recreated writes to the file kept here
		if(savedInstanceState != null)
			fileUri = savedInstanceState.getParcelable("fileUri");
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
	
	/**
	 * Each branch needs RESULT_OK; any other result reaches only the super call at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SELECT_IMAGE: image picked, CAMERA: photo taken, CONFIRM_IMAGE: image edited
		if(requestCode == ActionCode.SELECT_IMAGE && resultCode == Activity.RESULT_OK){
			if(data != null){
				String imagePath = data.getStringExtra("imagePath");
				if(imagePath != null)
					MyActivityUtil.startImageEditor(this,imagePath,ActionCode.CONFIRM_IMAGE,ActionCode.CONFIRM_IMAGE,true);
			}
		}
		else if(requestCode == ActionCode.CAMERA && resultCode == Activity.RESULT_OK){
			if(data!=null && data.hasExtra("data")){
				//拍照完成
				Toast.makeText(this, "Image saved to:\n" +
				data.getData(), Toast.LENGTH_LONG).show();
				// The "data" extra holds only a small bitmap. When the camera wrote to
				// EXTRA_OUTPUT and returned no intent, or one without that extra, the else branch
				// decodes the file at fileUri instead.
				if (data.hasExtra("data")) {
					Bitmap bitmap = data.getParcelableExtra("data");
					// Saving the bitmap under a fresh GUID name gives facePath a ".jpg" file whose
					// name save can turn into the face id.
					String path = FileUtil.GetDownloadPath2SD() + FileUtil.getGUID() + ".jpg";
					boolean isSave = BitmapUtils.saveJpg2Card(bitmap, path, 90);
					if(isSave){
						facePath = new File(path).getPath();
					}
					imageViewFace.setImageBitmap(bitmap);
				}
			}else{
				
				// The view's size sets how far the full photo written to fileUri is scaled down on
				// decode.
				int targetW = imageViewFace.getWidth();  
	            int targetH = imageViewFace.getHeight();  
	  
	            // Get the dimensions of the bitmap  
	            BitmapFactory.Options bmOptions = new BitmapFactory.Options();  
	            // A bounds-only decode fills outWidth and outHeight without loading any pixels.
	            bmOptions.inJustDecodeBounds = true;  
	            BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);  
	            int photoW = bmOptions.outWidth;  
	            int photoH = bmOptions.outHeight;  
	  
	            // Determine how much to scale down the image; before the first layout (a screen
	            // recreated while the camera was in front) the view has no size, and the photo is
	            // decoded whole.
	            int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;  
	  
	            // Decode the image file into a Bitmap sized to fill the view  
	            bmOptions.inJustDecodeBounds = false;  
	            bmOptions.inSampleSize = scaleFactor;  
	            bmOptions.inPurgeable = true;  
	  
	            Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);  
				String path = FileUtil.GetDownloadPath2SD() + FileUtil.getGUID() + ".jpg";
				boolean isSave = BitmapUtils.saveJpg2Card(bitmap, path, 90);
				if(isSave){
					facePath = new File(path).getPath();
				}
				imageViewFace.setImageBitmap(bitmap);
			}
		}
		else if(requestCode == ActionCode.CONFIRM_IMAGE && resultCode == Activity.RESULT_OK){
			if(data != null){
				// The editor's path replaces facePath even when it is empty, but the image is
				// shown only for a non-empty path.
				facePath = data.getStringExtra("imagePath");
				if(!TextUtils.isEmpty(facePath))
					ImageLoader.getInstance().DisplayImage(facePath, null, imageViewFace);
			}
		}
		else if(requestCode == HEIGHT && resultCode == Activity.RESULT_OK){
			// When the extra is missing, these reads fall back to height 40, weight 5, gender 1
			// and today's date.
			height = data.getIntExtra("height", 40);
			setHeight(height);
		}
		else if(requestCode == WEIGHT && resultCode == Activity.RESULT_OK){
			weight = data.getIntExtra("weight", 5);
			setWeight(weight);
		}
		else if(requestCode == GENDER && resultCode == Activity.RESULT_OK){
			gender = data.getIntExtra("gender", 1);
			setGender(gender);
		}
		else if(requestCode == BIRTHDAY && resultCode == Activity.RESULT_OK){
			year = data.getIntExtra("year", now.get(Calendar.YEAR));
			month = data.getIntExtra("month", now.get(Calendar.MONTH) + 1);
			day = data.getIntExtra("day", now.get(Calendar.DAY_OF_MONTH));
			setBirthday(year, month, day);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	View mPopView;
	PopupWindow mPopupWindow;
	TextView textviewPhoto,textviewPhotograph,textviewCalcel;
	
	private void findView(){
		navigationBar = (NavigationBar) this.findViewById(R.id.title_bar);
		textviewBirthday = (TextView) this.findViewById(R.id.textview_birthday);
		textviewHeight = (TextView) this.findViewById(R.id.textview_height);
		textviewWeight = (TextView) this.findViewById(R.id.textview_weight);
		textviewGender = (TextView) this.findViewById(R.id.textview_gender);
		imageViewFace = (RoundImageView) this.findViewById(R.id.imageview_face);
		editTextNickname = (EditText) this.findViewById(R.id.edittext_nickname);
		
		// The face-source popup is inflated once with no parent and reused for every tap on the
		// face. The third PopupWindow argument makes it focusable.
		mPopView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.popup_window_edit_face, null);
		
		textviewPhoto = (TextView) mPopView.findViewById(R.id.textview_photo);
		textviewPhotograph = (TextView) mPopView.findViewById(R.id.textview_photograph);
		textviewCalcel = (TextView) mPopView.findViewById(R.id.textview_cancle);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
	}
	
	private BabyInfo babyInfo;
	/**
	 * Builds the pickers, wires the navigation bar (right button saves, left button closes), loads
	 * the record in edit mode, then shows every field.
	 */
	private void init(){
		mySelectDatePopupWindow = new SelectDatePopupWindow(this.getApplicationContext(),this);
		mySelectGenderPopupWindow = new SelectGenderPopupWindow(this.getApplicationContext(), this);
		mySelectWeightPopupWindow = new SelectSingleValuePopupWindow(this.getApplicationContext(),3,50,1,getString(R.string.weight_unit_kg),selectWeightListener);
		mySelectHeightPopupWindow = new SelectSingleValuePopupWindow(this.getApplicationContext(),30,150,1,getString(R.string.height_unit_cm),selectHeightListener);
		
		myDatabaseCache = DatabaseCache.getInstance(this.getApplicationContext());
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			
			@Override
			public void onNavRightBnClicked() {
				save();
			}
			
			@Override
			public void onNavLeftBnClicked() {
				AddBabyActivity.this.finish();
			}
		});
		
		navigationBar.setTitle(R.string.add_baby);
		navigationBar.setLeftBnContent(NavigationBar.backBn(this.getApplicationContext()));
		navigationBar.setRightBnContent(NavigationBar.iconBn(this.getApplicationContext(), R.drawable.nav_save));
		
		// Edit mode needs both a non-empty id and a stored record. Otherwise babyInfo stays null,
		// and save creates a new record.
		String babyId = this.getIntent().getStringExtra("c_babyid");
		if(!TextUtils.isEmpty(babyId)){
			babyInfo = myDatabaseCache.queryBabyInfoForBabyId(babyId);
			if(babyInfo != null){
				navigationBar.setTitle(R.string.edit_info);
				
				// The birthday is stored in seconds. The long literal keeps the multiplication out
				// of int range: 1,470,000,000 s times 1000 is far beyond the int maximum.
				now.setTimeInMillis(babyInfo.getBirthday() * 1000l);
				weight = babyInfo.getWeight();
				height = babyInfo.getHeight();
				nickname = babyInfo.getNickname();
				gender = babyInfo.getGender();
				
				if(!TextUtils.isEmpty(babyInfo.getFace())){
					// Only the face id is stored, so the path is rebuilt as download dir + "/" +
					// id + ".jpg", the same place UploadRunnable copies the server-named file to.
					facePath = FileUtil.GetDownloadPath2SD() + "/" + babyInfo.getFace() + ".jpg";
				}
			}
		}
		
		// Both the new and the edit case take the shown date from now, so the hard-coded field
		// defaults are never shown.
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		setBirthday(year, month, day);
		
		setWeight(weight);
		setHeight(height);
		setGender(gender);
		editTextNickname.setText(nickname);
		
		if(!TextUtils.isEmpty(facePath))
			ImageLoader.getInstance().DisplayImage(facePath, null, imageViewFace);
		
		// Only the popup rows are bound here. onClick also serves the face image and layout rows
		// when they are routed through myOnClick.
		bindOnClickListener(textviewPhoto,textviewPhotograph,textviewCalcel);
	}
	
	/**
	 * Validates the nickname, builds or updates babyInfo, and then picks the local-only path or
	 * the server path based on the record's sync state.
	 */
	private void save(){
		nickname = editTextNickname.getText().toString();
		// An empty nickname stops the save with a hint toast, and nothing is written.
		if(TextUtils.isEmpty(nickname)){
			ToastUtil.makeTextShow(this.getApplicationContext(), R.string.nickname_hint);
			return;
		}
		
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", myAppCache.getUserid());
		properties.put("c_nickname", nickname);
		// This returns the current user's babies that already use the same nickname.
		List<BabyInfo> babyList = myDatabaseCache.queryBabyListForFieldValues(properties);
		if(babyInfo != null){
			// In edit mode, a match with the record's own id is allowed, so keeping the old name
			// passes. Any other match blocks the save.
			for(int i = 0;babyList != null && i < babyList.size();i++){
				if(!babyList.get(i).getBabyId().equals(babyInfo.getBabyId())){
					ToastUtil.makeTextShow(this.getApplicationContext(), R.string.nickname_baby_exist);
					return;
				}
			}
		}else{
			// A new record with any nickname match is rejected. Otherwise it gets the user id and
			// a GUID as its baby id.
			if(babyList != null && babyList.size() > 0){
				ToastUtil.makeTextShow(this.getApplicationContext(), R.string.nickname_baby_exist);
				return;
			}else{
				babyInfo = new BabyInfo();
				babyInfo.setUserId(AppCache.getInstance().getUserid());
				babyInfo.setBabyId(FileUtil.getGUID());
			}
		}
		
		Map<String, Object> userProperties = new HashMap<String, Object>();
		userProperties.put("c_user_id", myAppCache.getUserid());
		// If the user has no stored babies yet, this record is flagged as the monitor.
		List<BabyInfo> userBabyList = myDatabaseCache.queryBabyListForFieldValues(userProperties);
		if(userBabyList == null || userBabyList.size() == 0)
			babyInfo.setMonitor(true);
		
		// The date is rebuilt as a string such as "2016-8-25", parsed by DateUtil, and converted
		// from milliseconds to the seconds init expects.
		int birthday = (int)(DateUtil.strToDate(year + "-" + month + "-" + day).getTime() / 1000);
		
		// Only the bare file name becomes the face id, so the directory part of facePath is
		// dropped.
		babyInfo.setFace(new File(facePath).getName().replace(".jpg", ""));
		babyInfo.setGender(gender);
		babyInfo.setHeight(height);
		babyInfo.setWeight(weight);
		babyInfo.setNickname(nickname);
		babyInfo.setRemark(babyInfo.getRemark());
		babyInfo.setBirthday(birthday);
		
		// A record with synCloud 0 is only written locally, and the screen closes at once. Any
		// other value goes through the server when logged in, or through the NOTIFY_EDIT_BABY_SUCCESS path otherwise.
		if(babyInfo.getSynCloud() == CodeUtil.NOT_SYN){
			myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
			
			Intent intent = this.getIntent();
			intent.putExtra("c_babyid", babyInfo.getBabyId());
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}else{
			// The loading view stays up until a handler case dismisses it or the screen closes.
			loadingOneStyle(false, -1);
			
			if(myAppCache.isLogin()){
				ExecutorServiceUtil.submit(new EditBabyInfoRunnable(babyInfo, myAppCache.getAccount(), myAppCache.getToken(),new RequestCallback() {
					
					@Override
					public void onSuccess(JSONObject result) {
						// The record is written locally only after the server accepts it. Posting
						// to myHandler moves the next step onto the handler's thread.
						myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
						// NOTIFY_EDIT_BABY_SUCCESS continues with the face upload when there is one.
						Message msg = myHandler.obtainMessage(CodeUtil.NOTIFY_EDIT_BABY_SUCCESS);
						msg.obj = babyInfo;
						myHandler.sendMessage(msg);
					}
					
					@Override
					public void onFail(int errorCode) {
						// The error code becomes the message's what, so only codes that match a
						// handler case produce feedback.
						myHandler.sendEmptyMessage(errorCode);
					}
				}));
			}else{
				// Without login, the record is written locally and passes through the same success
				// message. There the login check skips the upload and the screen closes.
				myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
				Message msg = myHandler.obtainMessage(CodeUtil.NOTIFY_EDIT_BABY_SUCCESS);
				msg.obj = babyInfo;
				myHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Gives every view passed in the same listener, this activity.
	 */
	private void bindOnClickListener(View... views)
	{
		for(View view : views)
			view.setOnClickListener(this);
	}
	
	/**
	 * Public entry that forwards a view to onClick, so any caller handing in a view reaches the
	 * same switch.
	 */
	public void myOnClick(View view){
		onClick(view);
	}
	
	private void setHeight(int height){
		textviewHeight.setText(getString(R.string.height_cm, height));
	}
	
	private void setWeight(int weight){
		textviewWeight.setText(getString(R.string.weight_kg, weight));
	}
	
	private void setBirthday(int year,int month,int day){
		textviewBirthday.setText(getString(R.string.year_month_day, year,month,day));
	}
	
	private void setGender(int gender){
		// Any value other than GENDER_GIRL is shown as boy.
		textviewGender.setText(gender == CodeUtil.GENDER_GIRL ? getString(R.string.girl):getString(R.string.boy));
	}
	
	@Override
	public void ok(int year,int month,int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		setBirthday(year,month,day);
	}
	
	@Override
	public void cancel(){
		
	}
	
	@Override
	public void onSelectGender(int gender) {
		this.gender = gender;
		setGender(gender);
	}
	
	@Override
	public void cancelSelectGender() {
		
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any popup opens, so the nickname field does not cover it.
		hideSoftInput();
		switch (v.getId()) {
		case R.id.imageview_face:
			// The background, animation, outside-touch and focus settings are applied after
			// showing, and update() pushes them to the popup that is already visible.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
			mPopupWindow.showAtLocation(textviewWeight, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			break;
		case R.id.layout_birthday:
			mySelectDatePopupWindow.showPopupWindow(navigationBar,year,month,day);
			break;
		case R.id.layout_gender:
			mySelectGenderPopupWindow.showPopupWindow(navigationBar, gender);
			break;
		case R.id.layout_height:
			mySelectHeightPopupWindow.showPopupWindow(navigationBar, height);
			break;
		case R.id.layout_weight:
			mySelectWeightPopupWindow.showPopupWindow(navigationBar, weight);
			break;
		// Each face-source row dismisses the popup before it launches its activity.
		case R.id.textview_photograph:
			mPopupWindow.dismiss();
			camera();
			break;
		case R.id.textview_photo:
			mPopupWindow.dismiss();
			MyActivityUtil.startSelectImageMainActivity(this,ActionCode.SELECT_IMAGE,ActionCode.SELECT_IMAGE);
			break;
		case R.id.textview_cancle:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/* ---------------------- 调用系统相机 ---------------------- */  
	  
    /** 保存图片的uri路径 */  
    private Uri fileUri;  
    /** 调用系统相机 */  
    private void camera() {  
    	
    	// The photo file lives in the download folder on external storage, so the camera is not
    	// opened when that storage is missing.
    	if (!FileUtil.sdCardExist()) {  
    		Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();  
            return;  
        }  
    	
    	String dirPath = FileUtil.GetDownloadPath2SD();  
    	// fileUri is set before launch, so the CAMERA result branch can read the photo the camera
    	// writes to it. facePath changes only when that branch has saved the photo as a jpg, so a
    	// cancelled camera keeps the previous face.
    	String photoPath = dirPath  + "/" + System.currentTimeMillis() + ".png";
    	  
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // The file Uri goes to the camera as EXTRA_OUTPUT and is saved across recreation by
        // onSaveInstanceState.
        fileUri = Uri.fromFile(new File(photoPath));  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, ActionCode.CAMERA);
    }
	
	/**
	 * Picker callback that accepts only Integer values; any other type leaves the weight
	 * unchanged.
	 */
	SelectSingleValuePopupWindow.OnSelectListener selectWeightListener = new SelectSingleValuePopupWindow.OnSelectListener() {
		
		@Override
		public void onSelectValue(Object selectValue) {
			if(selectValue instanceof Integer){
				weight = (Integer)selectValue;
				setWeight(weight);
			}
		}
		
		@Override
		public void cancelSelectValue() {
			
		}
	};
	
	/**
	 * Same pattern as the weight listener, for height.
	 */
	SelectSingleValuePopupWindow.OnSelectListener selectHeightListener = new SelectSingleValuePopupWindow.OnSelectListener() {

		@Override
		public void onSelectValue(Object selectValue) {
			if(selectValue instanceof Integer){
				height = (Integer)selectValue;
				setHeight(height);
			}
		}
		
		@Override
		public void cancelSelectValue() {
			
		}
	};
	
	/**
	 * Uploads the face file named by babyInfo's face id. On a code of "OK", it copies the file to
	 * the name the server returns and stores that name as the face. It also marks the record with
	 * IS_SYN_LOGO, saves it, and reports back to myHandler.
	 */
	class UploadRunnable implements Runnable 
	{
		BabyInfo babyInfo;
		public UploadRunnable(BabyInfo babyInfo) {
			this.babyInfo = babyInfo;
		}
		
		@Override
		public void run() 
		{
			try{
				JSONObject result = MyHttp.getInstance().uploadFile("baby",babyInfo.getBabyId(), babyInfo.getFace(), myAppCache.getUserid(),new File(FileUtil.GetDownloadPath2SD(),babyInfo.getFace() + ".jpg"));
				// Any code other than "OK" reports NOTIFY_EDIT_BABY_LOGO_FAIL and leaves the
				// record with its local face id.
				if(result.getString("code").equalsIgnoreCase("OK")){
					String strResult = result.getString("result");
					// The copy keeps the local file and adds one under the server name, so init
					// can later rebuild the path from the stored id.
					FileUtil.nioTransferCopy(new File(FileUtil.GetDownloadPath2SD(),babyInfo.getFace()+".jpg"), new File(FileUtil.GetDownloadPath2SD(),strResult+ ".jpg"));
					babyInfo.setFace(strResult);
					// mark as synced with the cloud
					babyInfo.setSynCloud(CodeUtil.IS_SYN_LOGO);
					myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EDIT_BABY_LOGO_SUCCESS);
				}else{
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EDIT_BABY_LOGO_FAIL);
				}
			}catch(ConnectException e)
			{
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				e.printStackTrace();
			} catch (Exception e) 
			{
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Built with no Looper argument, so it handles messages on the thread that created the
	 * activity. The background runnables report through it.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// face upload succeeded
			case CodeUtil.NOTIFY_EDIT_BABY_LOGO_SUCCESS: {
				// Only a successful face upload closes the screen on the login-with-face path. A
				// failure keeps the screen open, although the record itself is already saved.
				dismissOneStyleLoading();
				AddBabyActivity.this.finish();
			}
				break;
			// face upload failed
			case CodeUtil.NOTIFY_EDIT_BABY_LOGO_FAIL: {
				dismissOneStyleLoading();
				ToastUtil.makeTextShow(AddBabyActivity.this.getApplicationContext(), R.string.update_face_fail);
			}
				break;
			// baby info saved
			case CodeUtil.NOTIFY_EDIT_BABY_SUCCESS:
				BabyInfo babyInfo = (BabyInfo)msg.obj;
				// The upload runs only for a non-empty face id while logged in. Otherwise this
				// success message ends the save.
				if(babyInfo.getFace() != null && !TextUtils.isEmpty(babyInfo.getFace()) && myAppCache.isLogin()){
					ExecutorServiceUtil.submit(new UploadRunnable(babyInfo));
				}else{
					dismissOneStyleLoading();
					AddBabyActivity.this.finish();
				}
				break;
			// saving baby info failed
			case CodeUtil.NOTIFY_EDIT_BABY_FAIL:
				ToastUtil.makeTextShow(AddBabyActivity.this.getApplicationContext(), R.string.operation_fail);
				dismissOneStyleLoading();
				break;
			// network connection error
			case CodeUtil.NOTIFY_CONNECT_EXCEPTION: {
				ToastUtil.makeTextShow(AddBabyActivity.this.getApplicationContext(), R.string.network_connect_exception);
				dismissOneStyleLoading();
			}
				break;
			// unexpected error
			case CodeUtil.NOTIFY_EXCEPTION:
				ToastUtil.makeTextShow(AddBabyActivity.this.getApplicationContext(), R.string.system_exception);
				dismissOneStyleLoading();
				break;
			default:
				break;
			}
		}
		
	};
}
