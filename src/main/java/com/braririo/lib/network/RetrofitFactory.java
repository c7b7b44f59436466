/*
 * Builds a Retrofit implementation of a service interface from a ClientConfig. It uses an OkHttp
 * client with a logging interceptor and any configured timeouts, Gson to convert bodies, and
 * RxJava 2 call adapters so that methods can return Observables. The base URL comes from the
 * config's scheme and authority.
 */
package com.braririo.lib.network;

import android.net.Uri;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    public static <T> T create(Class<T> service, ClientConfig config) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With logging on, full request and response bodies are logged. With logging off, the
        // interceptor is still added but set to NONE.
        if (config.isLogging()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(interceptor);

        Timeout connectTimeout = config.getConnectTimeout();
        // A null timeout is skipped, so OkHttp keeps its own default for that phase.
        if ((null != connectTimeout)) {
            okClientBuilder.connectTimeout(connectTimeout.timeout, connectTimeout.unit);
        }

        Timeout readTimeout = config.getReadTimeout();
        if ((null != readTimeout)) {
            okClientBuilder.readTimeout(readTimeout.timeout, readTimeout.unit);
        }

        Timeout writeTimeout = config.getWriteTimeout();
        if (null != writeTimeout) {
            okClientBuilder.writeTimeout(writeTimeout.timeout, writeTimeout.unit);
        }

        return new Retrofit.Builder()
                .baseUrl(baseUrl(config))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okClientBuilder.build())
                .build()
                .create(service);

    }

    private static String baseUrl(ClientConfig config) {
        String url = new Uri.Builder()
                .scheme(config.getProtocol().toString())
                .encodedAuthority(config.getAuthority())
                .build().toString();
        return url.endsWith("/") ? url : url + "/";
    }

}
