/*
 * Client that exchanges a token request for a token response through the OAuth service and returns
 * an Observable. Instances are made through Factory, where build fills in config defaults and then
 * calls the create hook.
 */
package com.braririo.lib.oauth;

import android.text.TextUtils;

import com.braririo.lib.network.ApiClient;
import com.braririo.lib.network.ClientConfig;
import com.braririo.lib.oauth.model.TokenExchangeRequest;
import com.braririo.lib.oauth.model.TokenResponse;

import io.reactivex.Observable;

public class OAuthClient extends ApiClient<OAuthService> {

    protected OAuthClient(Class<OAuthService> serviceClass, ClientConfig config) {
        super(serviceClass, config);
    }

    public Observable<TokenResponse> exchangeToken(TokenExchangeRequest req) {
        String accessToken = req.toString();
        // The string checked is the request's toString, and a null request throws
        // NullPointerException here before the service is called.
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Access token cannot be empty");
        }

        return api.exchangeToken(req);
    }

    /**
     * A factory to create the OAuthClient
     */
    public static class Factory extends ApiClient.Builder<OAuthClient, Factory> {

        @Override
        protected OAuthClient create(ClientConfig config) {
            return createClient(config);
        }

        /**
         * create delegates here, so a subclass can override this to return a different
         * OAuthClient.
         */
        protected OAuthClient createClient(ClientConfig config) {
            return new OAuthClient(OAuthService.class, config);
        }
    }


}
