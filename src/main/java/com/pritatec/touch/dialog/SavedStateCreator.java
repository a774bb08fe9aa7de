package com.pritatec.touch.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PagedView.SavedState from a parcel. newArray must return an array of exactly the
 * requested length.
 */
class SavedStateCreator
        implements Parcelable.Creator
{

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return newSavedState(parcel);
    }

    public PagedView.SavedState[] newSavedStateArray(int i)
    {
        return new PagedView.SavedState[i];
    }

    @Override
    public Object[] newArray(int i)
    {
        return newSavedStateArray(i);
    }

    public PagedView.SavedState newSavedState(Parcel parcel)
    {
        return new PagedView.SavedState(parcel);
    }

    SavedStateCreator()
    {
    }
}
