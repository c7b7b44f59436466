/*
 * Holds a refresh token and a provider refresh token as plain fields.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.oauth;

public class NuwaOAuthRefreshToken {
    private String provider_refresh_token;
    private String refresh_token;
}
