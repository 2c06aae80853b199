// Stand-in for the obfuscated support-library activity base class (a.d.a.e); only the members the activity calls.
package a.d.a;

public class e extends android.app.Activity {
    private final k fragments = new k();

    /** Stand-in for getSupportFragmentManager(). */
    public k g() {
        return fragments;
    }
}
