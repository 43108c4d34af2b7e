package com.facebook.tools.dextr.runtime.sampler;

import com.facebook.tools.dextr.bridge.sampling.BackTracerSamplingConfiguration;
import com.facebook.tools.dextr.bridge.sampling.CallSiteSamplingConfiguration;
import com.facebook.tools.dextr.bridge.sampling.SamplingConfiguration;
import com.facebook.tools.dextr.bridge.sampling.SequenceLoggerSamplingConfiguration;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.TraceSampler;

import javax.annotation.Nullable;

/**
 * The factory for the default trace samplers.
 */
public class TraceSamplerFactory {

  /**
   * Creates a new trace sampler, based on the provided configuration. If no
   * configuration is supported, the returned sampler never traces.
   * @param manualMethod If the manual sampler is forced
   * @param config The sampling configuration to follow
   * @return a new trace sampler
   */
  public static TraceSampler create(
      TraceManager manager,
      boolean manualMethod,
      @Nullable SamplingConfiguration config) {
    // If the manual method is forced, do that
    // if not, pick the sampler matching the configuration type
    if (manualMethod) {
      // The manual flag takes priority over any configuration, including a null one.
      return new ManualTraceSampler(manager);
    } else if (config instanceof CallSiteSamplingConfiguration) {
      return new CallSiteTraceSampler(manager, (CallSiteSamplingConfiguration) config);
    } else if (config instanceof SequenceLoggerSamplingConfiguration) {
      return new SequenceLoggerTraceSampler(manager, (SequenceLoggerSamplingConfiguration) config);
    } else if (config instanceof BackTracerSamplingConfiguration) {
      // The back tracer sampler gets no trace manager, so it cannot start or stop traces itself.
      return new BackwardsTraceSampler((BackTracerSamplingConfiguration) config);
    } else {
      // unsupported configuration: never trace
      return new TraceSampler() {
        @Override
        public boolean isEnabled() {
          return false;
        }

        @Override
        public boolean shouldStart(LogEntry startEntry) {
          return false;
        }

        @Override
        public boolean shouldContinue(LogEntry data) {
          return false;
        }
      };
    }
  }
}
