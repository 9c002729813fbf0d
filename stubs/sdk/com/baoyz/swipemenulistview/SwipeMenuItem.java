// Stand-in for the SwipeMenuListView library's com.baoyz.swipemenulistview.SwipeMenuItem.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of a row's menu: a title and/or icon on a background, of a fixed width in px.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background, icon;
    private CharSequence title;
    private int titleColor, titleSize, width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** in sp */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    int getWidth() {
        return width;
    }

    /**
     * The library builds each item as a vertical LinearLayout holding an ImageView and a TextView.
     * This stub uses a single TextView, with the icon as its top compound drawable.
     */
    TextView createView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        view.setText(title);
        view.setTextColor(titleColor);
        if (titleSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        return view;
    }
}
