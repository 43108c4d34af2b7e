/*
 * Builds DextrPreferences inside a preference screen of a Robolectric activity and checks the
 * category title and its two checkboxes in order, manual tracing then filter. It checks their
 * texts and that the filter depends on the manual checkbox. A click on the manual checkbox is
 * expected to check it, enable the filter and reach the bridge listener as "manual true".
 */
package com.facebook.tools.dextr.bridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class DextrPreferencesTest {
    /**
     * buildActivity needs a concrete activity class, so an empty subclass is enough; the screen is
     * set by the test itself.
     */
    public static class Settings extends PreferenceActivity {
    }

    @Test
    public void buildsTheDextrCategory() {
        PreferenceActivity activity = Robolectric.buildActivity(Settings.class).create().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        DextrPreferences preferences = new DextrPreferences(activity);
        screen.addPreference(preferences);
        assertEquals("DexTr", preferences.getTitle());
        // Index 0 is expected to be the manual-tracing checkbox and index 1 the filter.
        CheckBoxPreference manual = (CheckBoxPreference) preferences.getPreference(0);
        CheckBoxPreference filter = (CheckBoxPreference) preferences.getPreference(1);
        assertEquals("Enable manual tracing", manual.getTitle());
        assertFalse(manual.isChecked());
        assertEquals("Tap to disable DexTr controls", manual.getSummaryOn());
        assertEquals("Tap to enable DexTr controls (see notification)", manual.getSummaryOff());
        assertEquals("Filter manual traces", filter.getTitle());
        assertEquals(manual.getKey(), filter.getDependency());
        // The filter starts disabled because the manual checkbox it depends on starts unchecked.
        assertFalse(filter.isEnabled());
        List<String> calls = new ArrayList<>();
        DextrBridgeTest.listenInto(calls);
        manual.performClick(screen);
        // Clears the static listener so that it does not record calls in other tests.
        DextrBridge.setBridgeListener(null);
        assertEquals(asList("manual true"), calls);
        assertTrue(manual.isChecked());
        assertTrue(filter.isEnabled());
    }
}
