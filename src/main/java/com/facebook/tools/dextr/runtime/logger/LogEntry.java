/*
 * An immutable record of one logged event. Logger creates each with a fresh event id and the
 * uptime clock, then hands it to the running TraceManager, whose sampler and kept trace read it
 * through these getters.
 */
package com.facebook.tools.dextr.runtime.logger;

import javax.annotation.Nullable;

public class LogEntry {
    public enum EntryType {
        MARK_PUSH, MARK_POP, MARK_START, MARK_STOP, MARK_CANCEL, MARK_FLAG, MARK_FAIL, ASYNC_CALL, SERV_CONN, SERV_DISCONN, SERV_END
    }

    private final EntryType type;
    private final int eventId;
    private final long timestamp;
    private final int virtualBitNumber;
    @Nullable private final String name;
    private final int linkedEventId;

    /**
     * Package-private, so entries are built only inside this package; Logger passes its traceId
     * argument as virtualBitNumber, and 0 as linkedEventId when none is given.
     */
    LogEntry(EntryType type, int eventId, long timestamp, int virtualBitNumber, @Nullable String name, int linkedEventId) {
        this.type = type;
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.virtualBitNumber = virtualBitNumber;
        this.name = name;
        this.linkedEventId = linkedEventId;
    }

    public EntryType getType() {
        return this.type;
    }

    public int getEventId() {
        return this.eventId;
    }

    /**
     * Milliseconds from SystemClock.uptimeMillis(), as Logger reads it.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The call site that logged this entry.
     */
    public int getVirtualBitNumber() {
        return this.virtualBitNumber;
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    /**
     * The event this one follows from (a bound call for a service callback, the callback for its
     * end), or 0.
     */
    public int getLinkedEventId() {
        return this.linkedEventId;
    }
}
