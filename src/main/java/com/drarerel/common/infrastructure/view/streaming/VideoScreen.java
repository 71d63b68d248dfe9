/*
 * Holds the capturer, sources, tracks and stream of one local media stream so that they can be
 * released together. StreamingPage makes one per camera choice and disposes it when the camera
 * changes or the page is destroyed.
 */
package com.drarerel.common.infrastructure.view.streaming;

import com.google.common.base.Preconditions;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class VideoScreen {
    private final VideoCapturer videoCapturer;
    private final VideoSource videoSource;
    public final MediaStream mediaStream;
    private final VideoTrack videoTrack;
    private final AudioSource audioSource;
    private final AudioTrack audioTrack;

    /**
     * The video parts are required and fail fast on null. The audio parts are null when recording
     * permission was missing.
     */
    public VideoScreen(VideoCapturer videoCapturer, VideoSource videoSource, AudioSource audioSource, MediaStream mediaStream, VideoTrack videoTrack, AudioTrack audioTrack) {
        this.videoCapturer = Preconditions.checkNotNull(videoCapturer);
        this.videoSource = Preconditions.checkNotNull(videoSource);
        this.mediaStream = Preconditions.checkNotNull(mediaStream);
        this.videoTrack = Preconditions.checkNotNull(videoTrack);
        this.audioSource = audioSource;
        this.audioTrack = audioTrack;
    }

    /**
     * Tracks are removed from the stream before they are disposed, and capture stops before the
     * video track and source go. Any exception is swallowed, so a failing step leaves the later
     * resources undisposed.
     */
    public void dispose() {
        try {
            if (this.audioTrack != null) {
                this.mediaStream.removeTrack(this.audioTrack);
                this.audioTrack.dispose();
            }
            if (this.audioSource != null) {
                this.audioSource.dispose();
            }
            this.mediaStream.removeTrack(this.videoTrack);
            this.videoCapturer.stopCapture();
            this.videoTrack.dispose();
            this.videoSource.dispose();
            this.mediaStream.dispose();
        } catch (Exception e) {
        }
    }
}
