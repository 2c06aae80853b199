/*
 * Feeds fake radio data through the shadow TelephonyManager and the listener the activity
 * registers, then checks the numbered screen lines and the newest CellInfo, Base or Data row of
 * the cell file. The ids, channels and signal values come from the base class's builders, so the
 * expected text follows from them. For example, cell id 1234 shows as 0x04D2, and EARFCN 1300 maps
 * to band B3 at 1815.0 and 1720.0 MHz.
 */
package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Jobs 2, 3 and 4: the phone's radio fed to the registered listener reaches the lines and the cell file. */
public class CellAndSignalTest extends ActivityTestBase {

    /**
     * Phone type and operator "27401" are set between create and resume, so the activity sees them
     * from its first start; the returned listener is the one the activity registered.
     */
    private PhoneStateListener startOnGsmPhone() {
        create();
        phone().setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone().setNetworkOperator("27401");
        resume();
        return phone().getListener();
    }

    @Test
    public void lteCellShowsIdsBandAndSignalOnTheLinesAndInTheRow() throws Exception {
        PhoneStateListener listener = startOnGsmPhone();
        // Reports an LTE data connection first, so the LTE cell that follows is shown with LTE as
        // its network type.
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        idle();

        assertTrue(line(1), line(1).startsWith("VoLTE 274:1 99:1234:7 (0x04D2)"));
        assertTrue(line(3), line(3).startsWith("LTE EARFCN 1300 (B3) 20 MHz TA  5 LTE"));
        assertTrue(line(11), line(11).startsWith("LTE 274:1 99:1234 (0x4D2) 7"));
        assertTrue(line(12), line(12).startsWith("LTE SS  -70  RP -95 RQ -10 SN  12 CQ 9"));
        assertEquals("Band LTE B3 1815.0 (DL) / 1720.0 (UL)", line(13));
        Map<String, String> row = lastRow("CellInfo");
        assertEquals("274", row.get("MCC"));
        assertEquals("1", row.get("MNC"));
        assertEquals("99", row.get("TAC"));
        assertEquals("1234", row.get("CI"));
        assertEquals("7", row.get("PCI"));
        assertEquals("-70", row.get("lteSS"));
        assertEquals("-95", row.get("lteRsrp"));
        assertEquals("-10", row.get("lteRsrq"));
        assertEquals("12", row.get("lteRssnr"));
        assertEquals("9", row.get("lteCqi"));
        assertEquals("LTE", row.get("NetworkType"));
        // Columns belonging to other radio types are written empty, not as zero.
        assertEquals("", row.get("UARFCN"));
        assertEquals("1300", row.get("EARFCN"));
        assertEquals("", row.get("NRARFCN"));
        assertEquals("5", row.get("LTE_TA"));
        assertEquals("", row.get("LAC"));
    }

    @Test
    public void gsmCellShowsIdsChannelAndSignal() throws Exception {
        startOnGsmPhone();
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        idle();

        // 5678 is 0x162E in hexadecimal.
        assertTrue(line(1), line(1).startsWith("GSM  274:1 4200:5678 (0x162E)"));
        assertTrue(line(2), line(2).startsWith("GSM  dBm -75 BER 0"));
        assertTrue(line(3), line(3).startsWith("GSM ARFCN 10 BSIC 5 TA  3"));
        Map<String, String> row = lastRow("CellInfo");
        assertEquals("GSM", row.get("connection"));
        assertEquals("274", row.get("MCC"));
        assertEquals("4200", row.get("LAC"));
        assertEquals("5678", row.get("CID"));
        // 19 matches the GSM ASU for −75 dBm, (−75 + 113) / 2.
        assertEquals("19", row.get("gsmSS"));
        assertEquals("10", row.get("ARFCN"));
        assertEquals("5", row.get("BSIC"));
        assertEquals("3", row.get("GSM_TA"));
        assertEquals("", row.get("TAC"));
    }

