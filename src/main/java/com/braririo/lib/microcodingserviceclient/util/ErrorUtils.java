package com.braririo.lib.microcodingserviceclient.util;

import com.braririo.lib.network.model.Status;

/**
 * Reads the service's error status from a failed call. Used inside error consumers, so it never
 * throws: a failure without a readable status gives one with an empty code.
 */
public class ErrorUtils {

    public static ApiError parseError(Throwable throwable) {
        Status status = null;
        String message = String.valueOf(throwable);
        try {
            ErrorResponse response = ErrorParser.parseError(throwable);
            status = response == null ? null : response.getStatus();
        } catch (ErrorParserException | RuntimeException e) {
            message = e.getMessage();
        }
        if (status == null || status.getCode() == null) {
            status = new Status("", message);
        }
        return new ApiError(status);
    }

    public static class ApiError {
        private final Status error;

        ApiError(Status error) {
            this.error = error;
        }

        public Status getError() {
            return error;
        }
    }
}
