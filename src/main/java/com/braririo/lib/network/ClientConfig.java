/*
 * Holds the settings for one API client: the scheme, a host that may include a path, the port,
 * optional timeouts and a logging flag. RetrofitFactory reads these values to configure the HTTP
 * client and to build the base URL, with getAuthority splicing the port into the host.
 */
package com.braririo.lib.network;

public class ClientConfig {
    public static final Protocol DEFAULT_PROTOCOL = Protocol.HTTPS;
    public static final Environment DEFAULT_ENVIRONMENT = Environment.PRODUCTION_V1;

    private Protocol protocol;
    private String host; //Including version number
    private int port;
    private boolean logging;

    /**
     * Each timeout may be null, and RetrofitFactory then leaves that OkHttp setting at its
     * default.
     */
    private Timeout connectTimeout;
    private Timeout readTimeout;
    private Timeout writeTimeout;

    /**
     * Creates a config with the default protocol, host and port,
     * no timeouts and logging disabled
     */
    public ClientConfig() {
        this.protocol = DEFAULT_PROTOCOL;
        this.host = DEFAULT_ENVIRONMENT.toString();
        // The port follows the default protocol, which gives 443 for HTTPS.
        this.port = DEFAULT_PROTOCOL.port;
        this.logging = false;
    }

    public ClientConfig(Protocol protocol, String host, int port,
                        Timeout connectTimeout, Timeout readTimeout, Timeout writeTimeout,
                        boolean logging) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.logging = logging;
    }

    /**
     * The port goes before the first "/". For example, host "api.service.example/v1" with port 443
     * gives "api.service.example:443/v1". A host with no slash gives "host:443".
     */
    public String getAuthority() {
        // insert the port between the host name and any path
        int split = host.contains("/") ? host.indexOf("/") : host.length();
        StringBuilder hostPort = new StringBuilder()
                .append(host.substring(0, split))
                .append(":")
                .append(port);
        if (split != host.length()) {
            hostPort.append(host.substring(split, host.length()));
        }
        return hostPort.toString();
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Timeout getConnectTimeout() {
        return connectTimeout;
    }

    public Timeout getReadTimeout() {
        return readTimeout;
    }

    public Timeout getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isLogging() {
        return logging;
    }

}
