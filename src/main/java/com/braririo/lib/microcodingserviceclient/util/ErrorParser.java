/*
 * Turns a Retrofit HTTP failure into an ErrorResponse by reading its error body and parsing it
 * with one shared Gson instance.
 */
package com.braririo.lib.microcodingserviceclient.util;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.HttpException;

public class ErrorParser {
    private static final Gson gson = new Gson();

    public static ErrorResponse parseError(Throwable throwable) throws ErrorParserException {
        // Any other Throwable, such as an IOException from the network, is rejected with
        // ErrorParserException instead of failing on the cast below.
        if (!(throwable instanceof HttpException)) {
            throw new ErrorParserException("The throwable should be an instance of retrofit2.HttpException");
        }
        HttpException httpException = (HttpException) throwable;
        try {
            // Calling string() consumes the OkHttp body stream, so each exception's error body can
            // be read only once.
            return gson.fromJson(httpException.response().errorBody().string(), ErrorResponse.class);
        } catch (IOException e) {
            // A failed read also surfaces as ErrorParserException, so callers catch a single
            // exception type.
            throw new ErrorParserException("Failed to parse the throwable to ErrorResponse");
        }
    }
}
