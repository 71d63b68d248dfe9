// Stands in for WebRTC's PeerConnectionFactory: makes connections, streams, sources and tracks; one signaling thread per factory.
package org.webrtc;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        /**
         * Options and codec factories are ignored in this stub, unlike WebRTC, which applies them.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory encoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    private PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public void dispose() {
        signalingThread.shutdown();
    }

    /**
     * ICE servers are ignored, unlike WebRTC, which uses them for gathering candidates.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    /**
     * The source is ignored, so the track is tied to no source, unlike WebRTC.
     */
    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
