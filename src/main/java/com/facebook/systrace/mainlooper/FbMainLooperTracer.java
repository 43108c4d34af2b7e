/*
 * Provides one lazily built main looper tracer that is driven by log messages from a
 * MainLooperLogMessagesDispatcher. startTracing registers a fixed listener with the dispatcher,
 * and stopTracing removes that same listener, so the two calls must be paired. The listener passes
 * each message to traceLogMessage. getInstance builds the instance once, inside the injector's
 * singleton scope, and returns it to every later caller.
 */
package com.facebook.systrace.mainlooper;

import com.facebook.debug.mainlooper.MainLooperLogMessageListener;
import com.facebook.debug.mainlooper.MainLooperLogMessagesDispatcher;
import com.facebook.inject.InjectorLike;
import com.facebook.inject.InjectorThreadStack;
import com.facebook.inject.ScopeSet;
import com.facebook.inject.SingletonScope;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Implements the main looper tracer for Facebook with all
 * dependencies wired in.
 */
@Singleton
public class FbMainLooperTracer extends MainLooperTracer {

  private static volatile FbMainLooperTracer sInstance = null;

  private static final Class<?> tracerClass = FbMainLooperTracer.class;

  /**
   * A single listener object is kept so that removeListener in stopTracing receives the same
   * object that addListener got.
   */
  private final MainLooperLogMessageListener listener = new FbMainLooperTracer$1(this);
  private final MainLooperLogMessagesDispatcher dispatcher;

  @Inject
  public FbMainLooperTracer(MainLooperLogMessagesDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public static FbMainLooperTracer getInstance(@Nullable InjectorLike injector) {
    if (sInstance == null) {
      // Double check locking pattern, requires volatile static instance
      synchronized (FbMainLooperTracer.class) {
        if (sInstance == null) {
          // With no injector and no instance yet, null is returned and nothing is cached, so a
          // later call that has an injector can still build the tracer.
          if (injector == null) return null;
          ScopeSet scopeSet = ScopeSet.getInstance();
          // The scope set is saved here and restored in finally, and the singleton scope is exited
          // in its own finally, so a failure while building leaves the caller's scopes as they
          // were.
          byte oldScopeSets = scopeSet.save();
          try {
            InjectorThreadStack enterScope = injector.getInstance(SingletonScope.class).enterScope();
            try {
              sInstance = buildInstance(injector.getApplicationInjector());
            } finally {
              SingletonScope.exitScope(enterScope);
            }
          } finally {
            scopeSet.restore(oldScopeSets);
          }
        }
      }
    }
    return sInstance;
  }

  private static FbMainLooperTracer buildInstance(InjectorLike injector) {
    return new FbMainLooperTracer(MainLooperLogMessagesDispatcher.getInstance(injector));
  }

  @Override
  protected final void startTracing() {
    dispatcher.addListener(listener);
  }

  @Override
  protected final void stopTracing() {
    dispatcher.removeListener(listener);
  }

}
