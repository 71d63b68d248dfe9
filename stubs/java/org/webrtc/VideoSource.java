// Stands in for WebRTC's VideoSource: hands capturers an observer that takes no frames.
package org.webrtc;

public class VideoSource {

    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
    }
}
