/*
 * Immutable result of JwtPayloadParser: the registered JWT claims, a "context" object and a map of
 * every top-level payload entry. The constructor and most fields are package-private, so only
 * same-package code creates instances or reads them.
 */
package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Claims decoded from a JWT payload.
 */
public class DecodedJwt {

    final String issuer;
    final String subject;
    /**
     * As filled by the parser, each Date or String here is null when its claim was absent from the
     * payload.
     */
    final Date expiresAt;
    final Date notBefore;
    final Date issuedAt;
    final String jwtId;
    final JsonObject context;
    final List<String> audience;
    /**
     * Keyed by claim name, each value is a Claim wrapping the raw JSON, including the registered
     * claims already copied into the fields above.
     */
    private final Map<String, Object> claims;

    DecodedJwt(String issuer, String subject, Date expiresAt, Date notBefore, Date issuedAt, String jwtId, JsonObject context, List<String> audience, Map<String, Object> claims) {
        this.issuer = issuer;
        this.subject = subject;
        this.expiresAt = expiresAt;
        this.notBefore = notBefore;
        this.issuedAt = issuedAt;
        this.jwtId = jwtId;
        this.context = context;
        this.audience = audience;
        this.claims = claims;
    }
}
