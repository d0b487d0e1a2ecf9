/*
 * Lazily creates one shared factory that hands out the Retrofit API. The API uses Gson conversion,
 * RxJava2 call adapters and an OkHttp interceptor that adds the current token header. It is cached
 * and rebuilt only when Config._baseUrl changes. The token is read on every request, so setToken
 * takes effect without a rebuild.
 */
package com.obrovex.android.request;

import com.obrovex.android.base.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestFactory {
    private static RequestFactory instance;

    /**
     * volatile because the interceptor reads it on network threads while setToken may write it
     * from another thread.
     */
    private volatile String token;
    private String baseUrl;
    private RequestApis api;

    public static synchronized RequestFactory getInstance() {
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Rebuilt when Config._baseUrl has changed since the last call.
     */
    public synchronized RequestApis api() {
        // Example: if _baseUrl moves from A to B, the next call builds a new client and API for B,
        // and later calls with B reuse that one.
        if (api == null || !Config._baseUrl.equals(baseUrl)) {
            baseUrl = Config._baseUrl;
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // With no token set, the request goes out without the header.
                    if (token != null) {
                        request = request.newBuilder().header("token", token).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RequestApis.class);
        }
        return api;
    }
}
