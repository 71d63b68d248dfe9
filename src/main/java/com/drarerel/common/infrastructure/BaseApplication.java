/*
 * Keeps the base context from attachBaseContext in a static reference for code that has no Context
 * of its own, and installs MultiDex at the same point.
 */
package com.drarerel.common.infrastructure;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import java.util.concurrent.atomic.AtomicReference;

public class BaseApplication extends Application {
    private static final AtomicReference<Context> context = new AtomicReference<>();
    /**
     * Returns null until attachBaseContext has run.
     */
    public static Context getContext(){
        return context.get();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context.set(base);
        MultiDex.install(this);

    }
}
