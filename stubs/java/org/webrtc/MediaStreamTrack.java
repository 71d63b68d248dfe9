// Stands in for WebRTC's MediaStreamTrack: an id and nothing to free.
package org.webrtc;

public abstract class MediaStreamTrack {

    private final String id;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public void dispose() {
    }
}
