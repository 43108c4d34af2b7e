/*
 * Parcels a renderer as its ordinal int, so both processes must share this enum's constant order.
 */
package com.facebook.exoplayer.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A renderer of the video player process, named across processes by its type.
 */
public enum MediaRenderer implements Parcelable {
    VIDEO,
    AUDIO;

    public static final Parcelable.Creator<MediaRenderer> CREATOR = new Parcelable.Creator<MediaRenderer>() {
        @Override
        public MediaRenderer createFromParcel(Parcel in) {
            // An int outside 0..1 throws ArrayIndexOutOfBoundsException.
            return MediaRenderer.values()[in.readInt()];
        }

        @Override
        public MediaRenderer[] newArray(int size) {
            return new MediaRenderer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // VIDEO writes 0 and AUDIO writes 1; reordering or inserting constants changes these
        // values.
        dest.writeInt(ordinal());
    }
}
