// Stands in for WebRTC's SurfaceTextureHelper: no texture, no thread.
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
