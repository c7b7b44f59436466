/*
 * Retrofit interface that posts a token exchange request as the JSON body and emits the parsed
 * token response.
 */
package com.braririo.lib.oauth;

import com.braririo.lib.oauth.model.TokenExchangeRequest;
import com.braririo.lib.oauth.model.TokenResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface OAuthService {
    /**
     * Because the path begins with "/", Retrofit resolves it from the host root, and the base
     * URL's path is not prepended.
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/oauth2/exchange/token")
    Observable<TokenResponse> exchangeToken(@Body TokenExchangeRequest credentials);

}
