/*
 * Runs the sequence-logger detours during a trace that is started by hand and checks that each
 * returns the sequence it was given. Each call is expected to log one MARK_START or MARK_STOP
 * entry named "S" plus the sequence name, then ":" and the instance key when one is given, with
 * the call site that was passed last.
 */
package com.facebook.tools.dextr.runtime.detour;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.facebook.sequencelogger.Sequence;
import com.facebook.sequencelogger.SequenceDefinition;
import com.facebook.sequencelogger.SequenceLogger;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.Traces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequenceLoggerDetourTest {
    @Test
    public void logsSequenceMarks() {
        // Tracing is started and stopped explicitly here through startTrace and stopTrace.
        TraceManager m = TraceManager.start(true, null);
        m.startTrace(0);
        Sequence sequence = new Sequence();
        Sequence started = SequenceLoggerDetour.startNamedSequence(sequence, "feed", "42", null, 5);
        Sequence stopped = SequenceLoggerDetour.stopNamedSequence(sequence, "feed", "42", null, 6);
        // The site recorded for this call is not the 0 passed here but the fixed number that the
        // expected list below holds.
        SequenceLoggerDetour.startSequenceWithFlag(sequence, "a", null, null, 0, null);
        // The name is taken from the SequenceDefinition, so the entry is "Sboot".
        Sequence defined = SequenceLoggerDetour.startDefinedSequence(new SequenceLogger(), new SequenceDefinition("boot"), 9);
        m.stopTrace(false);
        // getLastTrace, which Traces.kept reads, is expected to still hold the trace after stop().
        m.stop();
        assertSame(sequence, started);
        assertSame(sequence, stopped);
        assertEquals(asList("MARK_START Sfeed:42 5", "MARK_STOP Sfeed:42 6", "MARK_START Sa 845622177", "MARK_START Sboot 9"),
                Traces.kept(m));
    }
}
