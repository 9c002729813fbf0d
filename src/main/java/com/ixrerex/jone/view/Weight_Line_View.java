/*
 * Draws a horizontal ruler of tick marks whose size comes from the screen. init reads the display
 * once, and both the view's measured size and the tick spacing yOffset derive from it. The view
 * measures three screen widths wide and a tenth of the screen height tall. onDraw places short
 * ticks, and a long labelled tick at every multiple of ten.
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

public class Weight_Line_View extends View {
	private int mHeight;
	private int mWidth;
	/**
	 * The tick spacing, a fortieth of the screen height: 48 px on a screen 1920 px tall.
	 */
	private int yOffset;
	private float mDensity;
	private TextPaint textPaint;
	private Paint line_paint, long_line_paint;
	private WindowManager wm;
	private Display display;

	/**
	 * Added to each slot index to get the value that slot stands for.
	 */
	private int mValue = -15;

	public Weight_Line_View(Context context) {
		super(context);
		init();
	}

	public Weight_Line_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Weight_Line_View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs. A 1080 by 1920 screen gives a view of 3240 by 192.
		setMeasuredDimension((int) (mWidth * 3F), mHeight / 5);
	}

	private void init() {
		mDensity = getContext().getResources().getDisplayMetrics().density;
		wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		mWidth = display.getWidth();
		mHeight = display.getHeight() / 2;
		yOffset = mHeight / 20;

		line_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		line_paint.setStrokeWidth(4F);
		line_paint.setColor(0xffd2d2d2);

		long_line_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		long_line_paint.setStrokeWidth(4F);
		long_line_paint.setColor(0xff23d3c6);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(12F * mDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i;
		float xPosition;
		// Only slots 5 to 65 of the 75 are drawn. With mValue at -15 the ticks cover -10 to 50,
		// and with yOffset 48 they span x from 240 to 3120.
		for (i = 0; i < 75; i++) {
			xPosition = yOffset * i;
			if (i >= 5 && i <= 65) {
				// Java's % keeps the sign of the dividend, but -10 % 10 is still 0, so negative
				// multiples of ten get a label too.
				if ((mValue + i) % 10 == 0) {
					canvas.drawLine(xPosition, getHeight(), xPosition, getHeight() - yOffset * 4, long_line_paint);
					// The label's baseline sits three offsets above the bottom, inside the long
					// tick's height of four offsets.
					canvas.drawText(String.valueOf(mValue + i), xPosition + yOffset * 0.1F, getHeight() - yOffset * 3, textPaint);
				} else {
					canvas.drawLine(xPosition, getHeight(), xPosition, getHeight() - yOffset * 2, line_paint);
				}
			}
		}
	}
}
