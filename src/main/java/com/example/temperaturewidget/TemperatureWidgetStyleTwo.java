/*
 * Draws a pointer dial from a second layout that also holds a disc image, which setDiscSrc can
 * replace by resource id. XML attributes in the two-argument constructor override the field
 * defaults, including a lower display bound. setCurValue clamps the value between showMinValue and
 * showMaxValue, getDegrees turns it into an angle, and startAnimation rotates the pointer from the
 * stored angle to the new one.
 */
package com.example.temperaturewidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TemperatureWidgetStyleTwo extends RelativeLayout {
    private float curDegrees = 0f;
    private float curValue;
    private ImageView imageviewDisc;
    private Context mContext;
    private float maxValue = 42.5f;
    private float minValue = 31.5f;
    private ImageView pointerImg;
    private float showMaxValue = 42.0f;
    private float showMinValue = 32.0f;

    public TemperatureWidgetStyleTwo(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TemperatureWidgetStyleTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        // Each attribute falls back to its field's current value, so any attribute left out keeps
        // the default set above.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TemperatureView);

        maxValue = mTypedArray.getFloat(R.styleable.TemperatureView_maxValue, maxValue);
        showMaxValue = mTypedArray.getFloat(R.styleable.TemperatureView_showMaxValue, showMaxValue);
        showMinValue = mTypedArray.getFloat(R.styleable.TemperatureView_showMinValue, showMinValue);
        minValue = mTypedArray.getFloat(R.styleable.TemperatureView_minValue, minValue);
        mTypedArray.recycle();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.temperature2, this);
        pointerImg = (ImageView) findViewById(R.id.pointer);
        imageviewDisc = (ImageView) findViewById(R.id.imageview_disc);
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Changing the range does not move the pointer. The new range applies at the next setCurValue.
     */
    public void setMaxValue(float apMaxValue) {
        maxValue = apMaxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float apMinValue) {
        minValue = apMinValue;
    }

    public float getCurValue() {
        return curValue;
    }

    /**
     * Clamping to the show bounds keeps the pointer short of both ends of the circle. With the
     * defaults, 42.0 maps to 10.5 * 360 / 11 ≈ 343.6 degrees and 32.0 maps to about 16.4.
     */
    public synchronized void setCurValue(float apCurValue) {
        if (apCurValue > showMaxValue)
            apCurValue = showMaxValue;
        else if (apCurValue < showMinValue)
            apCurValue = showMinValue;
        curValue = apCurValue;
        startAnimation(getDegrees(curValue));
    }

    private float getDegrees(float apDstValue) {
        float degreePerValue = 360f / (maxValue - minValue);
        return (apDstValue - minValue) * degreePerValue;
    }

    /**
     * curDegrees is updated at once, not when the one-second animation ends. A call made during a
     * running rotation therefore starts the new rotation from the earlier target angle.
     */
    private synchronized void startAnimation(final float apStartNum) {
        RotateAnimation animation = new RotateAnimation(curDegrees, apStartNum, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        pointerImg.startAnimation(animation);
        curDegrees = apStartNum;
    }

    public void setDiscSrc(int apResId) {
        // This replaces only the disc image. The pointer and its stored angle stay unchanged.
        imageviewDisc.setImageResource(apResId);
    }
}
