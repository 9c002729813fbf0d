/*
 * Builds a themed dialog showing a title over a progress bar. Builder keeps the context, title and
 * theme until create(), which inflates the layout, sets the title and keeps both views, so the
 * caller can drive the bar once the dialog exists.
 */
package org.sample.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.sample.widget.R;

/**
 * Dialog with a title and a horizontal progress bar (layout dialog_progressp).
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * false: neither a touch outside nor the back key closes the dialog.
	 */
	public void setOnTouchCancel(boolean onTouchCancel) {
		// The two calls cover different exits: setCancelable governs the back key,
		// setCanceledOnTouchOutside a tap beside the window.
		setCancelable(onTouchCancel);
		setCanceledOnTouchOutside(onTouchCancel);
	}

	public static class Builder {
		private Context context;
		private String title;
		private int theme;
		private TextView titleTextView;
		private ProgressBar progressBar;

		public Builder(Context context, String title, int theme) {
			this.context = context;
			this.title = title;
			this.theme = theme;
		}

		/**
		 * Each call makes a new dialog and overwrites the stored views with those of the newest
		 * one.
		 */
		public ProgressDialog create() {
			ProgressDialog dialog = new ProgressDialog(context, theme);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progressp, null);
			titleTextView = (TextView) layout.findViewById(R.id.title);
			progressBar = (ProgressBar) layout.findViewById(R.id.progressbar_progress);
			titleTextView.setText(title);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Valid after create().
		 */
		public ProgressBar getProgressBar() {
			return progressBar;
		}

		public TextView getTitleTextView() {
			return titleTextView;
		}
	}
}
