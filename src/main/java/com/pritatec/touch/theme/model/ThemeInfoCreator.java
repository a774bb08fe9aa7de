/*
 * Rebuilds ThemeInfo objects from a Parcel in a fixed field order and creates typed arrays for
 * array unmarshalling. Both creator methods delegate to the typed helpers.
 */
package com.pritatec.touch.theme.model;

import android.os.Parcel;
import android.os.Parcelable;

class ThemeInfoCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel source) {
        return readThemeInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newThemeInfoArray(size);
    }

    /**
     * The read order must match the writer exactly: six ints (three of them booleans where only 1
     * reads as true), two longs, the preview URL list, then eight strings. Reading out of order
     * shifts every later field.
     */
    public ThemeInfo readThemeInfo(Parcel source) {
        ThemeInfo info = new ThemeInfo();
        info.id = source.readInt();
        info.type = source.readInt();
        info.versionCode = source.readInt();
        info.recommended = source.readInt() == 1;
        info.downloaded = source.readInt() == 1;
        info.applied = source.readInt() == 1;
        info.size = source.readLong();
        info.updateTime = source.readLong();
        // List elements are resolved with this creator's class loader.
        info.previewUrls = source.readArrayList(this
                .getClass().getClassLoader());
        info.name = source.readString();
        info.author = source.readString();
        info.description = source.readString();
        info.iconUrl = source.readString();
        info.downloadUrl = source.readString();
        info.versionName = source.readString();
        info.packageName = source.readString();
        info.md5 = source.readString();
        return info;
    }

    public ThemeInfo[] newThemeInfoArray(int size) {
        return new ThemeInfo[size];
    }
}
