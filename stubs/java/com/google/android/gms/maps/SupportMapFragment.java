// Stand-in for the maps SupportMapFragment; only getMapAsync. Holds one plain stand-in map.
package com.google.android.gms.maps;

public class SupportMapFragment {
    public final GoogleMap map = new GoogleMap();

    /** Hands the map to the callback on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // This runs from any thread, while the real getMapAsync must be called from the main
        // thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
