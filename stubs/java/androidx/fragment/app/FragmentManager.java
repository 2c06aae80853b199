// Stand-in for the support-library FragmentManager; only findFragmentById.
package androidx.fragment.app;

import com.google.android.gms.maps.SupportMapFragment;
import java.util.HashMap;
import java.util.Map;

public class FragmentManager {
    public final Map<Integer, SupportMapFragment> fragments = new HashMap<>();

    /** One map fragment per id, made on first call and kept. */
    public Object findFragmentById(int id) {
        // The library returns null for an id with no fragment; this stub makes a map fragment.
        return fragments.computeIfAbsent(id, i -> new SupportMapFragment());
    }
}
