/*
 * Declares the operations the video player service offers across processes.
 * VideoPlayerServiceApi$Stub maps transaction codes 1 to 17 onto these methods, in an order that
 * differs from their declaration. Every method except createSession takes a VideoPlayerSession as
 * its first argument, and each may throw RemoteException. Arguments and results are limited to
 * what the stub can move through a Parcel: primitives, Uri, Surface, the session and renderer
 * parcelables, and listener binders.
 */
package com.facebook.exoplayer.ipc;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

public interface VideoPlayerServiceApi extends IInterface {
  /**
   * Transaction 1. The stub writes the returned session into the reply unconditionally, so it must
   * not be null.
   */
  VideoPlayerSession createSession(
      Uri dashManifestUri) throws RemoteException;
  void setRenderers(VideoPlayerSession videoPlayerSession, MediaRenderer defaultVideoRenderer, MediaRenderer defaultAudioRenderer)
      throws RemoteException;
  void setDataSource(VideoPlayerSession videoPlayerSession, Uri dashManifestUri)
      throws RemoteException;
  /**
   * Transactions 16 and 17 carry the listener as a strong binder.
   */
  void addListener(VideoPlayerSession videoPlayerSession, VideoPlayerServiceListener listener)
      throws RemoteException;
  void setPlayWhenReady(VideoPlayerSession videoPlayerSession, boolean playWhenReady)
      throws RemoteException;
  void removeListener(VideoPlayerSession videoPlayerSession, VideoPlayerServiceListener listener)
      throws RemoteException;
  void setRendererVolume(VideoPlayerSession videoPlayerSession, MediaRenderer type, float volume)
      throws RemoteException;
  void setRendererSurface(VideoPlayerSession videoPlayerSession, MediaRenderer type, Surface surface)
      throws RemoteException;
  void setRendererEnabled(VideoPlayerSession videoPlayerSession, MediaRenderer type, boolean enabled)
      throws RemoteException;
  void release(VideoPlayerSession videoPlayerSession)
      throws RemoteException;
  void prepare(VideoPlayerSession videoPlayerSession)
      throws RemoteException;
  void seekTo(VideoPlayerSession videoPlayerSession, long positionMs)
      throws RemoteException;
  int getPlaybackState(VideoPlayerSession videoPlayerSession) throws RemoteException;
  boolean isPlaying(VideoPlayerSession videoPlayerSession) throws RemoteException;
  long getBufferedPosition(VideoPlayerSession videoPlayerSession) throws RemoteException;
  long getDuration(VideoPlayerSession videoPlayerSession) throws RemoteException;
  long getCurrentPosition(VideoPlayerSession videoPlayerSession) throws RemoteException;
}
