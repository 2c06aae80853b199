// Stand-in for the obfuscated maps BitmapDescriptorFactory (model.b_2); only fromResource.
package com.google.android.gms.maps.model;

public class b_2 {
    public static a a(int resourceId) {
        return new a(resourceId);
    }
}
