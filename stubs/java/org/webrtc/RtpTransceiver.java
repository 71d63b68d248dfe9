// Stands in for WebRTC's RtpTransceiver: never created here.
package org.webrtc;

public class RtpTransceiver {
}
