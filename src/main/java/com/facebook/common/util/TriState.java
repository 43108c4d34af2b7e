/*
 * A boolean that can also be unset.
 */
package com.facebook.common.util;

public enum TriState {
    YES,
    NO,
    UNSET;

    /**
     * UNSET yields the caller's default; YES and NO ignore it.
     */
    public boolean asBoolean(boolean defaultValue) {
        switch (this) {
            case YES:
                return true;
            case NO:
                return false;
            default:
                return defaultValue;
        }
    }
}
