// Stand-in for the obfuscated maps Circle (model.c): keeps its options and tag; remove drops it from its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class c {
    public final d options;
    public Object tag;
    private final List<c> owner;

    public c(d options, List<c> owner) {
        this.options = options;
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
