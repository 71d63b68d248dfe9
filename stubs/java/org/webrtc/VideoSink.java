// Stands in for WebRTC's VideoSink: a place video tracks render to.
package org.webrtc;

public interface VideoSink {
}
