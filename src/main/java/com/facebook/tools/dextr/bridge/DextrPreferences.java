/*
 * Preference category that, once attached to a preference hierarchy, sets its title and adds two
 * check boxes: one enabling manual tracing and one filtering manual traces. The filter box depends
 * on the manual tracing box. Changes to the manual tracing box go to the listener supplied by
 * DextrBridge.
 */
package com.facebook.tools.dextr.bridge;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.facebook.tools.dextr.bridge.constants.DextrConstants;
import com.facebook.widget.prefs.OrcaCheckBoxPreference;

public class DextrPreferences extends PreferenceCategory {
    public DextrPreferences(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        setTitle("DexTr");
        OrcaCheckBoxPreference manualTracingPreference = new OrcaCheckBoxPreference(getContext());
        manualTracingPreference.setPrefKey(DextrConstants.MANUAL_TRACING_ENABLED);
        manualTracingPreference.setTitle("Enable manual tracing");
        // The on and off summaries are set only on ICE_CREAM_SANDWICH and later; older versions
        // get neither summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            manualTracingPreference.setSummaryOff("Tap to enable DexTr controls (see notification)");
            manualTracingPreference.setSummaryOn("Tap to disable DexTr controls");
        }
        // Manual tracing starts unchecked when no value has been stored yet.
        manualTracingPreference.setDefaultValue(false);
        OrcaCheckBoxPreference filterPreference = new OrcaCheckBoxPreference(getContext());
        filterPreference.setPrefKey(DextrConstants.FILTER_MANUAL_TRACES);
        filterPreference.setTitle("Filter manual traces");
        filterPreference.setSummary("Enable to filter out events that didn't start with a user action");
        addPreference(manualTracingPreference);
        addPreference(filterPreference);
        // setDependency must come after both boxes are added, because Android looks up the
        // dependency key in the attached hierarchy and throws IllegalStateException if that key is
        // not there.
        filterPreference.setDependency(manualTracingPreference.getKey());
        manualTracingPreference.setOnPreferenceChangeListener(DextrBridge.getPrefChangeListener());
    }
}
