package com.facebook.inject;

import javax.inject.Provider;

/**
 * A Provider that answers injection requests through the injector it is bound with.
 */
public abstract class AbstractProvider<T> implements Provider<T>, InjectorLike {
    private InjectorLike injector;

    /**
     * Must be called before any lookup.
     */
    public void setInjector(InjectorLike injector) {
        this.injector = injector;
    }

    protected InjectorLike getInjector() {
        return this.injector;
    }

    @Override
    public <I> I getInstance(Class<I> type) {
        // Calling before setInjector throws NullPointerException.
        return this.injector.getInstance(type);
    }

    @Override
    public InjectorLike getApplicationInjector() {
        return this.injector.getApplicationInjector();
    }
}
