// Stands in for Google Maps' CameraUpdate: a new target and, unless NaN, a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
