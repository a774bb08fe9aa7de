/*
 * Shows the recent-apps page: a header with a title, an edit/complete toggle and a divider, above
 * a draggable grid of tiles backed by the recentApps list that RecentAppStore loads and saves.
 * Tapping a tile launches its app, bringing an existing task forward when one matches, or opens
 * the app picker for the add tile; in edit mode a tap removes that app's tiles instead.
 * setEditMode renumbers the list and rebuilds every tile's thumbnail, so it has to run after
 * changes to recentApps for the grid to show them. Drag start and end take out and put back the
 * trailing add tile and save each time, and switchToLastApp picks the previously used app from
 * usage stats or recent tasks.
 */
package com.pritatec.touch.recentUse;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatec.touch.AnimControl;
import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.activity.FolderDialogActivity;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.event.EventTracker;
import com.pritatec.touch.ui.DragGridView;
import com.pritatec.touch.ui.ItemGridAdapter;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.AppInfoUtil;
import com.pritatec.touch.util.DrawableUtils;
import com.pritatec.touch.util.IconBitmapUtils;
import com.pritatec.touch.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RecentPageView extends ViewGroup implements View.OnClickListener, DragGridView.DragListener {

    /**
     * Broadcast action sent after a tile's app is launched, carrying the tile's position as index
     * and its intent URI as intent.
     */
    public static String actionRecentUse = "mili.touch.action.recent_use_app";
    public static String actionRecentUseDelete = "mili.touch.action.recent_use_app_delete";
    public static String actionUpdateUseApp = "com.pritatec.touch.action_update_use_app";
    /**
     * Window after the Home key during which a matching task is started afresh rather than moved
     * to front; see wasRecentlyOpened.
     */
    static int recentTimeoutMillis = 5000;
    /**
     * Set by findViaUsageStats when it sent the user to the usage-access settings, so
     * switchToLastApp skips its not-found toast.
     */
    boolean usageSettingsOpened;
    private DragGridView gridView;
    private ItemGridAdapter adapter;
    private ActivityManager activityManager;
    /**
     * Same list instance the adapter shows; loadRecentApps refills it in place and it is never
     * reassigned.
     */
    private List<RecentTaskItem> recentApps = new ArrayList<>();
    private TextView editButton;
    private boolean editMode = false;
    /**
     * Height in dp given to the header child in onLayout; the grid gets the rest.
     */
    private int firstChildHeightDp = 60;
    private AnimControl itemListener;
    /**
     * Created lazily by getAddItem and reused for every insertion of the add tile.
     */
    private RecentTaskItem addItem;

    /**
     * The other two constructors chain here, so init runs once per instance.
     */
    public RecentPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RecentPageView(Context context) {
        this(context, null);
    }

    public RecentPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        activityManager = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // header
        View headerView = createHeaderView();
        // The header is added first, which onLayout relies on: child 0 gets the header band.
        addView(headerView, layoutParams);

        // gridview
        gridView = new DragGridView(getContext());
        // Four columns of 60 dp with 10 dp spacing; maxItems is 4 x 2 = 8, so at most two full
        // rows.
        gridView.setNumColumns(RecentAppStore.numColumns);
        gridView.setGravity(Gravity.CENTER);
        gridView.setColumnWidth(AndroidUtils.dpToPx(60));
        gridView.setVerticalSpacing(AndroidUtils.dpToPx(10));
        gridView.setHorizontalSpacing(AndroidUtils.dpToPx(10));
        gridView.setCacheColorHint(getResources().getColor(R.color.transparent));
        gridView.setSelector(R.color.transparent);
        LayoutParams gridLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(gridLayoutParams);
        gridView.setDragListener(this);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // On first run the list holds only the add tile, which is saved before the flag is
        // cleared; if saving throws, the flag stays set and the next construction tries again.
        if (isFirstRun() && (recentApps == null || recentApps.size() == 0)) {
            // 第一次使用的时候，添加一个默认的item
            recentApps.add(getAddItem());
            try {
                RecentAppStore.saveRecentApps(recentApps);
                setFirstRun(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise the saved list is read into recentApps in place.
            RecentAppStore.loadRecentApps(recentApps);
        }

        // Runs before the adapter exists to build the thumbnails; the null check inside skips the
        // notify.
        setEditMode(false);
        adapter = new ItemGridAdapter(getContext(), recentApps);
        gridView.setAdapter(adapter);
        addView(gridView);

        gridView.setOnItemClickListener(new RecentPageItemClickListener(this));
        // Clicks on the page outside the edit button take onClick's else branch and leave edit
        // mode.
        setOnClickListener(this);
    }

    private boolean isFirstRun() {
        SharedPreferences pref = getContext().getSharedPreferences(
                "RecentUseApps", 0);
        // Defaults to true when the flag was never written.
        return pref.getBoolean("First", true);
    }

    private void setFirstRun(boolean first) {
        SharedPreferences pref = getContext().getSharedPreferences(
                "RecentUseApps", 0);
        pref.edit().putBoolean("First", first).commit();
    }

    private int dpToPx(int dp) {
        return AndroidUtils.applyDimension(getContext(),
                TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    private View createHeaderView() {
        RelativeLayout headerLayout = new RelativeLayout(getContext());

        TextView headerText = new TextView(getContext());
        RelativeLayout.LayoutParams headerTextLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        headerTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerTextLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        headerText.setText(getContext().getString(
                R.string.swicther_nearly_use));
        headerText.setTextColor(getContext().getResources().getColor(
                R.color.white));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerText.setLayoutParams(headerTextLayout);

        editButton = new TextView(getContext());
        RelativeLayout.LayoutParams editLayout = new RelativeLayout.LayoutParams(
                dpToPx(45),
                dpToPx(25));
        editLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        editLayout.setMargins(0, 0, dpToPx(10), 0);

        editButton.setGravity(Gravity.CENTER);
        editButton.setText(getContext().getString(R.string.swicther_edit));
        editButton.setTextColor(getContext().getResources().getColor(
                R.color.white));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editButton.setBackgroundResource(R.drawable.oval_shape);
        editButton.setLayoutParams(editLayout);
        editButton.setOnClickListener(this);
        // A fixed id lets the divider refer to the button in its BELOW rule.
        editButton.setId(2015);

        // line
        TextView lineView = new TextView(getContext());
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPx(1));
        // The divider sits 20 dp below the edit button.
        lineLayoutParams.setMargins(0, dpToPx(20), 0, 0);
        lineLayoutParams.addRule(RelativeLayout.BELOW, editButton.getId());
        lineView.setBackgroundResource(R.drawable.widget_recentuse_line);
        lineView.setLayoutParams(lineLayoutParams);

        headerLayout.addView(headerText);
        headerLayout.addView(editButton);
        headerLayout.addView(lineView);

        return headerLayout;
    }

    // header click
    @Override
    public void onClick(View v) {
        if (v == editButton) {
            // The mode is read back from the label: the edit string means not editing, and any
            // other label means complete was showing.
            String btnText = editButton.getText().toString();
            if (getContext().getString(R.string.swicther_edit).equals(btnText)) {
                enterEditMode();
                EventTracker.sendEvent(getContext(), R.string.V100_commonapp_edit_click);
            } else {
                exitEditMode();
            }
        } else {
            exitEditMode();
        }

    }

    private void enterEditMode() {
        if (editButton != null) {
            editButton.setText(R.string.swicther_complete);
        }

        setEditMode(true);
    }

    public void exitEditMode() {
        if (editButton != null) {
            editButton.setText(R.string.swicther_edit);
        }

        setEditMode(false);
    }

    // item click
    @Override
    public void onItemClick(int position) {
        // 启动相关的activity
        try {
            // Any exception thrown while handling the tap lands in the catch below, which leaves
            // edit mode.
            RecentTaskItem item = (RecentTaskItem) adapter.getItem(position);
            if (item != null) {
                // In edit mode a tap on an app tile removes it through replaceItem; the add tile
                // still opens the picker.
                if (editMode && (item.itemId != RecentAppStore.addButtonId)) {
                    replaceItem(item, true);
                } else {
                    // 将item启动出来
                    if (itemListener != null) {
                        // The add tile dismisses the listener because it opens a separate
                        // activity; app tiles call show instead.
                        if (item.itemId == RecentAppStore.addButtonId) {
                            itemListener.dismiss();
                        } else {
                            itemListener.show();
                        }
                    }
                    launchItem(item);
                    EventTracker.sendEvent(getContext(), R.string.V100_commonapp_click);
                }
            }
        } catch (Exception e) {
            exitEditMode();
        }
    }

    public void setEditMode(boolean edit) {
        editMode = edit;

        // Positions are rewritten to list order on every call; saveRecentApps stores them as index
        // and the launch broadcast reports them.
        for (int i = 0; i < recentApps.size(); i++) {
            RecentTaskItem item = recentApps.get(i);
            item.position = i;

            // The add tile shows its drawable unchanged; app tiles are rasterised at
            // recentapp_icon_size and wrapped with a delete badge when edit is true.
            if (item.itemId == RecentAppStore.addButtonId) {
                item.thumbnail = item.iconDrawable;
            } else {
                int mIconSize = (int) getContext().getResources().getDimension(
                        R.dimen.recentapp_icon_size);
                // Sets the drawable level before rasterising, so level-aware drawables draw at
                // that level.
                item.iconDrawable.setLevel(IconBitmapUtils.iconLevel);
                item.thumbnail = new RecentAppIconDrawable(getContext(),
                        IconBitmapUtils.toBitmap(
                                item.iconDrawable,
                                getContext(), mIconSize, mIconSize),
                        item.itemId == RecentAppStore.addButtonId ? false : edit,
                        (int) getContext().getResources().getDimension(
                                R.dimen.bottom_delete_padding));
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when fewer than recentTimeoutMillis ms have passed since the Home key was last pressed.
     */
    private static boolean wasRecentlyOpened() {
        // e.g. Home pressed 3000 ms ago: 3000 < 5000 gives true, and launchItem starts the app
        // afresh instead of moving its task forward.
        return System.currentTimeMillis()
                - LauncherApplication.getInstance().getHomeKeyTime() < recentTimeoutMillis;
    }

    private void launchItem(RecentTaskItem item) {
        if (item != null) {
            // The add tile opens the app picker in a new task and returns before the broadcast.
            if (item.itemId == RecentAppStore.addButtonId) {
                Intent i = new Intent(getContext(), FolderDialogActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动到系统应用一览
                getContext().startActivity(i);
                return;
            }

            if (item.intent != null) {
                // 找到taskId
                int runningTaskId = findRunningTaskId(item.intent);

                // A task is moved forward only when one matched and Home was not pressed within
                // recentTimeoutMillis; otherwise the package's launch intent is started.
                if (runningTaskId != 0 && !wasRecentlyOpened()) {
                    // 启动taskId对应的任务
                    activityManager.moveTaskToFront(
                            runningTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
                } else {
                    // 正常启动
                    Intent launchIntent = getLaunchIntent(getContext(), item.intent);
                    // null when the package has no launcher activity; then nothing starts, but the
                    // broadcast below is still sent.
                    if (launchIntent != null) {
                        try {
                            getContext().startActivity(launchIntent);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }

                if (item.intent != null) {
                    // Sent whichever launch path ran, even when startActivity threw.
                    Intent intent = new Intent(RecentPageView.actionRecentUse);
                    intent.putExtra("index", item.position);
                    intent.putExtra("intent", String.valueOf(item.intent.toURI()));
                    getContext().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Scans up to 15 recent tasks, skipping unavailable ones, and matches by package
     * only, so any activity of the package counts. Returns 0 when nothing matches. Both intents
     * must carry a component.
     */
    private int findRunningTaskId(Intent rawIntent) {
        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
                .getRecentTasks(15, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        ActivityManager.RecentTaskInfo recentInfo;
        int numTasks = recentTasks.size();
        for (int i = 0; i < numTasks; ++i) {
            recentInfo = recentTasks.get(i);
            // Tasks that are not running report id -1 and cannot be moved to front.
            if (recentInfo.id == -1) {
                continue;
            }

            Intent intent = new Intent(recentInfo.baseIntent);
            // origActivity, when present, replaces the base intent's component before the package
            // is compared.
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }
            boolean isSamePackage = intent.getComponent().getPackageName()
                    .equals(rawIntent.getComponent().getPackageName());

            if (isSamePackage) {
                return recentInfo.id;
            }
        }

        return 0;
    }

    /**
     * Removes tiles in the live list only; callers save and refresh afterwards.
     */
    private void removeItemsFor(RecentTaskItem item) {
        // Removing the add tile drops every entry with the add id, not only this instance.
        if (item.itemId == RecentAppStore.addButtonId) {
            Iterator<RecentTaskItem> iter = recentApps.iterator();
            while (iter.hasNext()) {
                RecentTaskItem i = iter.next();
                if (i.itemId == RecentAppStore.addButtonId) {
                    iter.remove();
                }
            }
        }

        // For app tiles, every tile of the same package goes, so duplicates of one app disappear
        // together; the add tile has no intent and skips this loop.
        if (item.intent != null) {
            String packageName = item.intent.getComponent().getPackageName();
            Iterator<RecentTaskItem> iter = recentApps.iterator();
            while (iter.hasNext()) {
                RecentTaskItem i = iter.next();
                if (i.intent != null && packageName.equals(i.intent.getComponent().getPackageName())) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Returns the first tile whose intent's package matches, or null; entries without an intent
     * are skipped.
     */
    public RecentTaskItem findByPackage(String packageName) {
        RecentTaskItem item = null;

        Iterator<RecentTaskItem> iter = recentApps.iterator();
        while (iter.hasNext()) {
            RecentTaskItem i = iter.next();
            if (i != null && i.intent != null && packageName
                    .equals(i.intent.getComponent().getPackageName())) {
                item = i;
                break;
            }
        }

        return item;
    }

    // 更新应用列表中的应用信息
    public void updateIntentForPackage(Intent intent, String packageName) {
        // Each tile of the package gets the new intent, then its label and icon are resolved again
        // from that intent.
        Iterator<RecentTaskItem> iter = recentApps.iterator();
        while (iter.hasNext()) {
            RecentTaskItem item = iter.next();
            if (item != null && item.intent != null
                    && packageName.equals(item.intent.getComponent().getPackageName())) {
                item.intent = intent;
                item.title = AndroidUtils.getResolveLabel(
                        LauncherApplication.getInstance(), item.intent);
                item.iconDrawable = AndroidUtils.getResolveIcon(
                        LauncherApplication.getInstance(), item.intent);
            }
        }
        try {
            RecentAppStore.saveRecentApps(recentApps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rebuilds the thumbnails from the new icons and refreshes the adapter.
        setEditMode(false);
    }

    /**
     * Used for deletes in edit mode: drops the item's tiles, appends an add tile when needed,
     * saves and broadcasts.
     */
    public void replaceItem(RecentTaskItem item, boolean isEdit) {
        removeItemsFor(item);
        if (recentApps != null) {
            // After removal, an add tile is appended when there is room and the last tile is not
            // already one.
            if (recentApps.size() < RecentAppStore.maxItems
                    && recentApps.get(recentApps.size() - 1).itemId != RecentAppStore.addButtonId) {
                recentApps.add(getAddItem());
            }
        }
        try {
            RecentAppStore.saveRecentApps(recentApps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // replaceItem itself neither calls setEditMode nor notifies the adapter; redrawing is left
        // to whatever receives this broadcast, which also gets isEdit.
        Intent intent = new Intent("Action.Update.apps");
        intent.putExtra("isEdit", isEdit);
        getContext().sendBroadcast(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public static Intent getLaunchIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Resolved by package only, so the class named in the stored intent is ignored; the intent
        // must carry a component.
        Intent launchIntent = pm.getLaunchIntentForPackage(intent.getComponent()
                .getPackageName());
        if (null != launchIntent) {
            // The launch uses a new task, reset if needed when an existing task is brought
            // forward.
            launchIntent
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return launchIntent;
    }

    // 切换到上一个使用的应用
    public void switchToLastApp() {
        RecentTaskItem item;
        // API 21 and up reads usage stats; older versions read recent tasks.
        if (Build.VERSION.SDK_INT >= 21) {
            item = findViaUsageStats();
        } else {
            item = findViaRecentTasks();
        }
        if (item != null) {
            launchItem(item);
        } else if (!usageSettingsOpened) {
            ToastUtil.makeText(getContext(), R.string.recentUse_app_not_found).show();
        }
    }

    /**
     * Returns null either when access is missing, after opening the settings screen, or when
     * pickUsageApp finds nothing.
     */
    private RecentTaskItem findViaUsageStats() {
        RecentTaskItem item = null;
        usageSettingsOpened = false;
        if (needsUsageAccess(getContext())) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                ToastUtil.makeText(getContext(), R.string.swicther_used_open_tips).show();
                usageSettingsOpened = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            item = pickUsageApp(queryUsageStats());
        }

        return item;
    }

    /**
     * The list arrives sorted newest first, so index 0 is skipped; e.g. five stats try indices 1
     * and 2, while two stats try only index 1.
     */
    private RecentTaskItem pickUsageApp(List<UsageStats> stats) {
        RecentTaskItem item = null;

        if (stats != null && stats.size() >= 2) {
            int propCutOff = stats.size() > 2 ? 3 : stats.size();
            for (int i = 1; i < propCutOff; ++i) {
                Intent intent = getContext().getPackageManager()
                        .getLaunchIntentForPackage(stats.get(i).getPackageName());
                // A package without a launch intent, or this app's own package, is passed over.
                if (intent != null && !getContext().getPackageName()
                        .equals(stats.get(i).getPackageName())) {
                    item = new RecentTaskItem();
                    item.intent = intent;
                    break;
                }
            }
        }

        return item;
    }

    @SuppressLint("NewApi")
    public static boolean needsUsageAccess(Context context) {
        // Starts as true, so a NameNotFoundException reports that access is needed.
        boolean needsAccess = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    AppInfoUtil.getPackageName(), 0);

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(
                    Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid,
                    applicationInfo.packageName);
            // Only MODE_ALLOWED counts as granted; any other mode still needs the settings screen.
            needsAccess = mode != AppOpsManager.MODE_ALLOWED;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return needsAccess;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private List<UsageStats> queryUsageStats() {
        List<UsageStats> stats = null;

        // Looks back 24 hours: 1000 x 60 x 60 x 24 = 86,400,000 ms.
        final long timeSpan = 1000 * 60 * 60 * 24;
        final long timeEnd = System.currentTimeMillis();
        final long timeBegin = timeEnd - timeSpan;
        UsageStatsManager statsManager = (UsageStatsManager) getContext().getSystemService(
                Context.USAGE_STATS_SERVICE);
        List<UsageStats> statsList = statsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                timeBegin, timeEnd);

        if (statsList != null && statsList.size() != 0) {
            // Sorted newest first by last time used, which pickUsageApp relies on; an empty or
            // null result returns null.
            Collections.sort(statsList, new LastUsedComparator());
            stats = statsList;
        }

        return stats;
    }

    private RecentTaskItem findViaRecentTasks() {
        RecentTaskItem item = null;

        // Asks for at most 4 tasks; at least two are needed, since index 0 is skipped as in
        // pickUsageApp.
        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
                .getRecentTasks(4, 2);

        if (recentTasks != null && recentTasks.size() >= 2) {
            int propCutOff = recentTasks.size() > 2 ? 3 : recentTasks.size();
            for (int i = 1; i < propCutOff; ++i) {
                ActivityManager.RecentTaskInfo rti = recentTasks.get(i);
                Intent intent = new Intent(rti.baseIntent);
                if (rti.origActivity != null) {
                    intent.setComponent(rti.origActivity);
                }

                String packageName = intent.getComponent().getPackageName();
                if (!getContext().getPackageName().equals(packageName)) {
                    // RESET_TASK_IF_NEEDED is cleared and NEW_TASK set, so launching brings the
                    // task back as it is.
                    intent.setFlags(
                            (intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    item = new RecentTaskItem();
                    item.intent = intent;
                    item.taskInfo = rti;
                    // If the package is not installed, item goes back to null and the loop tries
                    // the next candidate.
                    if (AndroidUtils.isAppInstalled(getContext(),
                            item.intent.getComponent().getPackageName())) {
                        break;
                    } else {
                        item = null;
                    }

                }
            }
        }

        return item;
    }

    class LastUsedComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLastUsed((UsageStats) lhs, (UsageStats) rhs);
        }

        public int compareLastUsed(UsageStats a, UsageStats b) {
            // Returns -1 when a was used later, which gives descending order; e.g. times 200 and
            // 100 give -1, so 200 sorts first.
            return a.getLastTimeUsed() > b.getLastTimeUsed() ? -1
                    : (a.getLastTimeUsed() == b.getLastTimeUsed() ? 0 : 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, so the view fills whatever size its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Child 0, the header, gets the top firstChildHeightDp converted to px, and every later
        // child fills from there to the bottom; e.g. 60 dp at density 2 is 120 px.
        int firstChildHeight = dpToPx(firstChildHeightDp);
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (i == 0) {
                childView.layout(0, 0, r - l, firstChildHeight);
            } else {
                childView.layout(0, firstChildHeight, r - l, b - t);
            }
        }
    }

    public void setItemListener(AnimControl itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Refills recentApps from storage in place, then rebuilds the thumbnails with the given edit
     * state.
     */
    public void reload(boolean edit) {
        RecentAppStore.loadRecentApps(recentApps);
        setEditMode(edit);
    }

    // 添加应用Item
    private RecentTaskItem getAddItem() {
        // Created once per view; later calls return the same instance.
        if (addItem == null) {
            addItem = new RecentTaskItem();
            addItem.iconDrawable = DrawableUtils.getDrawable(getContext(), R.drawable.app_add);
            addItem.itemId = RecentAppStore.addButtonId;
        }

        return addItem;
    }

    @Override
    public void onDragStart() {
        // 如果不等于最大值
        if (recentApps.size() < RecentAppStore.maxItems) {
            removeItemsFor(getAddItem());
        }
        try {
            RecentAppStore.saveRecentApps(recentApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int position = gridView.getDragPosition();
        // The adapter hides the cell at the dragged position while the drag runs.
        adapter.setHiddenPosition(position);
        adapter.notifyDataSetChanged();
        EventTracker.sendEvent(getContext(), R.string.V100_commonapp_longpress);
    }

    @Override
    public void onDragEnd() {
        // Puts the add tile back at the end when there is room, saves the new order, then enters
        // edit mode, which also rebuilds the thumbnails.
        if (recentApps.size() < RecentAppStore.maxItems) {
            recentApps.add(getAddItem());
        }

        try {
            RecentAppStore.saveRecentApps(recentApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        enterEditMode();
    }

}
