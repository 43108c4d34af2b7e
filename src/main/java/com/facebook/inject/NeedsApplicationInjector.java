package com.facebook.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a dependency that is resolved through the application injector.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedsApplicationInjector {
}
