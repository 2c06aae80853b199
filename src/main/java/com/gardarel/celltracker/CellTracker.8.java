package com.gardarel.celltracker;
import a.d.a.e;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Color;
import android.location.Location;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.example.myandroid.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public class CellTracker extends e implements com.google.android.gms.maps.e {

    /**
     * The frames are cycled in order to draw a rotating spinner.
     */
    private static final String[] spinnerFrames = {
            " |", " /", " -", " \\"
    };
    private static int sampleLimit = 20;

    private static final int[] excludedCodes = {
            271,
            427,
            445,
            1200,
            1313,
            1315,
            1317,
            1320,
            1484,
            1485,
            4352,
            5010,
            6482,
    };

    static boolean debug = false;
    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean locationEnabled = true;
    private static int activeSubId = -1;
    public static File cellDataDir = null;
    public static File cacheFile = null;
    private ActionBar actionBar;
    private String fileName;
    private String logFileName;
    private String gpsFileName;
    private com.google.android.gms.maps.c googleMap;
    private TextView cdmaGsmStatusView;
    private TextView evdoView;
    private int radioType;
    private int cdmaBaseId;
    private int cdmaNetworkId;
    private int cdmaSystemId;
    private int cellValue;
    private int cdmaDbm;
    private int cdmaEcio;
    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;
    private int evdoDbm;
    private int evdoEcio;
    private int evdoSnr;
    private int gsmArfcn;
    private int gsmBsic;
    private int cdmaEvdoSnr;
    private int nrArfcn;
    private int lteEarfcn;
    private long dimTime;
    private int dataNetworkType;
    private int cellMnc;
    private long lteEci;
    private int timingAdvance;
    private int gsmTimingAdvance;
    private int cellCounter;
    private float accuracy;
    private double deltaRange;
    private long cellLogInterval;
    private long lastCellTime;
    private long gnssLogInterval;
    private FileOutputStream cellLogStream;
    private FileOutputStream gpsStream;
    private int cdmaCount2;
    private int gpsLineCount;
    private int writeCount;
    private int gpsWriteCount;
    private String statusText;
    DecimalFormat decimalFormat;
    DecimalFormat accuracyFormat;
    DecimalFormat coordinateFormat;
    DecimalFormat distanceFormat;
    DecimalFormat signalFormat;
    private Handler handler;
    private ToneGenerator toneGenerator;
    private Method evdoDbmMethod;
    com.google.android.gms.maps.model.f mapMarker;
    com.google.android.gms.maps.model.e accuracyCircle2;
    com.google.android.gms.maps.model.f cellMarker;
    com.google.android.gms.maps.model.e accuracyCircle4;
    com.google.android.gms.maps.model.e bcMarker;
    d accuracyCircleOptionsBC;
    com.google.android.gms.maps.model.c accuracyCircle5;
    d accuracyCircleOptions;
    com.google.android.gms.maps.model.c accuracyOverlay;
    com.google.android.gms.maps.model.c[] baseMarkers;
    com.google.android.gms.maps.model.e efMarker;
    d blueCircleOptions;
    com.google.android.gms.maps.model.c blueCircleOverlay;
    int circleCount;
    private SignalStrength signalStrength;
    double cellLatitude;
    double cellLongitude;
    long cellTime;
    int cellIndex;
    private final Runnable dimmerRunnable;
    TrackerCallback trackerCallback;
    boolean eciChanged;
    int listenerState;
    int refreshCount;
    Location lastLocation;
    public int cellTrackerVersion;

    private void processCellIdentityWcdma(CellIdentityWcdma identity, boolean isRegistered, int count, int index) {
        int mcc, mnc, lac, cid, psc;
        String regText = " (reg) ";
        if (locationEnabled) writeCellString("// processCellIdentity WCDMA " + index + (isRegistered ? " (reg) " : " (not) ")
                + identity + "\n");

        if (Build.VERSION.SDK_INT < 28) {
            mcc = identity.getMcc();
            mnc = identity.getMnc();
        } else {
            // From API 28 the MCC and MNC come as strings that may be null or non-numeric. The
            // fallback maps these to MAX_VALUE, and then to -1 below.
            String mccString = identity.getMccString();
            String mncString = identity.getMncString();
            mcc = parseIntOr(mccString, Integer.MAX_VALUE);
            mnc = parseIntOr(mncString, Integer.MAX_VALUE);
            Log.w("processCellIdentity", "MCC " + mcc + " MNC " + mnc);
        }

        lac = identity.getLac();
        cid = identity.getCid();
        psc = identity.getPsc();
        if (Build.VERSION.SDK_INT >= 28) {
            CharSequence operatorAlphaLong = identity.getOperatorAlphaLong();
            CharSequence operatorAlphaShort = identity.getOperatorAlphaShort();
            if ((operatorAlphaLong != null && operatorAlphaLong.length() > 0)
                    || (operatorAlphaShort != null && operatorAlphaShort.length() > 0)) {
                Log.w("processCellIdentity", "Operator \"" + operatorAlphaLong + "\" aka \"" + operatorAlphaShort + "\"");
            }
        }
        // The channel fields are cleared and the UARFCN is stored before the identity is checked.
        // A rejected registered cell still resets the channel fields.
        if (isRegistered && count == 0) {
            lteEarfcn = nrArfcn = cdmaEvdoSnr = gsmBsic = gsmArfcn = -1;
            cdmaEvdoSnr = identity.getUarfcn();
        }
        // Integer.MAX_VALUE means "unavailable" in these getters, and is mapped to -1 here. An MCC
        // of 0 is also treated as unavailable.
        if (mcc == Integer.MAX_VALUE || mcc == 0) mcc = -1;
        if (mnc == Integer.MAX_VALUE) mnc = -1;
        if (lac == Integer.MAX_VALUE) lac = -1;
        if (cid == Integer.MAX_VALUE) cid = -1;
        if (psc == Integer.MAX_VALUE) psc = -1;
        // A registered cell must have a LAC, a CID and a PSC in 0..511 to be used. A neighbour
        // only needs all three to be present.
        if (isRegistered && ((cid == -1) || (lac == -1) || (psc < 0) || (psc > 511))) {
            // registered cell with unusable identity: ignore
            if (CellTracker.debug) Log.w("processCellIdentity", "BAD WCDMA " + " LAC " + lac + " CID " + cid + " PSC " + psc);
        } else if ((cid == -1) || (lac == -1) || (psc == -1)) {
            // ignore
        } else {
            if (debug) {
                Log.i("processCellIdentity", "WCDMA " + index + (!isRegistered ? " (not) " : regText) + " LAC " + lac + " CID " + cid + " PSC " + psc);
            }
            // Only the first registered WCDMA cell in a list updates the shown state. Later ones
            // are logged and looked up only.
            if (isRegistered && (count == 0)) {
                dataNetworkType = mcc;
                cellMnc = mnc;
                gsmLac = lac;
                gsmCid = cid;
                gsmPsc = psc;
                radioType = 1;
                cdmaSystemId = 0;
                cdmaNetworkId = 0;
                cdmaBaseId = 0;
                updateLine1(true);
                updateLine6(1);
            }
            // Unlike the block above, this also runs for unregistered cells seen before any
            // registered WCDMA cell, because count is still 0 for them.
            if ((count == 0) && mmapEnabled) {
                requestMmapLocation(mcc, mnc, lac, cid, 5);
            }
        }
    }

    private void showRedMarker(double latitude, double longitude, String title, int direction) {
        String subTitle = "(" + formatLatLon(latitude, longitude) + ")";
        LatLng ll = new LatLng(latitude, longitude);
        // The shared options object is reused, so the previous marker is removed before a new one
        // is added. Only one red marker exists at a time.
        if (accuracyCircle2 != null) {
            removeCircle();
        }
        mapMarker.q(ll);
        // Anchoring at the icon center keeps the circle icon centered on the position.
        mapMarker.b(0.5f, 0.5f);
        mapMarker.s(title);
        mapMarker.r(subTitle);
        // Directions 1 to 3 select a rotated icon; any other value gives the plain one.
        switch (direction) {
            default:
                mapMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_red));
                break;
            case 1:
                mapMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_red_030));
                break;
            case 2:
                mapMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_red_150));
                break;
            case 3:
                mapMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_red_270));
                break;
        }
        accuracyCircle2 = googleMap.b(mapMarker);
        if (debug) {
            Log.i("showOverlayA", title + " " + latitude + " " + longitude + " direction " + direction);
        }
    }

    static String getPhoneTypeName(int phoneType) {
        switch (phoneType) {
            case 0:
                return "NONE";
            case 1:
                return "GSM";
            case 2:
                return "CDMA";
            case 3:
                return "SIP";
            case 4:
                return "LTE";
            case 5:
                return "WCDMA";
            case 6:
                return "TDSCDMA";
            default:
                // An unmapped value is returned with its number rather than failing.
                return "Unknown phonetype (" + phoneType + ")";
        }
    }

    private boolean toggleActionBar(View v) {
        if (debug) {
            Log.i("LongClickFirstListener", "actionBar.isShowing " + actionBar.isShowing());
        }
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
        // Returning true consumes the long click.
        return true;
    }

    private void processCellInfoCdma(CellInfoCdma cellInfoCdma, int index, int count) {
        boolean isRegistered = cellInfoCdma.isRegistered();
        processCdmaIdentity(cellInfoCdma.getCellIdentity(), isRegistered, count, index);
        processCellSignalStrengthCdma(cellInfoCdma.getCellSignalStrength(), isRegistered, count, index);
    }

    private void showAccuracyMarkerBC(double latitude, double longitude, String title, int direction, int accuracy) {

        String subTitle = "(" + formatLatLon(latitude, longitude) + ") " + accuracy;
        LatLng ll = new LatLng(latitude, longitude);

        // Only one BC accuracy circle is kept; the previous overlays are cleared first.
        if ((bcMarker != null) || (accuracyCircle5 != null)) {
            clearCdmaOverlays();
        }
        // A negative radius is clamped to 1 m so the circle can still be added.
        if (accuracy < 0) {
            Log.e("showOverlayBC", "Negative accuracy " + accuracy);
            accuracy = 1;
        }
        if (debug) {
            Log.i("showOverlayBC", title + " " + latitude + " " + longitude + " direction " + direction + " accuracy " + accuracy);
        }
        int color = Color.argb(0x28, 200, 0x50, 0x28);
        accuracyCircleOptionsBC.b(ll);
        accuracyCircleOptionsBC.n(accuracy);
        // The stroke width is 0, so only the translucent fill shows.
        accuracyCircleOptionsBC.o(0);
        accuracyCircleOptionsBC.d(color);
        accuracyCircleOptionsBC.c(true);
        accuracyCircle5 = googleMap.a(accuracyCircleOptionsBC);
        accuracyCircle5.c(title + "\n" + subTitle);
    }

    /**
     * Values 0, 1 and 2 match the LocationProvider status constants.
     */
    static String getProviderStatusName(int state) {
        String placeString;
        switch (state) {
            default:
                placeString = "Unknown provider status (" + state + ")";
                break;
            case 2:
                placeString = "Available";
                break;
            case 0:
                placeString = "Out of service";
                break;
            case 1:
                placeString = "Temporarily unavailable";
                break;
        }
        return placeString;
    }

    private void processCellInfoGsm(CellInfoGsm cellInfoGsm, int index, int count) {
        boolean isRegistered = cellInfoGsm.isRegistered();
        processGsmCellIdentity(cellInfoGsm.getCellIdentity(), isRegistered, count, index);
        processGsmSignal(cellInfoGsm.getCellSignalStrength(), isRegistered, count, index);
    }

    private void showTimingAdvanceCircle(double latitude, double longitude, int timingAdvance, String title, long cellid, int radioType) {
        LatLng ll = new LatLng(latitude, longitude);
        float radius = 117;
        if (debug) {
            Log.w("showOverlayD", "TA " + timingAdvance + " title " + title);
        }
        final float MAX_ACCURACY_TA = 100.0f;
        // A position fix with accuracy worse than 100 m would misplace the circle, so nothing is
        // drawn.
        if (accuracy > MAX_ACCURACY_TA) {
            if (debug) {
                Log.e("showOverlayD", "Circle not drawn due to low accuracy " + accuracy);
            }
            return;
        }
        if (timingAdvance < 0) {
            Log.e("showOverlayD", "Negative TA " + timingAdvance);
            timingAdvance = 0;
        }
        // Skips a circle only when both the TA and the cell id match the last circle drawn, and
        // the position has moved less than 50 m. For example, TA 3 on the same cell 30 m away is
        // skipped, but 60 m away is drawn.
        if ((timingAdvance == cellIndex) && (cellid == cellTime)) {
            // don't repeat marker on same spot
            deltaRange = distanceMeters(cellLatitude, cellLongitude, latitude, longitude);
            if (deltaRange < 50.0) {
                Log.e("showOverlayD", "Circle not drawn since same as before TA " + timingAdvance + " CID " + cellid + " shift " + deltaRange);
                return;
            }
        }
        int color;
        switch (radioType) {
            case 1:
                color = Color.argb(0x80, 250, 250, 0);
                radius = 554;
                break;
            case 4:
                // ECI >> 8 drops the 8-bit cell id and keeps the eNodeB part, so all cells of one
                // eNodeB share a color.
                color = randomColor(lteEci >> 8, 0x80);
                radius = 149.853f;
                break;
            case 5:
                // Integer division makes three consecutive cell ids share one color.
                color = randomColor(cellid / 3, 0x80);
                break;
            case 6:
                color = randomColor(cellid / 3, 0x80);
                break;
            // Unknown radio types get a grey circle of radius 0. After the TA scaling this stays
            // 0.
            default:
                color = 0x80808080;
                radius = 0.0f;
                break;
        }
        // Each TA step adds one radius unit. For example, LTE TA 3 gives 3 * 149.853 = 449.6 m,
        // and radioType 1 TA 2 gives 1108 m. TA 0 is drawn as a quarter step, about 37.5 m for
        // LTE, so the circle is never zero-sized.
        if (timingAdvance == 0) {
            radius = (radius) / 4.0f;
        } else {
            radius = radius * timingAdvance;
        }
        accuracyCircleOptions.b(ll);
        accuracyCircleOptions.n(radius);
        accuracyCircleOptions.o(color);
        accuracyCircleOptions.c(true);
        // The z-index falls as the radius grows, so smaller circles are drawn on top of larger
        // ones and stay clickable.
        accuracyCircleOptions.p(120000 - radius);
        accuracyOverlay = googleMap.a(accuracyCircleOptions);
        accuracyOverlay.c(title + "\n"+ "TA"+" " + timingAdvance + ": " + (int)radius + " m\n" + formatDateTime(cellLogInterval));
        // ring buffer of the last 256 circles
        if (baseMarkers != null) {
            // Once the 256 slots are full, the oldest circle is untagged and removed before its
            // slot is reused. This keeps at most 256 circles on the map.
            if (baseMarkers[circleCount] != null) {
                baseMarkers[circleCount].c(null);
                baseMarkers[circleCount].b();
            }
            baseMarkers[circleCount] = accuracyOverlay;
            circleCount++;
        }
        // The wrap is checked outside the null test, so circleCount stays within 0..255 even when
        // baseMarkers is null.
        if (circleCount >= 256) {
            circleCount = 0;
        }
        cellLatitude = latitude;
        cellLongitude = longitude;
        cellTime = cellid;
        this.cellIndex = timingAdvance;
    }

    private void exitApp() {
        // The EXIT row is written before the listeners stop, while the stream is still open.
        if (cellWriteEnabled && cellLogStream != null) {
            writeCellRow(UpdateReason.EXIT);
        }
        if (debug) Log.d("doExit", "leaving activity...");
        stopListeners();
        terminate(null, UpdateReason.EXIT);
    }

    private boolean dimScreen(View v) {
        long now = System.currentTimeMillis();
        if (debug) {
            Log.e("LongClickLastListener", "v " + v);
        }
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.screenBrightness = 0.3F;
        getWindow().setAttributes(attr);
        // Cancels any pending dimmer run, so it cannot overwrite the brightness set here.
        handler.removeCallbacks(dimmerRunnable);
        dimTime = now;
        if (debug) {
            Log.w("LongClickLastListener", "Screen dimmed (" + attr.screenBrightness + ")");
        }
        // Returning true consumes the long click.
        return true;
    }

    private void processCellInfoLte(CellInfoLte cellInfoLte, int index, int count) {
        boolean isRegistered = cellInfoLte.isRegistered();
        processCellIdentityLte(cellInfoLte.getCellIdentity(), isRegistered, count, index);
        processLteSignal(cellInfoLte.getCellSignalStrength(), isRegistered, count, index);
    }

    private void showAccuracyMarkerEF(double latitude, double longitude, String title, int direction, int accuracy) {

        String subTitle = "(" + formatLatLon(latitude, longitude) + ") " + accuracy;
        LatLng ll = new LatLng(latitude, longitude);
        // Only one EF accuracy circle is kept; the previous overlays are cleared first.
        if ((efMarker != null) || (blueCircleOverlay != null)) {
            clearGsmOverlays();
        }
        // A negative radius is clamped to 1 m so the circle can still be added.
        if (accuracy < 0) {
            Log.e("showOverlayEF", "Negative accuracy " + accuracy);
            accuracy = 1;
        }
        if (debug) {
            Log.i("showOverlayEF", title + " " + latitude + " " + longitude + " direction " + direction + " accuracy " + accuracy);
        }
        int color = Color.argb(0x28, 0x28, 0x28, 250);
        blueCircleOptions.b(ll);
        blueCircleOptions.n(accuracy);
        blueCircleOptions.o(0);
        blueCircleOptions.d(color);
        blueCircleOptions.c(true);
        blueCircleOverlay = googleMap.a(blueCircleOptions);
        blueCircleOverlay.c(title + "\n" + subTitle);
    }

    private void runPingTest() {
        PingTask pingTask = new PingTask();
        pingTask.execute(getString(R.string.pingURL1), getString(R.string.pingURL2));
    }

    @TargetApi(29)
    private void processCellInfoNr(CellInfoNr cellInfoNr, int index, int count) {
        boolean isRegistered = cellInfoNr.isRegistered();
        // getCellIdentity and getCellSignalStrength return the base types, so the casts are needed
        // to reach the NR-specific fields.
        processCellIdentityNr((CellIdentityNr) cellInfoNr.getCellIdentity(), isRegistered, count, index);
        processNrSignal((CellSignalStrengthNr) cellInfoNr.getCellSignalStrength(), isRegistered, count, index);
    }

    private void showCyanMarker(double latitude, double longitude, String title, int direction) {
        String subTitle = "(" + formatLatLon(latitude, longitude) + ")";
        LatLng ll = new LatLng(latitude, longitude);
        // The shared options object is reused, so the previous marker is cleared first. Only one
        // cyan marker exists at a time.
        if (accuracyCircle4 != null) {
            clearLteOverlays();
        }
        cellMarker.q(ll);
        cellMarker.b(0.5f, 0.5f);
        cellMarker.s(title);
        cellMarker.r(subTitle);
        switch (direction) {
            default:
                cellMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_cyan));
                break;
            case 1:
                cellMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_cyan_030));
                break;
            case 2:
                cellMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_cyan_150));
                break;
            case 3:
                cellMarker.m(com.google.android.gms.maps.model.b_2.a(R.drawable.circle_cyan_270));
                break;
        }
        accuracyCircle4 = googleMap.b(cellMarker);
        if (debug) {
            Log.i("showOverlayL", title + " " + latitude + " " + longitude + " direction " + direction);
        }
    }

    /**
     * The current file gets a final SAVE row and is closed, then a new file is opened, so logging
     * continues without a gap.
     */
    private void saveData() {
        if (cellWriteEnabled  && cellLogStream != null) {
            writeCellRow(UpdateReason.SAVE);
        }
        if (cellLogStream != null) {
            closeCellFile();
            showToast("Saved: " + cellDataDir + File.separator + fileName + " with " + cdmaCount2 + " lines", 1, 7);
            setupCellFile2("cell");
        }
        if (gpsStream != null) {
            closeGpsFile();
            showToast("Saved: " + cacheFile + File.separator + gpsFileName + " with " + gpsLineCount + " lines", 1, 7);
            setupGpsFile2("gps");
        }
    }

    private void startListeners() {
        startWifiRtt();
    }

    private void processCellInfoWcdma(CellInfoWcdma cellInfoWcdma, int index, int count) {
        boolean isRegistered = cellInfoWcdma.isRegistered();
        CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
        processCellIdentityWcdma(identityWcdma, isRegistered, count, index);
        processWcdmaSignal(cellInfoWcdma.getCellSignalStrength(), isRegistered, count, index);
    }

    private void logRequest(HttpURLConnection conn) {
        String reqMethod = conn.getRequestMethod();
        URL url = conn.getURL();
        if (debug) Log.d("showRequest", "Got output stream - request: " + reqMethod + " URL: " + url);
    }

    private void processCellInfos(List<CellInfo> cellInfos, int phase) {
        int registeredCells = 0;
        int registeredGsm = 0;
        int registeredCdma = 0;
        int registeredLte = 0;
        int registeredWcdma = 0;
        int registeredNr = 0;

        // Reset before any early return. A null or empty list therefore leaves both TA values
        // unknown rather than carrying them over from the last update.
        timingAdvance = -1;
        gsmTimingAdvance = -1;
        if (cellInfos == null) {
            if (debug) Log.e("processCellInfos", "cellInfos is null (no connection?)");
            return;
        }
        int size = cellInfos.size();
        if (size == 0) {
            if (debug) Log.e("processCellInfos", "cellInfos has zero elements (no connection?)");
            return;
        }
        cellLogInterval = System.currentTimeMillis();
        String phaseName = "";
        switch (phase) {
            case 0:
                phaseName = "getAllCellInfo";
                break;
            case 1:
                phaseName = "onCellInfoChanged";
                break;
            case 2:
                phaseName = "cellInfo callback";
                break;
        }
        int index = 0;
        if (debug) Log.i("processCellInfos", "cellInfos for " + size + " cells " + phaseName + ":");
        if (locationEnabled) writeCellString("// processCellInfos cellInfos for " + size + " cells " + phaseName + ":" + "\n");
        signalStrength = null;
        // Only phase 0 starts from a clean cell state. Change callbacks update the existing state
        // on top of what is already there.
        if (phase == 0) resetCellState();
        for (CellInfo cellInfo : cellInfos) {
            if (cellInfo == null) continue;
            boolean isRegistered = cellInfo.isRegistered();
            if (isRegistered) registeredCells++;
            // skip measurements older than 20 seconds
            long cellTimestampNanos;
            if (Build.VERSION.SDK_INT >= 30) {
                long timestampMillis = cellInfo.getTimestampMillis();
                // On API 30 and up the timestamp is in milliseconds since boot, so it is compared
                // with elapsedRealtime(). Older releases give nanoseconds on the same clock.
                // Mixing the two would make every cell look stale, or none.
                double ageSeconds = (SystemClock.elapsedRealtime() - timestampMillis) / 1000.0;
                // Stale cells are skipped after being counted in registeredCells, but before index
                // is incremented. The index passed on therefore counts only fresh, non-null cells.
                if (ageSeconds > 20.0) {
                    continue;
                }
            } else {
                cellTimestampNanos = cellInfo.getTimeStamp();
                double ageSeconds = (SystemClock.elapsedRealtimeNanos() - cellTimestampNanos) / 1.0e9;
                if (ageSeconds > 20.0) {
                    continue;
                }
            }
            lastCellTime = gnssLogInterval = cellLogInterval;
            if (Build.VERSION.SDK_INT >= 28) {
                int status = cellInfo.getCellConnectionStatus();
                if ((status != Integer.MAX_VALUE) && (status != CellInfo.CONNECTION_NONE)) {
                    String statusName = describeCellConnectionStatus(status);
                    Log.w("processCellInfos", "ConnectionStatus " + statusName + " (" + status + ") ");
                }
            }

            if (cellInfo instanceof CellInfoCdma) {
                // The count passed in is the number of registered cells of this type seen before
                // this one, so count == 0 means no registered cell of this type has been handled
                // yet in this list. The counter must be incremented only after the call.
                processCellInfoCdma(((CellInfoCdma) cellInfo), index, registeredCdma);
                if (isRegistered) registeredCdma++;
            } else if (cellInfo instanceof CellInfoLte) {
                processCellInfoLte(((CellInfoLte) cellInfo), index, registeredLte);
                if (isRegistered) registeredLte++;
            } else if (cellInfo instanceof CellInfoGsm) {
                processCellInfoGsm(((CellInfoGsm) cellInfo), index, registeredGsm);
                if (isRegistered) registeredGsm++;
            } else if (cellInfo instanceof CellInfoWcdma) {
                processCellInfoWcdma(((CellInfoWcdma) cellInfo), index, registeredWcdma);
                if (isRegistered) registeredWcdma++;
            } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr) {
                Log.e("processCellInfos", "CellInfoNr " + cellInfo + " ******************************************** ");
                if (locationEnabled) writeCellString("// processCellInfos cellInfoNr " + cellInfo + "\n");
                CellInfoNr cellInfoNr = (CellInfoNr) (cellInfo);
                processCellInfoNr(cellInfoNr, index, registeredNr);
                if (isRegistered) registeredNr++;
            } else {
                // Any other cell type clears the shown identity, so fields from an earlier cell do
                // not remain.
                radioType = 0;
                Log.wtf("processCellInfos", "CellInfo is class " + cellInfo.getClass());
                Log.wtf("processCellInfos", "CellInfo " + index + (isRegistered ? " (reg) " : " (not) ") + cellInfo);

                gsmCid = 0;
                gsmLac = 0;
                gsmPsc = -1;
                cdmaSystemId = 0;
                cdmaNetworkId = 0;
                cdmaBaseId = 0;
                if (debug) writeCellString("// processCellInfos ERROR: cellInfo " + cellInfo + "\n");
            }
            index++;
        }

        if (cellWriteEnabled && cellLogStream != null) {
           writeCellRow(UpdateReason.CELLINFO);
        }
        if (debug) {
            if (registeredCells == 0) {
                Log.w("processCellInfos", "NO registered cells");
            } else if (registeredCells > 2) {
                Log.w("processCellInfos", "More than two registered cells " + registeredCells + " ?");
            } else if (registeredCells > 1) {
                Log.i("processCellInfos", "Two registered cells");
            }
        }
        // The placeholder is set only while the view is empty, so text written by an earlier cell
        // is never overwritten.
        if ((registeredCdma == 0) && (registeredGsm == 0) && (cdmaGsmStatusView.getText().length() == 0)) {
            String nr = getString(R.string.noregistered);
            cdmaGsmStatusView.setText("CDMA/GSM" + " " + nr);
        }
        if (registeredLte == 0) {
            if (evdoView.getText().length() == 0) {
                String nr = getString(R.string.noregistered);
                evdoView.setText("LTE " + " " + nr);
            }
            // With no registered LTE cell, the last-circle memory is reset, so the next TA circle
            // is never suppressed as a repeat of an old one.
            cellLongitude = 0.0;
            cellLatitude = 0.0;
            cellTime = -1;
            cellIndex = -1;
        }
    }

    private void logResponse(HttpURLConnection conn) {
        // getResponseCode can throw IOException. It is caught here so logging never breaks the
        // caller.
        try {
            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            if (debug) Log.d("ShowResponse", "Response code: " + responseCode + " message: " + responseMessage);

        } catch (Exception ex) {
            Log.e("ShowResponse", "Exception", ex);
        }
    }

    private void processCellSignalStrengthCdma(final CellSignalStrengthCdma cdmaStrength, boolean isRegistered, int count, int index) {
        cdmaDbm = cdmaStrength.getCdmaDbm();
        cdmaEcio = cdmaStrength.getCdmaEcio();
        evdoDbm = cdmaStrength.getEvdoDbm();
        evdoEcio = cdmaStrength.getEvdoEcio();
        evdoSnr = cdmaStrength.getEvdoSnr();
        // Only the first registered CDMA cell updates the display. A value of -120 dBm or below,
        // or MAX_VALUE (unavailable), is not shown.
        if (isRegistered && (count == 0)) {
            if ((cdmaDbm > -120) && (cdmaDbm != Integer.MAX_VALUE)) {
                updateLine1(true);
                updateVoiceLine(false);
            } else {
                if (debug) Log.w("processCellSignalStr", "No useful CDMA SIGNAL info cdmaDBm=" + cdmaDbm + " cdmaEcio=" + cdmaEcio);
            }
            if ((evdoDbm > -120) && (evdoDbm != Integer.MAX_VALUE)) {
                updateDataLine(true);
            } else if (gsmArfcn < 0 && cdmaEvdoSnr < 0 && nrArfcn < 0 && lteEarfcn < 0) {
                // no other channel known either
                updateDataLine(true);
                setBandText("", true);
            }

        }
    }

}
