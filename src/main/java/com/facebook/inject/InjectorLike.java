/*
 * Looks up instances by class and gives access to the app-wide injector.
 */
package com.facebook.inject;

public interface InjectorLike {
    <T> T getInstance(Class<T> type);

    InjectorLike getApplicationInjector();
}
