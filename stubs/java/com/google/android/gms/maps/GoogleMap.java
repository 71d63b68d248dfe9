// Stands in for Google Maps' GoogleMap: keeps markers, map type, listeners and the camera; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap() {
    }

    /**
     * Accepts options with no position, unlike Google Maps, which throws IllegalArgumentException
     * when a marker has no position.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Only stores the flag, with no permission check; Google Maps throws SecurityException without
     * a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; the camera-change listener set when the move is reported hears of it. */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition moved = update.apply(camera);
        camera = moved;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    /**
     * Jumps at once, like moveCamera; Google Maps animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Test host: the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test host: a tap on the marker; returns the listener's answer. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
