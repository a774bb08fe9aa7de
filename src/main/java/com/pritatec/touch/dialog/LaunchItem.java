/*
 * Plain holder of an intent and a title; getComponentName reads the component from the intent and
 * throws if intent is null.
 */
package com.pritatec.touch.dialog;

import android.content.ComponentName;
import android.content.Intent;

/**
 * An app that can be started: its launch intent and its title.
 */
public class LaunchItem {

    public Intent intent;
    public CharSequence title;

    public ComponentName getComponentName() {
        return intent.getComponent();
    }
}
