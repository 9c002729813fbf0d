package org.sample.widget.activity;

import android.app.Activity;
import android.content.DialogInterface;

import org.sample.widget.R;
import org.sample.widget.dialog.CustomDialog;

public class MyBaseActivity extends Activity {

	/**
	 * Two-button CustomDialog; texts are string resources, colours colour resources. The listener
	 * gets BUTTON_NEGATIVE for the left button and BUTTON_POSITIVE for the right one.
	 */
	public void showDoubleBtnDialog(int title, String message, int negativeText, int positiveText,
			int negativeColor, int positiveColor, DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, getString(title), message,
				R.style.CustomDialog);
		builder.setNegative_btnText(getString(negativeText));
		builder.setPositive_btnText(getString(positiveText));
		builder.setNegative_btnTextColor(getResources().getColor(negativeColor));
		builder.setPositive_btnTextColor(getResources().getColor(positiveColor));
		builder.setBtnClickListener(listener);
		builder.create().show();
	}
}
