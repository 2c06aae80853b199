package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.cdma.CdmaCellLocation;
import android.util.Pair;
import com.example.myandroid.R;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/** Job 9: the base-station file gives the serving cell's antenna, drawn on the map. */
public class BaseStationTest extends ActivityTestBase {

    private MarkerOptions onlyMarker() {
        // Asserts that exactly one marker is drawn before returning it.
        assertEquals(1, map().markers.size());
        return map().markers.get(0).options;
    }

    @Test
    public void gsmCellFromTheFileGetsARedMarkerWithItsSector() throws Exception {
        startWithSampleTable();
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        idle();
        MarkerOptions marker = onlyMarker();
        assertEquals(65.68412, marker.position.latitude, 1e-9);
        assertEquals(-18.08655, marker.position.longitude, 1e-9);
        assertEquals(R.drawable.circle_red, marker.icon.resourceId);
    }

    @Test
    public void lteCellFromTheFileGetsACyanMarkerWithItsSector() throws Exception {
        startWithSampleTable();
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        idle();
        MarkerOptions marker = onlyMarker();
        assertEquals(64.13602, marker.position.latitude, 1e-9);
        assertEquals(R.drawable.circle_cyan_150, marker.icon.resourceId);
    }

    @Test
    public void cdmaCellFromTheFileIsMarkedOnLineSix() throws Exception {
        startWithSampleTable();
        CdmaCellLocation location = new CdmaCellLocation();
        // Base station id 333, unknown latitude and longitude (Integer.MAX_VALUE), system id 4 and
        // network id 22. The table keys CDMA with MCC 0, so this looks up (0, 4, 22, 333).
        location.setCellLocationData(333, Integer.MAX_VALUE, Integer.MAX_VALUE, 4, 22);
        phone().setCellLocation(location);
        idle();
        assertTrue(line(6), line(6).startsWith("BASE 40.71301 -74.00512 (TBL)"));
        assertEquals(-74.00512, onlyMarker().position.longitude, 1e-9);
    }

    @Test
    public void cellNotInTheFileGetsNoMarker() throws Exception {
        startWithSampleTable();
        // Same LAC as the GSM test but CID 5679, which has no line in the sample file; the (0, 0)
        // lookup result produces no marker.
        phone().setAllCellInfo(List.of(gsmCell(4200, 5679, 3)));
        idle();
        assertEquals(0, map().markers.size());
    }

    @Test
    public void tableSkipsBadLinesAndKeysCdmaAndLongCellIds() throws Exception {
        File file = File.createTempFile("base", ".csv");
        // Of the six lines, three are dropped: the comment has one field, "x" fails integer
        // parsing and "274,1,2" has three fields. The GSM, CDMA and long-id lines remain.
        Files.writeString(file.toPath(), "# comment\n274,1,4200,5678,65.5,-18.5\n274,1,x,5,1,1\n274,1,2\n"
                + "0,4,22,333,40.5,-74.5\n262,1,12345,8589934593,52.5,13.5\n");
        BaseStationTable table = new BaseStationTable(file.getPath());
        table.load(file.getPath());
        assertEquals(3, table.size());
        assertEquals(Pair.create(65.5, -18.5), table.lookupLatLng(274, 1, 4200, 5678));
        assertEquals(Pair.create(40.5, -74.5), table.lookupLatLng(0, 4, 22, 333));
        assertEquals(Pair.create(52.5, 13.5), table.lookupLatLng(262, 1, 12345, 8589934593L));
        // Same area but a different cell id, so the lookup misses.
        assertEquals(Pair.create(0.0, 0.0), table.lookupLatLng(262, 1, 12345, 1));

        BaseStationTable missing = new BaseStationTable("no-such-file.csv");
        // The relative name resolves under the app folder, where no such file exists; the read
        // error is logged and the table stays empty.
        missing.load("no-such-file.csv");
        assertEquals(0, missing.size());
    }
}
