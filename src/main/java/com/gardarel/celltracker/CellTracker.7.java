package com.gardarel.celltracker;

import a.d.a.e;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import com.google.android.gms.maps.model.c;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class CellTracker extends e implements com.google.android.gms.maps.e {

    // rotating indicator appended to the status line
    private static final String[] spinnerFrames = { " |", " /", " -", " \\" };

    static boolean debug = false;

    private static boolean mmapEnabled = true; // false: disable MMAP requests

    private static boolean locationEnabled = true;

    private static int errorCode = -1;

    private boolean gsmRegistered;
    private boolean gsmKnown;

    private double accuracyMeters;
    private double altitudeMeters;
    private int mmapRange;

    private boolean lteRegistered;
    private boolean lteKnown;

    private boolean inService;
    private boolean nrSeen;

    /**
     * Scratch values from the LTE/NR identity being processed. mmapZoom holds its PCI.
     */
    int areaCode;
    int mmapZoom;
    long cellId;

    private int activeCellType;
    private String cachedLabel;
    private int baseRef;

    private double baseLatitude2;
    private double baseLongitude2;

    private boolean baseOnMap;
    private boolean firstFix;
    private boolean gsmFixValid;
    private boolean fixValid;

    private TextView accuracyText;

    private boolean delayedTaskPending;

    private TelephonyManager telephonyManager;

    private int radioType;

    private int mcc;
    private int mnc;

    private int simMcc;
    private int simMnc;

    private int cdmaNetworkId;
    private int cdmaSystemId;
    private int cdmaBaseId;
    private int cdmaLongitude;

    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;

    private int gsmArfcn;
    private int gsmBsic;
    private int cdmaEvdoSnr;
    private int lteEarfcn;
    private int nrArfcn;

    private String ipAddress;
    private String currentIp;

    private long dimTime;

    /**
     * Holds the MCC of the registered cell, set by the process methods.
     */
    private int dataNetworkType;
    private int cellMnc;
    private long lteEci;
    private int lteTac;
    private int cellPci;

    private int cellInfoCount;
    private int batteryEntries;

    private String lastDataStateText;
    private String currentMessage;

    DecimalFormat latFormat;

    private Method getCellInfoMethod;
    private Method evdoDbmMethod;

    c accuracyOverlay;
    c[] baseMarkers;

    long cellId2;
    int bandwidth;
    int mapPadding;
    int failCount;

    private final PhoneStateListener phoneStateListener;

    private void processGsmCellIdentity(CellIdentityGsm identity, boolean registered, int entryFlags, int count) {
        boolean firstEntry;

        if (locationEnabled)
            writeCellString("// processCellIdentity GSM  " + count + (registered ? " (reg) " : " (not) ") + identity + "\n");

        int Mcc, Mnc, cid, lac;    // MCC and MNC, Location Area Code, and 16-bit Cell ID

        firstEntry = count == 0 && entryFlags == 0;

        if (Build.VERSION.SDK_INT < 28) {
            Mcc = identity.getMcc();
            Mnc = identity.getMnc();
        } else {
            String SmccString, SmncString;
            SmccString = identity.getMccString();
            SmncString = identity.getMncString();
            // A missing or unparsable string falls back to Integer.MAX_VALUE, the value the pre-28
            // getters report for an unknown MCC/MNC, so the check below covers both API paths.
            Mcc = parseIntOr(SmccString, Integer.MAX_VALUE);
            Mnc = parseIntOr(SmncString, Integer.MAX_VALUE);

            Log.w("processCellIdentity", "MCC " + Mcc + " MNC " + Mnc);
        }

        // Identities without a usable MCC/MNC are dropped before any field is touched.
        // Unregistered ones are logged only in debug.
        if (Mcc == Integer.MAX_VALUE || Mnc == Integer.MAX_VALUE) {
            if (registered) Log.e("processCellIdentity", "Ignoring worthless GSM ID " + identity);
            else if (debug) Log.w("processCellIdentity", "Ignoring worthless GSM ID " + identity);
            return;
        }

        cid = identity.getCid();
        lac = identity.getLac();

        if (Build.VERSION.SDK_INT >= 28) {
            CharSequence charSequence, charSequence2;
            charSequence = identity.getOperatorAlphaLong();
            charSequence2 = identity.getOperatorAlphaShort();
            if (charSequence != null && charSequence.length() > 0 ||
                    charSequence2 != null && charSequence2.length() > 0)
                Log.w("processCellIdentity", "Operator \"" + charSequence + "\" aka \"" + charSequence2 + "\"");
        }

        // Only the first entry of a scan (count 0, no flags) resets the CDMA fields and supplies
        // ARFCN/BSIC.
        if (firstEntry) {
            cdmaSystemId = cdmaNetworkId = cdmaBaseId = 0;
            cdmaEvdoSnr = -1;

            gsmBsic = gsmArfcn = -1;
            gsmArfcn = identity.getArfcn();
            gsmBsic = identity.getBsic();
            if (debug) Log.w("processCellIdentity", "(GSM) ARFCN " + gsmArfcn + " BSIC " + gsmBsic + " (get method)");
        }

        // Zero MCC/MNC and the MAX_VALUE "unknown" LAC/CID are folded into -1, so later tests need
        // only one sentinel.
        if (Mcc == 0) Mcc = -1;
        if (Mnc == 0) Mnc = -1;
        if (lac == Integer.MAX_VALUE) lac = -1;
        if (cid == Integer.MAX_VALUE) cid = -1;

        // This range check only logs. A LAC of 0x10000 or a CID of 65535 still goes on to be
        // processed; only the -1 sentinel is rejected below.
        if (registered && (lac == -1 || cid == -1 || lac > 0xffff || cid >= 65535))
            if (debug) Log.w("processCellIdentity", "BAD GSM MCC " + Mcc + " MNC " + Mnc + " LAC " + lac + " CID " + cid);

        if (lac == -1 || cid == -1) return;

        if (debug)
            Log.i("processCellIdentity", "GSM  " + count + (registered ? " (reg) " : " (not) ") +
                    "MCC " + Mcc + " MNC " + Mnc + " LAC " + lac + " CID " + cid + " ARFCN " + gsmArfcn + " BSIC " + gsmBsic);

        // Only the registered cell with no flags updates the shared serving-cell fields and the
        // map. dataNetworkType receives the MCC here.
        if (registered && entryFlags == 0) {
            dataNetworkType = Mcc;
            cellMnc = Mnc;
            gsmLac = lac;
            gsmCid = cid;
            gsmPsc = -1;

            radioType = TelephonyManager.PHONE_TYPE_GSM;

            if (lookupGsmLatLng(Mcc, Mnc, lac, cid)) {
                activeCellType = guessGsmSector(gsmCid);

                String S = null;
                // S stays null when there is no fix; the call below then removes the base instead
                // of drawing it.
                if (gsmFixValid) {
                    S = makeCellId(1);
                    if (debug) {
                        Log.d("processCellIdentity", "Putting GSM base on map from processCellIdentity() " + S + " " + activeCellType);
                    }
                } else
                if (debug) {
                    Log.d("processCellIdentity", "Removing GSM base from map from processCellIdentity() " + S + " " + activeCellType);
                }

                showGsmBaseOnMap(gsmFixValid, activeCellType, S);
            } else {
                if (debug) Log.w("processCellIdentity", "Not found in GSM base station table " + dataNetworkType + ":" + cellMnc + " " + gsmLac + ":" + gsmCid + " (" + errorCode + ")");
            }

            updateLine1(true);
            updateLine6(1);
        } // update display if registered

        // GSM requests MMAP only for the first entry. LTE and NR request for every entry with no
        // flags. The last argument is the same type tag passed to makeCellId: 1 GSM, 4 LTE, 7 NR.
        if (count == 0 && mmapEnabled) {
            gsmRegistered = registered;
            gsmKnown = false;
            requestMmapLocation(Mcc, Mnc, lac, cid, 1);
        }
    }  // processGsmId

    private void updateStatusText() {
        StringBuilder sb = new StringBuilder("IP ");
        if (ipAddress != null)
            sb.append(ipAddress);
        if (currentIp != null && currentIp.length() < 16) {
            sb.append(" "); sb.append(currentIp);
            // Drops one trailing newline carried in currentIp so the spinner stays on the same
            // line.
            if (sb.charAt(sb.length() - 1) == '\n') {
                sb.deleteCharAt(sb.length() - 1);
            }
        } else {
            sb.append(" MCC:MNC ");
            sb.append(mcc);
            sb.append(":");
            sb.append(mnc);
            if (simMcc != mcc || simMnc != cellMnc) {
                // add SIM data
                sb.append(" ");
                sb.append(simMcc);
                sb.append(":");
                sb.append(simMnc);
                sb.append(" (SIM)");
            }
        }
        // Masking with 3 keeps the index in 0..3 even after the counter wraps negative, since -1 &
        // 3 is 3, so the spinner cycles through all four frames indefinitely.
        sb.append(spinnerFrames[batteryEntries++ & 3]);

        accuracyText.setText(sb.toString());
    }

    private String decodeNetworkType(int netType) {
        if (getCellInfoMethod != null)
            try {
                String tt = (String) getCellInfoMethod.invoke(telephonyManager, netType);
                // The prefix trims chain, so "CDMA - EvDo rev. A" becomes "EvDo rev. A" and then
                // "EvDo A". A null from the reflective call is returned as null.
                if (tt != null && tt.startsWith("CDMA - ")) tt = tt.substring(7);
                if (tt != null && tt.startsWith("EvDo rev. ")) tt = "EvDo " + tt.substring(10);
                if (tt != null && tt.startsWith("UNKNOWN")) tt = "Unknown (" + netType + ")";
                return tt;
            } catch (InvocationTargetException e) {
                Log.e("decodeNetworkType", "InvocationTargetException", e);
            } catch (IllegalAccessException e) {
                Log.e("decodeNetworkType", "IllegalAccessException", e);
            }

        // Reached when the reflective method is absent or one of the two caught exceptions
        // occurred. Other exceptions from invoke propagate.
        return networkTypeName(netType);
    }    // decodeNetworkType

    private void processLteCellIdentity(CellIdentityLte identity, boolean primary, int entryFlags, int count) {
        if (locationEnabled)
            writeCellString("// processCellIdentity  LTE  " + count + (primary ? " (reg) " : " (not) ") + identity + "\n");

        int mcc, mnc;

        if (Build.VERSION.SDK_INT < 28) {
            mcc = identity.getMcc();
            mnc = identity.getMnc();
        } else {
            String S = identity.getMccString();
            String S2 = identity.getMncString();
            mcc = parseIntOr(S, Integer.MAX_VALUE);
            mnc = parseIntOr(S2, Integer.MAX_VALUE);
        }

        // These fields are overwritten for every LTE identity, including neighbours and ones
        // rejected below.
        areaCode = identity.getTac();
        cellId = identity.getCi();
        mmapZoom = identity.getPci();

        if (Build.VERSION.SDK_INT >= 28) {
            CharSequence charSequence, charSequence2;
            charSequence = identity.getOperatorAlphaLong();
            charSequence2 = identity.getOperatorAlphaShort();
            if (charSequence != null && charSequence.length() > 0 ||
                    charSequence2 != null && charSequence2.length() > 0)
                if (debug) Log.w("processCellIdentity", "Operator \"" + charSequence + "\" aka \"" + charSequence2 + "\"");
        }

        if (Build.VERSION.SDK_INT >= 28) {
            if (primary) {
                // Bandwidth is in kHz, so 20000 logs as 20.0 MHz. Integer.MAX_VALUE means
                // unavailable.
                bandwidth = identity.getBandwidth();    // LTE only
                if (bandwidth != Integer.MAX_VALUE)
                    if (debug) Log.w("processCellIdentity", "Bandwidth " + bandwidth / 1000.0 + " MHz");
            }
        }

        if (Build.VERSION.SDK_INT >= 30) {
            int i, n;
            int[] bands;
            bands = identity.getBands();
            for (i = 0, n = bands.length; i < n; i++) {
                if (debug) Log.w("processCellIdentity", "Band LTE " + bands[i]);
            }
        }

        // EARFCN is captured only for the primary cell. Neighbour log lines show the last primary
        // value.
        if (primary && entryFlags == 0) {
            cdmaEvdoSnr = -1;
            gsmBsic = gsmArfcn = -1;
            lteEarfcn = identity.getEarfcn();
        }

        // Unlike the GSM path, an MNC of 0 is kept here; only MCC 0 is treated as unknown.
        if (mcc == Integer.MAX_VALUE || mcc == 0) mcc = -1;
        if (mnc == Integer.MAX_VALUE) mnc = -1;
        if (areaCode == Integer.MAX_VALUE) areaCode = -1;
        if (cellId == Integer.MAX_VALUE) cellId = -1;
        if (mmapZoom == Integer.MAX_VALUE) mmapZoom = -1;

        // A primary cell must have every field known and a PCI in 0..503. Otherwise nothing is
        // stored or requested for it.
        if (primary && (mcc == -1 || mnc == -1 || areaCode == -1
                || cellId == -1 || mmapZoom < 0 || mmapZoom > 503))
        {
            if (debug) Log.w("processCellIdentity", "BAD LTE ID MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " CI " + cellId + " PCI " + mmapZoom + " EARFCN " + lteEarfcn);
            return;
        }

        // Neighbours are skipped only for unknown MCC/MNC/TAC/CI; their PCI is not range checked.
        if (mcc == -1 || mnc == -1 || areaCode == -1 || cellId == -1) {
            return;
        }

        if (debug)
            Log.i("processCellIdentity", "LTE  " + count + (primary ? " (reg) " : " (not) ")
                    + "MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " CI " + cellId + " PCI " + mmapZoom + " EARFCN " + lteEarfcn);

        if (primary && entryFlags == 0) {
            dataNetworkType = mcc;
            cellMnc = mnc;
            lteTac = areaCode;
            lteEci = cellId;
            cellPci = mmapZoom;
            if (!baseOnMap)
                updateLine6(1);

            if (lookupLteLatLng(dataNetworkType, cellMnc, lteTac, lteEci)) {
                baseRef = guessLteSector(lteEci, cellPci);

                String S = null;
                if (fixValid) {
                    S = makeCellId(4);
                    if (debug) {
                        Log.d("processCellIdentity", "Putting LTE base on map from processCellIdentity() " + S + " " + baseRef);
                    }
                } else
                if (debug) {
                    Log.d("processCellIdentity", "Removing LTE base on map from processCellIdentity() " + S + " " + baseRef);
                }

                showBaseOnMap(fixValid, baseRef, S);
            } else {
                if (debug) Log.w("processCellIdentity", "Not found in LTE base station table " + dataNetworkType + ":" + cellMnc + " " + lteTac + ":" + lteEci + " (" + errorCode + ")");
            }
        }

        // Every entry with no flags issues a request. lteRegistered and lteKnown therefore reflect
        // the last such entry.
        if (entryFlags == 0 && mmapEnabled) {
            lteRegistered = primary;
            lteKnown = false;
            requestMmapLocation(mcc, mnc, areaCode, cellId, 4);
        }
    }

    private void showBaseOnMap(boolean fixValid, int guessLteSector, String S) {
        if (fixValid) {
            // A null ID is logged but still passed on to the marker.
            if (S == null) Log.e("showLteBaseOnMap", "null ID ");

            showCyanMarker(baseLatitude2, baseLongitude2, S, guessLteSector);
        } else {
            clearLteOverlays();
        }
    }

    private void showTrackOnMap(boolean registered, int netType, String S, long cellId) {
        if (debug) Log.v("showLteMmap", (registered ? "known " : "unknown") + " direction: " + netType + " ID: " + S + " CID: " + cellId);

        // An unregistered result clears the GSM overlays instead of drawing.
        if (!registered) {
            clearGsmOverlays();
            return;
        }

        // Zero coordinates are logged but still drawn.
        if (accuracyMeters == 0.0 || altitudeMeters == 0.0)
            Log.e("showLteMmap", accuracyMeters + " " + altitudeMeters);

        showAccuracyMarkerEF(accuracyMeters, altitudeMeters, S, netType, mmapRange);
    }


    /**
     * Fallback names for network type codes; anything outside 0..20 keeps its number in the text.
     */
    static String networkTypeName(int netType) {
        String netName;
        switch (netType) {
            case 0:
                netName = "UNKNOWN";
                break;
            case 1:
                netName = "GPRS";
                break;
            case 2:
                netName = "EDGE";
                break;
            case 3:
                netName = "UMTS";
                break;
            case 4:
                netName = "CDMA";
                break;
            case 5:
                netName = "EvDo_0";
                break;
            case 6:
                netName = "EvDo_A";
                break;
            case 7:
                netName = "1xRTT";
                break;
            case 8:
                netName = "HSDPA";
                break;
            case 9:
                netName = "HSUPA";
                break;
            case 10:
                netName = "HSPA";
                break;
            case 11:
                netName = "iDEN";
                break;
            case 12:
                netName = "EvDo_B";
                break;
            case 13:
                netName = "LTE";
                break;
            case 14:
                netName = "eHRPD";
                break;
            case 15:
                netName = "HSPA+";
                break;
            case 16:
                netName = "GSM";
                break;
            case 17:
                netName = "TD_SCDMA";
                break;
            case 18:
                netName = "IWLAN";
                break;
            case 19:
                netName = "LTE_CA";
                break;
            case 20:
                netName = "NR";
                break;
            default:
                netName = "Unknown network type (" + netType + ")";
                break;
        }
        return netName;
    }    // networkTypeName

    private void dimScreen() {
        WindowManager.LayoutParams wa = getWindow().getAttributes();
        // Brightness is a fraction of full, so 0.3f is 30%.
        wa.screenBrightness = 0.3f;
        getWindow().setAttributes(wa);
        dimTime = 0;
        if (debug) Log.w("screenDimTaskRun", "Screen dimmed (" + wa.screenBrightness + ")");
        // Schedules an update only when none is pending, so dimming never queues a second one.
        if (!delayedTaskPending) scheduleCellUpdate("screenDimTaskRun", 0);
    }

    /**
     * The NR identity class and the string getters exist from API 29, so no SDK check guards them
     * below.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void processNrCellIdentity(CellIdentityNr identity, boolean primary, int entryFlags, int count) {
        String S, S2;
        int i, n;
        int mcc, mnc;

        if (debug) Log.i("processCellIdentity Nr", "NR  " + count + (primary ? " (reg) " : " (not) ") +
                identity + " ******************************************** ");

        if (locationEnabled)
            writeCellString("// processCellIdentity Nr NR   " + count + (primary ? " (reg) " : " (not) ") + identity + "\n");

        S = identity.getMccString();
        S2 = identity.getMncString();
        mcc = parseIntOr(S, Integer.MAX_VALUE);
        mnc = parseIntOr(S2, Integer.MAX_VALUE);
        Log.w("processCellIdentity Nr", "MCC " + mcc + " MNC " + mnc);

        areaCode = identity.getTac();
        // NCI is a long whose unknown value is Long.MAX_VALUE, not Integer.MAX_VALUE as for LTE
        // CI.
        cellId = identity.getNci();
        mmapZoom = identity.getPci();
        identity.getNrarfcn();

        CharSequence charSequence, charSequence2;
        charSequence = identity.getOperatorAlphaLong();
        charSequence2 = identity.getOperatorAlphaShort();
        if (charSequence != null && charSequence.length() > 0 ||
                charSequence2 != null && charSequence2.length() > 0)
            Log.e("processCellIdentity Nr", "Operator \"" + charSequence + "\" aka \"" + charSequence2 + "\"");

        if (Build.VERSION.SDK_INT >= 30) {
            int[] bands;
            bands = identity.getBands();
            for (i = 0, n = bands.length; i < n; i++) {
                Log.w("processCellIdentity Nr", "Band NR " + bands[i]);
            }
        }

        // The NR PCI range is 0..1007. For neighbours this only logs; the primary cell is rejected
        // below instead.
        if (!primary && (mmapZoom < 0 || mmapZoom > 1007))    {// number of NR PCI values
            if (debug) Log.w("processCellIdentity Nr", "Bad NR PCI " + mmapZoom + " ?");
        }

        if (primary && entryFlags == 0) {
            lteEarfcn = -1;
            cdmaEvdoSnr = -1;
            gsmBsic = gsmArfcn = -1;
            nrArfcn = identity.getNrarfcn();
        }

        if (mcc == Integer.MAX_VALUE || mcc == 0) mcc = -1;
        if (mnc == Integer.MAX_VALUE) mnc = -1;
        if (areaCode == Integer.MAX_VALUE) areaCode = -1;
        if (cellId == Long.MAX_VALUE) cellId = -1;
        if (mmapZoom == Integer.MAX_VALUE) mmapZoom = -1;

        if (primary && (mcc == -1 || mnc == -1 || cellId == -1 || areaCode == -1
                || mmapZoom < 0 || mmapZoom >1007))
        {
            if (debug) Log.w("processCellIdentity Nr", "BAD NR ID MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " CI " + cellId + " PCI " + mmapZoom + " NRARFCN " + nrArfcn);
            return;
        }

        if (mcc == -1 || mnc == -1 || areaCode == -1 || cellId == -1) {
            return;
        }

        if (debug)
            Log.i("processCellIdentity Nr", "Nr  " + count + (primary ? " (reg) " : " (not) ")
                    + "MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " NCI " + cellId + " PCI " + mmapZoom + " NRARFCN " + nrArfcn);

        // NR shares the LTE fields, the LTE lookup and the LTE map marker, told apart only by tag
        // 7.
        if (primary && entryFlags == 0) {
            dataNetworkType = mcc;
            cellMnc = mnc;
            lteTac = areaCode;
            lteEci = cellId;
            cellPci = mmapZoom;
            if (!baseOnMap)
                updateLine6(1);

            if (lookupLteLatLng(dataNetworkType, cellMnc, lteTac, lteEci)) {
                baseRef = guessLteSector(lteEci, cellPci);

                String S3 = null;
                if (fixValid) {
                    S3 = makeCellId(7);
                    if (debug) {
                        Log.d("processCellIdentity Nr", "Putting NR base on map from processCellIdentity() " + S3 + " " + baseRef);
                    }
                } else
                if (debug) {
                    Log.d("processCellIdentity Nr", "Removing NR base on map from processCellIdentity() " + S3 + " " + baseRef);
                }

                showBaseOnMap(fixValid, baseRef, S3);
            } else {
                if (debug) Log.w("processCellIdentity Nr", "Not found in NR base station table " + dataNetworkType + ":" + cellMnc + " " + lteTac + ":" + lteEci + " (" + errorCode + ")");
            }
        }

        if (entryFlags == 0 && mmapEnabled) {
            inService = primary;
            nrSeen = false;
            requestMmapLocation(dataNetworkType, cellMnc, lteTac, lteEci, 7);
        }
    }

    /**
     * Unmatched codes keep their number, e.g. 5 gives "NONE 5".
     */
    static String decodeOverrideNetworkType(int i) {
        switch (i) {
            case 4:
                return "NR_NSA_MMWAVE";
            case 3:
                return "NR_NSA";
            case 2:
                return "LTE_ADVANCED_PRO";
            case 1:
                return "LTE_CA";
            case 0:
                return "NONE";
            default:
                return "NONE " + i;
        }
    }

}    // class CellTracker
