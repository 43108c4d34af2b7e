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
        OrcaCheckBoxPreference orcaCheckBoxPreference = new OrcaCheckBoxPreference(getContext());
        orcaCheckBoxPreference.setPrefKey(DextrConstants.MANUAL_TRACING_ENABLED);
        orcaCheckBoxPreference.setTitle("Enable manual tracing");
        // Below API 14 the checkbox gets no separate on/off summaries.
        if (Build.VERSION.SDK_INT >= 14) {
            orcaCheckBoxPreference.setSummaryOff("Tap to enable DexTr controls (see notification)");
            orcaCheckBoxPreference.setSummaryOn("Tap to disable DexTr controls");
        }
        // Manual tracing starts off; the filter checkbox is given no default.
        orcaCheckBoxPreference.setDefaultValue(Boolean.valueOf(false));
        OrcaCheckBoxPreference orcaCheckBoxPreference2 = new OrcaCheckBoxPreference(getContext());
        orcaCheckBoxPreference2.setPrefKey(DextrConstants.FILTER_MANUAL_TRACES);
        orcaCheckBoxPreference2.setTitle("Filter manual traces");
        orcaCheckBoxPreference2.setSummary("Enable to filter out events that didn't start with a user action");
        addPreference(orcaCheckBoxPreference);
        addPreference(orcaCheckBoxPreference2);
        // Must follow both addPreference calls: Android looks up the dependency key in the
        // hierarchy and throws if it is not found. The filter box is disabled while manual tracing
        // is off.
        orcaCheckBoxPreference2.setDependency(orcaCheckBoxPreference.getKey());
        // Only the manual tracing checkbox is wired to the bridge listener here.
        orcaCheckBoxPreference.setOnPreferenceChangeListener(DextrBridge.getPrefChangeListener());
    }
}
