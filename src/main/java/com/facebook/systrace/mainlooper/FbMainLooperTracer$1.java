/*
 * Adapts main looper log messages for the tracer: each message the dispatcher delivers is passed
 * unchanged to the tracer's traceLogMessage.
 */
package com.facebook.systrace.mainlooper;

import com.facebook.debug.mainlooper.MainLooperLogMessageListener;

final class FbMainLooperTracer$1 implements MainLooperLogMessageListener {
    final FbMainLooperTracer tracer;

    FbMainLooperTracer$1(FbMainLooperTracer fbMainLooperTracer) {
        this.tracer = fbMainLooperTracer;
    }

    public final void onLogMessage(String message) {
        this.tracer.traceLogMessage(message);
    }
}
