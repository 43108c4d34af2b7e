/*
 * At init time, reads a tri-state gatekeeper flag and passes it with the application context to
 * GcOptimizer.configure, with false as the fallback given to asBoolean.
 */
package com.facebook.common.gcinitopt;

import android.content.Context;

import com.facebook.common.init.INeedInit;
import com.facebook.common.util.TriState;
import com.facebook.inject.InjectorLike;
import com.facebook.inject.NeedsApplicationInjector;

import javax.inject.Inject;
import javax.inject.Provider;

public class GcOptimizerGKHelper implements INeedInit {
    private final Context context;
    private final Provider<TriState> isEnabledProvider;

    @Inject
    public GcOptimizerGKHelper(@NeedsApplicationInjector Context context, @IsGcOptimizationEnabled Provider<TriState> isEnabledProvider) {
        this.context = context;
        this.isEnabledProvider = isEnabledProvider;
    }

    public static GcOptimizerGKHelper create(InjectorLike injector) {
        return new GcOptimizerGKHelper(injector.getApplicationInjector().getInstance(Context.class), Provider_TriState_IsGcOptimizationEnabledGatekeeperAutoProvider__com_facebook_common_util_TriState__com_facebook_common_gcinitopt_IsGcOptimizationEnabled__INJECTED_BY_TemplateInjector.create(injector));
    }

    public final void init() {
        // The provider is queried here rather than at construction, so the gatekeeper is read only
        // when init runs.
        GcOptimizer.configure(this.context, this.isEnabledProvider.get().asBoolean(false));
    }
}
