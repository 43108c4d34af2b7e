package com.facebook.systrace.mainlooper;

import android.os.Trace;

/**
 * Traces each message the main looper dispatches as a trace section, from the looper's
 * ">>>>> Dispatching to" and "<<<<< Finished to" log lines.
 */
public abstract class MainLooperTracer {
  private static final String DISPATCHING = ">>>>> Dispatching to ";
  private static final String FINISHED = "<<<<< Finished to ";
  // Trace rejects longer section names, and a handler's and callback's names can exceed it.
  private static final int MAX_SECTION_NAME_LENGTH = 127;

  public final void start() {
    startTracing();
  }

  public final void stop() {
    stopTracing();
  }

  protected abstract void startTracing();

  protected abstract void stopTracing();

  public final void traceLogMessage(String message) {
    // Other looper lines are ignored.
    if (message.startsWith(DISPATCHING)) {
      String name = message.substring(DISPATCHING.length());
      // A 200-character name is cut to its first 127.
      Trace.beginSection(name.length() > MAX_SECTION_NAME_LENGTH
          ? name.substring(0, MAX_SECTION_NAME_LENGTH)
          : name);
    } else if (message.startsWith(FINISHED)) {
      // Begin and end both run on the main looper's thread, as Trace requires.
      Trace.endSection();
    }
  }
}
