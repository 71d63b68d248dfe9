// Stands in for WebRTC's DataChannel: never created here.
package org.webrtc;

public class DataChannel {
}
