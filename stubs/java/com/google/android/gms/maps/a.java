// Stand-in for the maps CameraUpdate (com.google.android.gms.maps.a): a new target or a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class a {
    public final LatLng target; // null when the update only zooms
    public final Float zoom;    // null when the update only moves

    public a(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
