// Stand-in for RxNet (org.net.rxnet, not served): a thin Retrofit 2 + OkHttp 3 + Gson + RxJava 2 layer.
// Every request carries the common params and the login token ("token", when set) as HTTP headers.
package org.net.rxnet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.net.rxnet.params.HttpParams;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import io.reactivex.schedulers.Schedulers;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RxNet {
    private static volatile RxNet instance;

    private final Retrofit retrofit;
    private volatile String token;

    private RxNet(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public static Builder init(Context context) {
        return new Builder();
    }

    public static RxNet get() {
        RxNet net = instance;
        if (net == null) throw new IllegalStateException("RxNet.init(context)...build() has not been called");
        return net;
    }

    public static <T> T create(Class<T> service) {
        return get().retrofit.create(service);
    }

    public void setToken(String token) {
        this.token = token;
    }

    Retrofit retrofit() {
        return retrofit;
    }

    public static final class Builder {
        private boolean debug;
        private long connectTimeout = 10000, writeTimeout = 10000, readTimeout = 10000;
        private String baseUrl;
        private HttpParams commonParams;
        private HostnameVerifier hostnameVerifier;

        Builder() {
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder connectTimeout(long ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder writeTimeout(long ms) {
            writeTimeout = ms;
            return this;
        }

        public Builder readTimeout(long ms) {
            readTimeout = ms;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder commonParams(HttpParams params) {
            commonParams = params;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            hostnameVerifier = verifier;
            return this;
        }

        public RxNet build() {
            final RxNet[] self = new RxNet[1];
            final HttpParams params = commonParams;
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Headers.Builder headers = request.headers().newBuilder();
                        if (params != null) {
                            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                                if (e.getValue() != null) headers.removeAll(e.getKey()).addUnsafeNonAscii(e.getKey(), e.getValue());
                            }
                        }
                        String token = self[0].token;
                        if (!TextUtils.isEmpty(token)) headers.set("token", token);
                        return chain.proceed(request.newBuilder().headers(headers.build()).build());
                    });
            if (hostnameVerifier != null) client.hostnameVerifier(hostnameVerifier);
            if (debug) {
                client.addInterceptor(chain -> {
                    Request request = chain.request();
                    Log.d("RxNet", "--> " + request.method() + " " + request.url());
                    Response response = chain.proceed(request);
                    Log.d("RxNet", "<-- " + response.code() + " " + request.url());
                    return response;
                });
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            self[0] = new RxNet(retrofit);
            instance = self[0];
            return self[0];
        }
    }
}
