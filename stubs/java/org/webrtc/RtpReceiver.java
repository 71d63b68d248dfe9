// Stands in for WebRTC's RtpReceiver: never created here.
package org.webrtc;

public class RtpReceiver {
}
