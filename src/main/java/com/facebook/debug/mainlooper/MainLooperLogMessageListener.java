package com.facebook.debug.mainlooper;

/**
 * Receives each line the main looper logs around a message it dispatches.
 */
public interface MainLooperLogMessageListener {
  /**
   * Called on the main thread, once per logged line.
   */
  void onLogMessage(String message);
}
