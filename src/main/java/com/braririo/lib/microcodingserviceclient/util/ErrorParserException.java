/*
 * Checked exception for error-body parsing failures. Its message is held in its own field and
 * returned by getMessage.
 */
package com.braririo.lib.microcodingserviceclient.util;

public class ErrorParserException extends Exception {
    private final String message;

    /**
     * Package-private, so only classes in the util package, such as ErrorParser, can create it.
     */
    ErrorParserException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
