/*
 * Checks what the activity draws on the map: a base-station marker from a CDMA cell location,
 * timing-advance rings around the latest GPS fix, and the map type and centring set from the menu.
 * Cell data is pushed through phone() and fixes through the location-manager shadow. The asserts
 * read the markers, circles, camera target and map type that map() records.
 */
package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.telephony.cdma.CdmaCellLocation;
import com.example.myandroid.R;
import com.google.android.gms.maps.model.CircleOptions;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 10: markers, circles, timing-advance rings and the map menus on the stand-in map. */
public class MapTest extends ActivityTestBase {

    private void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        // With no provider argument, the simulated fix goes to the GPS provider named on the
        // Location.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    @Test
    public void aNewBaseMarkerReplacesTheOldAndSurvivesAFailedGeolocation() throws Exception {
        startWithSampleTable();
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        CdmaCellLocation cdma = new CdmaCellLocation();
        // Base 333, latitude and longitude Integer.MAX_VALUE, system 4, network 22. The marker's
        // position therefore does not come from these coordinates.
        cdma.setCellLocationData(333, Integer.MAX_VALUE, Integer.MAX_VALUE, 4, 22);
        phone().setCellLocation(cdma);
        phone().setAllCellInfo(List.of(lteCell(99, 4321, 7, 1300, -95, 5)));
        // The lookup for LTE cell 4321 fails, yet the single red base marker from before is kept.
        waitFor(() -> line(8).startsWith("LTE  I/O EXP"));

        assertEquals(1, map().markers.size());
        assertEquals(40.71301, map().markers.get(0).options.position.latitude, 1e-9);
        assertEquals(R.drawable.circle_red, map().markers.get(0).options.icon.resourceId);
        map().markerClickListener.onMarkerClick(map().markers.get(0));
        // The toast lists system, network and base id in that order, then the marker position.
        assertEquals("CDMA: 4:22:333\n(40.71301 -74.00512)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCdmaBaseReportedWithSwappedCoordinatesIsDrawnWhereItIs() {
        start();
        CdmaCellLocation cdma = new CdmaCellLocation();
        // 37.77 N 122.42 W in quarter arc-seconds, longitude in the latitude's place
        cdma.setCellLocationData(333, -1762848, 543888, 4, 22);
        // -1762848 / 14400 = -122.42 and 543888 / 14400 = 37.77, since 14400 quarter arc-seconds
        // make a degree; the marker is drawn with the two swapped back.
        phone().setCellLocation(cdma);
        assertEquals(1, map().markers.size());
        assertEquals(37.77, map().markers.get(0).options.position.latitude, 1e-9);
        assertEquals(-122.42, map().markers.get(0).options.position.longitude, 1e-9);
    }

    @Test
    public void lteTimingAdvanceDrawsARingAroundTheFixUntilTheMenuTurnsThemOff() {
        start();
        gpsFix(64.1, -21.9);
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 3)));
        assertEquals(1, map().circles.size());
        CircleOptions ring = map().circles.get(0).options;
        assertEquals(64.1, ring.center.latitude, 1e-9);
        // Each TA step is 149.853 m, so TA 3 gives 449.559 m, shown as 449 m in the tag.
        assertEquals(3 * 149.853, ring.radius, 0.01);
        assertTrue(map().circles.get(0).tag.toString().contains("TA 3: 449 m"));

        // A change in signal alone, with the same TA, adds no ring; a new TA of 4 adds a second
        // ring and keeps the first.
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -96, 3)));
        assertEquals(1, map().circles.size());
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -96, 4)));
        assertEquals(2, map().circles.size());
        assertEquals(3 * 149.853, map().circles.get(0).options.radius, 0.01);
        assertEquals(4 * 149.853, map().circles.get(1).options.radius, 0.01);

        // Turning rings off removes the drawn ones, and later TA reports draw none.
        clickMenu(R.id.menuTimingAdvance);
        assertEquals(0, map().circles.size());
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -96, 6)));
        assertEquals(0, map().circles.size());
    }

    @Test
    public void satelliteAndTerrainSetTheMapTypeAndCenterFollowsTheFix() {
        start();
        assertEquals(1, map().mapType);
        clickMenu(R.id.menuSatellite);
        assertEquals(4, map().mapType);
        // Satellite alone gives 4 (hybrid), both give 2 (satellite), terrain alone gives 3 and
        // neither gives 1.
        clickMenu(R.id.menuTerrain);
        assertEquals(2, map().mapType);
        clickMenu(R.id.menuSatellite);
        assertEquals(3, map().mapType);
        clickMenu(R.id.menuTerrain);
        assertEquals(1, map().mapType);

        // With centring off, a fix leaves the target at 0. Turning centring back on moves the
        // camera at once to the last fix.
        clickMenu(R.id.menuCenter);
        gpsFix(64.1, -21.9);
        assertEquals(0, map().target.latitude, 0);
        clickMenu(R.id.menuCenter);
        assertEquals(64.1, map().target.latitude, 1e-9);
    }
}
