package com.facebook.gk;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.common.util.TriState;
import com.facebook.inject.InjectorLike;

/**
 * The gatekeeper values kept on the device, one boolean per name; fetching them from the server
 * is outside this code.
 */
public class GatekeeperUtil {
    private static volatile GatekeeperUtil sInstance;

    private final Context context;
    private final SharedPreferences preferences;

    private GatekeeperUtil(Context context) {
        this.context = context;
        // A private preferences file named gatekeepers, shared by every instance over the same
        // Context.
        this.preferences = context.getSharedPreferences("gatekeepers", Context.MODE_PRIVATE);
    }

    public static GatekeeperUtil getInstance(InjectorLike injector) {
        // Taken from the application injector, so any injector yields the app's Context.
        Context context = injector.getApplicationInjector().getInstance(Context.class);
        GatekeeperUtil instance = sInstance;
        // One per app: a new one only when the app's Context is another.
        if (instance == null || instance.context != context) {
            instance = new GatekeeperUtil(context);
            sInstance = instance;
        }
        return instance;
    }

    public TriState getState(String name) {
        // contains tells a stored false from no entry, which getBoolean alone cannot.
        if (!this.preferences.contains(name)) {
            return TriState.UNSET;
        }
        // The false default is never used here, since the key exists.
        return this.preferences.getBoolean(name, false) ? TriState.YES : TriState.NO;
    }
}
