/*
 * Copies the fields of a token response into a NuwaOAuthAuthorize object, changing only the type
 * of the expiry.
 */
package com.braririo.android.microcoding.utils;

import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.braririo.lib.oauth.model.TokenResponse;

public class TokenConverter {

    public static NuwaOAuthAuthorize toAuthorize(TokenResponse response) {
        NuwaOAuthAuthorize authorize = new NuwaOAuthAuthorize();
        authorize.setAccessToken(response.getAccessToken());
        // The int expiry is stored as its decimal string, so 3600 becomes "3600". The response's
        // own refresh token is not copied, only the provider tokens.
        authorize.setExpiresIn(Integer.toString(response.getExpiresIn()));
        authorize.setProviderAccessToken(response.getProviderAccessToken());
        authorize.setProviderRefreshToken(response.getProviderRefreshToken());
        authorize.setTokenType(response.getTokenType());
        return authorize;
    }
}
