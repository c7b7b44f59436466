/*
 * Builds an Authorization header value. For example, "abc" becomes "Bearer abc", and null becomes
 * "Bearer null".
 */
package com.braririo.lib.microcodingserviceclient.util;

public class AuthUtil {
    public static String bearerToken(String token) {
        return "Bearer " + token;
    }
}
