/*
 * Builds the OAuth 2 authorize URI that starts a web login, and names the API hosts an environment
 * can point at. The URI's scheme comes from NetworkConfig, while the host and version come from
 * the caller, for instance from an ApiEnvironment's toString.
 */
package com.braririo.lib.nuwaoauthjavaclient;

import android.net.Uri;

import com.braririo.android.microcoding.NetworkConfig;

public class OAuthUrls {

    public static Uri buildAuthorizeUri(String host,
                                        String version,
                                        String clientId,
                                        String state,
                                        String connection,
                                        String redirectUri,
                                        String responseType,
                                        String deviceId,
                                        String responseFormat) {
        return new Uri.Builder()
                .scheme(NetworkConfig.protocol.scheme)
                .encodedAuthority(host)
                .appendPath(version)
                .appendPath("oauth2")
                .appendPath("authorize")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("state", state)
                .appendQueryParameter("connection", connection)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("response_format", responseFormat)
                .build();
    }

    /**
     * toString returns the stored host, so a constant can be dropped straight into a URI or
     * string. V1 holds "v1", which fits the version path segment rather than a host.
     */
    public enum ApiEnvironment {
        TEST("testapi.service.example"),
        DEV("dev-api.service.example"),
        UAT("uat-api.service.example"),
        STAGING("staging-api.service.example"),
        PRODUCTION("api.service.example"),
        V1("v1");

        private String host;
        ApiEnvironment(String host) {
            this.host = host;
        }

        @Override
        public String toString() {
            return host;
        }
    }
}
