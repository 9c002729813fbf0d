/*
 * Draws the current height number with a "cm" unit beside it, both on one baseline three and a
 * half steps above the middle of the screen. init() reads the default display: mHeight is half the
 * screen height, yOffset a twentieth of that and xOffset a tenth of the width. The unit's text
 * size is yOffset and the number's is xOffset, so the number is drawn larger on typical portrait
 * screens.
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

public class Height_View extends View {
    private int mHeight;
    private int mWidth;
    private int xOffset;
    private int yOffset;
    private TextPaint paint_cm;
    private TextPaint paint_text;
    private int height_text = 40;
    private WindowManager wm;
    private Display display;

    public Height_View(Context context) {
        super(context);
    }

    public Height_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        mWidth = display.getWidth();
        mHeight = display.getHeight() / 2;
        xOffset = (int) (mWidth * 0.1);
        yOffset = mHeight / 20;
        paint_cm = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint_cm.setTextSize(yOffset);
        paint_text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint_text.setTextSize(xOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("cm", mWidth / 2 + yOffset, mHeight - yOffset * 3.5f, paint_cm);
        // The number starts three steps left of centre and "cm" one step right of it, so whether
        // they touch depends on the number's width.
        canvas.drawText(height_text + "", mWidth / 2 - yOffset * 3, mHeight - yOffset * 3.5f, paint_text);
    }

    public int getHeight_text() {
        return height_text;
    }

    /**
     * The new value shows on the next draw, since nothing here requests one.
     */
    public void setHeight_text(int height_text) {
        this.height_text = height_text;
    }
}
