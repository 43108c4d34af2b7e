/*
 * Robolectric tests of the video player's binder interfaces. The first test drives an in-process
 * service stub with hand-built parcels, checking that each transaction code reaches the matching
 * method with its arguments and that return values come back in the reply. The second checks
 * listener binders passed to the service and calls made through the listener proxy.
 */
package com.facebook.exoplayer.ipc;

import static com.facebook.exoplayer.ipc.MediaRenderer.AUDIO;
import static com.facebook.exoplayer.ipc.MediaRenderer.VIDEO;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerIpcTest {
    static final String API = "com.facebook.exoplayer.ipc.VideoPlayerServiceApi";
    /**
     * Argument lists of the calls the host records through r, in call order.
     */
    final List<Object> got = new ArrayList<>();
    final VideoPlayerSession s = new VideoPlayerSession(7);
    final Uri uri = Uri.parse("v:m");
    VideoPlayerServiceListener listener;

    Object r(Object... a) { got.add(asList(a)); return null; }

    /**
     * Most methods record their arguments; addListener only keeps the listener, and the getters
     * answer the fixed values 3, true, 12, 13 and 14 so that replies can be told apart.
     */
    final VideoPlayerServiceApi$Stub host = new VideoPlayerServiceApi$Stub() {
        public VideoPlayerSession createSession(Uri u) { r(u); return new VideoPlayerSession(7); }
        public void setRenderers(VideoPlayerSession x, MediaRenderer v, MediaRenderer a) { r(x, v, a); }
        public void setDataSource(VideoPlayerSession x, Uri u) { r(x, u); }
        public void addListener(VideoPlayerSession x, VideoPlayerServiceListener l) { listener = l; }
        public void removeListener(VideoPlayerSession x, VideoPlayerServiceListener l) { r(x, l); }
        public void setPlayWhenReady(VideoPlayerSession x, boolean b) { r(x, b); }
        public void setRendererVolume(VideoPlayerSession x, MediaRenderer t, float v) { r(x, t, v); }
        public void setRendererSurface(VideoPlayerSession x, MediaRenderer t, Surface f) {}
        public void setRendererEnabled(VideoPlayerSession x, MediaRenderer t, boolean b) {}
        public void release(VideoPlayerSession x) {}
        public void prepare(VideoPlayerSession x) {}
        public void seekTo(VideoPlayerSession x, long p) { r(x, p); }
        public int getPlaybackState(VideoPlayerSession x) { return 3; }
        public boolean isPlaying(VideoPlayerSession x) { return true; }
        public long getBufferedPosition(VideoPlayerSession x) { return 12; }
        public long getDuration(VideoPlayerSession x) { return 13; }
        public long getCurrentPosition(VideoPlayerSession x) { return 14; }
    };

    /**
     * Writes the interface token, then each argument: a Parcelable after a 1, a null as 0, a
     * binder, a boolean as an int, a long; anything else is cast to Float.
     */
    Parcel call(String token, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        for (Object a : args) {
            if (a instanceof Parcelable) { data.writeInt(1); ((Parcelable) a).writeToParcel(data, 0); }
            else if (a == null) data.writeInt(0);
            else if (a instanceof IBinder) data.writeStrongBinder((IBinder) a);
            else if (a instanceof Boolean) data.writeInt((Boolean) a ? 1 : 0);
            else if (a instanceof Long) data.writeLong((Long) a);
            else data.writeFloat((Float) a);
        }
        host.transact(code, data, reply, 0);
        // Rethrows any exception the stub wrote into the reply.
        reply.readException();
        return reply;
    }

    @Test
    public void serviceUnpacksCallsAndAnswers() throws Exception {
        // Code 1 is createSession: the reply holds 1 for a non-null result, then the session.
        Parcel reply = call(API, 1, uri);
        assertEquals(1, reply.readInt());
        assertEquals(s, VideoPlayerSession.CREATOR.createFromParcel(reply));
        call(API, 5, s, true);
        call(API, 6, s, 99L);
        call(API, 10, s, AUDIO, 0.5f);
        // Code 2 gets a null Uri and code 3 a null video renderer; both arrive as null.
        call(API, 2, s, null);
        call(API, 3, s, null, AUDIO);
        // A wrong interface token is refused with SecurityException, and that call is not
        // recorded.
        assertThrows(SecurityException.class, () -> call("other", 6, s, 1L));
        assertEquals(asList(asList(uri), asList(s, true), asList(s, 99L), asList(s, AUDIO, 0.5f),
                asList(s, null), asList(s, null, AUDIO)), got);
        // isPlaying's true comes back as the int 1; code 15 answers with getPlaybackState's 3.
        assertEquals(1, call(API, 4, s).readInt());
        assertEquals(3, call(API, 15, s).readInt());
        assertEquals(12, call(API, 12, s).readLong());
        assertEquals(13, call(API, 13, s).readLong());
        assertEquals(14, call(API, 14, s).readLong());
        reply = Parcel.obtain();
        // INTERFACE_TRANSACTION answers with the descriptor string.
        host.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals(API, reply.readString());
    }

    @Test
    public void listenerReachesClientLocallyAndThroughProxy() throws Exception {
        List<Object> heard = new ArrayList<>();
        VideoPlayerServiceListener$Stub client = new VideoPlayerServiceListener$Stub() {
            public IBinder asBinder() { return this; }
            public void onPlayerStateChanged(boolean p, int st) { heard.add(List.of(p, st)); }
            public void onRenderersChanged(MediaRenderer v, MediaRenderer a) { heard.add(asList(v, a)); }
        };
        call(API, 16, s, client);
        // The host gets the client object itself, not a proxy, since its binder is local.
        assertSame(client, listener);
        call(API, 17, s, client);
        // addListener records nothing, so the removeListener call is the first entry.
        assertEquals(asList(s, client), got.get(0));
        assertNull(VideoPlayerServiceListener$Stub.asInterface(null));

        // Calls through the proxy are parceled and reach the client through its onTransact, so
        // they land in heard after the direct call.
        VideoPlayerServiceListener proxy = new VideoPlayerServiceListener$Stub$Proxy(client);
        listener.onPlayerStateChanged(true, 2);
        proxy.onPlayerStateChanged(false, 4);
        proxy.onRenderersChanged(VIDEO, null);
        proxy.onRenderersChanged(null, AUDIO);
        assertEquals(asList(List.of(true, 2), List.of(false, 4), asList(VIDEO, null),
                asList(null, AUDIO)), heard);
    }
}
