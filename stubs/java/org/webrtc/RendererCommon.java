// Stands in for WebRTC's RendererCommon.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /**
     * Only one value, unlike WebRTC's three.
     */
    public enum ScalingType { SCALE_ASPECT_FILL }
}
