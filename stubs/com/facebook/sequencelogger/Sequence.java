// Stand-in for the performance sequence logger's Sequence (another product's library): the marker
// calls record nothing and return their sequence.
package com.facebook.sequencelogger;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nullable;

public class Sequence {
    public Sequence startMarker(String name) {
        return this;
    }

    public Sequence startMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params) {
        return this;
    }

    public Sequence startMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout) {
        return this;
    }

    public Sequence startMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout, @Nullable Boolean flag) {
        return this;
    }

    public Sequence stopMarker(String name) {
        return this;
    }

    public Sequence stopMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params) {
        return this;
    }

    public Sequence stopMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout) {
        return this;
    }

    public Sequence stopMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout, @Nullable Boolean flag) {
        return this;
    }

    public Sequence cancelMarker(String name) {
        return this;
    }

    public Sequence cancelMarker(String name, @Nullable String instanceKey) {
        return this;
    }

    public Sequence cancelMarker(String name, @Nullable String instanceKey, long timeout) {
        return this;
    }

    public Sequence failMarker(String name) {
        return this;
    }

    public Sequence failMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params) {
        return this;
    }

    public Sequence failMarker(String name, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout) {
        return this;
    }

    public Sequence flagMarker(String name) {
        return this;
    }

    public Sequence flagMarker(String name, @Nullable ImmutableMap<String, String> params, long timeout) {
        return this;
    }
}
