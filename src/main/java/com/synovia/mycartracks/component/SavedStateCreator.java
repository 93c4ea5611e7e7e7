/*
 * Rebuilds FontAwesomeDrawable$SavedState objects from a Parcel for the Parcelable framework.
 * Fields are read in a fixed order: text, color list, text size, then two ints for the
 * auto-mirrored and visible flags. The parcel must be written in exactly this order.
 */
package com.synovia.mycartracks.component;

import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    public SavedStateCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        FontAwesomeDrawable$SavedState state = new FontAwesomeDrawable$SavedState(parcel);
        state.text = parcel.readString();
        state.colorList = (ColorStateList) parcel.readParcelable(null);
        float readFloat = parcel.readFloat();
        state.textSize = readFloat;
        boolean visible = true;
        // Each flag is true only when its int is exactly 1; any other value reads as false.
        boolean autoMirrored = parcel.readInt() == 1;
        state.autoMirrored = autoMirrored;
        if (parcel.readInt() != 1) {
            visible = false;
        }
        state.visible = visible;
        return state;
    }

    @Override
    public final Object[] newArray(int i) {
        return new FontAwesomeDrawable$SavedState[i];
    }
}
