/*
 * Marks named events with a start call and a matching end call.
 */
package com.facebook.base.lwperf;

public interface LightweightPerfEventsTracer {
    void startEvent(String name);

    void endEvent(String name);
}
