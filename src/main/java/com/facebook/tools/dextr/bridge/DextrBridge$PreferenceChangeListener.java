/*
 * Callbacks that receive the new boolean when the manual tracing or trace filtering preference
 * changes.
 */
package com.facebook.tools.dextr.bridge;

public interface DextrBridge$PreferenceChangeListener {
    void onFilterChanged(boolean enabled);

    void onManualTracingChanged(boolean enabled);
}
