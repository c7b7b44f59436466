/*
 * Gson target type for error bodies; it adds nothing to StatusResponse.
 */
package com.braririo.lib.microcodingserviceclient.util;

import com.braririo.lib.microcodingserviceclient.StatusResponse;

public class ErrorResponse extends StatusResponse {
}
