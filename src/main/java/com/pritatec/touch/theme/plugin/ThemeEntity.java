/*
 * Holds one theme's listing data and plugin list, and crosses processes as a Parcelable.
 * ThemeEntityCreator rebuilds it by reading the same fields in the same sequence.
 */
package com.pritatec.touch.theme.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ThemeEntity implements Parcelable {

    public static final Parcelable.Creator<ThemeEntity> CREATOR = new ThemeEntityCreator();

    public String name;

    String label;

    public int versionCode;

    public int position;

    /**
     * Declared before local, but written after sortOrder; the parcel order, not the declaration
     * order, is what must match.
     */
    public int status;

    public boolean local;

    /**
     * Starts as true for new objects; a parcel read replaces it with the written byte.
     */
    public boolean enabled = true;

    /**
     * May be null when written, but a read always assigns a new list.
     */
    public List<PluginInfo> plugins;

    public int downloadCount;

    public int rating;

    public int sortOrder;

    public boolean builtIn;

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This must mirror ThemeEntityCreator field for field and in the same order. local, enabled and
     * builtIn go as single bytes, plugins as a typed list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeInt(versionCode);
        dest.writeInt(position);
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(downloadCount);
        dest.writeInt(rating);
        dest.writeInt(sortOrder);
        dest.writeInt(status);
        dest.writeByte((byte) (builtIn ? 1 : 0));
        dest.writeTypedList(plugins);
    }
}
