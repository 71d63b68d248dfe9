package com.drarerel.common.infrastructure.video;

/**
 * The server's answer on live video: whether the user may stream, and the video (TURN) server and
 * port to use.
 */
public class ObtainedStreamingInfo {
    public final boolean canStream;
    public final String cycloneServer;
    public final int cycloneTurnServerPort;

    public ObtainedStreamingInfo(boolean canStream, String cycloneServer, int cycloneTurnServerPort) {
        this.canStream = canStream;
        this.cycloneServer = cycloneServer;
        this.cycloneTurnServerPort = cycloneTurnServerPort;
    }
}
