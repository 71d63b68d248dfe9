// Stands in for WebRTC's MediaConstraints: no constraints are applied.
package org.webrtc;

public class MediaConstraints {
}
