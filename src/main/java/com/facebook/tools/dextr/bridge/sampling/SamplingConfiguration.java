/*
 * Lets Jackson build one of three subclasses from a JSON object: the value of its "type" property,
 * such as "call_site", picks the class mapped to it below.
 */
package com.facebook.tools.dextr.bridge.sampling;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * How traces are sampled. Its JSON names the kind in "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CallSiteSamplingConfiguration.class, name = "call_site"),
        @JsonSubTypes.Type(value = SequenceLoggerSamplingConfiguration.class, name = "sequence_logger"),
        @JsonSubTypes.Type(value = BackTracerSamplingConfiguration.class, name = "back_tracer")})
public abstract class SamplingConfiguration {
}
