/*
 * Draws a switch from styled attributes that the constructor reads once. The track and the thumb
 * each use a drawable when one is given, else a rounded rectangle in the configured colour.
 * onMeasure sizes the view from the thumb, the track-to-thumb width ratio and the margins. onDraw
 * picks the track and the thumb position from isChecked, and drawableStateChanged redraws so
 * pressed and checked changes show at once.
 */
package com.example.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a track (onColor/offColor or onDrawable/offDrawable) with the thumb at its
 * right end when checked, at its left end when not. A tap toggles it, as any CompoundButton.
 */
public class SwitchButton extends CompoundButton {

    /**
     * One paint is shared by the track and the thumb; its colour is set before each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle: onDraw fills it with the content area, then reuses it for the thumb.
     */
    private final RectF rect = new RectF();
    private Drawable onDrawable, offDrawable, thumbDrawable;
    private int onColor, offColor, thumbColor, thumbPressedColor;
    /**
     * measureFactor is the track width counted in thumb widths.
     */
    private float thumbWidth, thumbHeight, radius, measureFactor;
    private float marginLeft, marginTop, marginRight, marginBottom;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dimension defaults are in dp, converted to pixels by the density; e.g. 24 dp at density
        // 2 is 48 px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        onDrawable = a.getDrawable(R.styleable.SwitchButton_onDrawable);
        offDrawable = a.getDrawable(R.styleable.SwitchButton_offDrawable);
        thumbDrawable = a.getDrawable(R.styleable.SwitchButton_thumbDrawable);
        onColor = a.getColor(R.styleable.SwitchButton_onColor, 0xff4cd964);
        offColor = a.getColor(R.styleable.SwitchButton_offColor, 0xffcccccc);
        thumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, 0xffffffff);
        thumbPressedColor = a.getColor(R.styleable.SwitchButton_thumbPressedColor, 0xffeeeeee);
        thumbWidth = a.getDimension(R.styleable.SwitchButton_thumb_width, 24 * density);
        thumbHeight = a.getDimension(R.styleable.SwitchButton_thumb_height, 24 * density);
        // The default radius is half the smaller thumb side, which makes the default square thumb
        // round.
        radius = a.getDimension(R.styleable.SwitchButton_radius, Math.min(thumbWidth, thumbHeight) / 2);
        measureFactor = a.getFloat(R.styleable.SwitchButton_measureFactor, 2f);
        float margin = a.getDimension(R.styleable.SwitchButton_thumb_margin, 2 * density);
        // Each side falls back to the shared margin, which is itself 2 dp by default.
        marginLeft = a.getDimension(R.styleable.SwitchButton_thumb_marginLeft, margin);
        marginTop = a.getDimension(R.styleable.SwitchButton_thumb_marginTop, margin);
        marginRight = a.getDimension(R.styleable.SwitchButton_thumb_marginRight, margin);
        marginBottom = a.getDimension(R.styleable.SwitchButton_thumb_marginBottom, margin);
        // Recycled only after all values are read, since the TypedArray must not be used
        // afterwards.
        a.recycle();
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. with the defaults at density 2, the width is 48*2 + 4 + 4 = 104 px plus padding and
        // the height is 48 + 4 + 4 = 56 px plus padding.
        int width = (int) (thumbWidth * measureFactor + marginLeft + marginRight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (thumbHeight + marginTop + marginBottom) + getPaddingTop() + getPaddingBottom();
        // resolveSize treats this as a wish: an exact size from the parent wins, and an at-most
        // limit caps it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and checked changes alter the colours, so the view must redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        Drawable track = isChecked() ? onDrawable : offDrawable;
        if (track != null) {
            track.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            track.draw(canvas);
        } else {
            paint.setColor(isChecked() ? onColor : offColor);
            // The track corners grow by the margin so they follow the thumb's curve at its inset;
            // e.g. radius 24 and margin 4 give 28.
            float trackRadius = radius + Math.min(marginTop, marginLeft);
            canvas.drawRoundRect(rect, trackRadius, trackRadius, paint);
        }
        // When checked, the thumb sits flush with the right end less marginRight; when unchecked,
        // at the left end plus marginLeft. It jumps between the two with no animation.
        float left = isChecked() ? rect.right - marginRight - thumbWidth : rect.left + marginLeft;
        float top = rect.top + marginTop;
        if (thumbDrawable != null) {
            // Gives a state-list thumb the current pressed and checked state.
            thumbDrawable.setState(getDrawableState());
            thumbDrawable.setBounds((int) left, (int) top, (int) (left + thumbWidth), (int) (top + thumbHeight));
            thumbDrawable.draw(canvas);
        } else {
            paint.setColor(isPressed() ? thumbPressedColor : thumbColor);
            // This reuses rect, overwriting the track bounds, which are no longer needed.
            rect.set(left, top, left + thumbWidth, top + thumbHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
