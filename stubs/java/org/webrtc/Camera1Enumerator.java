// Stands in for WebRTC's Camera1Enumerator: one back and one front camera whose capturers only record their state.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

public class Camera1Enumerator implements CameraEnumerator {

    private static final String[] DEVICE_NAMES = {"Camera 0, Facing back, Orientation 90", "Camera 1, Facing front, Orientation 270"};

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(DEVICE_NAMES).contains(deviceName) ? new Capturer() : null;
    }

    private static class Capturer implements CameraVideoCapturer {
        private CapturerObserver capturerObserver;
        private boolean capturing;
        private int width, height, framerate;

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            capturing = true;
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
