/*
 * Injector-backed provider of the GC optimization gatekeeper's TriState. Each instance it resolves
 * comes from the static lookup in TriState_IsGcOptimizationEnabledGatekeeperAutoProvider.
 */
package com.facebook.common.gcinitopt;

import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractDefaultScopeProvider;
import com.facebook.inject.InjectorLike;

import javax.inject.Provider;

public final class Provider_TriState_IsGcOptimizationEnabledGatekeeperAutoProvider__com_facebook_common_util_TriState__com_facebook_common_gcinitopt_IsGcOptimizationEnabled__INJECTED_BY_TemplateInjector extends AbstractDefaultScopeProvider {
    private Provider_TriState_IsGcOptimizationEnabledGatekeeperAutoProvider__com_facebook_common_util_TriState__com_facebook_common_gcinitopt_IsGcOptimizationEnabled__INJECTED_BY_TemplateInjector(InjectorLike injector) {
        super(injector, false);
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and it exposes the
     * result only as Provider<TriState>.
     */
    public static Provider<TriState> create(InjectorLike injector) {
        return new Provider_TriState_IsGcOptimizationEnabledGatekeeperAutoProvider__com_facebook_common_util_TriState__com_facebook_common_gcinitopt_IsGcOptimizationEnabled__INJECTED_BY_TemplateInjector(injector);
    }

    /**
     * Looks up the gatekeeper state from the injector passed in rather than from a stored one.
     */
    protected final Object onGetInstance(InjectorLike injector) {
        return TriState_IsGcOptimizationEnabledGatekeeperAutoProvider.fromInjector(injector);
    }
}
