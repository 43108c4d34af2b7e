/*
 * A tracer whose start and end event calls both do nothing.
 */
package com.facebook.base.lwperf;

public class DummyLightweightPerfEventsTracer implements LightweightPerfEventsTracer {
    @Override
    public void startEvent(String name) {
    }

    @Override
    public void endEvent(String name) {
    }
}
