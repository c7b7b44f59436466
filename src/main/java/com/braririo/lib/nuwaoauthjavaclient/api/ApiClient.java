/*
 * Holds one Retrofit instance, backed by a default OkHttp client, for a given base URL.
 * getInstance reuses it while the requested base URL matches and replaces it otherwise; service
 * interfaces such as ProfileService are then created from getRetrofit.
 */
package com.braririo.lib.nuwaoauthjavaclient.api;

import android.content.Context;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static ApiClient instance;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private WeakReference<Context> contextRef;

    /**
     * Kept while later calls ask for the same baseUrl; another baseUrl makes a new instance.
     */
    public static ApiClient getInstance(Context context, String baseUrl) {
        // The match compares against Retrofit's normalized URL text, so the caller's string must
        // be in that same form for the instance to be reused.
        if (instance == null || !instance.retrofit.baseUrl().toString().equals(baseUrl)) {
            instance = new ApiClient(context, baseUrl);
        }
        return instance;
    }

    private ApiClient(Context context, String baseUrl) {
        // A weak reference keeps this static singleton from holding the caller's Context alive.
        contextRef = new WeakReference<>(context);
        initOkHttpClient();
        // Gson maps JSON bodies to the data classes, and the RxJava2 adapter lets service methods
        // return Observable. Retrofit throws if a base URL with path segments does not end in "/".
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    private void initOkHttpClient() {
        // Platform trust store and hostname verification apply
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        okHttpClient = builder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
