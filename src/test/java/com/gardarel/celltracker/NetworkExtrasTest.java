package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.MacAddress;
import android.net.wifi.rtt.RangingResult;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import stubservices.StubServices;

/** Job 11: public IP, ping and MAC vendors against the stand-in services. */
public class NetworkExtrasTest extends ActivityTestBase {
    private StubServices first;
    private StubServices second;

    @After
    public void stopServices() {
        if (first != null) first.stop();
        if (second != null) second.stop();
    }

    @Test
    public void lineNineShowsTheLocalAndThePublicAddress() throws Exception {
        first = StubServices.start(8765, Paths.get("stubs/data"));
        start();
        waitFor(() -> line(9).matches("IP \\S+ 127\\.0\\.0\\.1 ."));
    }

    @Test
    public void theSecondServiceAnswersWhenTheFirstIsDown() throws Exception {
        // Only the second port is listening, so the address must come from it.
        second = StubServices.start(8766, Paths.get("stubs/data"));
        start();
        waitFor(() -> line(9).matches("IP \\S+ 127\\.0\\.0\\.1 ."));
        assertTrue(second.requests().contains("GET /ip"));
    }

    @Test
    public void aTouchPingsBothTargets() throws Exception {
        first = StubServices.start(8765, Paths.get("stubs/data"));
        second = StubServices.start(8766, Paths.get("stubs/data"));
        start();
        touch();
        waitFor(() -> first.requests().contains("HEAD /ping") && second.requests().contains("HEAD /ping"));
    }

    @Test
    public void rangingResultsGetTheirVendorsInTheCellFile() throws Exception {
        first = StubServices.start(8765, Paths.get("stubs/data"));
        CellTracker.debug = true;
        start();
        RangingResult known = new RangingResult.Builder().setStatus(RangingResult.STATUS_SUCCESS)
                .setMacAddress(MacAddress.fromString("00:1a:11:22:33:44")).setDistanceMm(2500).build();
        RangingResult unknown = new RangingResult.Builder().setStatus(RangingResult.STATUS_SUCCESS)
                .setMacAddress(MacAddress.fromString("12:34:56:78:9a:bc")).setDistanceMm(4000).build();
        // Calls the activity's inner callback directly, with one MAC the data knows and one it
        // doesn't.
        activity.new RangingCallback().onRangingResults(List.of(known, unknown));
        waitFor(() -> first.requests().contains("GET /macvendor/12:34:56:78:9a:bc"));
        waitFor(() -> cellFileText().contains("// getMacVendors 0 00:1a:11:22:33:44 -> Google, Inc."));
        // The unknown MAC is still requested but gets no vendor line.
        assertFalse(cellFileText().contains("12:34:56:78:9a:bc ->"));
        assertTrue(line(13), line(13).startsWith("00:1a:11:22:33:44 rssi -127 dis 2500"));
        assertEquals(2, first.requests().stream().filter(request -> request.startsWith("GET /macvendor/")).count());
    }

    /**
     * Reads the first file in CellTracker.cellDataDir. Checked exceptions are wrapped so the
     * method can run inside the lambdas given to waitFor.
     */
    private static String cellFileText() {
        try {
            return new String(Files.readAllBytes(CellTracker.cellDataDir.listFiles()[0].toPath()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
