/*
 * Robolectric tests of the HTTP flow observer's async trace sections, read from ShadowTrace as
 * name#cookie strings with the request's hash code as the cookie.
 */
package com.facebook.systrace.http;

import static org.junit.Assert.assertEquals;

import com.facebook.http.observer.Stage;
import java.io.IOException;
import java.util.*;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class SystraceHttpFlowObserverTest {
    final HttpRequest req = new BasicHttpRequest("GET", "/feed");
    final int h = req.hashCode();

    static Set<String> traced(Set<ShadowTrace.AsyncTraceSection> sections) {
        Set<String> out = new HashSet<>();
        sections.forEach(s -> out.add(s.getSectionName() + "#" + s.getCookie()));
        return out;
    }

    @Test
    public void flowReachesTrace() {
        SystraceHttpFlowObserver o = SystraceHttpFlowObserver.getInstance();
        // Opens a section named by the request path.
        o.onFlowLatency(req, null, null);
        assertEquals(Set.of("/feed#" + h), traced(ShadowTrace.getCurrentAsyncSections()));
        // These calls get no request, yet they end the open section, so the observer keeps the
        // request from onFlowLatency; Latency and Download sections with the same cookie are left
        // behind.
        o.onResponseStarted(null, null);
        o.onResponseDownloaded(null, null);
        assertEquals(Set.of(), traced(ShadowTrace.getCurrentAsyncSections()));
        assertEquals(Set.of("/feed#" + h, "Latency#" + h, "Download#" + h),
                traced(ShadowTrace.getPreviousAsyncSections()));
    }

    @Test
    public void failuresEndSectionAndMarkReason() {
        HttpRequest req2 = new BasicHttpRequest("GET", "/feed");
        SystraceHttpFlowObserver.getInstance().onFlowLatency(req, null, null);
        // A failure with a response adds its status code to the name.
        SystraceHttpFlowObserver.getInstance().onFlowFailed(Stage.READING_RESPONSE, req,
                new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "Error"), null, new IOException());
        // Without a response only "(FAILED)" is added; req2 had no onFlowLatency call, yet it
        // still gets its own section under its own cookie.
        SystraceHttpFlowObserver.getInstance().onFlowFailed(Stage.CONNECTING, req2, null, null, null);
        assertEquals(Set.of(), traced(ShadowTrace.getCurrentAsyncSections()));
        assertEquals(Set.of("/feed#" + h, "Latency#" + h, "/feed(FAILED: 500)#" + h,
                "/feed(FAILED)#" + req2.hashCode()), traced(ShadowTrace.getPreviousAsyncSections()));
    }
}
