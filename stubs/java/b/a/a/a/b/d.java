// Stand-in for the obfuscated Play-services availability class (b.a.a.a.b.d); always reports services present.
package b.a.a.a.b;

public class d {
    private static final d INSTANCE = new d();

    public static d l() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 = present. */
    public int e(android.content.Context ctx) {
        return 0;
    }

    /** Error string for a status code. */
    public String d(int status) {
        return "status " + status;
    }

    /** isUserResolvableError. */
    public boolean g(int status) {
        return false;
    }

    /** Error dialog. */
    public android.app.Dialog i(android.app.Activity activity, int status, int requestCode) {
        return new android.app.Dialog(activity);
    }
}
