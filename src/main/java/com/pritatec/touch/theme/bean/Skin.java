/*
 * Parcelable description of one market skin, with a field-by-field copy helper.
 */
package com.pritatec.touch.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skin of the market, as the server lists it.
 */
public class Skin implements Parcelable {

    /**
     * Raw Creator that Android looks up by name to rebuild a Skin from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new SkinCreator();

    public int id;
    public String name;
    public String coverUrl;
    public String price;
    public String description;
    public String size;
    public int version;
    public String downloadUrl;
    public String path;
    public String packageName;

    public static Skin copy(Skin skin) {
        // Builds a new Skin with the same values; the strings are immutable, so changing the
        // copy's fields leaves the original alone. A null argument throws.
        Skin copy = new Skin();
        copy.id = skin.id;
        copy.name = skin.name;
        copy.coverUrl = skin.coverUrl;
        copy.price = skin.price;
        copy.description = skin.description;
        copy.size = skin.size;
        copy.version = skin.version;
        copy.downloadUrl = skin.downloadUrl;
        copy.path = skin.path;
        copy.packageName = skin.packageName;
        return copy;
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * SkinCreator reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeString(size);
        dest.writeInt(version);
        dest.writeString(downloadUrl);
        dest.writeString(path);
        dest.writeString(packageName);
    }
}
