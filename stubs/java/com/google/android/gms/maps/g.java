// Stand-in for the obfuscated maps UiSettings (com.google.android.gms.maps.g); each setter keeps its value in the same-named field.
package com.google.android.gms.maps;

public class g {
    public boolean a, b, c, d, e, f, g, h;

    public void a(boolean v) { a = v; }
    public void b(boolean v) { b = v; }
    public void c(boolean v) { c = v; }
    public void d(boolean v) { d = v; }
    public void e(boolean v) { e = v; }
    public void f(boolean v) { f = v; }
    public void g(boolean v) { g = v; }
    public void h(boolean v) { h = v; }
}
