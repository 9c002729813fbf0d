/*
 * Inflates a layout holding a pointer image and turns that pointer to show a value on a
 * full-circle scale. setCurValue clamps the value, getDegrees maps it to an angle, and
 * startAnimation rotates the pointer from the last stored angle to the new one.
 */
package com.example.temperaturewidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TemperatureWidget extends RelativeLayout {
    private float curDegrees = 0f;
    private float curValue;
    private Context mContext;
    private float maxValue = 41f;
    private float minValue = 33f;
    private ImageView pointerImg;
    private float showMaxValue = 40.5f;

    public TemperatureWidget(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TemperatureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

        // This runs after initView, so the layout already exists. Attributes missing from the XML
        // fall back to defaults equal to the field initialisers, and the showMinValue attribute is
        // not read.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TemperatureView);
        maxValue = mTypedArray.getFloat(R.styleable.TemperatureView_maxValue, 41f);
        showMaxValue = mTypedArray.getFloat(R.styleable.TemperatureView_showMaxValue, 40.5f);
        minValue = mTypedArray.getFloat(R.styleable.TemperatureView_minValue, 33f);
        mTypedArray.recycle();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.temperature, this);
        pointerImg = (ImageView) findViewById(R.id.pointer);
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Changing the range does not move the pointer. The new range is used at the next setCurValue.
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
     * Values above showMaxValue are capped there, but the lower bound is minValue itself, so the
     * angle never drops below zero.
     */
    public synchronized void setCurValue(float apCurValue) {
        if (apCurValue > showMaxValue)
            apCurValue = showMaxValue;
        else if (apCurValue < minValue)
            apCurValue = minValue;
        curValue = apCurValue;
        startAnimation(getDegrees(curValue));
    }

    private float getDegrees(float apDstValue) {
        // The whole range maps onto 360 degrees. With the defaults 41 and 33, each unit is 45
        // degrees, so 37 gives (37 - 33) * 45 = 180.
        float degreePerValue = 360f / (maxValue - minValue);
        return (apDstValue - minValue) * degreePerValue;
    }

    private synchronized void startAnimation(final float apStartNum) {
        // The rotation pivots on the pointer's centre. Fill-after keeps the end angle on screen,
        // and saving curDegrees makes the next rotation start from it.
        RotateAnimation animation = new RotateAnimation(curDegrees, apStartNum, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        pointerImg.startAnimation(animation);
        curDegrees = apStartNum;
    }
}
