package com.facebook.tools.dextr.bridge;

/**
 * Receives the new checkbox value when it changes, before Android saves it.
 */
public interface DextrBridge$PreferenceChangeListener {
    void onFilterChanged(boolean z);

    void onManualTracingChanged(boolean z);
}
