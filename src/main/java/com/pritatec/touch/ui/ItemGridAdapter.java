/*
 * Shows each RecentTaskItem as a 56 dp image cell and supports DragGridView's reordering. moveItem
 * shifts the backing list in place. setHiddenPosition marks one cell invisible and refreshes the
 * grid, so the dragged item leaves a gap.
 */
package com.pritatec.touch.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritatec.touch.R;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.util.AndroidUtils;

import java.util.Collections;
import java.util.List;

public class ItemGridAdapter extends BaseAdapter implements DragGridAdapter {
    /**
     * The caller's list is kept by reference, so moveItem changes it directly.
     */
    private List<RecentTaskItem> items;
    private int hiddenPosition = GridView.INVALID_POSITION;
    private LayoutInflater inflater;

    public ItemGridAdapter(Context context, List<RecentTaskItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so invisibility from
        // an earlier hidden cell never carries over.
        ImageView view = (ImageView) inflater.inflate(R.layout.grid_item, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AndroidUtils.dpToPx(56.0F), AndroidUtils.dpToPx(56.0F)));
        RecentTaskItem item = (RecentTaskItem) this.getItem(position);
        if (item != null) {
            if (item.iconDrawable != null) {
                view.setImageDrawable(item.thumbnail);
            }
        }

        if (position == hiddenPosition) {
            view.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        try {
            RecentTaskItem temp = items.get(oldPosition);
            // Moves the item by adjacent swaps, keeping the others in order. Example: in [A, B, C,
            // D, E], moving 1 to 4 swaps 1-2, 2-3 and 3-4 to give [A, C, D, E, B]; the final set
            // then writes B where it already is. An out-of-range position is printed and ignored.
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }

            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }

            }
            items.set(newPosition, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setHiddenPosition(int position) {
        // INVALID_POSITION hides nothing; the refresh makes the grid rebind its cells.
        hiddenPosition = position;
        notifyDataSetChanged();
    }

}
