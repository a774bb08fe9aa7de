/*
 * Reaches the process's android.app.ActivityThread by reflection and wraps the loaded-package
 * record for a package name in a LoadedApkProxy. The constructor fetches the thread object once,
 * and getLoadedApk reads its package map on each call.
 */
package com.pritatec.touch.theme.plugin;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ActivityThreadAccessor {
	private Class<?> activityThreadClass;
	private Object activityThread;
	
	public ActivityThreadAccessor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		activityThreadClass = Class.forName("android.app.ActivityThread");
		final Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
		method.setAccessible(true);
		activityThread = method.invoke(null);
	}
	
	public LoadedApkProxy getLoadedApk(String packageName) throws IllegalAccessException, NoSuchFieldException {
		final Field field = activityThreadClass.getDeclaredField("mPackages");
		field.setAccessible(true);
		final Map<String, WeakReference<Object>> packages = (Map<String, WeakReference<Object>>) field.get(activityThread);
		// The map holds weak references. An absent name makes this null, and a collected record
		// gives the proxy null; both end in a NullPointerException.
		final WeakReference reference = packages.get(packageName);
		return new LoadedApkProxy(reference.get());
	}
}
