/*
 * Builds bearer-style token strings through a static helper, so no instance is needed.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.oauth;

public class NuwaOAuthHeader {
    private static final String BEARER = "Bearer ";
    private String accessToken;

    /**
     * Plain concatenation, so "abc" becomes "Bearer abc", with the space kept from the constant.
     */
    public static String toBearerToken(String accessToken) {
        return BEARER + accessToken;
    }
}
