// Stand-in for the maps CameraUpdate: a new target or a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the library's opaque CameraUpdate, this one exposes its target and zoom.
 */
public class CameraUpdate {
    public final LatLng target; // null when the update only zooms
    public final Float zoom;    // null when the update only moves

    public CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
