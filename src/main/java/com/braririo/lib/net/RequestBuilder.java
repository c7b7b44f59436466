package com.braririo.lib.net;

import io.reactivex.Observable;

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
    Observable<Double> observeValue();

    // The names the app's screens call; each is one of the methods above.
    default RequestBuilder to(String name) { return withName(name); }
    default RequestBuilder setTarget(String name) { return withName(name); }
    default RequestBuilder setTargetPackage(String name) { return withName(name); }
    default RequestBuilder setPackageName(String name) { return withName(name); }
    default RequestBuilder put(String name, String value) { return withParam(name, value); }
    default RequestBuilder putString(String name, String value) { return withParam(name, value); }
    default RequestBuilder putExtra(String name, String value) { return withParam(name, value); }
    default RequestBuilder addParam(String name, String value) { return withParam(name, value); }
    default RequestBuilder putBoolean(String name, boolean value) { return withFlag(name, value); }
    default RequestBuilder setFilePath(String path) { return withTag(path); }
    default void send(ConnectionManager.SendResultCallback callback) { setListener(callback); }
    default Observable<Double> send() { return observeValue(); }
    default Observable<Double> sendWithProgress() { return observeValue(); }
    default Observable<Double> sendObservable() { return observeValue(); }
}
