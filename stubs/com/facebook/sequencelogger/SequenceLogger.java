// Stand-in for the performance sequence logger (another product's library): it keeps the running
// sequences by definition and instance key; start makes one, stop and cancel drop it.
package com.facebook.sequencelogger;

import com.google.common.collect.ImmutableMap;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class SequenceLogger {
    private final Map<Map.Entry<SequenceDefinition, String>, Sequence> running = new ConcurrentHashMap<>();

    private static Map.Entry<SequenceDefinition, String> keyOf(SequenceDefinition definition, @Nullable String instanceKey) {
        return new AbstractMap.SimpleImmutableEntry<>(definition, instanceKey == null ? "" : instanceKey);
    }

    public Sequence startSequence(SequenceDefinition definition) {
        return startSequence(definition, null, null, 0, null);
    }

    public Sequence startSequence(SequenceDefinition definition, @Nullable ImmutableMap<String, String> params) {
        return startSequence(definition, null, params, 0, null);
    }

    public Sequence startSequence(SequenceDefinition definition, @Nullable ImmutableMap<String, String> params, long timeout) {
        return startSequence(definition, null, params, timeout, null);
    }

    public Sequence startSequence(SequenceDefinition definition, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout) {
        return startSequence(definition, instanceKey, params, timeout, null);
    }

    public Sequence startSequence(SequenceDefinition definition, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout, @Nullable Boolean flag) {
        Sequence sequence = new Sequence();
        this.running.put(keyOf(definition, instanceKey), sequence);
        return sequence;
    }

    public void stopSequence(SequenceDefinition definition) {
        stopSequence(definition, null, null, 0);
    }

    public void stopSequence(SequenceDefinition definition, @Nullable ImmutableMap<String, String> params) {
        stopSequence(definition, null, params, 0);
    }

    public void stopSequence(SequenceDefinition definition, @Nullable ImmutableMap<String, String> params, long timeout) {
        stopSequence(definition, null, params, timeout);
    }

    public void stopSequence(SequenceDefinition definition, @Nullable String instanceKey, @Nullable ImmutableMap<String, String> params, long timeout) {
        this.running.remove(keyOf(definition, instanceKey));
    }

    public void cancelSequence(SequenceDefinition definition) {
        cancelSequence(definition, null);
    }

    public void cancelSequence(SequenceDefinition definition, @Nullable String instanceKey) {
        this.running.remove(keyOf(definition, instanceKey));
    }
}
