/*
 * Loads a theme's plugin apk into the running launcher. After setPluginInfo names the plugin,
 * loadPlugin finds its file in the extracted theme directory and asks a LoadedApkProxy for the
 * host package to swap in a class loader and resources built from that apk. It then creates the
 * plugin's Application, which the single shared instance keeps until reset clears it.
 */
package com.pritatec.touch.theme.plugin;

import android.app.Application;
import android.content.Context;

import com.pritatec.touch.LauncherApplication;

import java.io.File;

public class PluginLoader {

	private static PluginLoader instance;
	private PluginInfo pluginInfo;
	private ClassLoader classLoader;
	private Application application;

	private PluginLoader() {
	}

	public static PluginLoader getInstance() {
		if (instance == null) {
			instance = new PluginLoader();
		}
		return instance;
	}

	public void reset() {
		pluginInfo = null;
		classLoader = null;
		application = null;
	}

	/**
	 * setPluginInfo must run first, since pluginInfo is dereferenced without a check. Returns 200,
	 * 403 when the apk file is absent, or 404 when any proxy step throws.
	 */
	public int loadPlugin() {
		int code = ThemeManager.STATUS_SUCCESS;
		Context base = LauncherApplication.getInstance();
		File contextFile = ThemeManager.getInstance().getThemeFile(pluginInfo.getPath());
		if (!contextFile.exists()) {
			code = ThemeManager.STATUS_THEME_APK_TO_LOAD_DO_NOT_HAVE;
		} else {
			String processName = base.getPackageName();
			String apkPath = contextFile.getAbsolutePath();

			LoadedApkProxy apkProxy = null;
			try {
				apkProxy = new ActivityThreadAccessor().getLoadedApk(processName);

				// Load the plugin's classes from the apk
				classLoader = apkProxy.replaceClassLoader(apkPath, ThemeManager.getInstance().dexDir, null);

				apkProxy.detachApplication();

				apkProxy.setClassName("com.pritatec.touch.theme.plugin.ThemeApplication");

				// Load the plugin's resources from the apk
				apkProxy.replaceResources(apkPath, base.getResources());
				application = apkProxy.createApplication();
			} catch (Exception e) {
				e.printStackTrace();
				code = ThemeManager.STATUS_LOAD_STRUCTURED_ERROR;
			}
			// restoreState runs whether the steps above succeeded or threw, as long as the proxy
			// was obtained.
			if (apkProxy != null) {
				apkProxy.restoreState();
			}
		}
		return code;
	}

	public void setPluginInfo(PluginInfo pluginInfo) {
		this.pluginInfo = pluginInfo;
	}
}
