/*
 * Checks that the main-looper tracer, once built through its factory, installs a printer as the
 * main Looper's message logger while started and removes it on stop. Lines printed in the Looper's
 * ">>>>> Dispatching to" and "<<<<< Finished to" form are expected to open and close ShadowTrace
 * sections named after the dispatch target. A 200-character target is expected to be cut to 127
 * characters. The static getInstance(null) is expected to give null until the factory has built
 * the tracer, and that same tracer afterwards.
 */
package com.facebook.systrace.mainlooper;

import static org.junit.Assert.*;

import android.os.Looper;
import android.util.Printer;
import com.facebook.debug.mainlooper.MainLooperLogMessagesDispatcher;
import com.facebook.inject.ApplicationInjector;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class FbMainLooperTracerTest {
    /**
     * Reads Looper's private mLogging field, which holds the printer set by setMessageLogging, so
     * the test can see what the tracer installed; null means none is set.
     */
    static Printer installed() throws Exception {
        Field f = Looper.class.getDeclaredField("mLogging");
        f.setAccessible(true);
        return (Printer) f.get(Looper.getMainLooper());
    }

    @Test
    public void tracesDispatchedMessagesWhileStarted() throws Exception {
        // This has to run before the factory so that it sees the state before any tracer exists.
        assertNull(FbMainLooperTracer.getInstance(null));
        ApplicationInjector injector = new ApplicationInjector(RuntimeEnvironment.getApplication());
        MainLooperTracerFactory factory = FbMainLooperTracerFactory.getInstance(injector);
        MainLooperTracer tracer = factory.getTracer();
        assertSame(tracer, factory.getTracer());
        assertSame(tracer, FbMainLooperTracer.getInstance(null));

        tracer.start();
        Printer printer = installed();
        // The installed printer is expected to be the shared dispatcher for this injector, not a
        // printer of the tracer's own.
        assertSame(MainLooperLogMessagesDispatcher.getInstance(injector), printer);
        printer.println(">>>>> Dispatching to Handler (h) {1} r@2: 0");
        // The section name is everything after "Dispatching to ", including the trailing ": 0".
        assertEquals("Handler (h) {1} r@2: 0", ShadowTrace.getCurrentSections().peek());
        printer.println("<<<<< Finished to Handler (h) {1} r@2");
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertEquals("Handler (h) {1} r@2: 0", ShadowTrace.getPreviousSections().peek());
        printer.println(">>>>> Dispatching to " + "x".repeat(200));
        // 200 characters of target are expected to come out as a 127-character section name.
        assertEquals(127, ShadowTrace.getCurrentSections().peek().length());
        printer.println("<<<<< Finished to x");

        tracer.stop();
        assertNull(installed());
        printer.println(">>>>> Dispatching to Handler (h) {1} r@2: 0");
        // Once the printer is removed, lines printed to it are expected to open no section.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
