// Stand-in for the obfuscated maps Marker (model.e): keeps its options; remove drops it from its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class e {
    public final f options;
    private final List<e> owner;

    public e(f options, List<e> owner) {
        this.options = options;
        this.owner = owner;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /** remove */
    public void a() {
        owner.remove(this);
    }
}
