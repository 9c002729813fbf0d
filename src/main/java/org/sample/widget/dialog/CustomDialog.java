/*
 * Builds a themed Dialog from layout dialog_custom. The Builder holds the texts, colours and one
 * click listener. create() inflates the layout, copies into its views whatever was set, and hides
 * the neutral divider. It wires both buttons so that a click reports BUTTON_NEGATIVE or
 * BUTTON_POSITIVE to the listener and then dismisses the dialog.
 */
package org.sample.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.sample.widget.R;

/**
 * Themed dialog; its Builder makes the two-button dialog of layout dialog_custom.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Settings are read only inside create().
	 */
	public static class Builder {
		private Context context;
		private int theme;
		private String title;
		private String message;
		private String positive_btnText;
		private String negative_btnText;
		/**
		 * null keeps the layout's own colour.
		 */
		private Integer positive_btnTextColor;
		private Integer negative_btnTextColor;
		/**
		 * Package-private, and read by the click handlers only when a button is clicked.
		 */
		DialogInterface.OnClickListener btnClickListener;

		public Builder(Context context, String title, String message, int theme) {
			this.context = context;
			this.title = title;
			this.message = message;
			this.theme = theme;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			CustomDialog dialog = new CustomDialog(context, theme);
			// Inflated with no parent, so the layout parameters of the layout's root element are
			// not applied.
			View layout = inflater.inflate(R.layout.dialog_custom, null);
			TextView titleTextView = (TextView) layout.findViewById(R.id.dialog_title);
			TextView contentTextView = (TextView) layout.findViewById(R.id.dialog_message);
			Button positiveBtn = (Button) layout.findViewById(R.id.dialog_positive_btn);
			Button negativeBtn = (Button) layout.findViewById(R.id.dialog_negative_btn);
			// Hidden on every dialog this Builder makes, so only the two buttons show.
			layout.findViewById(R.id.dialog_neutral_line).setVisibility(View.GONE);

			// Without a title, the layout's own title text stays; the message is set even when
			// null, which leaves the view empty.
			if (title != null) {
				titleTextView.setText(title);
			}
			contentTextView.setText(message);
			if (positive_btnText != null) {
				positiveBtn.setText(positive_btnText);
			}
			if (negative_btnText != null) {
				negativeBtn.setText(negative_btnText);
			}
			if (positive_btnTextColor != null) {
				positiveBtn.setTextColor(positive_btnTextColor);
			}
			if (negative_btnTextColor != null) {
				negativeBtn.setTextColor(negative_btnTextColor);
			}
			dialog.setContentView(layout);
			bindListener(dialog, negativeBtn, DialogInterface.BUTTON_NEGATIVE);
			bindListener(dialog, positiveBtn, DialogInterface.BUTTON_POSITIVE);
			// Touching outside does not close the dialog, but Back still cancels it, and then the
			// listener is not called.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		/**
		 * The listener, if any, is called with which, then the dialog is dismissed.
		 */
		private void bindListener(final Dialog dialog, Button button, final int which) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (btnClickListener != null) {
						btnClickListener.onClick(dialog, which);
					}
					// Runs after the listener, so the listener is called while the dialog is still
					// showing.
					dialog.dismiss();
				}
			});
		}

		public void setPositive_btnText(String positive_btnText) {
			this.positive_btnText = positive_btnText;
		}

		public void setNegative_btnText(String negative_btnText) {
			this.negative_btnText = negative_btnText;
		}

		public void setPositive_btnTextColor(int positive_btnTextColor) {
			this.positive_btnTextColor = positive_btnTextColor;
		}

		public void setNegative_btnTextColor(int negative_btnTextColor) {
			this.negative_btnTextColor = negative_btnTextColor;
		}

		/**
		 * Unlike the other settings, the listener is read when a button is clicked, so setting it
		 * after create() still reaches dialogs already built.
		 */
		public void setBtnClickListener(DialogInterface.OnClickListener btnClickListener) {
			this.btnClickListener = btnClickListener;
		}
	}
}
