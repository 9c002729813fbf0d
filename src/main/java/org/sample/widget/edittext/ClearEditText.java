/*
 * Adds a tap-to-clear icon in the right compound drawable slot of a text field. The view is its
 * own focus and text listener, and both callbacks show the icon only while the field is focused
 * and non-empty; onTouchEvent empties the field when a release lands on the icon.
 */
package org.sample.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and text.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A right drawable set in the layout is used as the button.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the bounds exactly as set, so the icon is sized here to a
		// square one text size wide.
		clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right slot is non-null only while the icon shows, so a hidden icon never clears. The
		// accepted band lies between the text and the right padding: with width 300, total right
		// padding 60 and right padding 10, x from 240 to 290 counts.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// Emptying the text calls onTextChanged, which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Slots 0, 1 and 3 are passed back unchanged, so other drawables survive the toggle.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}
}
