// Stands in for WebRTC's AudioTrack.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}
