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

/**
 * Caches a label and icon bitmap per component until removeEntry or clearCache is called.
 */
public class IconCache {

    private static class CacheEntry {
        public Bitmap icon;
        public String label;

        private CacheEntry() {
            super();
        }
    }

    /**
     * These statics are shared by all instances and are replaced on every loadThemeResources call.
     */
    public static Drawable iconEffect;
    public static Drawable[] iconEffects;
    public static Drawable defaultIcon;
    private final HashMap<ComponentName, CacheEntry> cache;
    public final LauncherApplication context;
    public final Bitmap defaultBitmap;
    private int density;
    private final PackageManager packageManager;

    public IconCache(LauncherApplication launcherapplication) {
        cache = new HashMap<>(50);
        ActivityManager activitymanager = (ActivityManager) launcherapplication
                .getSystemService(Context.ACTIVITY_SERVICE);
        context = launcherapplication;
        packageManager = launcherapplication.getPackageManager();
        // Icons load at the launcher's large-icon density, not the screen density.
        density = activitymanager.getLauncherLargeIconDensity();
        loadThemeResources();
        defaultBitmap = createDefaultBitmap();
    }

    private void loadThemeResources()
    {
        ThemeManager thememanager = ThemeManager.getInstance();
        iconEffect = thememanager.getThemeDrawable(R.drawable.mili_icon_effect);
        iconEffects = thememanager.getIconMasterDrawables();
    }

    public Drawable getDefaultIcon() {
        return loadIcon(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }

    public static Drawable getDefaultIcon(Context context) {
        Drawable drawable = null;
        try {
            drawable = DrawableUtils.loadDrawable(context,
                    android.R.mipmap.sym_def_app_icon);
        } catch (Resources.NotFoundException localNotFoundException) {

        }
        // The gray ColorDrawable keeps callers from ever getting null back.
        return drawable == null ?new ColorDrawable(Color.GRAY):drawable;
    }

    public Drawable loadIcon(Resources resources, int i) {
        Drawable drawable = null;
        try {
            drawable = resources.getDrawableForDensity(i, density);
        } catch (Resources.NotFoundException localNotFoundException) {

        }
        // A missing resource falls back to the system default app icon.
        return drawable == null ? getDefaultIcon() : drawable;
    }

    public Drawable getIcon(ResolveInfo resolveinfo) {
        return getIcon(resolveinfo.activityInfo);
    }

    public Drawable getIcon(ActivityInfo activityinfo) {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(activityinfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException nnf) {

        }
        // An unknown package or an icon resource id of 0 both give the default icon.
        if (resources != null) {
            int i = activityinfo.getIconResource();
            if (i != 0) {
                return loadIcon(resources, i);
            }
        }
        return getDefaultIcon();
    }

    private Bitmap createDefaultBitmap() {
        Drawable drawable = getDefaultIcon();
        // The size is clamped to at least 1, because a drawable with no intrinsic size reports -1
        // and a bitmap cannot be empty.
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    public void removeEntry(ComponentName componentname) {
        synchronized (cache) {
            cache.remove(componentname);
        }
    }

    public void clearCache() {
        synchronized (cache) {
            cache.clear();
            // Theme drawables are reloaded with the cache, so entries rebuilt afterwards use the
            // current theme.
            loadThemeResources();
        }
    }

    public void fillItem(AppInfo2 shortcutinfo, ResolveInfo resolveinfo,
                         HashMap<Object, CharSequence> hashmap) {
        // getEntry is not synchronized itself, so every caller must hold the cache lock.
        synchronized (cache) {
            CacheEntry cacheentry = getEntry(shortcutinfo.componentName, resolveinfo, hashmap);
            shortcutinfo.title = cacheentry.label;
            shortcutinfo.icon = cacheentry.icon;
        }
    }

    private CacheEntry getEntry(
            ComponentName componentname,
            ResolveInfo resolveinfo,
            HashMap<Object, CharSequence> hashmap
    )
    {
        CacheEntry cacheentry = cache.get(componentname);
        if(cacheentry == null)
        {
            cacheentry = new CacheEntry();
            // The entry is stored before it is filled, which is safe only because the whole build
            // runs under the cache lock.
            cache.put(componentname, cacheentry);
            // The label map is keyed by the component derived from resolveinfo, which may differ
            // from the cache key.
            ComponentName componentName = LauncherModel.getComponentName(resolveinfo);
            if(hashmap != null && hashmap.containsKey(componentName))
                cacheentry.label = hashmap.get(componentName).toString();
            else
            {
                cacheentry.label = resolveinfo.loadLabel(packageManager).toString();
                if(hashmap != null)
                    hashmap.put(componentName, cacheentry.label);
            }
            if(cacheentry.label == null)
                cacheentry.label = resolveinfo.activityInfo.name;
            cacheentry.icon = IconBitmapUtils.createIconBitmap(
                            getIcon(resolveinfo),
                            context);
        }
        return cacheentry;
    }
}
