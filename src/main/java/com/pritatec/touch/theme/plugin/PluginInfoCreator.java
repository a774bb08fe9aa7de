/*
 * Reads PluginInfo back from a Parcel in the order writeToParcel uses, and supplies typed arrays.
 * ThemeEntityCreator reaches it through PluginInfo.CREATOR for each element of a typed list.
 */
package com.pritatec.touch.theme.plugin;

import android.os.Parcel;
import android.os.Parcelable;

class PluginInfoCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel source) {
        return readPluginInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPluginInfoArray(size);
    }

    public PluginInfo readPluginInfo(Parcel source) {
        PluginInfo info = new PluginInfo(source.readString());
        // Path is assigned directly because the constructor takes only the name.
        info.path = source.readString();
        info.extras.putAll(source.readHashMap(this.getClass().getClassLoader()));
        return info;
    }

    public PluginInfo[] newPluginInfoArray(int size) {
        return new PluginInfo[size];
    }
}
