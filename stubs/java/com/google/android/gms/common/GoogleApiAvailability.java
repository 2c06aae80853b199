// Stand-in for the Play services GoogleApiAvailability; always reports services present.
package com.google.android.gms.common;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 = present. */
    public int isGooglePlayServicesAvailable(android.content.Context ctx) {
        // This stub always returns 0 (SUCCESS), whatever the device; the library checks it.
        return 0;
    }

    public String getErrorString(int status) {
        return "status " + status;
    }

    public boolean isUserResolvableError(int status) {
        return false;
    }

    public android.app.Dialog getErrorDialog(android.app.Activity activity, int status, int requestCode) {
        return new android.app.Dialog(activity);
    }
}
