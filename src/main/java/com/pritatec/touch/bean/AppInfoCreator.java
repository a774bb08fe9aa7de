/*
 * Rebuilds AppInfo objects from a Parcel by reading one int and six strings in a fixed order,
 * which must match the order they were written in.
 */
package com.pritatec.touch.bean;

import android.os.Parcel;
import android.os.Parcelable;

class AppInfoCreator implements Parcelable.Creator<AppInfo> {


    @Override
    public AppInfo createFromParcel(Parcel source) {
        return createAppInfo(source);
    }

    @Override
    public AppInfo[] newArray(int size) {
        return createArray(size);
    }

    /**
     * Each read advances the parcel, so swapping two lines would put strings into the wrong
     * fields.
     */
    public AppInfo createAppInfo(Parcel source) {
        AppInfo info = new AppInfo();
        info.id = source.readInt();
        info.packageName = source.readString();
        info.activityName = source.readString();
        info.appName = source.readString();
        info.iconUrl = source.readString();
        info.versionName = source.readString();
        info.downloadUrl = source.readString();
        return info;
    }

    public AppInfo[] createArray(int size) {
        return new AppInfo[size];
    }

}
