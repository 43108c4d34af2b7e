/*
 * A provider that keeps nothing: each get asks the subclass for a new result through the bound
 * injector.
 */
package com.facebook.inject;

public abstract class AbstractDefaultScopeProvider<T> extends AbstractProvider<T> {
    public AbstractDefaultScopeProvider(InjectorLike injector, boolean flag) {
        setInjector(injector);
    }

    protected abstract Object onGetInstance(InjectorLike injector);

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) onGetInstance(getInjector());
    }
}
