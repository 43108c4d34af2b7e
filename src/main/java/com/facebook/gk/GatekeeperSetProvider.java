/*
 * Supplies a set of gatekeeper names as an immutable set.
 */
package com.facebook.gk;

import com.google.common.collect.ImmutableSet;

public interface GatekeeperSetProvider {
    ImmutableSet<String> getGatekeeperNames();
}
