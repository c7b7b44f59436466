package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

/**
 * Decodes a JWT's payload and gives its subject claim.
 */
public class JwtParser {

    private final String token;

    public JwtParser(String token) {
        this.token = token;
    }

    /**
     * @return the "sub" claim, or null if the payload has none
     * @throws DecodeException if the token is not three base64url parts with a JSON object payload
     */
    public String parse() {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        if (parts.length != 3) {
            throw new DecodeException("The token was expected to have 3 parts, but got " + parts.length + ".");
        }
        String json;
        try {
            json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            throw new DecodeException("The token's payload is not base64url encoded.", e);
        }
        DecodedJwt jwt;
        try {
            jwt = new GsonBuilder().registerTypeAdapter(DecodedJwt.class, new JwtPayloadParser()).create().fromJson(json, DecodedJwt.class);
        } catch (JsonSyntaxException e) {
            throw new DecodeException("The token's payload had an invalid JSON format.", e);
        }
        if (jwt == null) {
            throw new DecodeException("The token's payload had an invalid JSON format.");
        }
        return jwt.subject;
    }

    public String getClaim() {
        return parse();
    }
}
