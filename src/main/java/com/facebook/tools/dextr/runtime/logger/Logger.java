package com.facebook.tools.dextr.runtime.logger;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

/**
 * Entry point of the instrumented call sites: each call gets a fresh event id, and while a
 * TraceManager runs its entry is offered to it.
 */
public class Logger {
    private static final AtomicInteger lastEventId = new AtomicInteger(0);

    public static int log(LogEntry.EntryType type, int traceId) {
        return log(type, traceId, null, 0);
    }

    public static int log(LogEntry.EntryType type, int traceId, @Nullable String name) {
        return log(type, traceId, name, 0);
    }

    public static int log(LogEntry.EntryType type, int traceId, int linkedEventId) {
        return log(type, traceId, null, linkedEventId);
    }

    private static int log(LogEntry.EntryType type, int traceId, @Nullable String name, int linkedEventId) {
        // Ids start at 1 and are unique across threads; past Integer.MAX_VALUE they wrap to
        // negative.
        int eventId = lastEventId.incrementAndGet();
        // Read once into a local, so a stop on another thread between the check and the call can't
        // leave it null.
        TraceManager manager = TraceManager.getRunning();
        if (manager != null) {
            manager.onEntry(new LogEntry(type, eventId, SystemClock.uptimeMillis(), traceId, name, linkedEventId));
        }
        // The id is returned even with no runtime, so callers can still link later entries to it.
        return eventId;
    }
}
