/*
 * Builds Retrofit service proxies for the configured server root. All proxies share one Retrofit
 * instance that uses Jackson for bodies and delivers callbacks on the main looper, and each
 * interface's proxy is cached after its first build.
 */
package com.drarerel.common.infrastructure.api;

import android.os.Handler;
import android.os.Looper;

import com.drarerel.alerter.config.Config;

import java.util.WeakHashMap;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceApiBuilder {
    public static final String SERVER_ROOT = Config.SERVER_ROOT;
    private static final WeakHashMap<Class, Object> CACHE = new WeakHashMap<>();
    private static final Retrofit INSTANCE = new Retrofit.Builder()
            .baseUrl(SERVER_ROOT)
            .addConverterFactory(JacksonConverterFactory.create(JacksonMapper.INSTANCE))
            // The callers touch views: replies go to the main thread (Retrofit does so by itself only on Dalvik).
            .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
            .build();

    /**
     * On the first request for an interface this creates the proxy; later calls return the cached
     * one. Because the map is a WeakHashMap, an entry can drop out once its class key is no longer
     * reachable, and the next call then rebuilds it.
     */
    public static <T> T build(Class<T> targetClass) {
        if (!CACHE.containsKey(targetClass)) {
            CACHE.put(targetClass, INSTANCE.create(targetClass));
        }
        return (T) CACHE.get(targetClass);
    }
}
