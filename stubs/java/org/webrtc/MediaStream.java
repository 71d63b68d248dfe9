// Stands in for WebRTC's MediaStream: a labelled set of audio and video tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStream {

    public final List<AudioTrack> audioTracks = new CopyOnWriteArrayList<>();
    public final List<VideoTrack> videoTracks = new CopyOnWriteArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    /**
     * Only empties the lists, unlike WebRTC, which also disposes each track and frees the native
     * stream.
     */
    public void dispose() {
        audioTracks.clear();
        videoTracks.clear();
    }
}
