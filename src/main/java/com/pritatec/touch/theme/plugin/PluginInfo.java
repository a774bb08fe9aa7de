/*
 * Describes one plugin by name, file path and string extras, and crosses processes as a Parcelable
 * written in the order name, path, extras. PluginInfoCreator reads it back in that order.
 */
package com.pritatec.touch.theme.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PluginInfo implements Parcelable {

    public static final Parcelable.Creator<PluginInfo> CREATOR = new PluginInfoCreator();

    public final String name;
    String path;
    /**
     * The reference is final but the contents can change; the creator fills it with putAll.
     */
    public final Map<String, String> extras = new HashMap<String, String>();

    public PluginInfo(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeMap(extras);
    }
}
