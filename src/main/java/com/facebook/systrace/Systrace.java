package com.facebook.systrace;

import android.os.Trace;

/**
 * Async trace sections, handed on to android.os.Trace. The tag is not passed on: the platform's
 * async sections all go under the app's own tag.
 */
public final class Systrace {
  public static void beginAsyncSection(long tag, String name, int cookie) {
    // The cookie pairs begin with end; overlapping sections of the same name need distinct
    // cookies.
    Trace.beginAsyncSection(name, cookie);
  }

  public static void endAsyncSection(long tag, String name, int cookie) {
    Trace.endAsyncSection(name, cookie);
  }

  public static void markAsyncStage(long tag, String name, int cookie, String stage) {
    // The enclosing section's name is not passed on; only the stage shows.
    mark(stage, cookie);
  }

  public static void markAsyncLabel(long tag, String name, String label, int cookie) {
    mark(label, cookie);
  }

  // android.os.Trace has no async step, so a mark is an empty async section under the same cookie.
  private static void mark(String text, int cookie) {
    Trace.beginAsyncSection(text, cookie);
    Trace.endAsyncSection(text, cookie);
  }
}
