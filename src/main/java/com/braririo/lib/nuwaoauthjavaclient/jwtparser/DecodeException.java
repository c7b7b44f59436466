package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import com.google.gson.JsonParseException;

/**
 * Thrown when a token cannot be decoded.
 */
public class DecodeException extends JsonParseException {

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
