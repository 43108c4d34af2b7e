/*
 * Checks that TracerDetour builds section names with String.format patterns and logs them as
 * MARK_PUSH and MARK_POP entries while a trace runs. It checks that endSectionWithDuration returns
 * the time since its begin. With tracing off, the format arguments are expected never to be turned
 * into text.
 */
package com.facebook.tools.dextr.runtime.detour;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.os.SystemClock;

import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.Traces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracerDetourTest {
    @Test
    public void logsSectionsWhileTracing() {
        TraceManager m = TraceManager.start(true, null);
        m.startTrace(0);
        TracerDetour.beginSectionWithArg("load %s", "feed", 7);
        // Robolectric's SystemClock.sleep advances its clock by exactly 5 ms, so the duration
        // asserted below is exactly 5.
        SystemClock.sleep(5);
        TracerDetour.beginSectionWithArgs("%s %d", new Object[] {"item", 2}, 8);
        TracerDetour.endSection(8);
        long duration = TracerDetour.endSectionWithDuration(7);
        m.stopTrace(false);
        m.stop();
        assertEquals(5, duration);
        assertEquals(asList("MARK_PUSH load feed 7", "MARK_PUSH item 2 8", "MARK_POP null 8", "MARK_POP null 7"), Traces.kept(m));
        // toString throws, so the test fails if the detour formats its arguments after the trace
        // manager has stopped.
        Object unformattable = new Object() {
            @Override
            public String toString() {
                throw new AssertionError("formatted while tracing is off");
            }
        };
        TracerDetour.beginSectionWithArg("load %s", unformattable, 7);
        TracerDetour.endSection(7);
    }
}
