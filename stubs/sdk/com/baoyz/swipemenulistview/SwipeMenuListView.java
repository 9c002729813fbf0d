// Stand-in for the SwipeMenuListView library's com.baoyz.swipemenulistview.SwipeMenuListView: a ListView whose rows swipe open a menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Each row of the given adapter is wrapped with the menu the SwipeMenuCreator builds for its
 * view type, laid out to the right of the row; swiping the row to the left shows it, and a tap
 * on a menu item is reported with the row's position and the item's index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private int downScrollX;
    private boolean swiping;
    private SwipeRow touchRow, openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
            downScrollX = touchRow == null ? 0 : touchRow.getScrollX();
            if (openRow != null && openRow != touchRow) {
                // The library closes the other open row with a smooth scroll. Here it snaps shut
                // at once.
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping && !(ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
            return super.onTouchEvent(ev);
        }
        int menuWidth = touchRow.menuView.getWidth();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int x = (int) (downScrollX - (ev.getX() - downX));
            touchRow.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // past half of the menu it snaps open, else shut
            boolean open = touchRow.getScrollX() > menuWidth / 2;
            // The library also opens the menu on a fling in the swipe direction, and animates both
            // opening and closing with a scroller. This stub looks only at the distance and jumps
            // straight to the end position with scrollTo.
            touchRow.scrollTo(open ? menuWidth : 0, 0);
            openRow = open ? touchRow : null;
            swiping = false;
            break;
        default:
            break;
        }
        return true;
    }

    /** A move more sideways than up or down, past the touch slop, over a row: the list's own press is cancelled. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (touchRow == null || Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(dy)) {
            return false;
        }
        swiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** A row of the list: the adapter's view with the menu beside it, off to the right. */
    private class SwipeRow extends ViewGroup {
        View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        int position;

        SwipeRow(View content, SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(content.getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                View item = menu.getMenuItems().get(i).createView();
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, SwipeRow.this.menu, index);
                        }
                        scrollTo(0, 0);
                        openRow = null;
                    }
                });
                menuView.addView(item);
            }
            addView(content);
            addView(menuView);
        }

        void setContent(View view) {
            removeView(content);
            content = view;
            addView(content, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = (SwipeRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(adapter.getView(position, null, parent), menu);
            } else {
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
                if (openRow == row) {
                    openRow = null;
                }
            }
            row.position = position;
            row.scrollTo(0, 0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
