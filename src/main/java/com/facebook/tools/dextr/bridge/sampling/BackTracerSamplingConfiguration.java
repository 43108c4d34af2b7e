/*
 * A sampling configuration that adds nothing to SamplingConfiguration.
 */
package com.facebook.tools.dextr.bridge.sampling;

public class BackTracerSamplingConfiguration extends SamplingConfiguration {
}
