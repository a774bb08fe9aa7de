/*
 * Parcelable holder of one market app's fields, carried between components in a Parcel.
 */
package com.pritatec.touch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended app of the market, as the server lists it.
 */
public class AppInfo implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild an AppInfo from a Parcel.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new AppInfoCreator();

    public int id;
    public String packageName;
    public String activityName;
    public String appName;
    public String iconUrl;
    public String versionName;
    public String downloadUrl;
    public String type;
    public String describe;

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * AppInfoCreator reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeString(appName);
        dest.writeString(iconUrl);
        dest.writeString(versionName);
        dest.writeString(downloadUrl);
    }
}
