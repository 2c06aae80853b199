// Stand-in for the obfuscated maps Circle (model.c): keeps a copy of its options as added, and its tag; remove drops it from its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class c {
    public final d options;
    public Object tag;
    private final List<c> owner;

    public c(d options, List<c> owner) {
        this.options = new d().b(options.center).n(options.radius).o(options.strokeColor).d(options.fillColor)
                .c(options.clickable).p(options.zIndex);
        this.owner = owner;
    }

    /** remove */
    public void b() {
        owner.remove(this);
    }

    /** setTag */
    public void c(Object tag) {
        this.tag = tag;
    }
}
