/*
 * Routes changes to the two tracing preferences to the listener set through
 * DextrBridge.setBridgeListener, passing on only Boolean values.
 */
package com.facebook.tools.dextr.bridge;

import android.preference.Preference;

import com.facebook.tools.dextr.bridge.constants.DextrConstants;

final class DextrBridge$1 implements Preference.OnPreferenceChangeListener {
    DextrBridge$1() {
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Without a listener the change is refused by returning false. With a listener, true is
        // returned even for other keys or non-Boolean values, so the preference still stores the
        // new value.
        if (DextrBridge.bridgeListener == null) {
            return false;
        }
        String key = preference.getKey();
        if (DextrConstants.MANUAL_TRACING_ENABLED.getKey().equals(key)) {
            if (newValue instanceof Boolean) {
                DextrBridge.bridgeListener.onManualTracingChanged((Boolean) newValue);
            }
        } else if (DextrConstants.FILTER_MANUAL_TRACES.getKey().equals(key) && (newValue instanceof Boolean)) {
            DextrBridge.bridgeListener.onFilterChanged((Boolean) newValue);
        }
        return true;
    }
}
