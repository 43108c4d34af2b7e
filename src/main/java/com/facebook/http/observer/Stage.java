package com.facebook.http.observer;

/**
 * The stages of a request's journey, as a failure names where it happened.
 */
public enum Stage {
  /**
   * Declared in the order a request proceeds, from connecting to reading the response.
   */
  CONNECTING,
  SENDING_REQUEST,
  WAITING_FOR_RESPONSE,
  READING_RESPONSE
}
