/*
 * Provider that resolves the main looper tracer by calling FbMainLooperTracer.getInstance with the
 * injector handed to onGetInstance. create wraps the given injector in a new provider.
 */
package com.facebook.systrace.mainlooper;

import com.facebook.inject.AbstractSingletonScopeProvider;
import com.facebook.inject.InjectorLike;

import javax.inject.Provider;

public final class Provider_FbMainLooperTracer__com_facebook_systrace_mainlooper_FbMainLooperTracer__INJECTED_BY_TemplateInjector extends AbstractSingletonScopeProvider {
    private Provider_FbMainLooperTracer__com_facebook_systrace_mainlooper_FbMainLooperTracer__INJECTED_BY_TemplateInjector(InjectorLike injectorLike) {
        super(injectorLike, false);
    }

    public static Provider<FbMainLooperTracer> create(InjectorLike injectorLike) {
        return new Provider_FbMainLooperTracer__com_facebook_systrace_mainlooper_FbMainLooperTracer__INJECTED_BY_TemplateInjector(injectorLike);
    }

    /**
     * This yields null when the injector passed in is null and the tracer was never built, because
     * getInstance behaves that way.
     */
    protected final Object onGetInstance(InjectorLike injectorLike) {
        return FbMainLooperTracer.getInstance(injectorLike);
    }
}
