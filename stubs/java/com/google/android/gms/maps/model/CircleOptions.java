// Stand-in for the maps CircleOptions; setters keep their values.
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;
    public double radius;
    /**
     * This defaults to 0, while the real CircleOptions defaults the stroke to black.
     */
    public int strokeColor;
    public int fillColor;
    public boolean clickable;
    public float zIndex;

    public CircleOptions center(LatLng v) { center = v; return this; }
    public CircleOptions radius(double v) { radius = v; return this; }
    public CircleOptions strokeColor(int v) { strokeColor = v; return this; }
    public CircleOptions fillColor(int v) { fillColor = v; return this; }
    public CircleOptions clickable(boolean v) { clickable = v; return this; }
    public CircleOptions zIndex(float v) { zIndex = v; return this; }
}
