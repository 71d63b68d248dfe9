// Stands in for WebRTC's AudioSource.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
