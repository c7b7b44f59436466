package com.braririo.lib.net;

import io.reactivex.f_2;

/**
 * The with* methods return a RequestBuilder, so settings can be chained before setListener or
 * observeValue.
 */
public interface RequestBuilder {

    /**
     * Set the endpoint name
     *
     * @param name The name of endpoint
     */
    RequestBuilder withName(String name);

    /**
     * Add a parameter
     *
     * @param name The name of parameter
     * @param value The value of parameter
     */
    RequestBuilder withParam(String name, String value);

    /**
     * Set the flag
     *
     * @param name The name of flag
     * @param value true or false
     */
    RequestBuilder withFlag(String name, boolean value);

    /**
     * Add request tag
     *
     * @param tag The tag
     */
    RequestBuilder withTag(String tag);

    /**
     * Set the response callback
     *
     * @param callback The callback
     */
    void setListener(ConnectionManager.SendResultCallback callback);

    /**
     * Observe the response as a double value
     *
     * @return The stream of values
     */
    f_2<Double> observeValue();
}
