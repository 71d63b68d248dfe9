/*
 * Publishes the device camera, plus the microphone when that permission is granted, through a
 * WebRtcPeer, and lets the user forward the stream to contacts or typed addresses. onCreate builds
 * the EGL context, peer connection factory, renderer and a first local VideoScreen. The stream
 * button then calls start, which creates a peer, adds the local stream and makes an offer, or
 * stop, which closes the peer. The peer reports back through connected and failed, and failed
 * restarts up to three times. While streaming, a background loop polls viewer and invite counts;
 * CycloneStreamer future callbacks hop to the UI thread before touching views.
 */
package com.drarerel.common.infrastructure.view.streaming;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarerel.common.R;
import com.drarerel.common.infrastructure.video.CycloneStreamer;
import com.drarerel.common.infrastructure.video.RtcListener;
import com.drarerel.common.infrastructure.video.WebRtcPeer;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Acts as the RtcListener for each WebRtcPeer it creates, so connection results come back into
 * connected and failed on whatever thread the peer uses.
 */
public class StreamingPage extends Activity implements RtcListener {
    /**
     * True only between start and stop. The button toggle and the viewer polling loop both read
     * it, and the loop exits once it turns false.
     */
    final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Filled in from outside this class. Each contact branch of onActivityResult checks it for
     * null and does nothing when it is unset.
     */
    public static AtomicReference<ContactSelector> contactSelector = new AtomicReference<>();
    /**
     * Decides whether the forward menu has four entries, with the directory first, or three.
     */
    public static AtomicBoolean canAccessOrganisationsDirectory = new AtomicBoolean(false);
    public static AtomicReference<StreamingPage> streamingPage = new AtomicReference<>();
    private final AtomicBoolean hasAudio = new AtomicBoolean(false);
    private final AtomicReference<LinearLayout> loadingView = new AtomicReference<>();
    private final AtomicReference<EglBase> rootEglBase = new AtomicReference<>();
    private final AtomicReference<PeerConnectionFactory> factory = new AtomicReference<>();
    private final AtomicReference<WebRtcPeer> peer = new AtomicReference<>();
    private final AtomicReference<SurfaceViewRenderer> videoRenderer = new AtomicReference<>();
    private final AtomicReference<VideoScreen> videoScreen = new AtomicReference<>();
    private final AtomicReference<SurfaceTextureHelper> surfaceTextureHelper = new AtomicReference<>();
    private final AtomicReference<Button> streamButton = new AtomicReference<>();
    private final AtomicReference<Button> forwardStreamButton = new AtomicReference<>();
    private final AtomicReference<TextView> viewersAndInviteCount = new AtomicReference<>();

    private final AtomicInteger errors = new AtomicInteger(0);
    /**
     * Generation counter for viewer polling loops. Each new loop takes the next value, and an
     * older loop stops once the value no longer matches its own.
     */
    private final AtomicInteger viewerLoops = new AtomicInteger(0);
    private final AtomicBoolean frontCamera = new AtomicBoolean(false);
    private final CycloneStreamer cycloneStreamer = CycloneStreamer.getInstance();


    /**
     * Builds a TURN entry of the form turn:<server>:<port>?transport=udp or tcp. It reads the
     * shared streaming info, so that info must already be set when this activity is instantiated.
     */
    private PeerConnection.IceServer getIceServer(boolean tcpTurn) {
        return PeerConnection.IceServer.builder("turn:" + CycloneStreamer.streamingInfoAtomicReference.get().cycloneServer +
                ":" + CycloneStreamer.streamingInfoAtomicReference.get().cycloneTurnServerPort
                + (tcpTurn ? "?transport=tcp" : "?transport=udp")).setUsername("YOUR_TURN_USERNAME").setPassword("YOUR_TURN_PASSWORD").createIceServer();
    }

    /**
     * Runs as a field initializer, before the constructor body, and lists the UDP server ahead of
     * the TCP one.
     */
    private final ImmutableList<PeerConnection.IceServer> iceServers = ImmutableList.of(getIceServer(false), getIceServer(true));
    /**
     * Left empty and passed unchanged to createOffer.
     */
    private final MediaConstraints videoConstraints = new MediaConstraints();

