// Stands in for WebRTC's Camera1Enumerator: one back and one front camera; a capturer holds its platform camera open while capturing.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

public class Camera1Enumerator implements CameraEnumerator {

    /**
     * Fixed two names, unlike WebRTC, which lists the device's real cameras; front facing is read
     * from the name text.
     */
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
        int index = Arrays.asList(DEVICE_NAMES).indexOf(deviceName);
        return index >= 0 ? new Capturer(index) : null;
    }

    private static class Capturer implements CameraVideoCapturer {
        private final int index;
        private android.hardware.Camera camera;
        private CapturerObserver capturerObserver;
        private boolean capturing;
        private int width, height, framerate;

        Capturer(int index) {
            this.index = index;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            // Opens the camera but never feeds frames to the observer, unlike WebRTC's capturer.
            camera = android.hardware.Camera.open(index);
            capturing = true;
        }

        @Override
        public void stopCapture() {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            capturing = false;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
