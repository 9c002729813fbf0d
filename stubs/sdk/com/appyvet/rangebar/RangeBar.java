// Stand-in for the RangeBar library's com.appyvet.rangebar.RangeBar: two pins over a tick range (attributes of R.styleable.RangeBar).
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixrerex.jone.R;

import java.math.BigDecimal;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
                String rightPinValue);
    }

    private float tickStart, tickEnd, tickInterval;
    private int tickCount;
    private int leftIndex, rightIndex;
    private boolean isRangeBar;
    private float tickHeight, barWeight, selectorSize, pinPadding, rangeBarPaddingBottom, connectingLineWeight, pinRadius;
    private int tickColor, rangeBarColor, textColor, selectorColor, connectingLineColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 = none, 1 = left, 2 = right pin being dragged */
    private int dragging;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        tickStart = a.getFloat(R.styleable.RangeBar_tickStart, 0);
        tickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, 5);
        tickInterval = a.getFloat(R.styleable.RangeBar_tickInterval, 1);
        tickHeight = a.getDimension(R.styleable.RangeBar_tickHeight, dp(1));
        barWeight = a.getDimension(R.styleable.RangeBar_barWeight, dp(2));
        selectorSize = a.getDimension(R.styleable.RangeBar_selectorSize, dp(10));
        pinPadding = a.getDimension(R.styleable.RangeBar_pinPadding, dp(8));
        rangeBarPaddingBottom = a.getDimension(R.styleable.RangeBar_rangeBarPaddingBottom, dp(8));
        connectingLineWeight = a.getDimension(R.styleable.RangeBar_connectingLineWeight, dp(4));
        pinRadius = a.getDimension(R.styleable.RangeBar_pinRadius, dp(14));
        paint.setTextSize(a.getDimension(R.styleable.RangeBar_pinMaxFont, dp(14)));
        tickColor = a.getColor(R.styleable.RangeBar_tickColor, Color.GRAY);
        rangeBarColor = a.getColor(R.styleable.RangeBar_rangeBarColor, Color.LTGRAY);
        textColor = a.getColor(R.styleable.RangeBar_textColor, Color.DKGRAY);
        selectorColor = a.getColor(R.styleable.RangeBar_selectorColor, 0xff4a90e2);
        connectingLineColor = a.getColor(R.styleable.RangeBar_connectingLineColor, 0xff4a90e2);
        isRangeBar = a.getBoolean(R.styleable.RangeBar_rangeBar, true);
        a.recycle();
        tickCount = Math.max(1, Math.round((tickEnd - tickStart) / tickInterval) + 1);
        leftIndex = 0;
        rightIndex = tickCount - 1;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public String getLeftPinValue() {
        return getPinValue(leftIndex);
    }

    /**
     * Moves both pins to the ticks of the given values and tells the listener; a value off the bar
     * is refused as the library does.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        int left = Math.round((leftPinValue - tickStart) / tickInterval);
        int right = Math.round((rightPinValue - tickStart) / tickInterval);
        if (left < 0 || right >= tickCount || left > right) {
            throw new IllegalArgumentException("Pin values " + leftPinValue + ", " + rightPinValue
                    + " are out of the range " + tickStart + " to " + tickEnd);
        }
        leftIndex = isRangeBar ? left : 0;
        rightIndex = right;
        invalidate();
        notifyListener();
    }

    private String getPinValue(int index) {
        return new BigDecimal(Float.toString(tickStart))
                .add(new BigDecimal(Float.toString(tickInterval)).multiply(BigDecimal.valueOf(index)))
                .stripTrailingZeros().toPlainString();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius;
    }

    private float barWidth() {
        return getWidth() - getPaddingRight() - pinRadius - barLeft();
    }

    private float tickX(int index) {
        return tickCount == 1 ? barLeft() : barLeft() + barWidth() * index / (tickCount - 1);
    }

    private float barY() {
        return getHeight() - getPaddingBottom() - rangeBarPaddingBottom - selectorSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + paint.getTextSize() + pinPadding + 2 * selectorSize
                + rangeBarPaddingBottom + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = barY();
        paint.setColor(rangeBarColor);
        paint.setStrokeWidth(barWeight);
        canvas.drawLine(barLeft(), y, barLeft() + barWidth(), y, paint);
        paint.setColor(tickColor);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawCircle(tickX(i), y, tickHeight, paint);
        }
        paint.setColor(connectingLineColor);
        paint.setStrokeWidth(connectingLineWeight);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        if (isRangeBar) {
            drawPin(canvas, leftIndex, y);
        }
        drawPin(canvas, rightIndex, y);
    }

    /**
     * The library draws each pin as a marker of pinRadius holding its value, which grows while
     * pressed. This stub draws a plain circle of selectorSize with the value written above it, and
     * uses pinRadius only to inset the ends of the bar.
     */
    private void drawPin(Canvas canvas, int index, float y) {
        float x = tickX(index);
        paint.setColor(selectorColor);
        canvas.drawCircle(x, y, selectorSize, paint);
        String text = getPinValue(index);
        paint.setColor(textColor);
        canvas.drawText(text, x - paint.measureText(text) / 2, y - selectorSize - pinPadding, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        int index = Math.round((x - barLeft()) / barWidth() * (tickCount - 1));
        index = Math.max(0, Math.min(tickCount - 1, index));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // the nearer pin is taken; on a tie the one on the side of the touch
            float toLeft = Math.abs(x - tickX(leftIndex)), toRight = Math.abs(x - tickX(rightIndex));
            dragging = !isRangeBar || toRight < toLeft || (toRight == toLeft && x > tickX(rightIndex)) ? 2 : 1;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // fall through: a tap moves the pin too
        case MotionEvent.ACTION_MOVE:
            if (dragging == 1 && index != leftIndex && index <= rightIndex) {
                leftIndex = index;
            } else if (dragging == 2 && index != rightIndex && index >= leftIndex) {
                rightIndex = index;
            } else {
                return true;
            }
            invalidate();
            notifyListener();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = 0;
            return true;
        default:
            return true;
        }
    }
}
