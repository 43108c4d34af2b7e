package com.facebook.exoplayer.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Handle of one player session in the video player process; the id is what both sides match on.
 */
public final class VideoPlayerSession implements Parcelable {
    public static final Parcelable.Creator<VideoPlayerSession> CREATOR = new Parcelable.Creator<VideoPlayerSession>() {
        @Override
        public VideoPlayerSession createFromParcel(Parcel in) {
            // Reads back the single int that writeToParcel wrote.
            return new VideoPlayerSession(in.readInt());
        }

        @Override
        public VideoPlayerSession[] newArray(int size) {
            return new VideoPlayerSession[size];
        }
    };

    /**
     * The only state; the parcel and equality carry nothing else.
     */
    private final int id;

    public VideoPlayerSession(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
    }

    // Each transaction unparcels a new object, so the service knows a session again by its id.
    @Override
    public boolean equals(Object o) {
        return o instanceof VideoPlayerSession && ((VideoPlayerSession) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, consistent with equals comparing the id alone.
        return this.id;
    }
}
