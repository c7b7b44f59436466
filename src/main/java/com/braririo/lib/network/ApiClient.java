package com.braririo.lib.network;

/**
 * Base class of API clients
 */
public class ApiClient<API> {
    /**
     * Retrofit proxy for API, created once per client in the constructor.
     */
    protected API api;

    /**
     * Create a new ApiClient
     *
     * @param config see {@link ClientConfig}
     */
    protected ApiClient(Class<API> apiClass, ClientConfig config) {
        api = RetrofitFactory.create(apiClass, config);
    }


    /**
     * A builder used to construct a ApiClient instance
     *
     * @param <T> The type of ApiClient to be built
     * @param <R> The type of Builder to return from the set* methods
     */
    public static abstract class Builder<T, R extends Builder<T, R>> {
        private Protocol protocol;
        private String host;
        private int port;
        private Timeout connectTimeout;
        private Timeout readTimeout;
        private Timeout writeTimeout;
        private boolean logging;

        @SuppressWarnings("unchecked")
        public R setProtocol(Protocol protocol) {
            this.protocol = protocol;
            return (R) this;
        }

        @SuppressWarnings("unchecked")
        public R setHost(String host) {
            this.host = host;
            return (R) this;
        }

        @SuppressWarnings("unchecked")
        public R setPort(int port) {
            this.port = port;
            return (R) this;
        }

        @SuppressWarnings("unchecked")
        public R setLogging(boolean log) {
            this.logging = log;
            return (R) this;
        }

        /**
         * Defaults are written into the builder's own fields, so a second build reuses them.
         */
        public T build() {
            // Set defaults if null
            if (protocol == null) {
                protocol = ClientConfig.DEFAULT_PROTOCOL;
            }

            // An unset int port is 0. Any value of 0 or below takes the protocol's standard port:
            // 80 for HTTP, 443 for HTTPS.
            if (port <= 0) {
                port = (protocol == Protocol.HTTP) ? Protocol.HTTP.port : Protocol.HTTPS.port;
            }

            if (host == null) {
                host = ClientConfig.DEFAULT_ENVIRONMENT.toString();
            }

            // Timeouts go through as they stand. A null one keeps OkHttp's default.
            return create(new ClientConfig(protocol, host, port, connectTimeout, readTimeout, writeTimeout, logging));
        }

        protected abstract T create(ClientConfig clientConfig);
    }


}
