/*
 * Mutable Gson request body for a token exchange. The setters fill the fields, and Gson writes
 * them under the annotated keys, which mix snake_case and camelCase.
 */
package com.braririo.lib.oauth.model;

import com.google.gson.annotations.SerializedName;

public class TokenExchangeRequest {

    @SerializedName("client_id")
    private String clientId;
    @SerializedName("idToken")
    private String idToken;
    @SerializedName("expiresIn")
    private int expiresIn;
    @SerializedName("response_type")
    private String responseType;
    @SerializedName("connection")
    private String connection;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    /**
     * This returns Object's default form, the class name and hash, and not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
