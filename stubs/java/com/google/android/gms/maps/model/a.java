// Stand-in for the obfuscated maps BitmapDescriptor (model.a): keeps the resource id.
package com.google.android.gms.maps.model;

public class a {
    public final int resourceId;

    public a(int resourceId) {
        this.resourceId = resourceId;
    }
}
