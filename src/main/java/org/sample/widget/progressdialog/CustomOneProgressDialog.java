package org.sample.widget.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.sample.widget.R;

/**
 * Loading spinner with an optional text.
 */
public class CustomOneProgressDialog extends Dialog {

	/**
	 * @param onTouchCancel whether a touch outside or the back key closes it
	 * @param resContent string resource id of the text, -1 for the spinner alone
	 */
	public CustomOneProgressDialog(Context context, boolean onTouchCancel, int resContent) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_one_imageloading);
		TextView contentText = (TextView) findViewById(R.id.content_text);
		if (resContent == -1) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setText(resContent);
		}
		setCancelable(onTouchCancel);
		setCanceledOnTouchOutside(onTouchCancel);
	}
}
