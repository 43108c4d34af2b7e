/*
 * Server-side base for the listener interface. A subclass supplies onPlayerStateChanged and
 * onRenderersChanged, and onTransact decodes incoming codes 1 and 2 into those calls. asInterface
 * turns a received IBinder into a listener: it returns the local object directly when that object
 * lives in this process, and a VideoPlayerServiceListener$Stub$Proxy otherwise.
 */
package com.facebook.exoplayer.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class VideoPlayerServiceListener$Stub extends Binder implements VideoPlayerServiceListener {
    public VideoPlayerServiceListener$Stub() {
        attachInterface(this, "com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
    }

    public static VideoPlayerServiceListener asInterface(IBinder obj) {
        // A null binder maps to a null listener rather than a proxy.
        if (obj == null) {
            return null;
        }
        // Only a binder in this process returns its registered object here, so its calls skip
        // parceling; a remote binder gets a new proxy on each call.
        IInterface iin = obj.queryLocalInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
        if (iin == null || !(iin instanceof VideoPlayerServiceListener)) {
            return new VideoPlayerServiceListener$Stub$Proxy(obj);
        }
        return (VideoPlayerServiceListener) iin;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        MediaRenderer videoRenderer;
        MediaRenderer audioRenderer;
        switch (code) {
            case 1:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
                // Arguments are evaluated left to right, so the playWhenReady flag is read before
                // the state int, which is the order the proxy writes them.
                onPlayerStateChanged(data.readInt() != 0, data.readInt());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
                // Each renderer is read only when its flag is non-zero, mirroring how the proxy
                // writes a null renderer.
                if (data.readInt() != 0) {
                    videoRenderer = MediaRenderer.CREATOR.createFromParcel(data);
                } else {
                    videoRenderer = null;
                }
                if (data.readInt() != 0) {
                    audioRenderer = MediaRenderer.CREATOR.createFromParcel(data);
                } else {
                    audioRenderer = null;
                }
                onRenderersChanged(videoRenderer, audioRenderer);
                reply.writeNoException();
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.facebook.exoplayer.ipc.VideoPlayerServiceListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
