package com.facebook.http.observer;

/**
 * The figures of one request's flow, handed to the latency callback.
 */
public class HttpFlowStatistics {
}
