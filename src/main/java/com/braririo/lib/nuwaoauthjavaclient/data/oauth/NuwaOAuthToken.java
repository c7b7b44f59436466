/*
 * Holds a full token set as strings: access and refresh tokens, type, expiry, and the provider's
 * access and refresh tokens.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.oauth;

public class NuwaOAuthToken {
    private String access_token;
    private String refresh_token;
    private String token_type;
    private String expires_in;
    private String provider_access_token;
    private String provider_refresh_token;
}
