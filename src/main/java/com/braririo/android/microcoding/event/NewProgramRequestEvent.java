/*
 * Event carrying the Request that EventDispatcher routes when the request names
 * MicroCodingNewProgramPresenter.
 */
package com.braririo.android.microcoding.event;

import com.braririo.lib.net.Request;

public class NewProgramRequestEvent {
  private Request request;

  public NewProgramRequestEvent(Request request) {
    this.request = request;
  }

  public Request getRequest() {
    return request;
  }
}
