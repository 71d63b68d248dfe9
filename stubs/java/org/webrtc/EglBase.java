// Stands in for WebRTC's EglBase: no GL context, only the handle the factories and renderer are given.
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
