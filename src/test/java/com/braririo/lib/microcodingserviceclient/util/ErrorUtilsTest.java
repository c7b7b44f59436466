/*
 * Checks that ErrorUtils.parseError takes the service code from status.code in a JSON error body,
 * and returns an empty code rather than throwing for a network failure, a body without a status,
 * or a body that isn't JSON.
 */
package com.braririo.lib.microcodingserviceclient.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorUtilsTest {

    private static HttpException httpError(String body) {
        // Builds an HTTP 400 failure whose body is the given text, typed as JSON.
        return new HttpException(Response.error(400, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void readsTheServiceStatusCode() {
        assertEquals("50304", ErrorUtils.parseError(httpError("{\"status\":{\"code\":\"50304\",\"message\":\"exists\"}}")).getError().getCode());
    }

    @Test
    public void failuresWithoutAStatusGiveAnEmptyCode() {
        assertEquals("", ErrorUtils.parseError(new IOException("offline")).getError().getCode());
        assertEquals("", ErrorUtils.parseError(httpError("{}")).getError().getCode());
        assertEquals("", ErrorUtils.parseError(httpError("<html>")).getError().getCode());
    }
}
