/*
 * Checks which sampler TraceSamplerFactory builds for each configuration type, and how the
 * call-site and sequence-logger samplers start, keep or abort traces fed through Logger.log. Each
 * case starts a non-manual TraceManager from a JSON configuration. The @After method stops the
 * last manager, so a failing assertion does not leave it running. Time passes only through
 * Robolectric's SystemClock.sleep, and the timeouts are measured on that clock.
 */
package com.facebook.tools.dextr.runtime.sampler;

import static com.facebook.tools.dextr.runtime.logger.LogEntry.EntryType.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.os.SystemClock;

import com.facebook.tools.dextr.bridge.sampling.SamplingConfiguration;
import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.Logger;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.Traces;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceSamplerFactoryTest {
    /**
     * Site 1 starts a trace, site 2 is required and site 3 finishes it, with timeouts of 1000, 100
     * and 10 ms. The caller appends the probability and the closing brace.
     */
    private static final String CALL_SITES = "{'type':'call_site','start_call_sites':[1],'call_site_kinds':{'2':'REQUIRED','3':'FINISH'},"
            + "'main_timeout':1000,'required_timeout':100,'finisher_timeout':10,'filter_types':['ASYNC'],'probability':";
    /**
     * Sequence 7 with a 100 ms timeout; the caller appends the probability and the brace.
     */
    private static final String SEQUENCE = "{'type':'sequence_logger','sequence_id':'7','timeout':100,'probability':";
    /**
     * Holds the latest manager so that stop() can end it after each test.
     */
    private TraceManager m;

    @After
    public void stop() {
        if (m != null) {
            m.stop();
        }
    }

    private static SamplingConfiguration config(String json) throws Exception {
        return new ObjectMapper().readValue(json.replace('\'', '"'), SamplingConfiguration.class);
    }

    private void start(String json) throws Exception {
        m = TraceManager.start(false, config(json));
    }

    /** Logs an entry at each site; a negative one lets that many milliseconds pass. */
    private static void log(int... sites) {
        for (int site : sites) {
            if (site < 0) {
                SystemClock.sleep(-site);
            } else {
                Logger.log(MARK_PUSH, site);
            }
        }
    }

    private static void mark(LogEntry.EntryType type, String name) {
        // The name carries the sequence id after "S" and an optional ":key"; site 0 is used for
        // every mark.
        Logger.log(type, 0, name);
    }

    private void startMark(String probability) throws Exception {
        start(SEQUENCE + probability + "}");
        mark(MARK_START, "S7");
        assertTrue(m.isTracing());
    }

    /**
     * An aborted trace leaves nothing kept, unlike a finished one.
     */
    private void assertAborted() {
        assertFalse(m.isTracing());
        assertNull(m.getLastTrace());
    }

    @Test
    public void createsTheSamplerTheConfigurationNames() throws Exception {
        // Passing true selects the manual sampler whatever the configuration names.
        assertTrue(TraceSamplerFactory.create(null, true, config(CALL_SITES + "1}")) instanceof ManualTraceSampler);
        assertTrue(TraceSamplerFactory.create(null, false, config(CALL_SITES + "1}")) instanceof CallSiteTraceSampler);
        assertTrue(TraceSamplerFactory.create(null, false, config(SEQUENCE + "1}")) instanceof SequenceLoggerTraceSampler);
        assertTrue(TraceSamplerFactory.create(null, false, config("{'type':'back_tracer'}")) instanceof BackwardsTraceSampler);
        // A null configuration is expected to give a sampler that is disabled.
        assertFalse(TraceSamplerFactory.create(null, false, null).isEnabled());
    }

    @Test
    public void callSitesKeepOrAbortTheTrace() throws Exception {
        start(CALL_SITES + "1}");
        // Site 4 is not a start site, so no trace begins.
        log(4);
        assertFalse(m.isTracing());
        // 1 starts the trace, 2 and 5 are recorded and 3 finishes it. After a 20 ms pause, longer
        // than the 10 ms finisher timeout, the second 5 is not in the kept trace.
        log(1, 2, 5, 3, -20, 5);
        assertFalse(m.isTracing());
        assertEquals(asList("MARK_PUSH null 1", "MARK_PUSH null 2", "MARK_PUSH null 5", "MARK_PUSH null 3"), Traces.kept(m));
        assertEquals(2, m.getLastTraceFlags());
        // finish before required, required timeout, main timeout without finish, required lost to the roll
        String[] probability = {"1}", "1}", "1}", "0}"};
        int[][] sites = {{1, 3}, {1, -150, 5}, {1, 2, -1100, 5}, {1, 2}};
        for (int i = 0; i < sites.length; i++) {
            start(CALL_SITES + probability[i]);
            // Logs all but the last site and expects the trace still running, even after the
            // timeouts have passed. The abort is expected on the final entry, so the conditions
            // are checked when an entry is logged.
            log(Arrays.copyOf(sites[i], sites[i].length - 1));
            assertTrue(m.isTracing());
            log(sites[i][sites[i].length - 1]);
            assertAborted();
        }
    }

    @Test
    public void sequenceMarksKeepOrAbortTheTrace() throws Exception {
        start(SEQUENCE + "1}");
        // "S72" does not match sequence 7, so the id must match exactly.
        mark(MARK_START, "S72");
        assertFalse(m.isTracing());
        // An instance key after ":" still matches sequence 7.
        mark(MARK_START, "S7:k");
        log(3);
        mark(MARK_STOP, "S7:k");
        // The stop mark ends the trace and keeps it, but is not itself part of the kept entries.
        assertEquals(asList("MARK_START S7:k 0", "MARK_PUSH null 3"), Traces.kept(m));
        assertEquals(0, m.getLastTraceFlags());
        // At probability 0 the trace still starts on the mark, and the stop mark then aborts it.
        startMark("0");
        mark(MARK_STOP, "S7");
        assertAborted();
        startMark("1");
        mark(MARK_CANCEL, "S7");
        assertAborted();
        startMark("1");
        // 150 ms exceeds the 100 ms timeout, so the next entry aborts the trace.
        log(-150, 3);
        assertAborted();
        // a trace started elsewhere is joined, not timed out against this sampler's last start
        m.startTrace(0);
        log(-150, 3);
        assertTrue(m.isTracing());
    }
}
