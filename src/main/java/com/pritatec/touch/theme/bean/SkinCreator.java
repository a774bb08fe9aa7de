/*
 * Parcelable creator that rebuilds a Skin by reading its fields back from a Parcel in a fixed
 * order.
 */
package com.pritatec.touch.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

class SkinCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSkin(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newSkinArray(i);
    }

    public Skin createSkin(Parcel parcel) {
        // Parcel values are read by position, so this order, including the int read for version,
        // must match the order in which the Skin was written.
        Skin skin = new Skin();
        skin.name = parcel.readString();
        skin.coverUrl = parcel.readString();
        skin.price = parcel.readString();
        skin.description = parcel.readString();
        skin.size = parcel.readString();
        skin.version = parcel.readInt();
        skin.downloadUrl = parcel.readString();
        skin.path = parcel.readString();
        skin.packageName = parcel.readString();
        return skin;
    }

    /**
     * 创建指定大小的Skin数组
     */
    public Skin[] newSkinArray(int size) {
        return new Skin[size];
    }
};
