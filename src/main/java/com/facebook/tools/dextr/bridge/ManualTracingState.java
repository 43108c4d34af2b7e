/*
 * Keeps the manual tracing and filtering flags in one static AtomicInteger, using value 2 for
 * manual tracing and 1 for filtering, so both flags can be read or replaced together.
 */
package com.facebook.tools.dextr.bridge;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class manages the state for manual tracing: bit 2 is manual
 * tracing, bit 1 is filtering.
 */
public class ManualTracingState {
  private static final AtomicInteger state = new AtomicInteger(0);

  public static boolean isManualTracingEnabled() {
    return (ManualTracingState.state.get() & 2) == 2;
  }

  public static boolean setManualTracingEnabled(boolean enable) {
    int s = state.get();
    boolean alreadySet = (s & 2) == 2;
    if (alreadySet == enable) return false;
    // Flips only the manual bit with a single compareAndSet; state 1 with enable true becomes 3.
    // If another thread changed the state after the read, nothing is written and false is
    // returned, the same result as when the flag already matched.
    return state.compareAndSet(s, s ^ 2);
  }

  public static boolean setState(boolean isManualEnabled, boolean isFilterEnabled) {
    int newState = 0;
    if (isManualEnabled) {
      newState = newState | 0x2;
    }
    if (isFilterEnabled) {
      newState = newState | 0x1;
    }
    int s = state.get();
    // Replaces both bits at once, but still returns false without writing if the state changed
    // after it was read.
    return state.compareAndSet(s, newState);
  }

  public static boolean isFilterEnabled() {
    return (state.get() & 1) == 1;
  }

  public static boolean setFilterEnabled(boolean enabled) {
    int s = state.get();
    boolean isSet = (s & 1) == 1;
    if (isSet == enabled) return false;
    return state.compareAndSet(s, s ^ 1);
  }
}
