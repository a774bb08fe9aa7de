/*
 * Reads ThemeEntity back from a Parcel field by field, in the order writeToParcel uses, and
 * creates typed arrays for array unmarshalling.
 */
package com.pritatec.touch.theme.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class ThemeEntityCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readThemeEntity(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newThemeEntityArray(size);
    }

    public ThemeEntity readThemeEntity(Parcel source){
        ThemeEntity entity = new ThemeEntity();
        entity.name = source.readString();
        entity.label = source.readString();
        entity.versionCode = source.readInt();
        entity.position = source.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 written for local, enabled and
        // builtIn.
        entity.local = (source.readByte() != 0);
        entity.enabled = (source.readByte() != 0);
        entity.downloadCount = source.readInt();
        entity.rating = source.readInt();
        entity.sortOrder = source.readInt();
        entity.status = source.readInt();
        entity.builtIn = (source.readByte() != 0);
        // A fresh list is always assigned, so plugins is never null after a read.
        // PluginInfo.CREATOR builds each element.
        List<PluginInfo> plugins = new ArrayList<PluginInfo>();
        source.readTypedList(plugins, PluginInfo.CREATOR);
        entity.plugins = plugins;
        return entity;
    }

    public ThemeEntity[] newThemeEntityArray(int size) {
        return new ThemeEntity[size];
    }
}
