package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import com.example.myandroid.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

/** Jobs 5 and 7: fixes and GNSS status from the location shadow reach lines 4 and 5, the map and the files. */
public class LocationTest extends ActivityTestBase {

    private ShadowLocationManager gps() {
        return shadowOf(activity.getSystemService(LocationManager.class));
    }

    /**
     * Altitude 52, speed 3.5 and bearing 90 are the values the line, file and row asserts look
     * for.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(52);
        location.setSpeed(3.5f);
        location.setBearing(90);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sends the fix six seconds after the last one, past the 5 s the listener asked for. */
    private void send(Location location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The fix is stamped after idling, so its elapsed-realtime value includes the six seconds
        // just advanced.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps().simulateLocation(LocationManager.GPS_PROVIDER, location);
        idle();
    }

    /**
     * Sorts the file names and reads the last one. An empty folder makes the index -1 and throws.
     */
    private static List<String> gpsFileLines() throws Exception {
        File[] files = CellTracker.cacheFile.listFiles();
        java.util.Arrays.sort(files);
        return Files.readAllLines(files[files.length - 1].toPath());
    }

    @Test
    public void twoGpsFixesReachTheLinesTheMapAndBothFiles() throws Exception {
        start();
        send(fix("gps", 64.1, -21.9, 10));
        send(fix("gps", 64.101, -21.9, 10));

        assertTrue(line(4), line(4).startsWith("GPS  64.10100 -21.90000 alt 52"));
        assertTrue(line(5), line(5).startsWith("acc  10 vel 3.5 azi  90"));
        assertEquals(64.101, map().target.latitude, 1e-9);
        List<String> gpsLines = gpsFileLines();
        assertEquals(2, gpsLines.size());
        assertTrue(gpsLines.get(1), gpsLines.get(1).contains("64.101000 -21.900000 altitude 52 accuracy 10 velocity 3.5 bearing 90"));
        Map<String, String> row = lastRow("GPS");
        assertEquals("gps", row.get("Provider"));
        assertEquals("64.101000", row.get("Phone_Lat"));
        assertEquals("-21.900000", row.get("Phone_Lon"));
        assertEquals("52", row.get("Phone_Alt"));
        assertEquals("10", row.get("Accuracy"));
        assertEquals("3.5", row.get("Speed"));
        assertEquals("90", row.get("Bearing"));
    }

    /** Handed straight to the registered listener, as a platform that does not filter them would. */
    @Test
    public void poorFixesSmallMovesAndNetworkFixesAfterGpsAreNotWritten() throws Exception {
        start();
        LocationListener listener = gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0);
        // The 150 m accuracy fix writes no row.
        listener.onLocationChanged(fix("gps", 64.0, -21.9, 150));
        assertNull(lastRow("GPS"));
        listener.onLocationChanged(fix("gps", 64.1, -21.9, 10));
        listener.onLocationChanged(fix("gps", 64.10001, -21.9, 10));
        // A network fix after a GPS fix writes neither a row nor a file line.
        listener.onLocationChanged(fix("network", 64.2, -21.9, 30));
        assertEquals(1, gpsFileLines().size());
        assertEquals(1, cellRows().stream().filter(row -> row.get("source").equals("GPS")).count());
        assertNull(lastRow("Network"));
        assertTrue(line(4), line(4).startsWith("GPS  64.10000"));
    }

    @Test
    public void gnssStatusShowsTheSatelliteCounts() {
        start();
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 45, 90, true, true, false, false, 0, false, 0)
                .build();
        gps().simulateGnssStatus(status);
        idle();
        assertTrue(line(5), line(5).contains("Sat 2/3"));
    }

    @Test
    public void aFailedGpsWriteLeavesTheNextGpsFileWritable() throws Exception {
        start();
        // Closes the stream under the activity, so the first fix's write fails; toggling menuGps
        // twice then opens a fresh file that takes the second fix.
        closeUnderneath("gpsStream");
        send(fix("gps", 64.1, -21.9, 10));
        Thread.sleep(1100);
        clickMenu(R.id.menuGps);
        clickMenu(R.id.menuGps);
        send(fix("gps", 64.2, -21.9, 10));
        assertEquals(2, CellTracker.cacheFile.listFiles().length);
        assertEquals(1, gpsFileLines().size());
    }

    @Test
    public void menuGpsClosesTheGpsFileAndOpensANewOne() throws Exception {
        start();
        File first = CellTracker.cacheFile.listFiles()[0];
        // The first toggle closes the GPS file, so the fix sent next lands nowhere and that file
        // stays at 0 bytes.
        clickMenu(R.id.menuGps);
        send(fix("gps", 64.1, -21.9, 10));
        assertEquals(0, first.length());
        Thread.sleep(1100);
        // The second toggle opens a new file, giving two files with one line in the newest.
        clickMenu(R.id.menuGps);
        send(fix("gps", 64.2, -21.9, 10));
        assertEquals(2, CellTracker.cacheFile.listFiles().length);
        assertEquals(1, gpsFileLines().size());
    }
}
