// Stand-in for the maps Circle: keeps a copy of its options as added, and its tag; remove drops it from its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * It has only setTag and remove, while the real Circle also has getters and setters for its
 * properties.
 */
public class Circle {
    public final CircleOptions options;
    public Object tag;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = new CircleOptions().center(options.center).radius(options.radius)
                .strokeColor(options.strokeColor).fillColor(options.fillColor)
                .clickable(options.clickable).zIndex(options.zIndex);
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
