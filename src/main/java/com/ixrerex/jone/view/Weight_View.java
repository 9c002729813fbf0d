/*
 * Draws a weight figure and a "kg" label at fixed positions scaled from the screen height. init
 * reads the display once to get the same yOffset spacing the ruler views use, and sets text sizes
 * from the display density. onDraw places the stored text, moving it left when it has exactly
 * three characters.
 */
package com.ixrerex.jone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class Weight_View extends View {

	private TextPaint text_paint;
	private TextPaint numText_paint;
	private WindowManager wm;
	private Display display;
	private int mHeight;
	/**
	 * A fortieth of the screen height. Every x position in onDraw is a multiple of it.
	 */
	private int yOffset;
	private float mDensity;
	private String weight_text = "0";

	public Weight_View(Context context) {
		super(context);
		init();
	}

	public Weight_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Weight_View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		mHeight = display.getHeight() / 2;
		yOffset = mHeight / 20;
		mDensity = getContext().getResources().getDisplayMetrics().density;
		text_paint = new TextPaint();
		text_paint.setAntiAlias(true);
		text_paint.setTextSize(14F * mDensity);

		numText_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		numText_paint.setTextSize(38F * mDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline is a quarter of the screen height plus four offsets: 480 + 192 = 672 on a
		// screen 1920 px tall.
		canvas.drawText("kg", 13 * yOffset, mHeight / 2 + yOffset * 4, text_paint);
		// Three-character text starts 1.5 offsets further left than text of any other length: at
		// 408 instead of 480 px with yOffset 48.
		if (weight_text.length() == 3) {
			canvas.drawText(weight_text, 8.5F * yOffset, mHeight / 2 + yOffset * 4, numText_paint);
		} else {
			canvas.drawText(weight_text, 10 * yOffset, mHeight / 2 + yOffset * 4, numText_paint);

		}
	}

	public String getWeight_text() {
		return weight_text;
	}

	/**
	 * Stores the text only. It appears the next time the view is drawn.
	 */
	public void setWeight_text(String weight_text) {
		this.weight_text = weight_text;
	}

}
