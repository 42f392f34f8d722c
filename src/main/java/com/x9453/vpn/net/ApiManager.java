/*
 * Builds a Retrofit client for the server URL held in a string resource, with RxJava 2 call
 * adapters and Gson conversion. Each call creates a new OkHttpClient and Retrofit instance, so
 * callers that want to share one client must keep the result.
 */
package com.x9453.vpn.net;

import android.content.Context;

import com.x9453.vpn.qcdn.gtb.BuildConfig;
import com.x9453.vpn.qcdn.gtb.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    public static Retrofit getRetrofit(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL that does not end with a slash, so the resource value must
        // end with one or this call throws.
        builder.baseUrl(context.getString(R.string.api_server));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Each timeout applies to its own phase, so one request can take longer than 10 seconds in
        // total across connecting, writing and reading.
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);

        // Request bodies carry passwords and tokens; only log them in debug builds
        if (BuildConfig.DEBUG) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }
        builder.client(clientBuilder.build());

        // Gson handles both request bodies and responses, which is what makes the SerializedName
        // keys on the request classes take effect.
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }
}
