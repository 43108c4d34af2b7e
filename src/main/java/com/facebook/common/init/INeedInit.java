/*
 * An object that has a single no-argument init step.
 */
package com.facebook.common.init;

public interface INeedInit {
    void init();
}
