/*
 * Binds a service through ServiceConnectionDetour while a trace runs and checks that the detour
 * binds a wrapper connection, not the caller's own. Binding the same connection twice is expected
 * to reuse one wrapper, and unbinding the caller's connection is expected to unbind that wrapper.
 * Callbacks are expected to pass through the wrapper to the caller's connection. Each is logged as
 * SERV_CONN or SERV_DISCONN followed by SERV_END, linked to earlier entries. After the trace
 * manager stops, the caller's connection is expected to be bound and unbound directly.
 */
package com.facebook.tools.dextr.runtime.detour;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.tools.dextr.runtime.logger.LogEntry;
import com.facebook.tools.dextr.runtime.logger.TraceManager;
import com.facebook.tools.dextr.runtime.logger.Traces;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectionDetourTest {
    /**
     * Records callbacks from every connection that connection() makes, in order.
     */
    private final List<String> calls = new ArrayList<>();

    private ServiceConnection connection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                calls.add("connected " + binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                calls.add("disconnected");
            }
        };
    }

    @Test
    public void bindsThroughOneDetourPerConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ComponentName service = new ComponentName(app, "Service");
        IBinder binder = new Binder();
        // Robolectric hands back this binder on bind and delivers onServiceConnected once the main
        // looper idles.
        shadowApp.setComponentNameAndServiceForBindService(service, binder);
        Intent intent = new Intent().setComponent(service);
        ServiceConnection connection = connection();
        TraceManager m = TraceManager.start(true, null);
        m.startTrace(0);
        assertTrue(ServiceConnectionDetour.bindService(app, intent, connection, 0, 3));
        // Binding the same connection again is expected to log a second ASYNC_CALL and a second
        // connect, but to bind the same wrapper.
        ServiceConnectionDetour.bindService(app, intent, connection, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> bound = new ArrayList<>(shadowApp.getBoundServiceConnections());
        // Calls disconnect on the bound wrapper, as the system would, to check that it forwards to
        // the caller and logs SERV_DISCONN.
        bound.get(0).onServiceDisconnected(service);
        ServiceConnectionDetour.unbindService(app, connection, 4);
        m.stopTrace(false);
        m.stop();
        assertNotSame(connection, bound.get(0));
        assertSame(bound.get(0), bound.get(1));
        assertSame(bound.get(0), shadowApp.getUnboundServiceConnections().get(0));
        assertEquals(asList("ASYNC_CALL null 3", "ASYNC_CALL null 3", "SERV_CONN null 3", "SERV_END null 3", "SERV_CONN null 3",
                "SERV_END null 3", "SERV_DISCONN null 3", "SERV_END null 3", "ASYNC_CALL null 4"), Traces.kept(m));
        List<LogEntry> trace = m.getLastTrace();
        // The first SERV_CONN, at index 2, links to the second bind's ASYNC_CALL at index 1, and
        // its SERV_END at index 3 links back to the SERV_CONN.
        assertEquals(trace.get(1).getEventId(), trace.get(2).getLinkedEventId());
        assertEquals(trace.get(2).getEventId(), trace.get(3).getLinkedEventId());
        assertEquals(asList("connected " + binder, "connected " + binder, "disconnected"), calls);
        ServiceConnection untraced = connection();
        // The trace manager has stopped by now, so no wrapper is expected.
        ServiceConnectionDetour.bindService(app, intent, untraced, 0, 3);
        assertTrue(shadowApp.getBoundServiceConnections().contains(untraced));
        ServiceConnectionDetour.unbindService(app, untraced, 4);
        assertSame(untraced, shadowApp.getUnboundServiceConnections().get(1));
    }
}
