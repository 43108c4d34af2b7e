/*
 * Builds its value once, on the first get, under double-checked locking, and returns that same
 * object after that.
 */
package com.facebook.inject;

public abstract class AbstractSingletonScopeProvider<T> extends AbstractProvider<T> {
    private volatile Object instance;

    public AbstractSingletonScopeProvider(InjectorLike injector, boolean flag) {
        setInjector(injector);
    }

    protected abstract Object onGetInstance(InjectorLike injector);

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (this.instance == null) {
            synchronized (this) {
                if (this.instance == null) {
                    // Clears the thread's scope bits for the build and restores them afterwards,
                    // even if onGetInstance throws.
                    ScopeSet scopeSet = ScopeSet.getInstance();
                    byte oldScopeSets = scopeSet.save();
                    try {
                        // Pushes the application injector onto this thread's stack for the build,
                        // and the finally pops it, keeping the stack balanced.
                        InjectorThreadStack enterScope = getInstance(SingletonScope.class).enterScope();
                        try {
                            // If onGetInstance throws, instance stays null and the next get tries
                            // again.
                            this.instance = onGetInstance(getInjector());
                        } finally {
                            SingletonScope.exitScope(enterScope);
                        }
                    } finally {
                        scopeSet.restore(oldScopeSets);
                    }
                }
            }
        }
        return (T) this.instance;
    }
}
