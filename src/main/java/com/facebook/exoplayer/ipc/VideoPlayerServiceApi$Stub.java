/*
 * Receives binder transactions for the video player service and turns each one into a call on the
 * abstract methods of VideoPlayerServiceApi, which a subclass implements. onTransact picks the
 * method by transaction code and checks the interface token. It then reads the arguments from data
 * in the order the caller wrote them, calls the method, and writes a no-exception header plus any
 * result into reply. A nullable parcelable travels as an int flag, where zero means null, followed
 * by the object only when the flag is non-zero.
 */
package com.facebook.exoplayer.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

public abstract class VideoPlayerServiceApi$Stub extends Binder implements VideoPlayerServiceApi {
    /**
     * Registers this object under the interface descriptor, so that queryLocalInterface in the
     * same process can hand back this object itself instead of a proxy.
     */
    public VideoPlayerServiceApi$Stub() {
        attachInterface(this, "com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
    }

    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // enforceInterface throws SecurityException when the token at the front of data is
                // not this descriptor, so no argument is read for a caller of another interface.
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                VideoPlayerSession newSession = createSession(data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                // The no-exception header must come before any result, because the caller reads
                // that header first and only then the return value.
                reply.writeNoException();
                // Writes a non-null flag ahead of the session. createSession must therefore return
                // a non-null session, since writeToParcel is called on it directly.
                reply.writeInt(1);
                newSession.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            case 2:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                VideoPlayerSession sourceSession = data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null;
                setDataSource(sourceSession, data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                VideoPlayerSession renderersSession = data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null;
                // Java evaluates arguments left to right, so the session is read first, then the
                // video renderer, then the audio renderer, matching the parameter order of
                // setRenderers.
                setRenderers(renderersSession, data.readInt() != 0 ? MediaRenderer.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? MediaRenderer.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                boolean playing = isPlaying(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(playing ? 1 : 0);
                return true;
            case 5:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                VideoPlayerSession playSession = data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null;
                // A boolean travels as an int; any non-zero value means true.
                setPlayWhenReady(playSession, data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                // The session and its flag are fully read before readLong takes the position,
                // because arguments are evaluated left to right.
                seekTo(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null, data.readLong());
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                prepare(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 8:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                release(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 9:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                VideoPlayerSession rendererSession = data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null;
                MediaRenderer renderer = data.readInt() != 0 ? MediaRenderer.CREATOR.createFromParcel(data) : null;
                setRendererEnabled(rendererSession, renderer, data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 10:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                VideoPlayerSession volumeSession = data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null;
                // readFloat comes after the renderer, matching the parameter order of
                // setRendererVolume.
                setRendererVolume(volumeSession, data.readInt() != 0 ? MediaRenderer.CREATOR.createFromParcel(data) : null, data.readFloat());
                reply.writeNoException();
                return true;
            case 11:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                // Three nullable parcelables are read in sequence; a null Surface arrives as a
                // zero flag and reaches setRendererSurface as null.
                setRendererSurface(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? MediaRenderer.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 12:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                // Getter cases write their result after the header: a long for buffered position,
                // duration and current position, and an int for the playback state.
                long bufferedPosition = getBufferedPosition(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeLong(bufferedPosition);
                return true;
            case 13:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                long duration = getDuration(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeLong(duration);
                return true;
            case 14:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                long currentPosition = getCurrentPosition(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeLong(currentPosition);
                return true;
            case 15:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                int playbackState = getPlaybackState(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(playbackState);
                return true;
            case 16:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                // For a remote caller, asInterface wraps the received binder in a new proxy on
                // every call. The listener objects given to addListener and removeListener
                // therefore differ in identity and should be matched through asBinder().
                addListener(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null, VideoPlayerServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 17:
                data.enforceInterface("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                // A null binder yields a null listener, which removeListener receives as is.
                removeListener(data.readInt() != 0 ? VideoPlayerSession.CREATOR.createFromParcel(data) : null, VideoPlayerServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            // Answers with the descriptor and reads no interface token.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.facebook.exoplayer.ipc.VideoPlayerServiceApi");
                return true;
            default:
                // Binder's own handling covers its reserved codes and returns false for any other
                // unknown code.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
