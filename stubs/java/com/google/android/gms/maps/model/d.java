// Stand-in for the obfuscated maps CircleOptions (model.d); setters keep their values.
package com.google.android.gms.maps.model;

public class d {
    public LatLng center;
    public double radius;
    public int strokeColor;
    public int fillColor;
    public boolean clickable;
    public float zIndex;

    public d b(LatLng v) { center = v; return this; }
    public d n(double v) { radius = v; return this; }
    public d o(int v) { strokeColor = v; return this; }
    public d d(int v) { fillColor = v; return this; }
    public d c(boolean v) { clickable = v; return this; }
    public d p(float v) { zIndex = v; return this; }
}
