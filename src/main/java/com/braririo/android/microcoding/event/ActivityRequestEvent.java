/*
 * Event carrying the Request that EventDispatcher routes when the request names
 * MicroCodingActivity.
 */
package com.braririo.android.microcoding.event;

import com.braririo.lib.net.Request;

public class ActivityRequestEvent {
  public Request getRequest() {
    return request;
  }

  private Request request;

  public ActivityRequestEvent(Request request) {
    this.request = request;
  }
}
