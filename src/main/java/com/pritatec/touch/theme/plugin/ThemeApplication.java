/*
 * Adds nothing to Application; all behaviour comes from the base class.
 */
package com.pritatec.touch.theme.plugin;

import android.app.Application;

public class ThemeApplication extends Application {
}
