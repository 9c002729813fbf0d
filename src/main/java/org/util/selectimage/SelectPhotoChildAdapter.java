/*
 * Adapts one folder's image paths to a grid of square thumbnails with optional check boxes.
 * Checked state lives in selectItems, not in the views, so recycled cells are restored from it on
 * each bind, and each checkbox click updates that list and reports the new count through the
 * handler.
 */
package org.util.selectimage;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.selectimage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnail grid of one folder's images. For SELECT_IMAGE a cell is only tapped; for other
 * action codes each cell has a check box, up to MAX_SELECT checked, and every change posts
 * EVT_UPDATE_SELECT_PHOTO_COUNT with the count in arg1 to the handler.
 */
public class SelectPhotoChildAdapter extends BaseAdapter {

    /**
     * Checking a tenth image is refused with a toast.
     */
    private static final int MAX_SELECT = 9;

    private final Context context;
    private final List<String> list;
    private final GridView mGridView;
    private final Handler mHandler;
    /**
     * Paths in the order they were checked; a path is checked exactly when it is in this list.
     */
    private final ArrayList<String> selectItems = new ArrayList<String>();
    private int actionCode = ActionCode.SELECT_IMAGE;

    public SelectPhotoChildAdapter(Context context, List<String> list, GridView mGridView, Handler mHandler) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0.
        this.list = list == null ? new ArrayList<String>() : list;
        this.mGridView = mGridView;
        this.mHandler = mHandler;
    }

    public void setActionCode(int actionCode) {
        // Rebinding the visible cells shows or hides their check boxes for the new code.
        this.actionCode = actionCode;
        notifyDataSetChanged();
    }

    /** The checked paths, in the order they were checked. */
    public ArrayList<String> getSelectItems() {
        // The live list is returned, so changes by the caller alter what the adapter shows as
        // checked.
        return selectItems;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_child_item, parent, false);
        }
        final String path = list.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.child_image);
        // square cells, as wide as the grid's columns
        int size = mGridView.getColumnWidth();
        // The column width is 0 before the grid is laid out, and the layout is requested only when
        // the height differs, to avoid relayout on every bind.
        if (size > 0 && imageView.getLayoutParams().height != size) {
            imageView.getLayoutParams().height = size;
            imageView.requestLayout();
        }
        ImageLoader.getInstance().DisplayImage(path, null, imageView);

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
        checkBox.setVisibility(actionCode == ActionCode.SELECT_IMAGE ? View.GONE : View.VISIBLE);
        // A recycled cell may show another path, so its state is set from selectItems each time.
        checkBox.setChecked(selectItems.contains(path));
        // A new listener on each bind ties the box to this cell's current path.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the click has already toggled the box, so isChecked is
                // the new state.
                if (!checkBox.isChecked()) {
                    selectItems.remove(path);
                } else if (selectItems.size() < MAX_SELECT) {
                    selectItems.add(path);
                } else {
                    // With 9 already checked the box is unchecked again and no count is posted,
                    // since nothing changed.
                    checkBox.setChecked(false);
                    Toast.makeText(context, String.format(context.getString(R.string.select_photo_max_count), MAX_SELECT),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mHandler.obtainMessage(NotifyEvent.EVT_UPDATE_SELECT_PHOTO_COUNT, selectItems.size(), 0).sendToTarget();
            }
        });
        return convertView;
    }
}
