/*
 * Samples traces bounded by one Sequence Logger sequence. A matching MARK_START begins a trace and
 * records the mark name and its timestamp. shouldContinue aborts on a timeout or on a cancel of
 * that mark, and at the matching MARK_STOP keeps the trace with the configured probability. Both
 * entry points synchronize on the instance, which guards startTime and activeMark.
 */
package com.facebook.tools.dextr.runtime.sampler;

import com.facebook.tools.dextr.bridge.constants.FilterType;
import com.facebook.tools.dextr.bridge.sampling.SequenceLoggerSamplingConfiguration;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.TraceSampler;

import java.util.Random;

import javax.annotation.concurrent.GuardedBy;

/**
 * A sequence logger sampler, that uses the Sequence Logger configuration.
 */
public class SequenceLoggerTraceSampler implements TraceSampler {

  private final TraceManager traceManager;
  private final SequenceLoggerSamplingConfiguration configuration;
  private final Random random = new Random();
  /**
   * With sequence id 7 the prefix is "S7": the names "S7" and "S7:x" match, but "S70" does not.
   */
  private final String markPrefix;
  private long startTime;
  private String activeMark;

  public SequenceLoggerTraceSampler(TraceManager traceManager, SequenceLoggerSamplingConfiguration configuration) {
    this.traceManager = traceManager;
    this.configuration = configuration;
    markPrefix = "S"+configuration.getSequenceId();
    startTime = 0L;
    activeMark = "";
  }

  @GuardedBy("this")
  private boolean isStartMark(LogEntry data) {
    if (data.getType() == LogEntry.EntryType.MARK_START) {
      String markName = data.getName();
      return markName != null
          && markName.startsWith(markPrefix)
          && (markName.length() == markPrefix.length() || markName.charAt(markPrefix.length()) == ':');
    } else {
      return false;
    }
  }

  @GuardedBy("this")
  private boolean isStopMark(LogEntry data) {
    return data.getType() == LogEntry.EntryType.MARK_STOP && activeMark.equals(data.getName());
  }

  @GuardedBy("this")
  private boolean isExpired(LogEntry data) {
    // A cancel of the active mark is handled like a timeout and aborts the trace. A joined trace,
    // with no start time of its own, does not time out here.
    return (startTime != 0 && data.getTimestamp() - startTime > configuration.getTimeout())
        || (data.getType() == LogEntry.EntryType.MARK_CANCEL && activeMark.equals(data.getName()));
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final boolean shouldStart(LogEntry data) {
    synchronized (this) {
      // A trace that is already running is accepted without touching startTime or activeMark.
      if (traceManager.isTracing()) {
        return true;
      } else if (isStartMark(data)) {
        int sampleFlags = configuration.getFilterTypes().contains(FilterType.ASYNC) ? 2 : 0;
        // These fields are set before startTrace and rolled back if it refuses.
        startTime = data.getTimestamp();
        activeMark = data.getName();
        if (traceManager.startTrace(sampleFlags)){
          return true;
        } else {
          startTime = 0;
          activeMark = "";
        }
      }
    }
    return false;
  }

  @Override
  public final boolean shouldContinue(LogEntry data) {
    synchronized(this) {
      if (traceManager.isTracing()) {
        if (isExpired(data)) {
          traceManager.abortTrace();
        } else if (isStopMark(data)) {
          // A roll at or below the probability keeps the finished trace; any other roll discards
          // it.
          if (random.nextFloat() <= configuration.getProbability()) {
            traceManager.stopTrace(false);
          } else {
            traceManager.abortTrace();
          }
        } else {
          return true;
        }
      }
      // Reached after a stop, an abort, or once the manager stops tracing; clearing the fields
      // lets a later start mark begin afresh.
      startTime = 0;
      activeMark = "";
      return false;
    }
  }
}
