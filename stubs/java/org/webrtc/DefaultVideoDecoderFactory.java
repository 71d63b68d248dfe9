// Stands in for WebRTC's DefaultVideoDecoderFactory: nothing is decoded.
package org.webrtc;

public class DefaultVideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
