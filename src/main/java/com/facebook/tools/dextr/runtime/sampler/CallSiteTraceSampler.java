/*
 * Decides, entry by entry, when a call-site trace starts and ends. shouldStart opens a trace when
 * an entry's virtual bit number is a configured start call site and the trace manager accepts it.
 * After that, shouldContinue passes each entry to evaluate, which checks the timestamps held in
 * the shared fields against the configured timeouts. Stop results keep the trace and abort results
 * discard it; both clear active so the next start call site can begin again.
 */
package com.facebook.tools.dextr.runtime.sampler;

import com.facebook.debug.log.BLog;
import com.facebook.tools.dextr.bridge.constants.FilterType;
import com.facebook.tools.dextr.bridge.sampling.CallSiteSamplingConfiguration;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.TraceSampler;

import java.util.Random;

/**
 * A callsite sampler, that uses the {@code CallSiteSamplingConfiguration} to
 * stop and start traces.
 */
public class CallSiteTraceSampler implements TraceSampler {

  private final TraceManager traceManager;
  private final CallSiteSamplingConfiguration configuration;

  private final Random random;

  /**
   * Set only after startTrace succeeds and cleared by shouldContinue; while it is set, shouldStart
   * just refreshes lastMatchTime.
   */
  private boolean active;
  private long startTime;
  private long lastMatchTime;
  /**
   * Stays zero until a FINISH call site follows an accepted REQUIRED one; the finisher timeout
   * counts from it.
   */
  private long finishTime;
  private boolean requiredSeen;

  public CallSiteTraceSampler(
      TraceManager traceManager,
      CallSiteSamplingConfiguration configuration) {
    this.random = new Random();
    this.active = false;
    this.startTime = 0L;
    this.lastMatchTime = 0L;
    this.finishTime = 0L;
    this.requiredSeen = false;
    this.traceManager = traceManager;
    this.configuration = configuration;
  }

  /**
   * Resets all timing state so a new trace never inherits the previous trace's finishTime or
   * requiredSeen.
   */
  private boolean tryStart(CallSiteSamplingConfiguration config, long timestamp, int virtualBitNumber) {
    if (config.getStartCallSites().contains(virtualBitNumber)) {
      startTime = timestamp;
      lastMatchTime = timestamp;
      finishTime = 0L;
      requiredSeen = false;
      return true;
    }
    return false;
  }

  private StopResult evaluate(CallSiteSamplingConfiguration config, long currentTimestamp, int virtualBitNumber) {
    // Checked before the main timeout: with finishTime 500 and finisher timeout 100, an entry at
    // 650 stops the trace however far off the main timeout is.
    if (finishTime != 0L && currentTimestamp - finishTime > config.getFinisherTimeout()) {
      return StopResult.STOP_FINISHER_TIMEOUT;
    }
    // With start 0 and main timeout 1000, an entry at 1200 gives STOP_MAIN_TIMEOUT if finishTime
    // is 900, and ABORT_TIMEOUT if it is still 0.
    if (currentTimestamp - startTime > config.getMainTimeout()) {
      if (finishTime > 0L) {
        return StopResult.STOP_MAIN_TIMEOUT;
      }
      return StopResult.ABORT_TIMEOUT;
    } else if (requiredSeen || currentTimestamp - lastMatchTime <= config.getRequiredTimeout()) {
      CallSiteSamplingConfiguration.CallSiteKind kind = config.getCallSiteKind(virtualBitNumber);
      if (kind != null) {
        switch (kind) {
          case FINISH:
            // A FINISH before any accepted REQUIRED call site aborts the trace; each later FINISH
            // moves finishTime forward.
            if (requiredSeen) {
              finishTime = currentTimestamp;
              return StopResult.CONTINUE;
            } else {
              return StopResult.ABORT_TIMEOUT;
            }
          case REQUIRED:
            if (!requiredSeen) {
              // The probability is rolled only on the first REQUIRED call site, and a losing roll
              // aborts the whole trace.
              if (random.nextFloat() < config.getProbability()) {
                requiredSeen = true;
              } else {
                return StopResult.ABORT_DICE;
              }
            }
            break;
          default:
            BLog.warn("Dextr", "Unknown kind: %s", kind);
            break;
        }
      }
      return StopResult.CONTINUE;
    } else {
      return StopResult.ABORT_TIMEOUT;
    }
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final boolean shouldStart(LogEntry data) {
    if(active) {
      if (configuration.getStartCallSites().contains(data.getVirtualBitNumber())) {
        lastMatchTime = data.getTimestamp();
      }
      return true;
    } else if(tryStart(configuration, data.getTimestamp(), data.getVirtualBitNumber())) {
      // The flags are 2 when the filter types include ASYNC, else 0, and are passed unchanged to
      // startTrace.
      int sampleFlags = configuration.getFilterTypes().contains(FilterType.ASYNC) ? 2 : 0;
      if (traceManager.startTrace(sampleFlags)) {
        active = true;
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean shouldContinue(LogEntry data) {
    final StopResult result = evaluate(configuration, data.getTimestamp(), data.getVirtualBitNumber());
    switch(result) {
      case CONTINUE:
        return true;
      case STOP_MAIN_TIMEOUT:
      case STOP_FINISHER_TIMEOUT:
        // stopTrace keeps the trace and abortTrace discards it.
        traceManager.stopTrace(false);
        active = false;
        return false;
      case ABORT_DICE:
      case ABORT_TIMEOUT:
      case ABORT_NO_CONFIG:
        traceManager.abortTrace();
        active = false;
        return false;
      default:
        BLog.warn("Dextr", "Unknown status: %s", result);
        return false;
    }
  }

  enum StopResult {
    CONTINUE, STOP_MAIN_TIMEOUT, STOP_FINISHER_TIMEOUT, ABORT_TIMEOUT, ABORT_DICE, ABORT_NO_CONFIG
  }
}
