/*
 * Loads and caches each activity's label and icon bitmap, keyed by ComponentName, and uses them to
 * fill LauncherAppInfo items. fillItem is the entry point: under the cache lock, getEntry reuses
 * an entry or builds a new one. A new entry takes its label from the caller's shared label map or
 * from the package manager, and renders its icon at the launcher's large-icon density. Each icon
 * lookup falls back to the system default app icon when the app's resources or icon id can't be
 * found. Theme drawables live in static fields and are reloaded whenever the cache is cleared.
 */
package com.pritatec.touch.dialog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.util.DrawableUtils;
import com.pritatec.touch.util.IconBitmapUtils;

import java.util.HashMap;

public class IconCache {

    private static class CacheEntry {
        public Bitmap icon;
        public String label;

        private CacheEntry() {
            super();
        }
    }

    /**
     * Static, so these theme drawables are shared by every instance. Each constructor call and
     * each clearCache overwrites them.
     */
    public static Drawable iconEffect;
    public static Drawable[] iconEffects;
    public static Drawable defaultIcon;
    /**
     * Every access is synchronized on the map itself. The initial capacity is 50.
     */
    private final HashMap<ComponentName, CacheEntry> cache;
    public final LauncherApplication context;
    public final Bitmap defaultBitmap;
    private int density;
    private final PackageManager packageManager;

    public IconCache(LauncherApplication application) {
        cache = new HashMap<>(50);
        ActivityManager activityManager = (ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE);
        context = application;
        packageManager = application.getPackageManager();
        // The density must be set before createDefaultBitmap runs below. That method reaches
        // loadIcon, which reads density.
        density = activityManager.getLauncherLargeIconDensity();
        loadThemeResources();
        defaultBitmap = createDefaultBitmap();
    }

    private void loadThemeResources()
    {
        ThemeManager themeManager = ThemeManager.getInstance();
        iconEffect = themeManager.getThemeDrawable(R.drawable.mili_icon_effect);
        iconEffects = themeManager.getIconMasterDrawables();
    }

    public Drawable getDefaultIcon() {
        return loadIcon(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Unlike the instance method, this loads the system icon without the cached density. If the
     * icon is not found, it returns a plain gray ColorDrawable, so it never returns null.
     */
    public static Drawable getDefaultIcon(Context context) {
        Drawable drawable = null;
        try {
            drawable = DrawableUtils.loadDrawable(context,
                    android.R.mipmap.sym_def_app_icon);
        } catch (Resources.NotFoundException ignored) {

        }
        return drawable == null ?new ColorDrawable(Color.GRAY):drawable;
    }

    /**
     * A missing resource id is caught and replaced by the system default app icon, so callers
     * always get a drawable.
     */
    public Drawable loadIcon(Resources resources, int iconId) {
        Drawable drawable = null;
        try {
            drawable = resources.getDrawableForDensity(iconId, density);
        } catch (Resources.NotFoundException ignored) {

        }
        return drawable == null ? getDefaultIcon() : drawable;
    }

    public Drawable getIcon(ResolveInfo resolveInfo) {
        return getIcon(resolveInfo.activityInfo);
    }

    /**
     * If the application's resources can't be obtained, or the activity resolves to icon id 0, the
     * result is the default icon. getIconResource already falls back from the activity's icon to
     * the application's icon.
     */
    public Drawable getIcon(ActivityInfo activityInfo) {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException nnf) {

        }
        if (resources != null) {
            int iconId = activityInfo.getIconResource();
            if (iconId != 0) {
                return loadIcon(resources, iconId);
            }
        }
        return getDefaultIcon();
    }

    /**
     * Renders the default icon into an ARGB_8888 bitmap at the icon's intrinsic size. Math.max
     * clamps each side to at least 1 px, because a drawable with no intrinsic size reports -1 and
     * createBitmap rejects non-positive sizes; such a drawable becomes a 1x1 bitmap.
     */
    private Bitmap createDefaultBitmap() {
        Drawable drawable = getDefaultIcon();
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    public void removeEntry(ComponentName componentName) {
        synchronized (cache) {
            cache.remove(componentName);
        }
    }

    /**
     * Under the same lock, entries are dropped and the static theme drawables are reloaded. A
     * later fillItem then rebuilds icons while those drawables have just been reloaded.
     */
    public void clearCache() {
        synchronized (cache) {
            cache.clear();
            loadThemeResources();
        }
    }

    /**
     * Overwrites the item's title and icon. The icon is the same Bitmap instance stored in the
     * cache entry, so all items for one component share it.
     */
    public void fillItem(LauncherAppInfo appInfo, ResolveInfo resolveInfo,
                         HashMap<Object, CharSequence> labels) {
        synchronized (cache) {
            CacheEntry entry = getEntry(appInfo.componentName, resolveInfo, labels);
            appInfo.title = entry.label;
            appInfo.icon = entry.icon;
        }
    }

    /**
     * Must be called while holding the cache lock, as fillItem does. The new entry goes into the
     * map before it is filled, and no other thread can read it half-built under that lock.
     */
    private CacheEntry getEntry(
            ComponentName componentName,
            ResolveInfo resolveInfo,
            HashMap<Object, CharSequence> labels
    )
    {
        CacheEntry entry = cache.get(componentName);
        if(entry == null)
        {
            entry = new CacheEntry();
            cache.put(componentName, entry);
            // The label map is keyed by the component derived from resolveInfo, which may differ
            // from the cache key.
            ComponentName labelKey = LauncherModel.getComponentName(resolveInfo);
            // The label map is read first. A label loaded from the package manager is written back
            // into it, so later lookups for the same key skip the package manager.
            if(labels != null && labels.containsKey(labelKey))
                entry.label = labels.get(labelKey).toString();
            else
            {
                entry.label = resolveInfo.loadLabel(packageManager).toString();
                if(labels != null)
                    labels.put(labelKey, entry.label);
            }
            // Falls back to the activity's class name when no label was obtained.
            if(entry.label == null)
                entry.label = resolveInfo.activityInfo.name;
            entry.icon = IconBitmapUtils.createIconBitmap(
                            getIcon(resolveInfo),
                            context);
        }
        return entry;
    }
}
