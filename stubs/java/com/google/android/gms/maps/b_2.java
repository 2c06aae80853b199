// Stand-in for the obfuscated maps CameraUpdateFactory (com.google.android.gms.maps.b_2).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b_2 {
    /** newLatLng */
    public static a a(LatLng target) {
        return new a(target, null);
    }

    /** zoomTo */
    public static a b(float zoom) {
        return new a(null, zoom);
    }
}
