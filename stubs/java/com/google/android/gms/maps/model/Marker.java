// Stand-in for the maps Marker: keeps a copy of its options as added; remove drops it from its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * It has only title and snippet getters plus remove, while the real Marker also has setters and
 * tags.
 */
public class Marker {
    public final MarkerOptions options;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = new MarkerOptions().position(options.position).anchor(options.anchorU, options.anchorV)
                .title(options.title).snippet(options.snippet).icon(options.icon);
        this.owner = owner;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void remove() {
        owner.remove(this);
    }
}
