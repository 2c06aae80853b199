// Stand-in for the maps LatLng value class.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Both values are kept as given, while the real LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override public boolean equals(Object o) {
        return o instanceof LatLng l && Double.compare(l.latitude, latitude) == 0
                && Double.compare(l.longitude, longitude) == 0;
    }

    @Override public int hashCode() {
        return java.util.Objects.hash(latitude, longitude);
    }

    @Override public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
