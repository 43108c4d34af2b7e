package com.facebook.xconfig.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.inject.InjectorLike;

import javax.annotation.Nullable;

/**
 * The config values kept on the device; syncing them from the server is outside this code.
 */
public class XConfigReader {
    private final SharedPreferences preferences;

    private XConfigReader(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A reader of the app's values; it holds no state of its own, so any two read the same.
     */
    public static XConfigReader getInstance(InjectorLike injector) {
        Context context = injector.getApplicationInjector().getInstance(Context.class);
        // Each call opens the same private "xconfig" preferences file.
        return new XConfigReader(context.getSharedPreferences("xconfig", Context.MODE_PRIVATE));
    }

    @Nullable
    public String getString(String key) {
        // A missing key gives null; a value stored under the key as another type makes getString
        // throw ClassCastException.
        return this.preferences.getString(key, null);
    }
}
