/*
 * Proxy used on the client side for a listener that lives in another process. Each call packs its
 * arguments into a Parcel behind the interface token, sends it through the wrapped IBinder with a
 * transaction code, and waits for the reply. VideoPlayerServiceListener$Stub.asInterface creates
 * it for non-local binders, and the Stub's onTransact decodes the same codes in the same field
 * order.
 */
package com.facebook.exoplayer.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class VideoPlayerServiceListener$Stub$Proxy implements VideoPlayerServiceListener {
    private IBinder binder;

    VideoPlayerServiceListener$Stub$Proxy(IBinder remote) {
        this.binder = remote;
    }

    /**
     * Returns the wrapped binder, which stays the same across separate proxy instances for one
     * listener.
     */
    public IBinder asBinder() {
        return this.binder;
    }

    @Override // com.facebook.exoplayer.ipc.VideoPlayerServiceListener
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
            data.writeInt(playWhenReady ? 1 : 0);
            data.writeInt(playbackState);
            // Flags 0 makes a blocking two-way call, and readException rethrows any exception the
            // remote side reported.
            this.binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.facebook.exoplayer.ipc.VideoPlayerServiceListener
    public final void onRenderersChanged(MediaRenderer defaultVideoRenderer, MediaRenderer defaultAudioRenderer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
            // A null renderer is sent as a zero flag with no body, matching the readInt check in
            // the Stub.
            if (defaultVideoRenderer != null) {
                data.writeInt(1);
                defaultVideoRenderer.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (defaultAudioRenderer != null) {
                data.writeInt(1);
                defaultAudioRenderer.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
