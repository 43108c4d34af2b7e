package com.facebook.tools.dextr.runtime.sampler;

import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.TraceSampler;

/**
 * A sampler that follows traces started and stopped manually through the trace manager.
 */
public class ManualTraceSampler implements TraceSampler {

  private final TraceManager traceManager;

  /**
   * Holds no state of its own, so tracing follows whatever the trace manager reports.
   */
  public ManualTraceSampler(TraceManager traceManager) {
    this.traceManager = traceManager;
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final boolean shouldStart(LogEntry data) {
    // only start when a trace is already active
    if(traceManager.isTracing()) {
      return true;
    }

    return false;
  }

  @Override
  public final boolean shouldContinue(LogEntry data) {
    // stop once tracing is no longer active
    return traceManager.isTracing();
  }
}
