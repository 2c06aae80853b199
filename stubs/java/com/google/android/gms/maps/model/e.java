// Stand-in for the obfuscated maps Marker (model.e): keeps a copy of its options as added; remove drops it from its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class e {
    public final f options;
    private final List<e> owner;

    public e(f options, List<e> owner) {
        this.options = new f().q(options.position).b(options.anchorU, options.anchorV).s(options.title)
                .r(options.snippet).m(options.icon);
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
