// Stands in for WebRTC's DefaultVideoEncoderFactory: nothing is encoded.
package org.webrtc;

public class DefaultVideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
