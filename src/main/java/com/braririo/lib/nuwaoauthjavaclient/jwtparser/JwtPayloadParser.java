package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import com.google.gson.JsonParseException;
import com.google.gson.i;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.n;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JwtPayloadParser implements k {

    @Override
    public DecodedJwt b(l json, Type typeOfT, j context) throws JsonParseException {
        // Input failing either check is rejected with DecodeException before any claim is read.
        if (json.k() || !json.i()) {
            throw new DecodeException("The token's payload had an invalid JSON format.");
        }

        n tree = json.l();

        String issuer = getString(tree, "iss");
        String subject = getString(tree, "sub");
        Date expiresAt = getDate(tree, "exp");
        Date notBefore = getDate(tree, "nbf");
        Date issuedAt = getDate(tree, "iat");
        String jwtId = getString(tree, "jti");
        n context_data = getObject(tree, "context");
        List<String> audience = getAudience(tree, "aud");
        Map<String, Object> claims;
        claims = new HashMap<>();
        // Every top-level entry is copied and wrapped in a Claim, including iss, sub and the other
        // entries already read above.
        for (Map.Entry<String, l> entry : tree.a()) {
            claims.put(entry.getKey(), new Claim(entry.getValue()));
        }

        return new DecodedJwt(issuer, subject, expiresAt, notBefore, issuedAt, jwtId, context_data, audience, claims);
    }

    private List<String> getAudience(n tree, String claimName) {
        // An absent claim yields an empty, immutable list, never null.
        List<String> list = Collections.emptyList();
        if (tree.a(claimName)) {
            l el = tree.b(claimName);
            if (el.h()) {
                i array = el.m();
                // Presized to the array's length; only this branch returns a mutable list.
                list = new ArrayList<String>(array.a());
                for (int i = 0; i < array.a(); i++) {
                    list.add(array.a(i).c());
                }
            } else {
                // A single value becomes a one-element immutable list.
                list = Collections.singletonList(el.c());
            }
        }
        return list;
    }

    /**
     * An absent claim maps to null, as in getString and getObject.
     */
    private Date getDate(n tree, String claimName) {
        if (!tree.a(claimName)) {
            return null;
        }
        long dateValue = tree.b(claimName).e();
        // A value of 1700000000 becomes 1700000000000 ms.
        return new Date(dateValue * 1000); // claim holds seconds since the epoch
    }

    private String getString(n tree, String claimName) {
        if (!tree.a(claimName)) {
            return null;
        }
        return tree.b(claimName).c();
    }

    private n getObject(n tree, String claimName) {
        if (!tree.a(claimName)) {
            return null;
        }
        return tree.b(claimName).l();
    }
}
