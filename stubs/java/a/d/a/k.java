// Stand-in for the obfuscated support-library fragment manager (a.d.a.k); only findFragmentById.
package a.d.a;

import com.google.android.gms.maps.SupportMapFragment;
import java.util.HashMap;
import java.util.Map;

public class k {
    public final Map<Integer, SupportMapFragment> fragments = new HashMap<>();

    /** findFragmentById: one map fragment per id, made on first call and kept. */
    public Object c(int id) {
        return fragments.computeIfAbsent(id, i -> new SupportMapFragment());
    }
}
