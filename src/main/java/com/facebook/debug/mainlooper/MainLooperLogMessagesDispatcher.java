package com.facebook.debug.mainlooper;

import android.os.Looper;
import android.util.Printer;

import com.facebook.inject.InjectorLike;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Singleton;

/**
 * The main looper takes one message-logging Printer; this one hands each line to every listener,
 * and is installed only while there is a listener.
 */
@Singleton
public class MainLooperLogMessagesDispatcher implements Printer {

  private static volatile MainLooperLogMessagesDispatcher sInstance = null;

  // Lines arrive on the main thread while listeners may come and go on any thread.
  private final Set<MainLooperLogMessageListener> listeners = new CopyOnWriteArraySet<>();

  public static MainLooperLogMessagesDispatcher getInstance(InjectorLike injector) {
    // Double-checked lock; sInstance is volatile, so a half-built instance is never seen. The
    // injector is not used.
    if (sInstance == null) {
      synchronized (MainLooperLogMessagesDispatcher.class) {
        if (sInstance == null) {
          sInstance = new MainLooperLogMessagesDispatcher();
        }
      }
    }
    return sInstance;
  }

  /**
   * Synchronized with removeListener, so changing the set and setting the Printer never
   * interleave.
   */
  public synchronized void addListener(MainLooperLogMessageListener listener) {
    listeners.add(listener);
    // Set on every add; this replaces any Printer other code set on the main looper.
    Looper.getMainLooper().setMessageLogging(this);
  }

  public synchronized void removeListener(MainLooperLogMessageListener listener) {
    listeners.remove(listener);
    // Removed only when the last listener leaves, so no Printer runs with no one listening.
    if (listeners.isEmpty()) {
      Looper.getMainLooper().setMessageLogging(null);
    }
  }

  @Override
  public void println(String x) {
    for (MainLooperLogMessageListener listener : listeners) {
      listener.onLogMessage(x);
    }
  }
}
