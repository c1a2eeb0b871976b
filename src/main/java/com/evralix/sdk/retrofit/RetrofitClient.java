/*
 * Holds one shared Retrofit instance and builds it lazily. The instance is volatile and uses
 * double-checked locking, so concurrent first calls create only one instance. createService builds
 * API interfaces from this shared instance. reset drops it and builds a new one, which reads the
 * base URL again. Each build creates a fresh OkHttp client with fixed headers, envelope checking
 * and body logging.
 */
package com.evralix.sdk.retrofit;

import com.evralix.config.WebUrlConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class RetrofitClient {

    public static volatile Retrofit instance;

    public static Retrofit getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = createRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds at once, so later calls get a client made from the current base URL.
     */
    public static void reset() {
        instance = null;
        getInstance();
    }

    public static OkHttpClient createHttpClient() {
        // Sets the two fixed headers on every request and keeps the original method and body.
        Interceptor addExtraRequestHeaderInterceptor = chain -> {
            Request request = chain.request();
            return chain.proceed(
                    request.newBuilder()
                            .header("TENANTID", "10001")
                            .header("CLIENTID", "task")
                            .method(request.method(), request.body())
                            .build());
        };

        // Logs headers and bodies into an HttpLogBuffer.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogBuffer());
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order they are added: the header interceptor runs
        // before ApiResultInterceptor. The logging interceptor is a network interceptor, so it
        // sees the request with the added headers.
        return new OkHttpClient.Builder()
                //设置请求超时
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                //================添加拦截器======================//
                //请求参数处理
                .addInterceptor(addExtraRequestHeaderInterceptor)
                //响应参数处理
                .addInterceptor(new ApiResultInterceptor())
                // 自带的重试,设置为true
                .retryOnConnectionFailure(true)
                //添加拦截器
                .addNetworkInterceptor(logging)
                .build();
    }

    public static Retrofit createRetrofit() {
        // Retrofit requires the baseUrl to end with "/".
        final String baseUrl = WebUrlConfig.getBaseUrl().endsWith("/")
                ? WebUrlConfig.getBaseUrl()
                : WebUrlConfig.getBaseUrl() + "/";

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(createHttpClient())
                .build();
    }

    /**
     * Every service made here shares the current instance. Services created before a reset keep
     * the old instance.
     */
    public static <T> T createService(Class<T> clazz) {
        return getInstance().create(clazz);
    }

}
