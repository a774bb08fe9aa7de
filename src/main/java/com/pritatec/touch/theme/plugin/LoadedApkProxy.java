/*
 * Alters a loaded-package record by reflection so that a plugin APK can run inside it: the class
 * loader, application, resources and application class name can each be swapped. The class-loader,
 * application and class-name swaps save the value they replace, while replaceResources keeps the
 * Resources passed to it. restoreState writes back whichever of these were saved. Fields are
 * looked up by name on the record's runtime class, so a missing one makes the swap methods throw
 * NoSuchFieldException.
 */
package com.pritatec.touch.theme.plugin;

import android.app.Application;
import android.app.Instrumentation;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoadedApkProxy {
	
	private Object loadedApk;
	private Class<?> loadedApkClass;
	private ClassLoader originalClassLoader;
	private Application originalApplication;
    private String originalClassName;
    /**
     * Holds the Resources argument of replaceResources, not the record's previous mResources, and
     * restoreState writes this object back.
     */
    private Resources resources;
	
	public LoadedApkProxy(Object loadedApk) {
		this.loadedApk = loadedApk;
		// A null record throws NullPointerException here.
		this.loadedApkClass = this.loadedApk.getClass();
	}
	
	/**
	 * 替换Classloader并返回修改后的Classloader
	 * @param dexPath
	 * @param optimizedDirectory
	 * @param pluginNativeLibDir
	 * @return DexClassLoader
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public ClassLoader replaceClassLoader(String dexPath,
			String optimizedDirectory, String pluginNativeLibDir) throws IllegalAccessException, NoSuchFieldException {
		// The DexClassLoader's parent is the previous loader, so classes missing from the dex
		// still resolve through the host. A second call would save the first DexClassLoader, so
		// restoreState would return only to that one.
		final Field field = loadedApkClass.getDeclaredField("mClassLoader");
		field.setAccessible(true);
		originalClassLoader = (ClassLoader) field.get(loadedApk);
		final DexClassLoader cl = new DexClassLoader(dexPath, optimizedDirectory,pluginNativeLibDir, originalClassLoader);
		field.set(loadedApk, cl);
		return cl;
	}
	
	/**
	 * Saves the current mApplication before clearing it, so that restoreState can put it back.
	 */
	public void detachApplication() throws IllegalAccessException, NoSuchFieldException {
		final Field field = loadedApkClass.getDeclaredField("mApplication");
		field.setAccessible(true);
		originalApplication = (Application) field.get(loadedApk);
		field.set(loadedApk, null);
	}

    /**
     * Builds a new AssetManager, adds the plugin APK path through the reflective addAssetPath
     * call, and wraps it in Resources that copy newResource's display metrics and configuration.
     * The copy gives plugin resources the host's screen and configuration.
     */
    public void replaceResources(String pluginApk,Resources newResource) throws IllegalAccessException,
            InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final AssetManager am = AssetManager.class.newInstance();
        am.getClass().getMethod("addAssetPath",String.class).invoke(am,pluginApk);
        resources = newResource;
        final Resources resource = new Resources(am,newResource.getDisplayMetrics(),newResource.getConfiguration());
        final Field field = loadedApkClass.getDeclaredField("mResources");
        field.setAccessible(true);
        field.set(loadedApk, resource);
    }

    /**
     * Edits the className inside the existing ApplicationInfo object instead of replacing the
     * field, so every holder of that object sees the new name until restoreState.
     */
    public void setClassName(String className) throws IllegalAccessException, NoSuchFieldException {
        final Field field = loadedApkClass.getDeclaredField("mApplicationInfo");
        field.setAccessible(true);
        ApplicationInfo info = (ApplicationInfo) field.get(loadedApk);
        originalClassName = info.className;
        info.className = className;
    }
	
	/**
	 * Exceptions thrown inside makeApplication arrive wrapped in InvocationTargetException.
	 */
	public Application createApplication() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final Method makeApplicationMethod = loadedApkClass.getDeclaredMethod("makeApplication", boolean.class,Instrumentation.class);
		makeApplicationMethod.setAccessible(true);
		final Application app = (Application)makeApplicationMethod.invoke(loadedApk, false,null);
		return app;
	}
	
	
	
	/**
	 * Each restore runs only if its saved value is non-null and swallows any exception, so one
	 * failing field does not stop the others. Saved values are never cleared, so a second call
	 * writes them again.
	 */
	public void restoreState() {
		
        if(originalClassLoader != null) {
            try {
                final Field field = loadedApkClass.getDeclaredField("mClassLoader");
                field.setAccessible(true);
                field.set(loadedApk, originalClassLoader);
            } catch(Exception e) {
            }
        }
        if(originalApplication != null) {
            try {
                final Field field = loadedApkClass.getDeclaredField("mApplication");
                field.setAccessible(true);
                field.set(loadedApk, originalApplication);
            } catch(Exception e) {
            }
        }

        if(originalClassName != null) {
            try {
                final Field field = loadedApkClass.getDeclaredField("mApplicationInfo");
                field.setAccessible(true);
                ApplicationInfo info = (ApplicationInfo) field.get(loadedApk);
                info.className = originalClassName;
            } catch(Exception e) {
            }
        }
        if(resources != null) {
            try {
                final Field field = loadedApkClass.getDeclaredField("mResources");
                field.setAccessible(true);
                field.set(loadedApk, resources);
            } catch(Exception e) {
            }
        }
	}
}
