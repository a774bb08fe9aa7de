/*
 * Parcelable record of one theme's details, including its list of preview URLs; ThemeInfoCreator
 * rebuilds it from a Parcel.
 */
package com.pritatec.touch.theme.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An installed theme's details, read from its info.json and preview folder.
 */
public class ThemeInfo implements Parcelable {

    public static final Parcelable.Creator<ThemeInfo> CREATOR = new ThemeInfoCreator();

    public int id;
    public int type;
    public int versionCode;
    public boolean recommended;
    public boolean downloaded;
    public boolean applied;
    public long size;
    public long updateTime;
    public ArrayList<String> previewUrls;
    public String name;
    public String author;
    public String description;
    public String iconUrl;
    public String downloadUrl;
    public String versionName;
    public String packageName;
    public String md5;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ThemeInfoCreator reads the fields back in this order and with these types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(versionCode);
        // Each flag is written as an int, 1 for true and 0 for false, and must be read back the
        // same way.
        dest.writeInt(recommended ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeInt(applied ? 1 : 0);
        // size and updateTime go out as longs; reading them as ints would shift every later field.
        dest.writeLong(size);
        dest.writeLong(updateTime);
        // writeList also handles a null list; the reader must read a list at exactly this point.
        dest.writeList(previewUrls);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeString(versionName);
        dest.writeString(packageName);
        dest.writeString(md5);
    }
}
