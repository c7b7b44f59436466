/*
 * Declares the Retrofit call that fetches a user's profile, decoded into NuwaUserProfile.
 */
package com.braririo.lib.nuwaoauthjavaclient.api;

import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaUserProfile;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ProfileService {

    /**
     * The relative path is joined to ApiClient's base URL. The token is sent exactly as given, so
     * any scheme prefix must already be in it.
     */
    @GET("users/{userId}/profile")
    Observable<NuwaUserProfile> getUserProfile(@Header("Authorization") String token, @Path("userId") String userId);

}
