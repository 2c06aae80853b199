// Stand-in for the support-library FragmentActivity: a platform Activity with only the members the activity calls.
package androidx.fragment.app;

public class FragmentActivity extends android.app.Activity {
    private final FragmentManager fragments = new FragmentManager();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }
}
