package com.facebook.systrace.mainlooper;

/*
 * A factory for generating an appropriate main looper tracing
 * implementation.
 */
public interface MainLooperTracerFactory {
  /**
   * Returns the main looper tracer implementation to use.
   */
  MainLooperTracer getTracer();
}
