/*
 * Maps each setting to its preference key; for example, MANUAL_TRACING_ENABLED gives
 * dextr_manual_tracing_enabled.
 */
package com.facebook.tools.dextr.bridge.constants;

/**
 * The preference keys of Dextr's settings.
 */
public enum DextrConstants {
    MANUAL_TRACING_ENABLED("dextr_manual_tracing_enabled"),
    FILTER_MANUAL_TRACES("dextr_filter_manual_traces");

    private final String key;

    DextrConstants(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
