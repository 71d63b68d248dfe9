// Stands in for WebRTC's CameraVideoCapturer.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }
}
