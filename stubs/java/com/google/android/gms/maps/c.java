// Stand-in for the obfuscated GoogleMap (com.google.android.gms.maps.c): a plain map that keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class c {
    /** OnMarkerClickListener shape. */
    public interface MarkerClick {
        boolean onMarkerClick(com.google.android.gms.maps.model.e marker);
    }

    /** OnMyLocationButtonClickListener shape. */
    public interface MyLocationButtonClick {
        boolean onMyLocationButtonClick();
    }

    public final List<com.google.android.gms.maps.model.e> markers = new ArrayList<>();
    public final List<com.google.android.gms.maps.model.c> circles = new ArrayList<>();
    public final g uiSettings = new g();
    public LatLng target = new LatLng(0, 0);
    public float zoom = 0f;
    public int mapType = 1;
    public boolean myLocationEnabled;
    public MarkerClick markerClickListener;
    public MyLocationButtonClick myLocationButtonClickListener;

    /** addCircle */
    public com.google.android.gms.maps.model.c a(com.google.android.gms.maps.model.d options) {
        com.google.android.gms.maps.model.c circle = new com.google.android.gms.maps.model.c(options, circles);
        circles.add(circle);
        return circle;
    }

    /** addMarker */
    public com.google.android.gms.maps.model.e b(com.google.android.gms.maps.model.f options) {
        com.google.android.gms.maps.model.e marker = new com.google.android.gms.maps.model.e(options, markers);
        markers.add(marker);
        return marker;
    }

    /** getCameraPosition */
    public CameraPosition c() {
        return new CameraPosition(target, zoom);
    }

    /** getUiSettings */
    public g d() {
        return uiSettings;
    }

    /** moveCamera */
    public void e(a update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
    }

    /** setMapType */
    public void f(int type) {
        mapType = type;
    }

    /** setMyLocationEnabled */
    public void g(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** setOnMarkerClickListener */
    public void h(MarkerClick listener) {
        markerClickListener = listener;
    }

    /** setOnMyLocationButtonClickListener */
    public void i(MyLocationButtonClick listener) {
        myLocationButtonClickListener = listener;
    }
}
