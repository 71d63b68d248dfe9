// Stands in for WebRTC's VideoTrack: keeps its sinks; no frames flow.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }
}
