/*
 * Builds JWTs from JSON parts encoded as URL-safe Base64 without padding or line wrapping. It
 * checks that JwtParser returns the sub claim or null when there is none, and that it throws
 * DecodeException when a token has too few parts, a part that isn't Base64, or a payload that
 * isn't a JSON object.
 */
package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtParserTest {

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String token(String payload) {
        // Every token has the same header and the same fixed third part, so only the payload
        // changes between cases.
        return part("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + part(payload) + ".c2lnbmF0dXJl";
    }

    @Test
    public void wellFormedTokenGivesItsSubject() {
        String token = token("{\"iss\":\"https://127.0.0.1/\",\"sub\":\"google|1234567\",\"aud\":[\"a\",\"b\"],"
                + "\"exp\":1700000000,\"iat\":1690000000,\"context\":{\"name\":\"Kiwi\"}}");
        assertEquals("google|1234567", new JwtParser(token).parse());
        assertEquals("google|1234567", new JwtParser(token).getClaim());
        assertNull(new JwtParser(token("{\"aud\":\"a\"}")).parse());
    }

    @Test
    public void malformedTokensAreRejected() {
        // In order: only two parts, a middle part that isn't Base64, a JSON payload that is cut
        // off, and a JSON array payload.
        String[] tokens = {"abc.def", "abc.%%%.def", token("{\"sub\":"), token("[\"sub\"]")};
        for (String token : tokens) {
            try {
                new JwtParser(token).parse();
                fail(token);
            } catch (DecodeException expected) {
            }
        }
    }
}
