/*
 * Defines a Dialog subclass whose back-key dismissal can be switched off, plus a nested Builder
 * that assembles a separate CustomDialog from the dialog_custom layout. The Builder holds the
 * title, message, button texts, text colors, a click listener and a button-count type, set through
 * its constructor and setters. create() then inflates the layout, fills the views in initView and
 * wires the buttons in bindListener, in that order, because bindListener uses the button
 * references that initView stores in the Builder's fields. Settings changed after create() do not
 * affect a dialog already built.
 */
package com.ixrerex.jone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerex.jone.R;

import org.sample.widget.dialog.CustomDialog;

public class SelectGenderDialog extends Dialog {

	public SelectGenderDialog(Context context) {
		super(context);
	}

	public SelectGenderDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Picks how many buttons initView leaves shown: SINGLE_BTN hides the negative button and both
	 * divider lines, DOUBLE_BTN hides only the neutral line, and THREE_BTN hides nothing.
	 */
	public static enum DIALOG_TYPE {
		SINGLE_BTN, DOUBLE_BTN,THREE_BTN
	}

	/**
	 * Defaults to true, so the back key behaves as for a plain Dialog until
	 * setOnBackPressed(false) is called.
	 */
	private boolean onBackPressed = true;

	@Override
	public void onBackPressed() {
		// When the flag is false the key press is swallowed and the dialog stays open.
		if (onBackPressed) {
			super.onBackPressed();
		}
	}

	public boolean isOnBackPressed() {
		return onBackPressed;
	}

	public void setOnBackPressed(boolean onBackPressed) {
		this.onBackPressed = onBackPressed;
	}

	public static class Builder {
		private Context context;

		private String positive_btnText;
		private String negative_btnText;
		DialogInterface.OnClickListener btnClickListener;
		/**
		 * The constructor always overwrites this default, and the value must not be null because
		 * initView switches on it.
		 */
		private DIALOG_TYPE dialogType = DIALOG_TYPE.SINGLE_BTN;
		private boolean canceledOnTouchOutside = false;
		private int theme;
		/**
		 * -1 is the marker for leaving the layout's own text color; any other int is passed to
		 * setTextColor.
		 */
		private int positive_btnTextColor = -1;
		private int negative_btnTextColor = -1;
		private int neutral_btnTextColor = -1;
		private String title;
		private String message;
		/**
		 * Filled by initView on each create() and read afterwards by bindListener, so they always
		 * refer to the most recently built dialog's views.
		 */
		private TextView titleTextView;
		private TextView contentTextView;
		private Button positiveBtn;
		private Button negativeBtn;

		public Builder(Context context, String title, String message,
				DIALOG_TYPE dialogType, int theme) {
			this.context = context;
			this.dialogType = dialogType;
			this.title = title;
			this.message = message;
			this.theme = theme;
		}

		/**
		 * Each call inflates a fresh layout and builds a new dialog with the stored theme, so one
		 * Builder can produce several dialogs.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			CustomDialog dialog = new CustomDialog(context, theme);
			View layout = initView(inflater);
			dialog.setContentView(layout);
			bindListener(dialog);

			return dialog;
		}

		private View initView(LayoutInflater inflater) {
			// Inflated with a null parent, so the root's layout params are not resolved against a
			// container; setContentView in create attaches it afterwards.
			View layout = inflater.inflate(R.layout.dialog_custom, null);
			this.titleTextView = (TextView) layout
					.findViewById(R.id.dialog_title);
			this.contentTextView = (TextView) layout
					.findViewById(R.id.dialog_message);
			this.positiveBtn = (Button) layout
					.findViewById(R.id.dialog_positive_btn);
			this.negativeBtn = (Button) layout
					.findViewById(R.id.dialog_negative_btn);

			// Colors are applied before the type switch, so they hold for every dialog type.
			if (positive_btnTextColor != -1) {
				positiveBtn.setTextColor(positive_btnTextColor);
			}
			if (negative_btnTextColor != -1) {
				negativeBtn.setTextColor(negative_btnTextColor);
			}

			// A null title keeps the layout's text, while the message is set unconditionally.
			if (title != null) {
				titleTextView.setText(title);
			}
			contentTextView.setText(message);

			switch (dialogType) {
			// Only the positive button remains, so it takes the single-button background;
			// negative_btnText is ignored in this case.
			case SINGLE_BTN:
				layout.findViewById(R.id.dialog_neutral_line).setVisibility(
						View.GONE);
				layout.findViewById(R.id.dialog_positive_line).setVisibility(
						View.GONE);
				negativeBtn.setVisibility(View.GONE);
				positiveBtn.setBackgroundResource(R.drawable.single_btn_select);

				if (positive_btnText != null) {
					positiveBtn.setText(positive_btnText);
				}
				break;
			case DOUBLE_BTN:
				layout.findViewById(R.id.dialog_neutral_line).setVisibility(
						View.GONE);

				if (negative_btnText != null) {
					negativeBtn.setText(negative_btnText);
				}
				if (positive_btnText != null) {
					positiveBtn.setText(positive_btnText);
				}
				break;
			// Nothing is hidden, so the neutral line stays visible; only the positive and negative
			// texts are set here.
			case THREE_BTN:
				if (negative_btnText != null) {
					negativeBtn.setText(negative_btnText);
				}
				if (positive_btnText != null) {
					positiveBtn.setText(positive_btnText);
				}
				break;

			default:
				break;
			}

			return layout;
		}

		private void bindListener(final Dialog dialog) {
			// With a listener, each button first reports its which-code, BUTTON_NEGATIVE or
			// BUTTON_POSITIVE, then dismisses, so the listener still sees the dialog showing.
			// Without a listener both buttons just dismiss.
			if (btnClickListener != null) {
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
				});

				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
						dialog.dismiss();
					}
				});
			} else {
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			// With the default false, touching outside the dialog does not cancel it.
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		}

		/**
		 * Setters only change Builder state and take effect on the next create().
		 */
		public int getTheme() {
			return theme;
		}

		public void setTheme(int theme) {
			this.theme = theme;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getPositive_btnText() {
			return positive_btnText;
		}

		public void setPositive_btnText(String positive_btnText) {
			this.positive_btnText = positive_btnText;
		}

		public String getNegative_btnText() {
			return negative_btnText;
		}

		public void setNegative_btnText(String negative_btnText) {
			this.negative_btnText = negative_btnText;
		}

		public DialogInterface.OnClickListener getBtnClickListener() {
			return btnClickListener;
		}

		public void setBtnClickListener(
				DialogInterface.OnClickListener btnClickListener) {
			this.btnClickListener = btnClickListener;
		}

		public DIALOG_TYPE getDialogType() {
			return dialogType;
		}

		public void setDialogType(DIALOG_TYPE dialogType) {
			this.dialogType = dialogType;
		}

		public boolean isCanceledOnTouchOutside() {
			return canceledOnTouchOutside;
		}

		public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
		}

		public int getPositive_btnTextColor() {
			return positive_btnTextColor;
		}

		public void setPositive_btnTextColor(int positive_btnTextColor) {
			this.positive_btnTextColor = positive_btnTextColor;
		}

		public int getNegative_btnTextColor() {
			return negative_btnTextColor;
		}

		public void setNegative_btnTextColor(int negative_btnTextColor) {
			this.negative_btnTextColor = negative_btnTextColor;
		}

		public int getNeutral_btnTextColor() {
			return neutral_btnTextColor;
		}

		public void setNeutral_btnTextColor(int neutral_btnTextColor) {
			this.neutral_btnTextColor = neutral_btnTextColor;
		}

	}

}
