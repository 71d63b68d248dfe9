// Stands in for WebRTC's PeerConnection: offer/answer and local ICE on the signaling thread, no media sent.
package org.webrtc;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class PeerConnection {

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, CLOSED }

    public enum IceConnectionState { CHECKING, CONNECTED, COMPLETED, FAILED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    private final ExecutorService signalingThread;
    private final Observer observer;
    private final List<MediaStream> streams = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile boolean audioPlayout = true;
    private volatile boolean audioRecording = true;
    private volatile boolean closed;

    PeerConnection(ExecutorService signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    /** Runs a step on the signaling thread; a closed connection calls back nothing more. */
    private void signal(Runnable step) {
        signalingThread.execute(() -> {
            if (!closed) {
                step.run();
            }
        });
    }

    public boolean addStream(MediaStream stream) {
        return streams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        streams.remove(stream);
    }

    /**
     * The flag has no effect in this stub, unlike WebRTC, where it turns audio playout on or off.
     */
    public void setAudioPlayout(boolean playout) {
        audioPlayout = playout;
    }

    public void setAudioRecording(boolean recording) {
        audioRecording = recording;
    }

    /**
     * Ignores the constraints and never calls onCreateFailure; the offer holds only an m= line,
     * mid and msid per track, far less than the full SDP WebRTC writes.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signal(() -> {
            StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            int mid = 0;
            for (MediaStream stream : streams) {
                for (AudioTrack track : stream.audioTracks) {
                    sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:").append(mid++)
                            .append("\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                }
                for (VideoTrack track : stream.videoTracks) {
                    sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:").append(mid++)
                            .append("\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    /** Succeeds for a non-empty description, then gathers a UDP and a TCP host candidate per m= line. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        signal(() -> {
            if (description == null || description.description == null || description.description.trim().isEmpty()) {
                sdpObserver.onSetFailure("SessionDescription is empty");
                return;
            }
            localDescription = description;
            if (description.type == SessionDescription.Type.OFFER) {
                observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
            }
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            int index = 0;
            // Candidates are fixed loopback host lines made at once, not gathered from network
            // interfaces as in WebRTC.
            for (String line : description.description.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    String mid = String.valueOf(index);
                    observer.onIceCandidate(new IceCandidate(mid, index,
                            "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + index) + " typ host"));
                    observer.onIceCandidate(new IceCandidate(mid, index,
                            "candidate:2 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active"));
                    index++;
                }
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
    }

    /** Takes only a non-empty ANSWER to a local offer, then connects. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        signal(() -> {
            // Only an answer is taken; WebRTC also accepts a remote offer.
            if (description == null || description.type != SessionDescription.Type.ANSWER
                    || description.description == null || description.description.trim().isEmpty()) {
                sdpObserver.onSetFailure("Remote description must be a non-empty answer");
                return;
            }
            if (localDescription == null || localDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onSetFailure("No local offer to answer");
                return;
            }
            observer.onSignalingChange(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            // Reports connected at once with no connectivity checks, where WebRTC's state follows
            // real ICE checks.
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // Only stored and never used, unlike WebRTC, which applies the candidate to ICE.
        return remoteCandidates.add(candidate);
    }

    public void close() {
        signal(() -> {
            closed = true;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }
}
