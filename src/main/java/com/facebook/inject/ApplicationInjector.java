/*
 * The root injector. It has only two bindings, the Context it was built with and its own
 * SingletonScope, and it is its own application injector.
 */
package com.facebook.inject;

import android.content.Context;

public class ApplicationInjector implements InjectorLike {
    private final Context context;
    private final SingletonScope singletonScope = new SingletonScope(this);

    public ApplicationInjector(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getInstance(Class<T> type) {
        if (type == Context.class) {
            return type.cast(this.context);
        }
        if (type == SingletonScope.class) {
            return type.cast(this.singletonScope);
        }
        // Any other type fails here; for example, getInstance(String.class) throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("No binding for " + type.getName());
    }

    @Override
    public InjectorLike getApplicationInjector() {
        return this;
    }
}
