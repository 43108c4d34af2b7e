/*
 * Reads the "android_coldstart_gcopt" gatekeeper state, either through this provider's own
 * injector via get() or from a supplied injector via fromInjector.
 */
package com.facebook.common.gcinitopt;

import com.facebook.common.util.TriState;
import com.facebook.gk.GatekeeperUtil;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.InjectorLike;

public class TriState_IsGcOptimizationEnabledGatekeeperAutoProvider extends AbstractProvider<TriState> {
    private TriState readState() {
        return GatekeeperUtil.getInstance(this).getState("android_coldstart_gcopt");
    }

    public static TriState fromInjector(InjectorLike injector) {
        return GatekeeperUtil.getInstance(injector).getState("android_coldstart_gcopt");
    }

    public TriState get() {
        return readState();
    }
}
