/*
 * Tests DextrBridge's static enabled flag and the preference-change listener it hands out, and the
 * two flags of ManualTracingState. The listener is expected to forward changes of the
 * manual-tracing and filter preferences to whichever bridge listener is set. Its return value is
 * expected to say whether a bridge listener was there. The bridge listener is static, so every
 * test that sets one clears it again with setBridgeListener(null); otherwise later tests would
 * record into an old list.
 */
package com.facebook.tools.dextr.bridge;

import static com.facebook.tools.dextr.bridge.ManualTracingState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.facebook.tools.dextr.bridge.constants.DextrConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DextrBridgeTest {
    /** Sets a bridge listener that records its calls into calls. */
    static void listenInto(List<String> calls) {
        // Each callback appends a line such as "manual true" so that a test can compare the whole
        // call order with one list.
        DextrBridge.setBridgeListener(new DextrBridge$PreferenceChangeListener() {
            @Override
            public void onFilterChanged(boolean z) {
                calls.add("filter " + z);
            }

            @Override
            public void onManualTracingChanged(boolean z) {
                calls.add("manual " + z);
            }
        });
    }

    @Test
    public void enablesAndPassesPreferenceChangesOn() throws Exception {
        Field enabled = DextrBridge.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        ((AtomicBoolean) enabled.get(null)).set(false);
        assertFalse(DextrBridge.isEnabled());
        DextrBridge.enable();
        assertTrue(DextrBridge.isEnabled());
        Preference.OnPreferenceChangeListener listener = DextrBridge.getPrefChangeListener();
        Preference manual = new CheckBoxPreference(RuntimeEnvironment.getApplication());
        manual.setKey(DextrConstants.MANUAL_TRACING_ENABLED.getKey());
        Preference filter = new CheckBoxPreference(RuntimeEnvironment.getApplication());
        filter.setKey(DextrConstants.FILTER_MANUAL_TRACES.getKey());
        DextrBridge.setBridgeListener(null);
        // With no bridge listener set, the change is expected to be refused (false).
        assertFalse(listener.onPreferenceChange(manual, true));
        List<String> calls = new ArrayList<>();
        listenInto(calls);
        assertTrue(listener.onPreferenceChange(manual, true));
        assertTrue(listener.onPreferenceChange(filter, false));
        // A String "true" instead of a Boolean is still accepted (true), but the expected list at
        // the end shows that it reaches no callback.
        assertTrue(listener.onPreferenceChange(manual, "true"));
        filter.setKey("other");
        // A key that is neither preference is also accepted, and no callback is made for it.
        assertTrue(listener.onPreferenceChange(filter, true));
        DextrBridge.setBridgeListener(null);
        assertEquals(asList("manual true", "filter false"), calls);
    }

    @Test
    public void manualTracingStateFlipsOnlyItsBit() {
        // Each setter returns whether the value changed, so setting a flag to the value it already
        // has gives false. setState takes manual then filter, so this leaves filter on and manual
        // off.
        assertTrue(setState(false, true));
        assertTrue(setManualTracingEnabled(true));
        assertFalse(setManualTracingEnabled(true));
        assertTrue(isManualTracingEnabled() && isFilterEnabled());
        // Turning the filter off must leave manual tracing on, as the next assertion checks.
        assertTrue(setFilterEnabled(false));
        assertFalse(setFilterEnabled(false));
        assertTrue(isManualTracingEnabled() && !isFilterEnabled());
        assertTrue(setState(false, false));
        assertFalse(isManualTracingEnabled() || isFilterEnabled());
    }
}
