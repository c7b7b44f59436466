/*
 * Mutable holder for an authorization result: an access token, its type and expiry as strings, a
 * provider's access and refresh tokens, and a state value. Of these, only the access token can be
 * read back through a getter.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.oauth;

public class NuwaOAuthAuthorize {
    private String access_token;
    private String token_type;
    private String expires_in;
    private String provider_access_token;
    private String provider_refresh_token;
    private String state;

    public String getAccessToken() {
        return access_token;
    }

    /**
     * Alias of getAccessToken; both return the same field.
     */
    public String getToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public void setExpiresIn(String expiresIn) {
        this.expires_in = expiresIn;
    }

    public void setTokenType(String tokenType) {
        this.token_type = tokenType;
    }

    public void setProviderAccessToken(String providerAccessToken) {
        this.provider_access_token = providerAccessToken;
    }

    public void setProviderRefreshToken(String providerRefreshToken) {
        this.provider_refresh_token = providerRefreshToken;
    }
}
