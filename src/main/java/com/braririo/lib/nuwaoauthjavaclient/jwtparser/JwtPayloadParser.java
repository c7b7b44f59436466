/*
 * Turns a JWT payload, already parsed into a Gson tree, into a DecodedJwt when registered as a
 * Gson deserializer for that type. deserialize rejects anything but a JSON object, pulls iss, sub,
 * exp, nbf, iat, jti, aud and a "context" object through small helpers, then wraps every top-level
 * entry in a Claim for the general map. The helpers return null, or an empty list for aud, when
 * the key is absent, and otherwise rely on Gson's getAs* conversions, which throw when a value has
 * the wrong shape.
 */
package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import com.google.gson.JsonParseException;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JwtPayloadParser implements JsonDeserializer<DecodedJwt> {

    @Override
    public DecodedJwt deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Arrays and primitives fail here too, since the payload must be an object.
        if (json.isJsonNull() || !json.isJsonObject()) {
            throw new DecodeException("The token's payload had an invalid JSON format.");
        }

        JsonObject tree = json.getAsJsonObject();

        String issuer = getString(tree, "iss");
        String subject = getString(tree, "sub");
        Date expiresAt = getDate(tree, "exp");
        Date notBefore = getDate(tree, "nbf");
        Date issuedAt = getDate(tree, "iat");
        String jwtId = getString(tree, "jti");
        JsonObject context_data = getObject(tree, "context");
        List<String> audience = getAudience(tree, "aud");
        Map<String, Object> claims;
        claims = new HashMap<>();
        // Copies every key, including the ones read above, so callers can reach any claim by name.
        for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
            claims.put(entry.getKey(), new Claim(entry.getValue()));
        }

        return new DecodedJwt(issuer, subject, expiresAt, notBefore, issuedAt, jwtId, context_data, audience, claims);
    }

    /**
     * Accepts either form of aud: "api" gives ["api"], and ["a","b"] gives ["a","b"]. The absent
     * and single-value results are immutable lists, while the array result is a new ArrayList.
     */
    private List<String> getAudience(JsonObject tree, String claimName) {
        List<String> list = Collections.emptyList();
        if (tree.has(claimName)) {
            JsonElement el = tree.get(claimName);
            if (el.isJsonArray()) {
                JsonArray array = el.getAsJsonArray();
                list = new ArrayList<String>(array.size());
                for (int i = 0; i < array.size(); i++) {
                    // Each array element must convert to a string, or Gson throws and decoding
                    // fails.
                    list.add(array.get(i).getAsString());
                }
            } else {
                list = Collections.singletonList(el.getAsString());
            }
        }
        return list;
    }

    private Date getDate(JsonObject tree, String claimName) {
        // An explicit JSON null still counts as present here, so only a missing key yields null.
        if (!tree.has(claimName)) {
            return null;
        }
        long dateValue = tree.get(claimName).getAsLong();
        // For example, a value of 1500 becomes a Date 1500000 ms after the epoch.
        return new Date(dateValue * 1000); // claim holds seconds since the epoch
    }

    private String getString(JsonObject tree, String claimName) {
        if (!tree.has(claimName)) {
            return null;
        }
        return tree.get(claimName).getAsString();
    }

    private JsonObject getObject(JsonObject tree, String claimName) {
        if (!tree.has(claimName)) {
            return null;
        }
        // Throws if "context" is present but not an object.
        return tree.get(claimName).getAsJsonObject();
    }
}
