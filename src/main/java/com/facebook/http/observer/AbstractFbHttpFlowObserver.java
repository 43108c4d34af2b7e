package com.facebook.http.observer;

import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Observes one request's flow through the HTTP stack. The response callbacks are not handed the
 * request, so the base keeps it from the callbacks that are.
 */
public abstract class AbstractFbHttpFlowObserver {
  private HttpRequest request;

  public void onFlowFailed(
      Stage journeyStage,
      HttpRequest request,
      @Nullable HttpResponse response,
      HttpContext context,
      IOException exception) {
    // Overrides that skip super leave getRequest unchanged.
    this.request = request;
  }

  public void onFlowLatency(
      HttpRequest request,
      HttpContext context,
      HttpFlowStatistics flowStatistics) {
    this.request = request;
  }

  public void onResponseStarted(HttpResponse response, HttpContext context) {
  }

  public void onResponseDownloaded(HttpResponse response, HttpContext context) {
  }

  protected HttpRequest getRequest() {
    // Null before the first failure or latency callback; afterwards, the latest request passed to
    // either.
    return request;
  }
}
