package org.sample.widget.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import org.sample.widget.R;

/**
 * 系统弹出框，显示在其它应用之上
 */
public class WindowUtils {

	/**
	 * Tag shared by every log line from this class.
	 */
	private final static String LOG_TAG = "WindowUtils";
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;

	/**
	 * Guards showPopupWindow so a second call while the window is up adds no second view;
	 * hidePopupWindow clears it, and so does an add that fails.
	 */
	public static Boolean isShown = false;


	/**
	 * 显示弹出系统windows
	 */
	public static void showPopupWindow(final Context context, final String message, final View.OnClickListener onClickListener) {


		if (isShown) {
			Log.i(LOG_TAG, "return cause already shown");
		} else {
			// Set before the view is built and added, so any call that follows returns early until
			// hidePopupWindow runs or the add fails.
			isShown = true;
			Log.i(LOG_TAG, "showPopupWindow");
			// 获取应用的Context
			mContext = context.getApplicationContext();
			// 获取WindowManager
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			// Inflated with the caller's context, so the layout takes that context's theme. Only
			// the WindowManager lookup uses the application context.
			mView = setUpView(context, onClickListener);


			if (!TextUtils.isEmpty(message)) {
				final TextView textView = (TextView) mView.findViewById(R.id.dialog_message);
				if (textView != null) {
					textView.setText(message);
				}
			}


			LayoutParams params = new LayoutParams();

			// 设置window type
			params.type = LayoutParams.TYPE_SYSTEM_ALERT;

			// 设置图片格式，效果为背景透明
			params.format = PixelFormat.TRANSLUCENT;

			// FLAG_NOT_FOCUSABLE is not set, so the window can take focus and the back-key
			// listener in setUpView receives key events.
			params.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM;

			// 设置悬浮窗口长宽数据
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			// 将悬浮窗控件添加到WindowManager
			try {
				mWindowManager.addView(mView, params);
				Log.i(LOG_TAG, "add view");
			} catch (RuntimeException e) {
				// e.g. the overlay permission was withdrawn: nothing is shown, and the next call tries again
				isShown = false;
				Log.e(LOG_TAG, "add view failed", e);
			}
		}
	}

	/**
	 * 隐藏弹出window
	 */
	public static void hidePopupWindow() {
		Log.i(LOG_TAG, "hide " + isShown + ", " + mView);
		// Both must hold, so calling hide with nothing shown, or calling it twice, does nothing.
		if (isShown && null != mView) {
			Log.i(LOG_TAG, "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}


	private static View setUpView(Context context, View.OnClickListener onClickListener) {
		Log.i(LOG_TAG, "setUp view");
		// Inflated with no parent, so the root's own layout params are dropped; the LayoutParams
		// built in showPopupWindow size the window.
		View view = LayoutInflater.from(context).inflate(R.layout.system_windows, null);
		//按钮的点击事件
		Button negativeBtn = (Button) view.findViewById(R.id.dialog_negative_btn);
		// Both buttons share one listener, so it must tell them apart by view id.
		negativeBtn.setOnClickListener(onClickListener);
		Button positiveBtn = (Button) view.findViewById(R.id.dialog_positive_btn);
		positiveBtn.setOnClickListener(onClickListener);

		//返回键关闭弹窗
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						hidePopupWindow();
						// Consumes back so it closes only this window. Other keys return false and
						// pass on.
						return true;
				}
				return false;
			}
		});

		return view;
	}

}
