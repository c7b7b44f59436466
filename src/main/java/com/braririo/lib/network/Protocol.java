package com.braririo.lib.network;

/**
 * Pairs each URL scheme with its standard port. toString gives the scheme that RetrofitFactory
 * uses in the base URL.
 */
public enum Protocol {
    HTTP("http", 80),
    HTTPS("https", 443);

    public final String scheme;
    public final int port;

    Protocol(String scheme, int port) {
        this.scheme = scheme;
        this.port = port;
    }

    @Override
    public String toString() {
        return scheme;
    }

}
