/*
 * Draws a vertical ruler of ticks in which every tick whose value, mValue plus its index, is a
 * multiple of ten gets a long coloured line and a label. init() takes the sizes from the default
 * display: half the screen height split into 20 steps gives yOffset, the tick spacing, and a tenth
 * of the width gives xOffset, the tick length. onMeasure makes the view a quarter of the screen
 * wide and 140 steps tall, and onDraw hands the canvas to drawScaleLine.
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

public class Height_Line_View extends View {
    private int mHeight;
    private int mWidth;
    private int xOffset;
    private int yOffset;
    private WindowManager wm;
    private Display display;
    private Paint linePaint;
    private Paint long_line;
    private float mDensity;
    private TextPaint textPaint;
    private static final int TEXT_SIZE = 12;
    private int mValue = 20;

    public Height_Line_View(Context context) {
        super(context);
    }

    public Height_Line_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a 1920-pixel display, mHeight is 960 and yOffset 48, so the view is 48 × 140 = 6720
        // pixels tall.
        setMeasuredDimension(mWidth / 4, yOffset * (145 - 5));
    }

    private void init() {
        mDensity = getContext().getResources().getDisplayMetrics().density;
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        mWidth = display.getWidth();
        mHeight = display.getHeight() / 2;
        xOffset = (int) (mWidth * 0.1);
        yOffset = mHeight / 20;
        linePaint = new Paint();
        linePaint.setStrokeWidth(4);
        linePaint.setColor(0xffd2d2d2);
        long_line = new Paint();
        long_line.setStrokeWidth(4);
        long_line.setColor(0xff23d3c6);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xff7a7a7a);
        // TEXT_SIZE is in dp and is turned into pixels by density, so 12 at density 3.0 gives 36
        // px.
        textPaint.setTextSize(TEXT_SIZE * mDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);

    }

    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < 145; i++) {
            // Tick i sits i steps above a base of mHeight*4 + 55 steps; with mHeight 960 and
            // yOffset 48, i = 5 is at 3840 + 2640 - 240 = 6240.
            float yPosition = mHeight * 4 + yOffset * 55 - yOffset * i;
            // Only indexes 5 to 130 are drawn, so with mValue 20 the labels run from 30 to 150.
            if (i >= 5 && i <= 130) {
                if ((mValue + i) % 10 == 0) {
                    // Long ticks reach two xOffset in from the right edge and short ticks one.
                    canvas.drawLine(getWidth(), yPosition, getWidth() - xOffset * 2, yPosition, long_line);
                    // The label starts at the inner end of the long tick, with its baseline one
                    // step below the line.
                    canvas.drawText(String.valueOf((mValue + i)), getWidth() - xOffset * 2, yOffset + yPosition, textPaint);
                } else {
                    canvas.drawLine(getWidth(), yPosition, getWidth() - xOffset, yPosition, linePaint);
                }
            }
        }
        canvas.restore();
    }
}
