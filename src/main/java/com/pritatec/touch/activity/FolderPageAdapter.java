/*
 * Supplies the folder dialog's paged grid: one cell layout per page and one icon view per entry in
 * the activity's loadedApps list. Each icon carries its LauncherAppInfo and its position as tags,
 * and sends its clicks to the activity.
 */
package com.pritatec.touch.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pritatec.touch.R;
import com.pritatec.touch.dialog.LauncherAppInfo;
import com.pritatec.touch.dialog.CheckViewIcon;
import com.pritatec.touch.dialog.PagedAdapter;
import com.pritatec.touch.dialog.PagedView;
import com.pritatec.touch.dialog.PagedViewCellLayout;

class FolderPageAdapter
extends PagedAdapter {

    @Override
    public View createPageView(PagedView pagedView, int page) {
        PagedViewCellLayout pagedViewCellLayout = new PagedViewCellLayout(activity);
        // Each cell is a quarter of the dialog's width, so a 720 px dialog gives 180 px cells. The
        // layout's own cell height is kept.
        pagedViewCellLayout.setCellSize(activity.dialogLayout.getWidth() / 4, pagedViewCellLayout.getCellHeight());
        return pagedViewCellLayout;
    }

    @Override
    public View createItemView(ViewGroup parent, int position) {
        // position indexes loadedApps directly, so it must be below getCount.
        LauncherAppInfo appInfo = activity.loadedApps.get(position);
        CheckViewIcon checkViewIcon = new CheckViewIcon(activity);
        checkViewIcon.setTextColor(Color.parseColor("#FFFFFF"));
        checkViewIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
        checkViewIcon.setLines(1);
        // The plain tag holds the LauncherAppInfo for the click handler.
        checkViewIcon.setTag(appInfo);
        checkViewIcon.setOnClickListener(activity);
        checkViewIcon.setTextWithIcon(appInfo.title.toString(), appInfo.icon);
        // The position goes under the item_position key, so it sits beside the plain tag without
        // replacing it.
        checkViewIcon.setTag(R.id.item_position, Integer.valueOf(position));
        return checkViewIcon;
    }

    @Override
    public int getCount() {
        // The item count follows loadedApps at each call, so the list must not change without the
        // pager being refreshed.
        return activity.loadedApps.size();
    }

    FolderPageAdapter(FolderDialogActivity folderDialogActivity) {
        super();
        activity = folderDialogActivity;
    }

    final FolderDialogActivity activity;
}
