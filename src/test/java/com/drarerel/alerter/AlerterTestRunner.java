package com.drarerel.alerter;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries 16 old org.apache.http classes (HttpParams, HttpConnectionParams, conn.ssl.SSLSocketFactory, ...)
 * and Robolectric's sandbox prefers them over httpclient/httpcore 4.x. Leave the whole package to the
 * normal class path instead, so every org.apache.http class comes from the 4.5.14/4.4.16 jars.
 * The stub server (com.drarerel.stubserver) also stays on the normal class path: one server serves
 * every sandbox.
 */
public class AlerterTestRunner extends RobolectricTestRunner {
    public AlerterTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http")
            .doNotAcquirePackage("com.drarerel.stubserver")
            // Robolectric 4.18.1 leaves packagesToNotAcquire out of InstrumentationConfiguration.equals(), so a
            // sandbox made for a plain RobolectricTestRunner test would be reused; a not-acquired class keeps them apart.
            .doNotAcquireClass("org.apache.http.params.HttpParams")
            .build();
    }
}