    public StreamingPage() {
        // Publishes this instance through the static field; the most recently constructed page
        // replaces any earlier one, and onDestroy clears it.
        streamingPage.set(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup standard layout
        super.onCreate(savedInstanceState);

        // Android only honours window features requested before setContentView, so this call must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on, and shows the page over the lock screen when it starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.video_streaming_page);

        streamButton.set(findViewById(R.id.startStreaming));
        streamButton.get().setOnClickListener(view -> {
            if (started.get()) {
                stop(true);
            } else {
                start();
            }
        });
        forwardStreamButton.set(findViewById(R.id.forwardStreams));
        forwardStreamButton.get().setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Menu positions map to request codes 0 for a phone contact, 1 for an email contact, 2
            // for free text and 3 for the directory. With the directory shown, every position
            // shifts by one; for example, free text is position 3 here but position 2 in the
            // shorter menu.
            if (canAccessOrganisationsDirectory.get()) {
                builder.setItems(new CharSequence[]{getApplicationContext().getString(R.string.forward_streams_number_from_directory),
                        getApplicationContext().getString(R.string.forward_streams_number_from_contact),
                        getApplicationContext().getString(R.string.forward_streams_email_from_contact),
                        getApplicationContext().getString(R.string.forward_streams_free_text)
                }, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            accessContact(3);
                            break;
                        case 1:
                            accessContact(0);
                            break;
                        case 2:
                            accessContact(1);
                            break;
                        case 3:
                            accessContact(2);
                            break;
                    }
                });
            } else {
                builder.setItems(new CharSequence[]{
                        getApplicationContext().getString(R.string.forward_streams_number_from_contact),
                        getApplicationContext().getString(R.string.forward_streams_email_from_contact),
                        getApplicationContext().getString(R.string.forward_streams_free_text)
                }, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            accessContact(0);
                            break;
                        case 1:
                            accessContact(1);
                            break;
                        case 2:
                            accessContact(2);
                            break;
                    }
                });
            }
            builder.create().show();
        });

        viewersAndInviteCount.set(findViewById(R.id.viewersAndInviteCount));
        viewersAndInviteCount.get().setVisibility(View.GONE);
        viewersAndInviteCount.get().setOnClickListener((view) -> {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getApplicationContext().getString(R.string.invalidate_streams));
            alertDialog.setMessage(getApplicationContext().getString(R.string.invalidate_streams_description));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getApplicationContext().getString(R.string.invalidate_no),
                    (dialog, which) -> {
                    });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.ivalidate_yes),
                    (dialog, which) -> {
                        // When the server confirms, any live stream is stopped together with its
                        // bridge and the counts are refreshed on the UI thread. A false result or
                        // a failure changes nothing.
                        ListenableFuture<Boolean> invalid = cycloneStreamer.invalidatePreviousInvites();
                        Futures.addCallback(invalid, new FutureCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    StreamingPage.this.runOnUiThread(() -> {
                                        if (started.get()) {
                                            stop(true);
                                        }
                                        setViewerCount(true);
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        }, cycloneStreamer.getExecuter());
                    });
            alertDialog.show();
        });
        // Toggle between the front and back camera.
        Button button = findViewById(R.id.camera);

        button.setOnClickListener(view -> {
            // Flips the wanted facing and rebuilds the local stream. If no camera has that facing,
            // getMediaStream falls back to the other one.
            frontCamera.set(!frontCamera.get());
            refreshCamera();
        });
        // Initial audio flag. onRequestPermissionsResult updates it after the runtime request that
        // onStart makes.
        hasAudio.set(ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

        rootEglBase.set(EglBase.create());
        // The library must be initialized before the factory is built. The encoder flags turn on
        // the Intel VP8 encoder and H.264 high profile.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions());
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.get().getEglBaseContext(),
                true, /* enableIntelVp8Encoder */
                true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.get().getEglBaseContext());

        this.factory.set(PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory());

        videoRenderer.set(findViewById(R.id.glview_call));
        // The renderer shares the EGL context that the capture texture helper later uses, so
        // frames can be drawn without copying between contexts.
        videoRenderer.get().init(rootEglBase.get().getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        });
        videoRenderer.get().setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        videoRenderer.get().setEnableHardwareScaler(false);
        videoRenderer.get().setMirror(false);
        // Needs the factory and the renderer from the steps above, because the new video track is
        // attached to the renderer as a sink.
        videoScreen.set(getMediaStream(frontCamera.get()));
        loadingView.set(findViewById(R.id.streamingProgressBar));
        loadingView.get().setVisibility(View.INVISIBLE);
        setViewerCount(true);
    }

    /**
     * Code 2 needs no permission and goes straight to onActivityResult; that branch ignores the
     * result code, so RESULT_CANCELED still opens the text dialog. Other codes ask for
     * READ_CONTACTS at runtime on Android M and later when it is missing, and the answer arrives
     * in onRequestPermissionsResult. Otherwise that method is called directly with a synthesized
     * grant.
     */
    private void accessContact(int requestCode) {
        if (requestCode == 2) {
            this.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                }
            } else {
                this.onRequestPermissionsResult(requestCode, new String[]{
                        Manifest.permission.READ_CONTACTS
                }, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 is the audio request from onStart. A grant rebuilds the local stream so that it
        // now carries an audio track.
        if (requestCode == 10) {
            hasAudio.set(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (hasAudio.get()) {
                refreshCamera();
            }
        } else {
            // For the contact codes, a grant continues as RESULT_OK in onActivityResult, and a
            // denial ends the flow with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0, 1 and 3 arrive here from the permission path and open the contact selector with
        // a phone, email or directory source. Each opens only on RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (contactSelector.get() != null) {
                    contactSelector.get().popUp(this, ColleagueSource.ContactsPhonenumber);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (contactSelector.get() != null) {
                    contactSelector.get().popUp(this, ColleagueSource.ContactsEmail);
                }
            }
        } else if (requestCode == 2) {
            final EditText text = new EditText(this);
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String what = text == null ? null : text.getText().toString();
                        if (!Strings.isNullOrEmpty(what)) {
                            if (what.contains("@")) {
                                this.processForwardingToEmail(this, what);
                            } else {
                                this.processPhoneNumberForwarding(this, what);
                            }
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.forward_streams_what_to_enter))
                    .setPositiveButton(getString(R.string.forward_streams_send), dialogClickListener)
                    .setNegativeButton(getString(R.string.wizard_fragment_back), dialogClickListener).setView(text).show();
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (contactSelector.get() != null) {
                    contactSelector.get().popUp(this, ColleagueSource.DrareRelFromStreamingPage);

                }
            }
        }
    }

    /**
     * Forwards by id with the streamer's flag set to true, where the phone and email paths pass
     * false. Callbacks run on the streamer executor; messageUser and setViewersInternal both post
     * their view work to the UI thread.
     */
    public void processResIdForwarding(StreamingPage thisContext, String resId) {
        if (!Strings.isNullOrEmpty(resId)) {
            ListenableFuture<Boolean> forward = cycloneStreamer.forwardStream(resId.trim(), true);

            Futures.addCallback(forward, new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (!result) {
                        StreamingPage.this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_email_error));
                    } else {
                        setViewerCount(true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    StreamingPage.this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_email_error));
                }
            }, cycloneStreamer.getExecuter());
        } else {
            this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_email_error));
        }
    }

    public void processPhoneNumberForwarding(StreamingPage thisContext, String phoneNumber) {
        if (!Strings.isNullOrEmpty(phoneNumber)) {
            ListenableFuture<Boolean> forward = cycloneStreamer.forwardStream(phoneNumber.trim(), false);
            Futures.addCallback(forward, new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (!result) {
                        StreamingPage.this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_number_error));
                    } else {
                        setViewerCount(true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    StreamingPage.this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_number_error));
                }
            }, cycloneStreamer.getExecuter());
        } else {
            this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_number_error));
        }
    }

    public void processForwardingToEmail(StreamingPage thisContext, String email) {
        // Text without an @ is rejected here before any request is made, with the same error
        // message as a server refusal.
        if (!Strings.isNullOrEmpty(email) && email.contains("@")) {
            ListenableFuture<Boolean> forward = cycloneStreamer.forwardStream(email.trim(), false);

            Futures.addCallback(forward, new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (!result) {
                        StreamingPage.this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_email_error));
                    } else {
                        setViewerCount(true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    StreamingPage.this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_email_error));
                }
            }, cycloneStreamer.getExecuter());
        } else {
            this.messageUser(thisContext, thisContext.getString(R.string.forward_streams_email_error));
        }
    }

    /**
     * Shows nothing when context is null. The dialog is built on the UI thread, so callers on
     * executor threads can use it.
     */
    public void messageUser(Context context, String message) {
        if (context != null) {
            runOnUiThread(() -> new AlertDialog.Builder(context).setMessage(message).
                    setPositiveButton(R.string.wizard_fragment_back, (dialog, which) -> {
                    }).show());
        }
    }

    /**
     * Synchronized with start and stop so the peer cannot change mid-swap. The old stream leaves
     * the peer connection before its tracks are disposed, and a new one joins only if a peer
     * exists.
     */
    public synchronized void refreshCamera() {
        if (videoScreen.get() != null) {
            if (peer.get() != null) {
                peer.get().pc.removeStream(videoScreen.get().mediaStream);
            }
            videoScreen.get().dispose();
        }
        videoScreen.set(getMediaStream(frontCamera.get()));
        if (peer.get() != null) {
            peer.get().pc.addStream(videoScreen.get().mediaStream);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * With execute true the counts are fetched once. With false, a loop runs on the streamer
     * executor while started is true: it polls counts each second and sends a heartbeat every
     * fifth pass. A call with false ends the loop of the call before it, so only the newest one
     * runs. Exceptions, including interruption, are swallowed, so only started going false or a
     * newer loop ends it.
     */
    public void setViewerCount(boolean execute) {
        if (execute) {
            setViewersInternal();
        } else {
            AtomicInteger heartbeat = new AtomicInteger(0);
            // Example: the first start takes 1; after a restart the new loop takes 2, and loop 1
            // sees 2 ≠ 1 and exits once its current sleep ends.
            int loop = viewerLoops.incrementAndGet();
            cycloneStreamer.getExecuter().submit(() -> {
                while (started.get() && loop == viewerLoops.get()) {
                    try {
                        setViewersInternal();
                        int count = heartbeat.incrementAndGet();
                        // Heartbeats fire on passes 5, 10, 15 and so on, which is about every five
                        // seconds of streaming.
                        if (count % 5 == 0) {
                            if (CycloneStreamer.heartbeat.get() != null) {
                                CycloneStreamer.heartbeat.get().heartbeat();
                            }
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * The pair holds viewers first and invites second, shown as "<viewers> <live_viewers text> -
     * <invites> <live_invites text>". On failure the same line shows 0 and 0, so the label still
     * becomes visible.
     */
    private void setViewersInternal() {
        ListenableFuture<Pair<Integer, Integer>> count = cycloneStreamer.getViewersCount();
        Futures.addCallback(count, new FutureCallback<Pair<Integer, Integer>>() {
            @Override
            public void onSuccess(Pair<Integer, Integer> result) {
                StreamingPage.this.runOnUiThread(() -> {
                    if (viewersAndInviteCount.get() != null) {
                        String show = result.first + " " + StreamingPage.this.getApplicationContext().getString(R.string.live_viewers)
                                + " - " + result.second + " " + StreamingPage.this.getApplicationContext().getString(R.string.live_invites);
                        viewersAndInviteCount.get().setText(show);
                        viewersAndInviteCount.get().setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                StreamingPage.this.runOnUiThread(() -> {
                    if (viewersAndInviteCount.get() != null) {
                        String show = 0 + " " + StreamingPage.this.getApplicationContext().getString(R.string.live_viewers)
                                + " - " + 0 + " " + StreamingPage.this.getApplicationContext().getString(R.string.live_invites);
                        viewersAndInviteCount.get().setText(show);
                        viewersAndInviteCount.get().setVisibility(View.VISIBLE);
                    }
                });
            }
        }, cycloneStreamer.getExecuter());

    }


    /**
     * Assumes onCreate has finished. The local stream is added before createOffer so that the
     * offer describes its tracks; started is set before the loop is launched, because a loop that
     * saw false would exit at once.
     */
    public synchronized void start() {
        loadingView.get().setVisibility(View.VISIBLE);
        peer.set(new WebRtcPeer(this.factory.get(), iceServers, this, cycloneStreamer, hasAudio.get()));
        peer.get().pc.addStream(videoScreen.get().mediaStream);
        // The peer is passed as the SDP observer, so it receives the created offer.
        peer.get().pc.createOffer(peer.get(), videoConstraints);

        streamButton.get().setText(getString(R.string.stop_streaming));
        started.set(true);
        setViewerCount(false);
    }

    /**
     * The bridge is only destroyed when a peer existed. failed passes false so that a retry can
     * reuse the bridge. Clearing started ends the polling loop, and a one-shot refresh follows.
     */
    public synchronized void stop(boolean destroyBridge) {
        loadingView.get().setVisibility(View.INVISIBLE);
        if (peer.get() != null) {
            peer.get().pc.removeStream(videoScreen.get().mediaStream);
            peer.get().pc.close();
            peer.set(null);
            if (destroyBridge) {
                this.cycloneStreamer.destroyBridge();
            }
        }
        streamButton.get().setText(getString(R.string.start_streaming));
        started.set(false);
        setViewerCount(true);
    }

    /**
     * Opens the camera with the requested facing, or else the other facing, and captures at
     * 640x480 and 30 fps. An audio track is added only when hasAudio is set at call time.
     */
    private VideoScreen getMediaStream(boolean frontCamera) {
        MediaStream videoStream = factory.get().createLocalMediaStream("ARDAMS");
        VideoCapturer videoCapturer = null;
        VideoSource videoSource = null;
        AudioSource audioSource = null;
        VideoTrack videoTrack = null;
        AudioTrack audioTrack = null;
        videoCapturer = createVideoCapturer(frontCamera, new Camera1Enumerator(false));
        if (videoCapturer == null) {
            videoCapturer = createVideoCapturer(!frontCamera, new Camera1Enumerator(false));
        }
        // The previous capture has stopped by now, so its texture helper and thread are let go.
        if (surfaceTextureHelper.get() != null) {
            surfaceTextureHelper.get().dispose();
        }
        // A fresh helper is made for each stream, sharing the root EGL context with the renderer.
        surfaceTextureHelper.set(SurfaceTextureHelper.create("CaptureThread", rootEglBase.get().getEglBaseContext()));
        videoSource = factory.get().createVideoSource(videoCapturer.isScreencast());
        videoCapturer.initialize(surfaceTextureHelper.get(), StreamingPage.this, videoSource.getCapturerObserver());
        videoTrack = factory.get().createVideoTrack("ARDAMSv0", videoSource);
        videoTrack.addSink(videoRenderer.get());
        videoCapturer.startCapture(640, 480, 30);
        videoStream.addTrack(videoTrack);

        if (hasAudio.get()) {
            audioSource = factory.get().createAudioSource(new MediaConstraints());
            audioTrack = factory.get().createAudioTrack("ARDAMSa0", audioSource);
            videoStream.addTrack(audioTrack);
        }
        return new VideoScreen(videoCapturer, videoSource, audioSource, videoStream, videoTrack, audioTrack);
    }

    /**
     * Returns the first camera of the requested facing whose capturer can be created, or null when
     * there is none. The two blocks exclude each other, so only one facing is searched on each
     * call.
     */
    private VideoCapturer createVideoCapturer(boolean frontFacing, CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();

        if (frontFacing) {
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }

        if (!frontFacing) {
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks again on every start while audio is denied. Code 10 routes the answer to the audio
        // branch of onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the counts once, since the polling loop only runs while streaming.
        setViewerCount(true);
    }


    /**
     * Ends an active stream along with its bridge, then releases the camera and tracks, the
     * texture helper, the renderer, the factory and the EGL context.
     */
    @Override
    public void onDestroy() {
        if (started.get()) {
            stop(true);
        }
        if (videoScreen.get() != null) {
            videoScreen.get().dispose();
        }
        if (surfaceTextureHelper.get() != null) {
            surfaceTextureHelper.get().dispose();
        }
        // These are released after the stream and the texture helper that use them, with the EGL
        // context released last.
        videoRenderer.get().release();
        factory.get().dispose();
        rootEglBase.get().release();
        // Clears the shared reference only if it still points here, so a newer page's registration
        // survives.
        streamingPage.compareAndSet(this, null);
        super.onDestroy();
    }

    @Override
    public void connected() {
        // Resetting here means that the retry limit in failed counts only consecutive failures.
        this.errors.set(0);
        runOnUiThread(() -> loadingView.get().setVisibility(View.INVISIBLE));
    }

    /**
     * Tears down the peer but keeps the bridge, then retries. Example: failures 1 to 3 each call
     * start again; the 4th leaves the stream stopped and tells the user.
     */
    @Override
    public void failed() {
        runOnUiThread(() -> {
            stop(false);
            int fail = errors.incrementAndGet();
            if (fail > 3) {
                started.set(false);
                if (streamButton.get() != null) {
                    streamButton.get().setText(getString(R.string.start_streaming));
                }
                messageUser(this, "Oops... you have been disconnected and we couldn't connect you back!");
            } else {
                start();
            }
        });
    }
}
