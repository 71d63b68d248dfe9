package com.drarerel.common.infrastructure.video;

/**
 * Told by WebRtcPeer how its connection to the video server goes.
 */
public interface RtcListener {
    void connected();

    void failed();
}
