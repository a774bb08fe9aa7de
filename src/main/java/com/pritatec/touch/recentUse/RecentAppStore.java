/*
 * Persists the recent-app tiles in the shared preferences file and key both named RecentUseApps,
 * as one string of JSON objects joined by '@'. Each object holds the intent URI, open time,
 * position, title and item id. saveRecentApps writes that string with commit. loadRecentApps
 * parses it back, resolves each intent's icon and keeps items that have an icon, plus the add
 * tile, whose id is addButtonId. addAndSave loads the list, splices new items in before the last
 * element and saves, and toDialogItems turns tiles into dialog items, leaving out the add tile.
 */
package com.pritatec.touch.recentUse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.dialog.LaunchItem;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentAppStore {
    /* 每行几个元素 */
    public static int numColumns = 4;
    /* 显示几行 */
    public static int numRows = 2;
    /* 最多显示的元素数量 */
    public static int maxItems = numColumns * numRows;

    /* 添加Item 的ID */
    public static int addButtonId = 999;

    // 最近使用应用
    public static void saveRecentApps(List<RecentTaskItem> recentApps) throws JSONException {
        StringBuilder builder = new StringBuilder();

        int count = recentApps.size();
        for (int i = 0; i < count; ++i) {
            RecentTaskItem item = recentApps.get(i);
            JSONObject obj = new JSONObject();
            if (item.intent != null) {
                obj.put("intent", item.intent.toURI());
            }
            obj.put("openTime", item.timestamp);
            obj.put("index", item.position);
            if (item.title != null) {
                obj.put("title", item.title);
            }
            obj.put("id", item.itemId);

            builder.append(obj.toString());
            // There is no trailing separator, so n items give n-1 '@' marks and an empty list
            // stores an empty string, which load reads as no data.
            if (i != recentApps.size() - 1) {
                builder.append("@");
            }
        }
        SharedPreferences preferences = LauncherApplication.getInstance().getSharedPreferences(
                "RecentUseApps", 0);
        // commit writes synchronously, so a load that follows in the same process sees the new
        // string.
        preferences.edit().putString("RecentUseApps", builder.toString()).commit();
    }

    // 获取最近使用应用
    public static List<RecentTaskItem> loadRecentApps(List<RecentTaskItem> recent) {
        // A caller's list is cleared and refilled in place, so anything holding that list sees the
        // change; null gets a fresh list instead.
        if (recent != null) {
            recent.clear();
        } else {
            recent = new ArrayList<RecentTaskItem>();
        }

        SharedPreferences preferences = LauncherApplication.getInstance().getSharedPreferences(
                "RecentUseApps", 0);
        String recentAppsStr = preferences.getString("RecentUseApps", "");

        if (recentAppsStr != null && !TextUtils.isEmpty(recentAppsStr)) {
            String[] arr = recentAppsStr.split("@");
            for (int i = 0; i < arr.length; ++i) {
                RecentTaskItem item = new RecentTaskItem();
                // A malformed entry is only logged; the item keeps whatever fields were parsed
                // before the failure and still goes through the checks below.
                try {
                    JSONObject obj = new JSONObject(arr[i]);
                    if (obj.has("intent")) {
                        item.intent = Intent.parseUri(obj.getString("intent"), 0);
                    }
                    if (obj.has("openTime")) {
                        item.timestamp = obj.getLong("openTime");
                    }
                    if (obj.has("index")) {
                        item.position = obj.getInt("index");
                    }
                    if (obj.has("title")) {
                        item.title = obj.getString("title");
                    }
                    if (obj.has("id")) {
                        item.itemId = obj.getInt("id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (item.intent != null) {
                    item.iconDrawable = AndroidUtils.getResolveIcon(
                            LauncherApplication.getInstance(), item.intent);
                }
                // The add tile is left out here and added in the next branch with an icon from a
                // drawable resource; an app whose icon cannot be resolved is dropped.
                if (item.iconDrawable != null && item.itemId != addButtonId) {
                    recent.add(item);
                }
                if (item.itemId == addButtonId) { // 添加应用
                    item.iconDrawable = DrawableUtils.getDrawable(LauncherApplication.getInstance(),
                            R.drawable.app_add);
                    recent.add(item);
                }
            }
        }

        // 如果size大于指定size，那么移除最后的
        if (recent.size() > RecentAppStore.maxItems) {
            // Removes a single element from the end; e.g. with maxItems 8 and nine loaded items,
            // the ninth goes.
            recent.remove(recent.size() - 1);
        }

        return recent;

    }

    /**
     * 添加到原先的桌面
     */
    public static boolean addAndSave(List<RecentTaskItem> list) {
        // Loading with null returns a new list, so the list a view holds is not touched until that
        // view reloads.
        List<RecentTaskItem> recent = loadRecentApps(null);
        if (recent.size() > 0) {
            // 有数据,那么原先肯定有+号
            recent.addAll(recent.size() - 1, list);
        } else {
            // 第一次添加
            recent = new ArrayList<>();
            // On the first save the add tile goes after the new items, so it ends up last.
            RecentTaskItem add = new RecentTaskItem();
            add.iconDrawable = DrawableUtils
                    .getDrawable(LauncherApplication.getInstance(), R.drawable.app_add);
            add.itemId = addButtonId;
            recent.addAll(list);
            recent.add(add);
        }

        try {
            saveRecentApps(recent);
            // true once saveRecentApps returns without throwing; an exception is logged and gives
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ArrayList<LaunchItem> toDialogItems(List<RecentTaskItem> category) {
        ArrayList<LaunchItem> list = new ArrayList<>();
        for (int i = 0; i < category.size(); i++) {
            RecentTaskItem item = category.get(i);
            // The add tile is no app.
            if (item.itemId == addButtonId) {
                continue;
            }
            LaunchItem tmp = new LaunchItem();
            // Only intent and title are copied; position, timestamp and icon are not carried over.
            tmp.intent = item.intent;
            tmp.title = item.title;
            list.add(tmp);
        }
        return list;
    }
}
