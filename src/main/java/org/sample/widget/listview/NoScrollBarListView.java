/*
 * Measures the list at the height of all its rows, so the parent does the scrolling.
 */
package org.sample.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView as tall as all its rows, for use inside a scrolling parent.
 */
public class NoScrollBarListView extends ListView {

	public NoScrollBarListView(Context context) {
		super(context);
	}

	public NoScrollBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollBarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST makes ListView measure every row; the shift keeps the size within the bits a
		// MeasureSpec leaves beside its mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
