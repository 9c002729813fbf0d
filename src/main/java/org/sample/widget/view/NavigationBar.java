/*
 * Inflates a title bar into itself and forwards taps on its left and right areas to one listener.
 * Callers fill each area with a view, typically from the static factories, and setContent empties,
 * refills and shows or hides the area in one step.
 */
package org.sample.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.sample.widget.R;

/**
 * Title bar (layout common_title_bar): a title between a left and a right button area. The
 * static backBn, iconBn and textBn make the contents of the button areas; an area without
 * content is hidden.
 */
public class NavigationBar extends FrameLayout {

	/**
	 * Either callback runs only when its area is tapped, and only if a listener has been set.
	 */
	public interface NavBnClickedListener {
		void onNavLeftBnClicked();

		void onNavRightBnClicked();
	}

	private TextView titleView;
	private FrameLayout leftBn;
	private FrameLayout rightBn;
	/**
	 * Remembers the last view given to the right area, null included, for getRightBnContent.
	 */
	private View rightBnContent;
	private NavBnClickedListener navBnClickedListener;

	public NavigationBar(Context context) {
		this(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the layout's views its children, so the lookups below find
		// them.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		titleView = (TextView) findViewById(R.id.oh_sdk_label_nva_title);
		leftBn = (FrameLayout) findViewById(R.id.oh_sdk_bn_nav_left);
		rightBn = (FrameLayout) findViewById(R.id.oh_sdk_bn_nav_right);
		leftBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so the listener may be set or replaced any time
				// after construction; with none set, taps do nothing.
				if (navBnClickedListener != null) {
					navBnClickedListener.onNavLeftBnClicked();
				}
			}
		});
		rightBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navBnClickedListener != null) {
					navBnClickedListener.onNavRightBnClicked();
				}
			}
		});
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setNavBnClickedListener(NavBnClickedListener listener) {
		navBnClickedListener = listener;
	}

	public void setLeftBnContent(View content) {
		setContent(leftBn, content);
	}

	public void setRightBnContent(View content) {
		rightBnContent = content;
		setContent(rightBn, content);
	}

	public FrameLayout getRightBn() {
		return rightBn;
	}

	public View getRightBnContent() {
		return rightBnContent;
	}

	private void setContent(FrameLayout bn, View content) {
		// Clearing first makes each call replace the content instead of stacking views.
		bn.removeAllViews();
		if (content != null) {
			bn.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// GONE rather than INVISIBLE, so an empty area takes no room in the bar.
		bn.setVisibility(content != null ? VISIBLE : GONE);
	}

	public static View backBn(Context context) {
		return iconBn(context, R.drawable.oh_sdk_icon_nav_back);
	}

	public static View iconBn(Context context, int drawableRes) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableRes);
		return imageView;
	}

	public static View textBn(Context context, int stringRes) {
		TextView textView = new TextView(context);
		textView.setText(stringRes);
		textView.setTextColor(context.getResources().getColor(R.color.oh_sdk_white));
		// getDimension already returns pixels, so the size is given in pixels to avoid scaling it
		// a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.oh_sdk_nav_text_bn_text_size));
		return textView;
	}
}
