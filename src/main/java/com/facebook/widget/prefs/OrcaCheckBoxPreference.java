/*
 * A check-box preference whose key can be set from a DextrConstants value; setPrefKey stores that
 * value's getKey() string as the preference key.
 */
package com.facebook.widget.prefs;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.facebook.tools.dextr.bridge.constants.DextrConstants;

public class OrcaCheckBoxPreference extends CheckBoxPreference {
    public OrcaCheckBoxPreference(Context context) {
        super(context);
    }

    public void setPrefKey(DextrConstants prefKey) {
        setKey(prefKey.getKey());
    }
}
