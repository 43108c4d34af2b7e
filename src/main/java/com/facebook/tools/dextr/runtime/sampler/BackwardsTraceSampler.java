package com.facebook.tools.dextr.runtime.sampler;

import com.facebook.tools.dextr.bridge.sampling.BackTracerSamplingConfiguration;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.TraceSampler;

/**
 * A sampler for the back tracer configuration, that always keeps tracing.
 */
public class BackwardsTraceSampler implements TraceSampler {

  /**
   * Held but never read by this sampler; the decisions below do not depend on it.
   */
  private final BackTracerSamplingConfiguration configuration;

  public BackwardsTraceSampler(BackTracerSamplingConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final boolean shouldStart(LogEntry entry) {
    // Every entry may start tracing, so the back tracer sees all entries without any gating.
    return true;
  }

  @Override
  public final boolean shouldContinue(LogEntry entry) {
    // tracing is never stopped by this sampler
    return true;
  }
}
