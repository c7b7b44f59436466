/*
 * Gson model of the token exchange response, filled by the Retrofit converter. TokenConverter
 * copies its fields into an authorize object.
 */
package com.braririo.lib.oauth.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * If the key is missing, this stays at 0.
     */
    @Expose
    @SerializedName("expires_in")
    private int expiresIn;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    @Expose
    @SerializedName("provider_access_token")
    private String providerAccessToken;

    @Expose
    @SerializedName("provider_refresh_token")
    private String providerRefreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getProviderRefreshToken() {
        return providerRefreshToken;
    }

    public String getProviderAccessToken() {
        return providerAccessToken;
    }

    /**
     * Only the two tokens are written, each JSON-encoded with no separator between them. A string
     * gets quotes and a null prints as null, for example access_token:{"abc"}refresh_token:{null}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("access_token:{").append(new Gson().toJson(accessToken)).append("}");
        sb.append("refresh_token:{").append(new Gson().toJson(refreshToken)).append("}");

        return sb.toString();
    }
}
