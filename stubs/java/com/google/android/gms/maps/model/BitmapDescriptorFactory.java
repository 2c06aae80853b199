// Stand-in for the maps BitmapDescriptorFactory; only fromResource.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    /**
     * This works without map initialization, unlike the real factory, which fails if it is called
     * first.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
