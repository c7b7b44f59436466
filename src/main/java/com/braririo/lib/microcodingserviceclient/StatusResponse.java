/*
 * Gson model for responses that carry only a status object, read through getStatus; @Expose keeps
 * the field when Gson filters by exposure.
 */
package com.braririo.lib.microcodingserviceclient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {
  @Expose
  @SerializedName("status")
  private com.braririo.lib.network.model.Status status;

  public com.braririo.lib.network.model.Status getStatus() {
    return status;
  }


}
