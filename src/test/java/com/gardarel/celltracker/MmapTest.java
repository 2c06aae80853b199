package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.CellInfoNr;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import stubservices.StubServices;

/** Job 8: the serving cell's position from the geolocation service, its cache and its failures. */
public class MmapTest extends ActivityTestBase {
    /**
     * A relative path, resolved from the directory the tests run in.
     */
    private static final Path DATA = Paths.get("stubs/data");
    private StubServices service;

    @After
    public void stopService() {
        if (service != null) service.stop();
    }

    /**
     * Counts only the geolocation POSTs, leaving out other requests the activity makes.
     */
    private long geolocateRequests() {
        return service.requests().stream().filter(request -> request.startsWith("POST /geolocation")).count();
    }

    @Test
    public void lteAndGsmCellsGetTheirPositionOnLinesMapAndRows() throws Exception {
        service = StubServices.start(8765, DATA);
        start();
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        waitFor(() -> line(8).startsWith("LTE  64.13550 -21.89540 s 1200 R I 99:1234"));
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        waitFor(() -> line(7).startsWith("GSM  65.68350 -18.08780 s 3500 R I 4200:5678"));

        // The LTE circle is drawn first with its 1200 m accuracy as radius, then the GSM one with
        // 3500 m.
        assertEquals(2, map().circles.size());
        assertEquals(1200, map().circles.get(0).options.radius, 0);
        assertEquals(64.1355, map().circles.get(0).options.center.latitude, 1e-9);
        assertEquals(3500, map().circles.get(1).options.radius, 0);
        Map<String, String> row = lastRow("Mmap");
        assertEquals("65.683500", row.get("mmap_cdmagsm_Lat"));
        assertEquals("-18.087800", row.get("mmap_cdmagsm_Lon"));
        assertEquals("3500", row.get("mmap_cdmagsm_Accuracy"));
        assertEquals("64.135500", row.get("mmap_LTE_Lat"));
        assertEquals("-21.895400", row.get("mmap_LTE_Lon"));
        assertEquals("1200", row.get("mmap_LTE_Accuracy"));
    }

    @Test
    public void anNrNeighbourIsLookedUpUnderItsOwnIds() throws Exception {
        service = StubServices.start(8765, DATA);
        start();
        CellInfoNr neighbour = CellInfoNrBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("262").setMnc("01").setTac(12345)
                        .setNci(8589934593L).setPci(300).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90).build())
                .build();
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5), neighbour));
        // The NR id 8589934593 is above Integer.MAX_VALUE, so it is kept as a long; two requests
        // mean the serving cell and the neighbour were each looked up.
        waitFor(() -> MmapCache.cache.lookup(262, 1, 12345, 8589934593L, 7) != null);
        assertEquals(2, geolocateRequests());
    }

    @Test
    public void theSameCellAgainIsAnsweredFromTheCache() throws Exception {
        service = StubServices.start(8765, DATA);
        start();
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        waitFor(() -> line(8).contains(" I 99:1234"));
        touch();
        // Only the signal changes, so the position comes from the cache, marked L, and no second
        // request is made.
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -96, 5)));
        waitFor(() -> line(8).startsWith("LTE  64.13550 -21.89540 s 1200 R L 99:1234"));
        assertEquals(1, geolocateRequests());
    }

    @Test
    public void unknownCellWrongKeyAndStoppedServiceShowTheirStatus() throws Exception {
        Path wrongKeys = Files.createTempDirectory("stub");
        // Copies the data files unchanged and writes only a different key, so only the key check
        // fails.
        for (String name : new String[] {"cells.csv", "macvendors.csv"}) Files.copy(DATA.resolve(name), wrongKeys.resolve(name));
        Files.writeString(wrongKeys.resolve("keys.txt"), "some-other-key\n");
        // No service is running yet, which gives the I/O EXP status.
        start();
        phone().setAllCellInfo(List.of(lteCell(99, 4321, 7, 1300, -95, 5)));
        waitFor(() -> line(8).startsWith("LTE  I/O EXP (MMAP)  99:4321"));

        service = StubServices.start(8765, DATA);
        phone().setAllCellInfo(List.of(lteCell(99, 9999, 7, 1300, -95, 5)));
        waitFor(() -> line(8).startsWith("LTE  NOT FOUND (MMAP)  99:9999"));
        // Stopped before the next start on the same port.
        service.stop();

        service = StubServices.start(8765, wrongKeys);
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        waitFor(() -> line(8).startsWith("LTE  KEY INVALID (MMAP)  99:1234"));
        // None of the three failures writes an Mmap row.
        assertEquals(null, lastRow("Mmap"));
    }
}
