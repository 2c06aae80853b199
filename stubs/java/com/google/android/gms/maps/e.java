// Stand-in for the obfuscated maps OnMapReadyCallback (com.google.android.gms.maps.e).
package com.google.android.gms.maps;

public interface e {
    void c(c map);
}
