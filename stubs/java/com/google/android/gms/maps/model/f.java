// Stand-in for the obfuscated maps MarkerOptions (model.f); setters keep their values.
package com.google.android.gms.maps.model;

public class f {
    public LatLng position;
    public float anchorU, anchorV;
    public String title, snippet;
    public a icon;

    public f q(LatLng v) { position = v; return this; }
    public f b(float u, float v) { anchorU = u; anchorV = v; return this; }
    public f s(String v) { title = v; return this; }
    public f r(String v) { snippet = v; return this; }
    public f m(a v) { icon = v; return this; }
}
