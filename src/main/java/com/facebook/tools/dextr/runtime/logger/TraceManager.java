package com.facebook.tools.dextr.runtime.logger;

import com.facebook.tools.dextr.bridge.DextrBridge;
import com.facebook.tools.dextr.bridge.sampling.SamplingConfiguration;
import com.facebook.tools.dextr.runtime.sampler.TraceSamplerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * The trace runtime: while it runs, every logged entry is offered to its sampler, which starts,
 * continues, stops and aborts traces through it.
 */
public class TraceManager {
    /**
     * volatile so Logger, on any thread, sees start and stop without taking a lock.
     */
    @Nullable private static volatile TraceManager running;

    private final TraceSampler sampler;
    @GuardedBy("this") private List<LogEntry> entries = new ArrayList<LogEntry>();
    @GuardedBy("this") private boolean tracing;
    @GuardedBy("this") private int flags;
    @GuardedBy("this") @Nullable private List<LogEntry> lastTrace;
    @GuardedBy("this") private int lastTraceFlags;

    private TraceManager(boolean manual, @Nullable SamplingConfiguration config) {
        this.sampler = TraceSamplerFactory.create(this, manual, config);
    }

    /**
     * Starts the runtime, replacing any that runs.
     */
    public static TraceManager start(boolean manual, @Nullable SamplingConfiguration config) {
        TraceManager manager = new TraceManager(manual, config);
        // A replaced manager is not stopped; its later stop leaves the new one running because of
        // the check in stop.
        running = manager;
        DextrBridge.enable();
        return manager;
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
    }

    public static boolean isTracingDisabled() {
        return running == null;
    }

    @Nullable
    static TraceManager getRunning() {
        return running;
    }

    /**
     * Synchronized, so entries from all threads reach the sampler one at a time.
     */
    synchronized void onEntry(LogEntry entry) {
        // The samplers call back into startTrace, stopTrace and abortTrace from these two calls.
        if (this.sampler.isEnabled() && this.sampler.shouldStart(entry) && this.sampler.shouldContinue(entry)) {
            // shouldContinue runs only when shouldStart returned true, and an entry is kept only
            // when both agree.
            this.entries.add(entry);
        }
    }

    public synchronized boolean startTrace(int flags) {
        // A second start while tracing is refused, and the first trace's flags are kept.
        if (this.tracing) {
            return false;
        }
        this.tracing = true;
        this.flags = flags;
        return true;
    }

    public synchronized boolean isTracing() {
        return this.tracing;
    }

    /**
     * Keeps the entries gathered so far as the last trace. The entries are taken even when no
     * trace was started: a sampler that never starts one (the back tracer) gathers them all. The
     * samplers pass false; nothing here tells a manual stop apart.
     */
    public synchronized void stopTrace(boolean manual) {
        // Wrapped without a copy; entries gets a new list right after, so the kept list no longer
        // changes.
        this.lastTrace = Collections.unmodifiableList(this.entries);
        this.lastTraceFlags = this.flags;
        this.entries = new ArrayList<LogEntry>();
        this.tracing = false;
    }

    public synchronized void abortTrace() {
        // An abort leaves the last kept trace and its flags as they were.
        this.entries = new ArrayList<LogEntry>();
        this.tracing = false;
    }

    /**
     * The entries of the last trace that stopTrace kept, or null while none was kept.
     */
    @Nullable
    public synchronized List<LogEntry> getLastTrace() {
        return this.lastTrace;
    }

    public synchronized int getLastTraceFlags() {
        return this.lastTraceFlags;
    }
}
