/*
 * Supplies main looper tracers through a Provider that getTracer queries on every call.
 * getInstance builds this factory once, under the injector's singleton scope. It wires in a
 * provider that resolves FbMainLooperTracer.getInstance, which returns the cached tracer once one
 * is built.
 */
package com.facebook.systrace.mainlooper;

import com.facebook.inject.InjectorLike;
import com.facebook.inject.InjectorThreadStack;
import com.facebook.inject.ScopeSet;
import com.facebook.inject.SingletonScope;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class FbMainLooperTracerFactory implements MainLooperTracerFactory {

  private final Provider<MainLooperTracer> provider;

  private static volatile FbMainLooperTracerFactory sInstance = null;

  @Inject
  public FbMainLooperTracerFactory(Provider<MainLooperTracer> provider) {
    this.provider = provider;
  }

  public static FbMainLooperTracerFactory getInstance(@Nullable InjectorLike injector) {
    if (sInstance == null) {
      // Double check locking pattern, requires volatile static instance
      synchronized (FbMainLooperTracerFactory.class) {
        if (sInstance == null) {
          // A null injector with no instance yet yields null and caches nothing, so a later call
          // can still succeed.
          if (injector == null) return null;
          ScopeSet scopeSet = ScopeSet.getInstance();
          byte oldScopeSets = scopeSet.save();
          try {
            InjectorThreadStack enterScope = injector.getInstance(SingletonScope.class).enterScope();
            try {
              sInstance = buildInstance(injector.getApplicationInjector());
            } finally {
              SingletonScope.exitScope(enterScope);
            }
          } finally {
            scopeSet.restore(oldScopeSets);
          }
        }
      }
    }
    return sInstance;
  }

  private static FbMainLooperTracerFactory buildInstance(InjectorLike injector) {
    // The provider is declared for FbMainLooperTracer, so it is cast through the raw Provider type
    // to fit the Provider<MainLooperTracer> that the constructor takes.
    return new FbMainLooperTracerFactory((Provider<MainLooperTracer>) (Provider)
        Provider_FbMainLooperTracer__com_facebook_systrace_mainlooper_FbMainLooperTracer__INJECTED_BY_TemplateInjector.create(injector));
  }


  @Override
  public final MainLooperTracer getTracer() {
    // getTracer asks the provider on each call instead of holding a tracer itself.
    return provider.get();
  }
}
