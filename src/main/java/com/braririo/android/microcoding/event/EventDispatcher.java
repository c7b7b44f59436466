/*
 * Turns incoming Requests into typed events and posts them on the default EventBus, using the
 * first request argument as a class name to pick the event type. Unrecognised names are logged and
 * dropped, and postRefresh posts a RefreshEvent directly.
 */
package com.braririo.android.microcoding.event;

import com.braririo.lib.crypto.Logger;
import com.braririo.lib.net.Request;

import org.greenrobot.eventbus.EventBus;

public class EventDispatcher {
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static EventDispatcher instance = null;
  private static final String TAG = EventDispatcher.class.getSimpleName();

  private EventDispatcher() {

  }

  public static EventDispatcher getInstance() {
    if (instance == null) {
      instance = new EventDispatcher();
    }
    return instance;
  }

  private Object createEvent(Request request) {
    int eventType = 0;
    // The first argument must be a String: any other type throws ClassCastException, and a null
    // name throws NullPointerException at the switch.
    String className = (String) request.getArgs().get(0);
    switch (className) {
      case "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter":
        eventType = 0;
        break;
      case "com.braririo.android.kiwigarden.microcoding.MicroCodingActivity":
        eventType = 1;
        break;
      default:
        eventType = -1;
        break;
    }

    Object event = null;
    switch (eventType) {
      case 0:
        event = new NewProgramRequestEvent(request);
        break;
      case 1:
        event = new ActivityRequestEvent(request);
        break;
      default:
        event = null;
        Logger.warn("Cannot find " + className);
        break;
    }

    return event;
  }

  public void dispatch(Request request) {
    Object event = createEvent(request);
    // A request naming no known class produces null and is not posted.
    if (event == null) {
      return;
    }
    EventBus.getDefault().post(event);
  }

  public void postRefresh() {
    EventBus.getDefault().post(new RefreshEvent());
  }
}
