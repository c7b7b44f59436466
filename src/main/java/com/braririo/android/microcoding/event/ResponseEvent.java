/*
 * Event type exposing a Request through getRequest.
 */
package com.braririo.android.microcoding.event;

import com.braririo.lib.net.Request;

public class ResponseEvent {
  public Request getRequest() {
    return request;
  }

  private Request request;

}
