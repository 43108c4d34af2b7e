package com.facebook.tools.dextr.runtime.logger;

/**
 * Decides, entry by entry, when a trace starts, which entries join it and when it ends.
 */
public interface TraceSampler {
    boolean isEnabled();

    /**
     * TraceManager asks shouldContinue only after this returns true.
     */
    boolean shouldStart(LogEntry entry);

    boolean shouldContinue(LogEntry entry);
}
