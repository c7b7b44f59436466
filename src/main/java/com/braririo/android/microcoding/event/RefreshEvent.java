/*
 * Field-free marker event posted by EventDispatcher.postRefresh.
 */
package com.braririo.android.microcoding.event;

public class RefreshEvent {

  public RefreshEvent() {
  }
}
