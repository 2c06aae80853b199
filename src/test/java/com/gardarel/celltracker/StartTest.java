/*
 * Starts the activity under Robolectric and checks, in one test, that it requests at least three
 * permissions, fills its numbered status lines, reports fine location as granted and shows no
 * wrong-key toast.
 */
package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ActivityTestBase {

    @Test
    public void startsAsksForPermissionsAndShowsItsLines() {
        start();
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length >= 3);
        assertTrue(line(1).startsWith("No voice connection"));
        assertEquals("BASE N/A |", line(6));
        // Passing the line itself as the message makes a failed prefix check print the actual
        // text.
        assertTrue(line(9), line(9).startsWith("IP "));
        assertTrue(line(10), line(10).startsWith("BAT 0%"));
        // Zero is PackageManager.PERMISSION_GRANTED.
        assertTrue(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == 0);
        assertFalse(ShadowToast.showedToast("Wrong API Key! (DBG key when DBG false)"));
    }
}
