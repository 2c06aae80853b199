// Stand-in for the maps BitmapDescriptor: keeps the resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    /**
     * The id is readable here, while the real descriptor exposes no resource id.
     */
    public final int resourceId;

    public BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
