package com.facebook.tools.dextr.bridge.sampling;

import com.facebook.inject.InjectorLike;

/**
 * Listens for syncs of the sampling configuration in XConfig from the server; the sync itself is
 * outside this code.
 */
public class SamplingXConfigSyncListener {
    private static final SamplingXConfigSyncListener sInstance = new SamplingXConfigSyncListener();

    /**
     * The injector is not used; every caller gets the same single instance.
     */
    public static SamplingXConfigSyncListener getInstance(InjectorLike injector) {
        return sInstance;
    }
}
