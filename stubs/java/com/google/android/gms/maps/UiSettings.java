// Stand-in for the maps UiSettings. The activity calls eight of its control setters, which its code
// names only by letter; each keeps its value in the same-named field.
package com.google.android.gms.maps;

/**
 * Each setter only stores its flag, and nothing here acts on it, unlike the real map's settings.
 */
public class UiSettings {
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
