/*
 * A sampling setup that Jackson fills from snake_case JSON fields; fields missing from the JSON
 * keep their defaults.
 */
package com.facebook.tools.dextr.bridge.sampling;

import com.facebook.tools.dextr.bridge.constants.FilterType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A trace starts at one of the start call sites; the call sites given a kind decide whether it is
 * kept. Timeouts are in milliseconds.
 */
public class CallSiteSamplingConfiguration extends SamplingConfiguration {
    public enum CallSiteKind {
        FINISH, REQUIRED
    }

    /**
     * These start as immutable empty collections, so a config without these fields yields empty
     * sets and an empty map instead of null.
     */
    @JsonProperty("start_call_sites") private Set<Integer> startCallSites = Collections.emptySet();
    /**
     * Jackson parses JSON object keys into Integer call-site ids, so {"7":"FINISH"} maps 7 to
     * FINISH.
     */
    @JsonProperty("call_site_kinds") private Map<Integer, CallSiteKind> callSiteKinds = Collections.emptyMap();
    /**
     * Missing timeouts and probability stay at zero.
     */
    @JsonProperty("main_timeout") private long mainTimeout;
    @JsonProperty("required_timeout") private long requiredTimeout;
    @JsonProperty("finisher_timeout") private long finisherTimeout;
    @JsonProperty("probability") private float probability;
    @JsonProperty("filter_types") private Set<FilterType> filterTypes = Collections.emptySet();

    public Set<Integer> getStartCallSites() {
        return this.startCallSites;
    }

    @Nullable
    public CallSiteKind getCallSiteKind(int callSite) {
        // The id is autoboxed for the lookup, and null means the call site has no kind.
        return this.callSiteKinds.get(callSite);
    }

    public long getMainTimeout() {
        return this.mainTimeout;
    }

    public long getRequiredTimeout() {
        return this.requiredTimeout;
    }

    public long getFinisherTimeout() {
        return this.finisherTimeout;
    }

    public float getProbability() {
        return this.probability;
    }

    public Set<FilterType> getFilterTypes() {
        return this.filterTypes;
    }
}
