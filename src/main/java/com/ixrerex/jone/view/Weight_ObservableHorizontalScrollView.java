/*
 * Detects when horizontal scrolling stops, snaps the scroll offset to a tick and reports a value
 * for it. startScrollerTask records the offset and posts scrollerTask after newCheck milliseconds.
 * The task posts itself again while the offset keeps changing. Once two readings match, it clamps
 * or rounds the offset to a multiple of yOffset and calls the listener. Nothing is snapped unless
 * a listener is set.
 */
package com.ixrerex.jone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

public class Weight_ObservableHorizontalScrollView extends HorizontalScrollView {
	private int oldPosition;
	private OnHorizontalScrollStopListener onHorizontalScrollStopListener;
	private Runnable scrollerTask;
	/**
	 * The delay in milliseconds between position checks.
	 */
	private int newCheck = 100;
	private WindowManager wm;
	private Display display;
	private int mHeight;
	private int yOffset;
	private int initPosition;

	public interface OnHorizontalScrollStopListener {
		void onScrollChange(int mValue);
	}

	public void setOnHorizontalScrollStopListener(OnHorizontalScrollStopListener listener) {
		this.onHorizontalScrollStopListener = listener;
	}

	public Weight_ObservableHorizontalScrollView(Context context) {
		this(context, null);
	}

	public Weight_ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		mHeight = display.getHeight() / 2;
		yOffset = mHeight / 20;
		// Splits the two snapping branches, 18 ticks in: 864 px when yOffset is 48.
		initPosition = yOffset * 18;
		scrollerTask = new Runnable() {
			@Override
			public void run() {
				int newPosition = getScrollX();
				// Two equal readings one delay apart mean scrolling has stopped.
				if (oldPosition - newPosition == 0) {
					if (onHorizontalScrollStopListener != null) {
						if (initPosition >= oldPosition) {
							// At or below 3 ticks (144 px with yOffset 48) the task reports 0 and
							// pins the view at 3 ticks. The return skips the rounding below.
							if (oldPosition <= initPosition - yOffset * 15) {// 表示当为最小的时候
								onHorizontalScrollStopListener.onScrollChange(0);
								scrollTo(yOffset * 3, 0);
								return;
							}

							// A fractional tick of 0.5 or more rounds up. Both branches report the
							// snapped tick index minus 3: with yOffset 48 and position 500, 500/48
							// = 10.4, so it snaps to 480 and reports 7; exactly initPosition reports 15.
							if ((float) oldPosition / (float) yOffset % 1 >= 0.5) {
								// 四舍五入
								int mValue = 73 - oldPosition / yOffset - 1;
								scrollTo(yOffset * (73 - mValue), 0);
								onHorizontalScrollStopListener.onScrollChange(70 - mValue);
							} else {
								int mValue = 73 - oldPosition / yOffset;
								scrollTo(yOffset * (73 - mValue), 0);
								onHorizontalScrollStopListener.onScrollChange(70 - mValue);
							}
						}
						if (initPosition < oldPosition) {
							// At or beyond initPosition plus 70 ticks (4224 px with yOffset 48)
							// the task reports 120 and pins the view there.
							if (oldPosition >= initPosition + yOffset * 70) {
								// 表示当为最大值的时候
								onHorizontalScrollStopListener.onScrollChange(120);
								scrollTo(initPosition + yOffset * 70, 0);
							} else {
								// Rounds the same way as the lower branch. Position 1000 with
								// yOffset 48 is 20.83 ticks, so it snaps to 1008 and reports 18.
								if ((float) oldPosition / (float) yOffset % 1 >= 0.5) {
									// 四舍五入
									int mValue = oldPosition / yOffset + 1;
									scrollTo(yOffset * mValue, 0);
									onHorizontalScrollStopListener.onScrollChange(mValue - 3);
								} else {
									int mValue = oldPosition / yOffset;
									scrollTo(yOffset * mValue, 0);
									onHorizontalScrollStopListener.onScrollChange(mValue - 3);
								}
							}

						}
					}

				} else {
					// Still moving: record the new offset and check again after another delay.
					oldPosition = getScrollX();
					Weight_ObservableHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
				}
			}
		};
	}

	public Weight_ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call starts a polling chain, which ends by itself once the position stops changing.
	 */
	public void startScrollerTask() {
		oldPosition = getScrollX();
		postDelayed(scrollerTask, newCheck);
	}
}
