/*
 * Wraps one PeerConnection and runs its signalling through CycloneStreamer. When an offer made on
 * pc with this as observer is created, onCreateSuccess sets it as the local description, posts it
 * to the server, and installs the reply as the remote answer. Each local ICE candidate is sent to
 * the server as JSON, and the candidates the server returns are added to pc. Creation or set
 * failures and a FAILED ICE state call rtcListener.failed, while CONNECTED or COMPLETED calls
 * rtcListener.connected.
 */
package com.drarerel.common.infrastructure.video;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import static com.google.common.base.Preconditions.checkNotNull;

public class WebRtcPeer implements SdpObserver, PeerConnection.Observer {
    private final CycloneStreamer cycloneStreamer;
    private final RtcListener rtcListener;
    public final PeerConnection pc;

    public WebRtcPeer(PeerConnectionFactory factory,
                      ImmutableList<PeerConnection.IceServer> iceServers,
                      RtcListener rtcListener,
                      CycloneStreamer cycloneStreamer,
                      boolean audioEnabled) {
        this.cycloneStreamer = checkNotNull(cycloneStreamer);
        this.rtcListener = checkNotNull(rtcListener);
        // The peer registers itself as the observer, so every connection callback below lands on
        // this object.
        this.pc = factory.createPeerConnection(iceServers, this);
        // With audio off, both playout and recording are disabled for the whole connection.
        if (!audioEnabled) {
            pc.setAudioPlayout(false);
            pc.setAudioRecording(false);
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // The offer becomes the local description first. The server's answer is then requested
        // synchronously on this callback's thread, and the caller waits until that HTTP call
        // returns.
        pc.setLocalDescription(this, sessionDescription);
        String theAnswer = cycloneStreamer.buildStreamerBridge(sessionDescription.description);
        if (theAnswer != null) {
            setTheAnswer(theAnswer);
        } else {
            // A null answer means buildStreamerBridge hit an exception, so the connection is
            // reported as failed.
            rtcListener.failed();
        }
    }

    private void setTheAnswer(String theAnswer) {
        SessionDescription description =
                new SessionDescription(SessionDescription.Type.ANSWER, theAnswer);
        pc.setRemoteDescription(this, description);
    }

    @Override
    public void onSetSuccess() {

    }

    @Override
    public void onCreateFailure(String s) {
        rtcListener.failed();

    }

    @Override
    public void onSetFailure(String s) {
        rtcListener.failed();
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // Both CONNECTED and COMPLETED call connected. A connection that passes through CONNECTED
        // and then COMPLETED therefore notifies the listener twice.
        if (newState == PeerConnection.IceConnectionState.FAILED) {
            rtcListener.failed();
        } else if (newState == PeerConnection.IceConnectionState.COMPLETED ||
                newState == PeerConnection.IceConnectionState.CONNECTED) {
            rtcListener.connected();
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        try {
            // The JSON keys here match the ones setTheIces reads back from the server's
            // candidates.
            JSONObject json = new JSONObject();
            json.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            json.put("sdpMid", iceCandidate.sdpMid);
            json.put("candidate", iceCandidate.sdp);
            ListenableFuture<List<String>> listenableFuture = cycloneStreamer.addICE(json.toString());
            FutureCallback<List<String>> futureCallback = new FutureCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> result) {
                    setTheIces(result);
                }

                @Override
                public void onFailure(Throwable t) {
                    //nothing we can do here
                }
            };
            // The callback runs on the CycloneStreamer executor, so the returned candidates are
            // added to pc from that thread. A failed request is ignored.
            Futures.addCallback(listenableFuture, futureCallback, cycloneStreamer.getExecuter());
        } catch (Exception e) {
            //nothing we can do here
        }
    }

    private void setTheIces(List<String> ices) {
        try {
            // If one candidate fails to parse, the exception ends the loop, and any candidates
            // after it in the list are not added.
            for (String iceCandidate : ices) {
                JSONObject json = new JSONObject(iceCandidate);
                IceCandidate candidate =
                        new IceCandidate(json.getString("sdpMid"), json.getInt("sdpMLineIndex"), json.getString("candidate"));
                pc.addIceCandidate(candidate);
            }
        } catch (Exception e) {
            //nothing we can do here
        }
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }

    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }
}
