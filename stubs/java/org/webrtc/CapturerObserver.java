// Stands in for WebRTC's CapturerObserver: the receiving end a capturer is given.
package org.webrtc;

public interface CapturerObserver {
}
