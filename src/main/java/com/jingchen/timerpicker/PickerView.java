package com.jingchen.timerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of strings: the selected entry is drawn in the middle, largest, with its neighbours
 * above and below, smaller and fainter. Dragging up or down turns the wheel; on release the entry
 * in the middle is selected and handed to the onSelectListener. setSelected only shows an entry,
 * it tells no listener.
 */
public class PickerView extends View {

    /** Rows shown, the middle one selected. */
    private static final int VISIBLE_ROWS = 5;

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> dataList = new ArrayList<String>();
    private int currentSelected;
    /** How far the wheel is dragged from the selected row, in px (down is positive). */
    private float moveLen;
    private float lastDownY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    public void setData(List<String> datas) {
        dataList = datas;
        currentSelected = Math.max(0, Math.min(currentSelected, dataList.size() - 1));
        invalidate();
    }

    /** Shows the entry at this index. */
    public void setSelected(int selected) {
        if (selected >= 0 && selected < dataList.size()) {
            currentSelected = selected;
            invalidate();
        }
    }

    /** Shows the entry with this text; a text not in the list changes nothing. */
    public void setSelected(String selectItem) {
        setSelected(dataList.indexOf(selectItem));
    }

    private float rowHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ROWS * 40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float maxTextSize = row * 0.6f;
        for (int i = 0; i < dataList.size(); i++) {
            // rows from the middle, the drag included
            float distance = i - currentSelected + moveLen / row;
            if (Math.abs(distance) > VISIBLE_ROWS / 2 + 1) {
                continue;
            }
            float scale = 1 - Math.min(1, Math.abs(distance) / (VISIBLE_ROWS / 2 + 1));
            paint.setTextSize(maxTextSize * (0.5f + 0.5f * scale));
            paint.setAlpha((int) (255 * (0.2f + 0.8f * scale)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = getHeight() / 2f + distance * row - (fm.top + fm.bottom) / 2;
            canvas.drawText(dataList.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastDownY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            moveLen += event.getY() - lastDownY;
            lastDownY = event.getY();
            float row = rowHeight();
            // past half a row the next entry takes the middle; the ends stop the wheel
            while (moveLen > row / 2 && currentSelected > 0) {
                currentSelected--;
                moveLen -= row;
            }
            while (moveLen < -row / 2 && currentSelected < dataList.size() - 1) {
                currentSelected++;
                moveLen += row;
            }
            moveLen = Math.max(-row / 2, Math.min(row / 2, moveLen));
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            moveLen = 0;
            invalidate();
            if (selectListener != null) {
                selectListener.onSelect(dataList.get(currentSelected));
            }
            break;
        default:
            break;
        }
        return true;
    }
}
