package com.pritatec.touch.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pritatec.touch.R;
import com.pritatec.touch.dialog.AppInfo2;
import com.pritatec.touch.dialog.CheckViewIcon;
import com.pritatec.touch.dialog.PagedAdapter;
import com.pritatec.touch.dialog.PagedView;
import com.pritatec.touch.dialog.PagedViewCellLayout;

class FolderPageAdapter
extends PagedAdapter {

    @Override
    public View createPageView(PagedView pagedview, int i) {
        PagedViewCellLayout pagedviewcelllayout = new PagedViewCellLayout(activity);
        // Four cells across, e.g. a 480 px dialog gives 120 px cells. The cell height is
        // unchanged.
        pagedviewcelllayout.setCellSize(activity.dialogLayout.getWidth() / 4, pagedviewcelllayout.getCellHeight());
        return pagedviewcelllayout;
    }

    @Override
    public View createItemView(ViewGroup viewgroup, int i) {
        // Item positions index loadedApps, which also sets the count.
        AppInfo2 appinfo = (AppInfo2)activity.loadedApps.get(i);
        com.pritatec.touch.dialog.CheckViewIcon checkviewicon = new CheckViewIcon(activity);
        checkviewicon.setTextColor(Color.parseColor("#FFFFFF"));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 12 dp.
        checkviewicon.setTextSize(1, 12F);
        checkviewicon.setLines(1);
        // The plain tag holds the AppInfo2 for the click handler.
        checkviewicon.setTag(appinfo);
        checkviewicon.setOnClickListener(activity);
        checkviewicon.setTextWithIcon(appinfo.title.toString(), appinfo.icon);
        // The keyed tag holds the position and does not replace the plain tag.
        checkviewicon.setTag(R.id.item_position, Integer.valueOf(i));
        return checkviewicon;
    }

    @Override
    public int getCount() {
        return activity.loadedApps.size();
    }

    FolderPageAdapter(FolderDialogActivity folderdialogactivity) {
        super();
        activity = folderdialogactivity;
    }

    final FolderDialogActivity activity;
}
