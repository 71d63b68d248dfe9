// Stands in for WebRTC's CameraEnumerator.
package org.webrtc;

/**
 * Lacks isBackFacing and getSupportedFormats.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