    @Test
    public void legacyGsmCellLocationShowsOnLineOneAndWritesABaseRow() throws Exception {
        startOnGsmPhone();
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(4200, 5678);
        phone().setCellLocation(location);
        idle();

        assertTrue(line(1), line(1).startsWith("GSM  274:1 4200:5678 (0x162E)"));
        // The legacy cell-location callback writes a row whose source is "Base", separate from
        // CellInfo rows.
        Map<String, String> row = lastRow("Base");
        assertEquals("4200", row.get("LAC"));
        assertEquals("5678", row.get("CID"));
    }

    @Test
    public void nrCellShowsIdsAndBand() throws Exception {
        startOnGsmPhone();
        // NR-ARFCN 632628 lies in both n78 and n77; n78 is listed first, and the raster gives
        // 3489.42 MHz. The NCI 8589934593 exceeds int range and must reach the CI column intact.
        CellInfoNr nr = CellInfoNrBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("262").setMnc("01").setTac(12345)
                        .setNci(8589934593L).setPci(300).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90).setSsRsrq(-11).setSsSinr(15).build())
                .build();
        phone().setAllCellInfo(List.of(nr));
        idle();

        assertTrue(line(3), line(3).startsWith("NR NRARFCN 632628 (n78)"));
        assertEquals("Band NR n78 3489.42 (DL) / 3489.42 (UL)", line(13));
        assertTrue(line(11), line(11).contains("262:1"));
        Map<String, String> row = lastRow("CellInfo");
        assertEquals("262", row.get("MCC"));
        assertEquals("12345", row.get("TAC"));
        assertEquals("8589934593", row.get("CI"));
        assertEquals("300", row.get("PCI"));
        assertEquals("632628", row.get("NRARFCN"));
        assertEquals("", row.get("EARFCN"));
    }

    @Test
    public void cdmaCellWritesItsEvdoReadingsInTheRow() throws Exception {
        startOnGsmPhone();
        // Signal arguments are CDMA dBm −80, CDMA Ec/Io −90, EV-DO dBm −85, EV-DO Ec/Io −70 and
        // EV-DO SNR 7; the row must carry the three EV-DO values. No idle() is needed because the
        // row is expected straight after the call.
        CellInfoCdma cdma = new CellInfoCdma(CellInfo.CONNECTION_PRIMARY_SERVING, true, 0,
                new CellIdentityCdma(22, 4, 333, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null),
                new CellSignalStrengthCdma(-80, -90, -85, -70, 7));
        phone().setAllCellInfo(List.of(cdma));
        Map<String, String> row = lastRow("CellInfo");
        assertEquals("-85", row.get("EvDo_dBm"));
        assertEquals("-70", row.get("EvDo_Ecio"));
        assertEquals("7", row.get("EvDo_Snr"));
    }

    @Test
    public void dataConnectionChangeShowsOnTheDataLine() {
        PhoneStateListener listener = startOnGsmPhone();
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_HSPA);
        assertTrue(line(3), line(3).contains("HSPA"));
        assertEquals("DATA connected HSPA", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatedIdenticalSignalIsIgnored() {
        startOnGsmPhone();
        phone().getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        phone().setSignalStrength(signal(-100));
        String shown = line(12);
        assertTrue(shown, shown.startsWith("LTE SS  -70 RP -100"));
        phone().setSignalStrength(signal(-100));
        assertEquals(shown, line(12));
        phone().setSignalStrength(signal(-101));
        assertNotEquals(shown, line(12));
    }

    private static SignalStrength signal(int rsrp) {
        // One LTE strength with the same values as lteCell apart from RSRP, so only RSRP varies
        // between calls.
        List<CellSignalStrength> strengths = List.of(CellSignalStrengthLteBuilder.newBuilder()
                .setRssi(-70).setRsrp(rsrp).setRsrq(-10).setRssnr(12).setCqi(9).build());
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(strengths).build();
    }
}
