/*
 * Parcelable.Creator that rebuilds PagedView.SavedState objects from a Parcel and makes typed
 * arrays for them. The untyped createFromParcel and newArray forward to the typed helpers.
 */
package com.pritatec.touch.dialog;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator
        implements Parcelable.Creator
{

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return newSavedState(parcel);
    }

    public PagedView.SavedState[] newSavedStateArray(int size)
    {
        // The elements start as null, and the caller fills them.
        return new PagedView.SavedState[size];
    }

    @Override
    public Object[] newArray(int size)
    {
        return newSavedStateArray(size);
    }

    public PagedView.SavedState newSavedState(Parcel parcel)
    {
        return new PagedView.SavedState(parcel);
    }

    SavedStateCreator()
    {
    }
}
