package com.facebook.tools.dextr.bridge.sampling;

import com.facebook.tools.dextr.bridge.constants.FilterType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Set;

/**
 * A trace runs from the start mark to the stop mark of one sequence. The timeout is in
 * milliseconds.
 */
public class SequenceLoggerSamplingConfiguration extends SamplingConfiguration {
    /**
     * Fields left out of the JSON keep their Java defaults: a null id, and a timeout and
     * probability of 0.
     */
    @JsonProperty("sequence_id") private String sequenceId;
    @JsonProperty("timeout") private long timeout;
    @JsonProperty("probability") private float probability;
    /**
     * When "filter_types" is absent this stays an empty immutable set rather than null.
     */
    @JsonProperty("filter_types") private Set<FilterType> filterTypes = Collections.emptySet();

    public String getSequenceId() {
        return this.sequenceId;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public float getProbability() {
        return this.probability;
    }

    public Set<FilterType> getFilterTypes() {
        return this.filterTypes;
    }
}
