/*
 * Runtime binding annotation that marks the injected TriState provider for the GC optimization
 * gatekeeper.
 */
package com.facebook.common.gcinitopt;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsGcOptimizationEnabled {
}
