/*
 * Callbacks for a client registered with addListener; a remote listener receives them as binder
 * transactions 1 and 2.
 */
package com.facebook.exoplayer.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface VideoPlayerServiceListener extends IInterface {
  void onRenderersChanged(MediaRenderer videoRenderer, MediaRenderer audioRenderer)
      throws RemoteException;

  void onPlayerStateChanged(boolean playWhenReady, int playbackState) throws RemoteException;
}
