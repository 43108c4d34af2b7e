package com.facebook.tools.dextr.bridge.constants;

/**
 * How a sampled trace's entries are to be filtered.
 */
public enum FilterType {
    /**
     * Jackson reads it from JSON by its name, ASYNC.
     */
    ASYNC
}
