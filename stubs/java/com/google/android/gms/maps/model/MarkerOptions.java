// Stand-in for the maps MarkerOptions; setters keep their values.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    /**
     * This defaults to 0,0, while the real MarkerOptions anchors at 0.5,1, the bottom centre.
     */
    public float anchorU, anchorV;
    public String title, snippet;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng v) { position = v; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions title(String v) { title = v; return this; }
    public MarkerOptions snippet(String v) { snippet = v; return this; }
    public MarkerOptions icon(BitmapDescriptor v) { icon = v; return this; }
}
