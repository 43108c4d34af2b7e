/*
 * Turns HTTP flow callbacks into asynchronous systrace events under the tag 16L, each keyed by the
 * request URI and the request's hashCode. onFlowLatency opens a section and marks a Latency stage,
 * and onResponseStarted closes it. onResponseDownloaded marks a Download stage. onFlowFailed
 * closes the section and attaches a label saying the flow failed. A begin and an end pair up only
 * when both use the same URI and hash.
 */
package com.facebook.systrace.http;

import com.facebook.http.observer.AbstractFbHttpFlowObserver;
import com.facebook.http.observer.HttpFlowStatistics;
import com.facebook.http.observer.Stage;
import com.facebook.systrace.Systrace;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Performance tooling class to track the flow of an HTTP request (latency,
 * download and failure) as systrace events keyed by the request.
 */
public class SystraceHttpFlowObserver extends AbstractFbHttpFlowObserver {
  @Inject
  public SystraceHttpFlowObserver() {
  }

  /**
   * Each call builds a fresh observer; nothing is cached, so callers do not share an instance.
   */
  public static SystraceHttpFlowObserver getInstance() {
    return createInstance();
  }

  private static SystraceHttpFlowObserver createInstance() {
    return new SystraceHttpFlowObserver();
  }

  @Override
  public final void onFlowFailed(
      Stage journeyStage,
      HttpRequest request,
      @Nullable HttpResponse response,
      HttpContext context,
      IOException exception) {
    // The base class handles the failure first; tracing follows it.
    super.onFlowFailed(journeyStage, request, response, context, exception);
    String requestUri = request.getRequestLine().getUri();
    int hashCode = request.hashCode();
    String trackReason;

    // The label carries the status code when a response arrived: URI /feed with status 500 gives
    // "/feed(FAILED: 500)", and a null response gives just "/feed(FAILED)".
    if (response != null) {
      int responseCode = response.getStatusLine().getStatusCode();
      trackReason = requestUri + "(FAILED: " + responseCode + ")";
    } else {
      trackReason = requestUri + "(FAILED)";
    }
    // The section is ended before the label is marked, closing the one onFlowLatency opened under
    // the same URI and hash.
    Systrace.endAsyncSection(16L, requestUri, hashCode);
    Systrace.markAsyncLabel(16L, requestUri, trackReason, hashCode);
  }

  @Override
  public final void onFlowLatency(
      HttpRequest request,
      HttpContext context,
      HttpFlowStatistics flowStatistics) {
    super.onFlowLatency(request, context, flowStatistics);
    String requestUri = request.getRequestLine().getUri();
    int hashCode = request.hashCode();
    Systrace.beginAsyncSection(16L, requestUri, hashCode);
    Systrace.markAsyncStage(16L, requestUri, hashCode, "Latency");
  }

  @Override
  public final void onResponseStarted(
      HttpResponse response,
      HttpContext context) {
    super.onResponseStarted(response, context);
    // getRequest() comes from the base class; this end matches the begin from onFlowLatency only
    // if it returns that same request object.
    String requestUri = getRequest().getRequestLine().getUri();
    Systrace.endAsyncSection(16L, requestUri, getRequest().hashCode());
  }

  @Override
  public final void onResponseDownloaded(
      HttpResponse response,
      HttpContext context) {
    super.onResponseDownloaded(response, context);
    Systrace.markAsyncStage(16L, getRequest().getRequestLine().getUri(), getRequest().hashCode(), "Download");
  }
}
