/*
 * A ScrollView that detects when scrolling stops, snaps to the nearest step and reports the value
 * at that step. startScrollerTask records the scroll offset and posts scrollerTask; each run
 * compares the current offset with the stored one and posts itself again every newCheck ms while
 * they differ. Once two reads match, the offset is turned into a value counted in yOffset steps
 * from initPosition, where the value is 115. The view then scrolls to that value's exact step and
 * the listener receives the value.
 */
package com.ixrerex.jone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    /**
     * Polling interval in milliseconds between position checks.
     */
    private int newCheck = 100;

    private Runnable scrollerTask;
    private int initPosition;
    private int oldPosition;
    private OnScrollStopListener onScrollStopListener;
    private WindowManager wm;
    private int mHeight;
    private int yOffset;
    private Display display;

    /**
     * The one- and two-argument constructors build scrollerTask and the sizes.
     */
    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        mHeight = display.getHeight() / 2;
        yOffset = mHeight / 20;
        // initPosition is the offset for value 115; with a 1920-pixel display, mHeight 960 and
        // yOffset 48, it is 1920 - 480 = 1440.
        initPosition = mHeight * 2 - yOffset * 10;
        scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newPosition = getScrollY();
                if (oldPosition - newPosition == 0) {
                    // has stopped
                    if (onScrollStopListener != null) {
                        // Scrolling up from initPosition raises the value by one per yOffset; at
                        // initPosition itself the value is 115.
                        if (initPosition >= oldPosition) {
                            // Rounds half up: an oldPosition of 1416 is 24 pixels, or 0.5 steps,
                            // above 1440, giving 115 + 0 + 1 = 116 and a snap to 1440 - 48 = 1392.
                            if ((float) (initPosition - oldPosition) / yOffset % 1 >= 0.5) {
                                int mValue = (initPosition - oldPosition) / yOffset + 115 + 1;
                                scrollTo(0, initPosition - ((mValue - 115) * yOffset));//这里目的是当滑动停止时，进一步精确定位
                                onScrollStopListener.onScrollChange(mValue);
                            } else {
                                int mValue = (initPosition - oldPosition) / yOffset + 115;
                                scrollTo(0, initPosition - ((mValue - 115) * yOffset));
                                onScrollStopListener.onScrollChange(mValue);
                            }

                        }
                        // Below initPosition the value falls: an oldPosition of 1540 is 100
                        // pixels, about 2.08 steps, so the fraction rounds down to 115 - 2 = 113
                        // and the view snaps to 1440 + 96 = 1536.
                        if (initPosition < oldPosition) {
                            if ((float) (oldPosition - initPosition) / yOffset % 1 >= 0.5) {
                                int mValue = 115 - (oldPosition - initPosition) / yOffset - 1;
                                scrollTo(0, initPosition + ((115 - mValue) * yOffset));//这里目的是当滑动停止时，进一步精确定位
                                onScrollStopListener.onScrollChange(mValue);
                            } else {
                                int mValue = 115 - (oldPosition - initPosition) / yOffset;
                                scrollTo(0, initPosition + ((115 - mValue) * yOffset));
                                onScrollStopListener.onScrollChange(mValue);
                            }
                        }
                    }
                } else {
                    // Still moving, so store this offset and check again after newCheck ms.
                    oldPosition = getScrollY();
                    postDelayed(scrollerTask, newCheck);
                }
            }
        };
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStopListener(OnScrollStopListener listener) {
        onScrollStopListener = listener;
    }

    /**
     * Polling starts only here, so a stop is reported only after this has been called.
     */
    public void startScrollerTask() {
        oldPosition = getScrollY();
        postDelayed(scrollerTask, newCheck);
    }

    public interface OnScrollStopListener {
        void onScrollChange(int value);
    }
}
