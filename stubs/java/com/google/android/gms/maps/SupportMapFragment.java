// Stand-in for the maps SupportMapFragment; only getMapAsync (c1). Holds one plain stand-in map.
package com.google.android.gms.maps;

public class SupportMapFragment {
    public final c map = new c();

    /** getMapAsync: hands the map to the callback on the main looper. */
    public void c1(e callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.c(map));
    }
}
