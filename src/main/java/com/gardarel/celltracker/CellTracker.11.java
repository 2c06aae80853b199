package com.gardarel.celltracker;

import a.c.b.a_2;
import a.d.a.e;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import com.google.android.gms.maps.model.d;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Random;

public class CellTracker extends e implements com.google.android.gms.maps.e {

    /** WiFi scan retry delay in seconds, grows after each failed scan. */
    private static int sampleLimit
            = 20;

    private com.google.android.gms.maps.c googleMap;
    @TargetApi(Build.VERSION_CODES.N)
    private GnssStatus.Callback gnssStatusCallback;
    Location lastLocation;
    private boolean centerOnLocation;

    public int cellTrackerVersion;

    private final int maxRetries;

    private int batteryPlugged;
    private int batteryPercent;
    private int retryCount;
    private String cachedLabel;
    private SharedPreferences prefs;
    private TelephonyManager telephonyManager;
    private int phoneType;
    private int radioType;
    private String networkOperator;
    private String operatorName;
    private int mcc;
    private int mnc;
    private boolean isVerizon;
    private boolean isSprint;
    private boolean isUsCellular;
    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int cdmaLatitude;
    private int cdmaLongitude;
    private int cdmaDbm;
    private int gsmLac;
    private int gsmCid;
    private int cellMcc;
    private int cellMnc;
    private long lteEci;
    private int lteTac;
    private int rssi;
    private int rsrp;
    private int rsrq;
    private int rssnr;
    private int cqi;
    private int timingAdvance;
    private int dataNetworkType;
    private int altitudeCount;
    private float zoomLevel;
    private boolean satelliteView;
    private boolean terrainView;
    private long gnssEventTime;
    private FileOutputStream gpsStream;
    private int cellDebugCount;
    private int usedSatellites;
    private int observedSatellites;
    private int lastUsedSatellites;
    private int lastObservedSatellites;
    private String bandText;
    private Handler handler;
    com.google.android.gms.maps.model.e accuracyCircleOptions;
    com.google.android.gms.maps.model.f accuracyCircle;
    com.google.android.gms.maps.model.e cellCircleOptions;
    com.google.android.gms.maps.model.c blueCircleOverlay;
    d blueCircleOptions;
    com.google.android.gms.maps.model.c accuracyCircleOverlay;
    int circleCount;
    @TargetApi(28)
    private final Runnable pollRunnable2;
    private final PhoneStateListener phoneStateListener;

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

    private static final int[] knownCodes = {
            2,
            20,
            28,
            60,
            80,
            119,
            222,
            300,
            428,
            490,
            532,
            1086,
            1094,
            1258,
            1746,
            1748,
            2020,
            4119,
            4808,
    };

    private static final int[] extraCodes = {
            4106,
            4120,
            4121,
            4132,
            4135,
            4164,
            4170,
            4174,
            4183,
            4195,
            4274,
            4384,
            4396,
            22405,
            22407,
            22408,
            22411,
            22412,
            22413,
            22423,
            22426,
            22428,
            22436,
            22437,
            22439,
            22440,
            22441,
            22442,
    };

    private static final String[] statusMessages = {
            "OK",
            "NOT FOUND",
            "ERROR",
            "SEARCHING",
            "TIMEOUT",
            "MALFORMED",
            "PROTOCOL",
            "EOF",
            "I/O EXP",
            "IDLE",
            "LTE  N/A",
            "KEY INVALID",
            "DAILY LIMIT EXCEEDED",
            "USER RATE LIMIT EXCEEDED",
    };

    static boolean debug = false;
 
    private static boolean backgroundEnabled = false;
    private static boolean disabled = false;
    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean gpsWriteEnabled = true;
    private static boolean soundEnabled = false;
    private static boolean circlesEnabled = true;
    private static boolean enabled = false;

    public static String appDirPath;
    private static double latitude = 0.0;
    private static double longitude = 0.0;
    private static boolean hasLocation = false;

    public static File baseDir = null;
    public static File crashOutputDir = null;

    public static boolean cellInfoAvailable = false;


    private void logPhoneState() {

        if (telephonyManager == null)
            return;

            // radioType starts out equal to the voice phone type.
            radioType = phoneType = telephonyManager.getPhoneType();
            if (debug) Log.w("getPhoneType","PhoneType (voice) " + getPhoneTypeName(phoneType));

            if (debug) if (telephonyManager.isConcurrentVoiceAndDataSupported())
                Log.i("getPhoneType", "Concurrent Voice and Data supported");
            else
                Log.w("getPhoneType","Concurrent Voice and Data NOT supported");

        if (debug) if (telephonyManager.isDataEnabled())
            Log.i("getPhoneType", "Data IS enabled");
        else
            Log.w("getPhoneType", "Data is NOT enabled");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (debug) Log.i("getPhoneType", "NetworkSpecifier " + telephonyManager.getNetworkSpecifier());
            if (debug) Log.i("getPhoneType", "SimCarrierId " + telephonyManager.getSimCarrierId());
            if (debug) Log.i("getPhoneType", "SimCarrierIdName " + telephonyManager.getSimCarrierIdName());
        }

        int permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        // getForbiddenPlmns and getServiceState are called only after READ_PHONE_STATE is granted.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            String[] forbidden = telephonyManager.getForbiddenPlmns();
            // A null array is reported as "No forbidden PLMNS"; an empty array prints nothing.
            if (forbidden != null)
                for (String plmn : forbidden)
                    Log.i("getPhoneType", "Forbidden PLMNS: " + plmn + " \"" + carrierName(plmn) + "\"");
            else
                Log.i("getPhoneType", "No forbidden PLMNS");

            ServiceState serviceState = telephonyManager.getServiceState();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (serviceState != null) {
                    if (debug) Log.i("getPhoneType",
                            "CDMA SystemId:NetworkId " + serviceState.getCdmaSystemId() + ":" + serviceState.getCdmaNetworkId());
                    if (debug) Log.i("getPhoneType",
                            "N/E/U/ARFCN " + serviceState.getChannelNumber());
                    if (debug) {
                        int index = 0;
                        for (int bw : serviceState.getCellBandwidths()) {
                            // Integer.MAX_VALUE marks an unavailable bandwidth and is skipped. The
                            // other values are in kHz, so 20000 is printed as 20.0 MHz. The index
                            // still advances, so printed indexes match the array positions.
                            if (bw != Integer.MAX_VALUE)
                                Log.i("getPhoneType", index + " CellBandWidth " + bw / 1e3 + " MHz");
                            index++;
                        }
                    }
                    if (debug) Log.i("getPhoneType", "DuplexMode " + describeDuplex(serviceState.getDuplexMode()));
                    if (debug) Log.i("getPhoneType", "IsManualSelection " + serviceState.getIsManualSelection());
                    if (debug) Log.i("getPhoneType", "OperatorAlphaLong \"" + serviceState.getOperatorAlphaLong() + "\"");
                    if (debug) Log.i("getPhoneType", "OperatorAlphaShort \"" + serviceState.getOperatorAlphaShort() + "\"");
                    if (debug) networkOperator = serviceState.getOperatorNumeric();
                    if (debug) Log.i("getPhoneType", "OperatorNumeric " + networkOperator);
                    if (debug && networkOperator != null)
                        parseOperator(networkOperator, false);
                    if (debug) Log.i("getPhoneType", "Roaming indicator " + serviceState.getRoaming());
                    if (debug) Log.i("getPhoneType", "Voice Service State " + serviceState.getState());
                }
                else
                    Log.e("getPhoneType", "Service State is null");

            }
        }
    }

    int mmapZoom;
    private void restoreState() {
        if (prefs == null)
            prefs = getPreferences(MODE_PRIVATE);
        try {
            zoomLevel = prefs.getFloat("Zoom", zoomLevel);
            if (googleMap != null)
                googleMap.e(com.google.android.gms.maps.b_2.b(zoomLevel));
            satelliteView = prefs.getBoolean("Satellite", satelliteView);

            terrainView = prefs.getBoolean("Terrain", terrainView);

            centerOnLocation = prefs.getBoolean("Center", centerOnLocation);

            mmapEnabled = prefs.getBoolean("Mmap", mmapEnabled);

            cellWriteEnabled = prefs.getBoolean("CellWrite", cellWriteEnabled);

            gpsWriteEnabled = prefs.getBoolean("GpsWrite", gpsWriteEnabled);

            circlesEnabled = prefs.getBoolean("Circles", circlesEnabled);

            backgroundEnabled = prefs.getBoolean("Background", backgroundEnabled);

            soundEnabled = prefs.getBoolean("Sound", soundEnabled);

            // Coordinates are stored as floats, so they keep only about seven significant digits
            // after a save and restore. Restored values leave hasLocation false.
            latitude = prefs.getFloat("Latitude", (float) latitude);
            longitude = prefs.getFloat("Longitude", (float) longitude);
            hasLocation = false;
            if (debug) Log.d("restoreState", describeMapState());
        } catch (Exception ex) {
            Log.e("restoreState", "Exception", ex);
        }
    }

    private boolean keepRunning;

    private void refreshRegisteredInfo() {
        final String networkCountryIso = telephonyManager.getNetworkCountryIso();  // Operator with ISO country code

        networkOperator = telephonyManager.getNetworkOperator(); // Alternatively: getSimOperator()
        operatorName = telephonyManager.getNetworkOperatorName(); // Alternatively: getSimOperatorName()
    
        if (operatorName.equals("Searching for Service"))
            showToast(operatorName, 1, 2);

        if (debug) Log.d("getRegisteredInfo", "NetworkOperator: \"" + networkOperator
                + "\" NetworkOperatorName: \"" + operatorName + "\" NetworkCountryCode: \"" + networkCountryIso + "\"");


        if (networkOperator != null)
            parseOperator(networkOperator, false);

        if (debug) Log.d("getRegisteredInfo", "Network PhoneType: " + getPhoneTypeName(phoneType)
                + " MCC:MNC " + mcc + ":" + mnc);

        // The operator fields above do not need this permission, but getNetworkType does. Without
        // the permission, the data network type and the LTE fields are left unchanged.
        if (a_2.a(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("getRegisteredInfo", "Do not have READ_PHONE_STATE permission");
            return;
        }

        dataNetworkType = telephonyManager.getNetworkType();
        if (debug) Log.d("getRegisteredInfo", "Network Data: " + decodeNetworkType(dataNetworkType));
 
        // 13 is TelephonyManager.NETWORK_TYPE_LTE. For any other data type, the LTE fields are
        // reset to their "no value" markers: Integer.MAX_VALUE for rssi and rssnr, and -1 for the
        // rest. The LTE and signal lines are then redrawn so old readings do not stay on screen.
        if (dataNetworkType != 13) {
            // Update (to no signal) the LTE fields.
            rssi = Integer.MAX_VALUE;
            cqi = -1;
            rsrq = -1;
            rsrp = -1;
            rssnr = Integer.MAX_VALUE;
            timingAdvance = -1;
            updateLteLine();
            updateSignalLines(true, false);
        } else {
            gnssActive = true;
        }
    }

    private String makeCellId(int networkType) {
        String cellString;
        switch (networkType) {

            case 1:
                // The cell's own MCC and MNC are preferred, then the registered operator's, and
                // the prefix is dropped when neither is positive. A cell id that is all zero
                // yields null.
                if (gsmLac != 0 || gsmCid != 0) {
                    if (cellMcc > 0 && cellMnc > 0)
                        cellString = "GSM: " + cellMcc + ":" + cellMnc + "  " + gsmLac + ":" + gsmCid;
                    else if (mcc > 0 && mnc > 0)
                        cellString = "GSM: " + mcc + ":" + mnc + "  " + gsmLac + ":" + gsmCid;
                    else
                        cellString = "GSM: " + gsmLac + ":" + gsmCid;
                } else {
                    cellString = null;
                    if (debug) Log.e("makeID", "GSM: " + gsmLac + ":" + gsmCid);
                }
                break;

            case 2:
                if (cdmaSystemId != 0 || cdmaNetworkId != 0 || cdmaBaseId != 0)
                    cellString = "CDMA: " + cdmaSystemId + ":" + cdmaNetworkId + ":" + cdmaBaseId;
                else
                    cellString = null;
                if (cellString == null && debug)
                    Log.e("makeID", "CDMA: " + cdmaSystemId + ":" + cdmaNetworkId + ":" + cdmaBaseId);
                break;

            // This case follows the same rules as case 1. An unknown network type also yields
            // null, so callers must handle null.
            case 4:
                if (lteTac != 0 || lteEci != 0)
                    if (cellMcc > 0 && cellMnc > 0)
                        cellString = "LTE: " + cellMcc + ":" + cellMnc + "  " + lteTac + ":" + lteEci;
                    else if (mcc > 0 && mnc > 0)
                        cellString = "LTE: " + mcc + ":" + mnc + "  " + lteTac + ":" + lteEci;
                    else
                        cellString = "LTE: " + lteTac + ":" + lteEci;
                else {
                    cellString = null;
                    if (debug) Log.e("makeID", "LTE: " + lteTac + ":" + lteEci);
                }
                break;

            case 5:
                cellString = "WCDMA: ?";
                break;

            case 6:
                cellString = "TDSDCMDA: ?";
                break;

            default:
                cellString = null;
        }
        return cellString;
    }

    private void saveState() {
        if (prefs == null)
            prefs = getPreferences(MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();

        // The zoom is read from the live map so the current zoom is saved, not the value loaded at
        // start.
        if (googleMap != null)
            zoomLevel = googleMap.c().b;
        editor.putFloat("Zoom", zoomLevel);

        editor.putBoolean("Satellite", satelliteView);

        editor.putBoolean("Terrain", terrainView);

        editor.putBoolean("Center", centerOnLocation);

        editor.putBoolean("Mmap", mmapEnabled);

        editor.putBoolean("CellWrite", cellWriteEnabled);

        editor.putBoolean("GpsWrite", gpsWriteEnabled);

        editor.putBoolean("Circles", circlesEnabled);

        editor.putBoolean("Background", backgroundEnabled);

        editor.putBoolean("Sound", soundEnabled);

        editor.putFloat("Latitude", (float) latitude);

        editor.putFloat("Longitude", (float) longitude);

        // commit writes synchronously and returns only when done, so the settings are on disk
        // before this method ends. The keys must stay identical to the ones read in restoreState.
        editor.commit(); // Very important!

        if (debug) Log.d("saveState", describeMapState());

    }

    private SignalStrength signalStrength;
    private static WifiManager wifiManager = null;
    private static boolean rttSupported = false;

    @TargetApi(Build.VERSION_CODES.M)
    private void startWifiRtt() {

        if (!enabled)
            return;

        // Wi-Fi RTT needs API 28 or later. Older devices return here without scheduling a retry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.e("getWifiRtt", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
            // preemption, no WifiRtt for SDK < 28
            return;
        }

        if (!rttSupported) {
            Log.e("getWifiRtt", "bWiFiRttSupported " + rttSupported);
            // preemption, no Wi-Fi Rtt!
            return;
        }

        if (wifiManager == null) {
            setBandText("Can't get WifiManager!", true);
            return;
        }

        if (wifiManager.isWifiEnabled())
            Log.v("getWifiRtt", "WiFi enabled");
        else {
            Log.e("getWifiRtt", "WiFi not enabled");
            // This asks to turn Wi-Fi on and then tries the scan anyway. If the scan fails, it
            // takes the retry path below.
            wifiManager.setWifiEnabled(true);
        }

        if (wifiManager.startScan()) {
            String data = "Scanning for WiFi APs... ";
            setBandText(data, true);
        } else {
            if (sampleLimit < 100)
                sampleLimit = sampleLimit * 5 / 4 + 2;
            Log.e("getWifiRtt", "WiFi startScan failed! " + sampleLimit + " sec");
            final String data = bandText + " RTT startScan failed";
            statusView.setText(data);
            extraDelaySec = 0;
            // enabled is checked again before rescheduling, so a retry is queued only while
            // tracking is still on.
            if (enabled) {
                // Removing the pending runnable before posting again keeps at most one queued
                // retry. The delay is in seconds, so it is multiplied by 1000 to get the
                // milliseconds postDelayed expects.
                handler.removeCallbacks(pollRunnable2);
                handler.postDelayed(pollRunnable2, (sampleLimit + extraDelaySec) * 1000);
            }
        }
    }

    int extraDelaySec;

    private FileOutputStream crashLogStream;

    private boolean setupCrashFile(String fileName) {
        final String msg;
        // The storage permission check is skipped when cellInfoAvailable is set.
        if (!cellInfoAvailable && PackageManager.PERMISSION_GRANTED !=
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("setupCrashFile", "Don't have write permission (yet)");
            return false;
        }
        // An existing stream is never reopened. A false return therefore means either "already
        // open" or "failed", and callers cannot tell which.
        if (crashLogStream != null)
            // Skip re-opening the crash file.
            return false;
        cachedLabel = fileName + "_" + currentTimeString() + ".txt";

        msg = "Will write to " + cachedLabel;
        if (debug) Log.i("setupCrashFile", msg);

        // The directory is cached in a static field, so it is created once and shared by later
        // calls and instances.
        if (crashOutputDir == null)
            crashOutputDir = makeSubDir(fileName);
        // makeSubDir can return null; in that case no file is created and crashLogStream stays
        // null.
        if (crashOutputDir == null)
            return false;
        crashFile = new File(crashOutputDir, cachedLabel);
         try {
            crashLogStream = new FileOutputStream(crashFile);
        } catch (IOException ioe) {
            crashLogStream = null;
            Log.e("setupCrashFile", "Unable to open " + cachedLabel, ioe);
            return false;
        }
        return true;
    }

    /**
     * Sets the carrier flags from the operator name and from the given system id.
     */
    private void identifyCarrier(int systemId) {
        // All three flags are cleared first, so a change of carrier cannot leave a stale flag set.
        isVerizon = false;
        isUsCellular = false;
        isSprint = false;
        if (operatorName.contains("Verizon"))
            isVerizon = true;
        if (operatorName.contains("U.S. Cellular"))
            isUsCellular = true;
        if (operatorName.contains("Sprint"))
            isSprint = true;

        // The tables are checked in a fixed order, and the first match returns. A system id
        // therefore sets at most one flag from the tables, though the name-based flags set above
        // stay as they are.
        if (findIndex(systemId, excludedCodes, excludedCodes.length) >= 0) {
            isUsCellular = true;
            return;
        }
        if (findIndex(systemId, extraCodes, extraCodes.length) >= 0) {
            isSprint = true;
            return;
        }
        if (findIndex(systemId, knownCodes, knownCodes.length) >= 0)
            isVerizon = true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void setupGnssStatusCallback() {
        gnssStatusCallback = new GnssStatus.Callback() {
            // The callbacks below write into the outer fields, so the satellite counts and
            // lastLocation reflect the latest GNSS event.
            String message;
            final String logTag = "onGnssStatusChanged";
            final String logSuffix = "(Callback)";
            final String emptyText = "";
            // Number of consecutive updates without any satellite used in the fix.
            int idleCount = 0;

            @Override
            public void onFirstFix(int ttffMillis) {
                gnssEventTime = System.currentTimeMillis();
                Location location = getLastLocation();
                message = "GNSS FX ";
                if (location != null) {
                    message += formatDateTime(location.getTime()) + " ";
                    message += formatPosition(location.getLatitude(), location.getLongitude()) + " ";
                }
                message += "TimetoFirstFix " + ttffMillis / 1000.0 + " sec ";
                message += formatDateTime(gnssEventTime) + " (system time)";
                if (debug) Log.v("onGnssStatusChanged", message + " (Callback)");
                // A GNSS row is written only when GPS writing is on and the stream is open;
                // otherwise the message goes only to the log.
                if (gpsWriteEnabled && gpsStream != null)
                    writeGpsRow(message + "\n");
                lastLocation = location;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public void onSatelliteStatusChanged(GnssStatus status) {
                gnssEventTime = System.currentTimeMillis();
                Location location = getLastLocation();
                int satelliteCount = status.getSatelliteCount();
                int usedInFix = 0;
                for (int i = 0; i < satelliteCount; i++) {
                    status.getAzimuthDegrees(i);
                    status.getElevationDegrees(i);
                    if (status.hasCarrierFrequencyHz(i))
                        status.getCarrierFrequencyHz(i);
                    status.getCn0DbHz(i);
                    status.getConstellationType(i);
                    status.getSvid(i);
                    status.hasAlmanacData(i);
                    status.hasEphemerisData(i);
                    if (status.usedInFix(i))
                        usedInFix++;
                }
                observedSatellites = satelliteCount;
                if (debug && (usedInFix > 0 || idleCount > 2))
                    Log.w("onSatelliteStatusChange", "GPS/GNSS satellites " + usedInFix + "/" + observedSatellites
                            + "  used/observed (onSatelliteStatusChanged)");
                // A single update with no satellites used does not clear the used count. Three
                // such updates in a row only raise idleCount. The fourth sets usedSatellites to 0
                // and resets idleCount. Any update with satellites in use stores the count at
                // once.
                if (usedInFix <= 0 && idleCount <= 2) {
                    idleCount++;
                } else {
                    usedSatellites = usedInFix;
                    idleCount = 0;
                }
                // The display is refreshed only when the observed or used count changes. The last
                // values are stored after updateLine45, so they match what was last drawn.
                if (observedSatellites != lastObservedSatellites || usedSatellites != lastUsedSatellites) {
                    updateLine45(false);
                    lastObservedSatellites = observedSatellites;
                    lastUsedSatellites = usedSatellites;
                }
                lastLocation = location;
            }

            @Override
            public void onStarted() {
                gnssEventTime = System.currentTimeMillis();
                if (debug && disabled)
                    showToast("GNSS STARTED", 1, -1);
                // Both counts are cleared when GNSS starts or stops. lastLocation is also cleared,
                // so no fix is carried across that boundary.
                observedSatellites = usedSatellites = 0;
                message = "GNSS SL " + formatDateTime(gnssEventTime) + " (system time) STARTED";
                if (debug) Log.w("onGnssStatusChanged", message + " (Callback)");
                if (gpsWriteEnabled && gpsStream != null)
                    writeGpsRow(message + "\n");
                lastLocation = null;
            }

            @Override
            public void onStopped() {
                gnssEventTime = System.currentTimeMillis();
                if (debug && disabled)
                    showToast("GNSS STOPPED", 1, -1);
                observedSatellites = usedSatellites = 0;
                message = "GNSS SL " + formatDateTime(gnssEventTime) + " (system time) STOPPED";
                if (debug) Log.w("onGnssStatusChanged", message + " (Callback)");
                if (gpsWriteEnabled && gpsStream != null)
                    writeGpsRow(message + "\n");
                lastLocation = null;
            }
        };
    }

    private File crashFile;

    private boolean gnssActive;

    private int cdmaRoamingSystemCount;

    private String duplexModeName;
    private String dataPrefix;

    private String lastDataStateText;

    private Method networkClassMethod;
    private Method getWcdmaMethod;
    private Method evdoDbmMethod;
    private Method cellIdMethod;


    DecimalFormat decimalFormat;
    private final Random random;
    private TextView statusView;

    int randomColor(long timestamp, int alpha) {
        random.setSeed(timestamp);
        // Only the low 8 bits of alpha survive the shift into the top byte, and the random part
        // fills the low 24 bits. For example, alpha 0x80 gives 0x80RRGGBB. Because the seed is the
        // timestamp, the same timestamp always gives the same color.
        alpha = (alpha << 24) | random.nextInt(0x1000000);
        return alpha;
    }

    public File makeSubDir(String subPath) {
        // This returns null when baseDir is unset, when mkdirs fails, or when the path exists but
        // is not a directory. The path itself is built from appDirPath.
        if (baseDir == null)
            return null;
        String fullPath = appDirPath + File.separator + subPath;
        File outputDir = new File(fullPath);
        if (!outputDir.exists()) {
            if (outputDir.mkdirs())
                Log.i("makeSubDir", "Made new sub directory " + fullPath);
            else
                Log.e("makeSubDir", "Failed to make sub directory " + fullPath);
        }
        if (!outputDir.isDirectory()) {
            Log.e("makeSubDir", fullPath + " is not a directory");
            return null;
        }
        return outputDir;
    }

    public boolean onMyLocationButtonClick() {
        Location myLocation = getMyLocation();
        // A null location only logs an error, but the click is still consumed.
        if (myLocation != null) {
            final double lat = myLocation.getLatitude();
            final double lon = myLocation.getLongitude();
            final long time = myLocation.getTime();
            String info = "(" + formatLatLon(lat, lon) + ")";
            info += "\n" + formatDateTime(time);
            showToast(info, 1, 0);
            if (debug) Log.w("myLocationButton", info);
            recenterIfValid("myLocationButton", lat, lon);
        } else
            Log.e("myLocationButton", "Location is null");
        return true; // We return true to indicate that we have consumed the click
    }

    public void postStatusText(final String status) {
        if (statusView == null)
            return;
        // The status text is posted to the handler, so showStatus runs on the handler's thread and
        // not on the caller's thread.
        handler.post(() -> showStatus(status));
    }

    /**
     * Classifies the network type; uses the reflected network class method when it gives a result.
     */
    int getNetworkClass(int networkType) {
        if (networkClassMethod != null) {
            Object result;
            try {
                result = networkClassMethod.invoke(telephonyManager, networkType);
                if (result != null) {
                    final int neighbourNetworkClass = (Integer) result;
                    if (neighbourNetworkClass != 0) {
                        Log.e("decodeNetworkClass", "NetworkClass " + neighbourNetworkClass);
                        // A nonzero reflected class is returned shifted up by one, so it never
                        // collides with 0. A zero or null result, or an invocation exception,
                        // falls through to the local classification below.
                        return 1 + neighbourNetworkClass;
                    }
                }
            } catch (InvocationTargetException ite) {
                Log.e("decodeNetworkClass", "InvocationTargetException", ite);
            } catch (IllegalAccessException iae) {
                Log.e("decodeNetworkClass", "IllegalAccessException", iae);
            }
        }

        int mobileNetworkClass;
        if (canReadPhoneState(networkType))
            mobileNetworkClass = 5;
        else if (isLteNetworkType(networkType))
            mobileNetworkClass = 4;
        else if (isUmtsNetworkType(networkType))
            mobileNetworkClass = 3;
        else if (isLegacyNetworkType(networkType))
            mobileNetworkClass = 2;
        else {
            // 0 means the type matched no known class, and the value is logged for that case.
            mobileNetworkClass = 0;
            Log.e("decodeNetworkClass", "mNetworkType " + networkType);
        }

        return mobileNetworkClass;
    }

    /**
     * Returns the compass direction (one of eight) from the first point to the second.
     */
    public String compassDirection(double latitude, double longitude, double cellLat, double cellLon) {
        final String[] commonDirections = new String[]
                { "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N" };
        final float[] distAndAzi = new float[2];
        Location.distanceBetween(latitude, longitude, cellLat, cellLon, distAndAzi);
        // 0 degrees: north; 90 degrees: east; 180 degrees: south; 270 degrees: west.
        float bearing = distAndAzi[1];
        // Location.distanceBetween gives the initial bearing in the range -180 to 180. Adding 360
        // to a negative value keeps the table index at zero or above; for example, -10 becomes
        // 350.
        if (bearing < 0.0f) // bearing == 0 is north
            bearing += 360.0f;
        // Index math with worked numbers: bearing 100 gives (100 + 22.5) / 45 = 2.7, so index 2
        // and "E"; bearing 350 gives 372.5 / 45 = 8.3, so index 8. That is why "N" appears twice:
        // the last entry covers 337.5 up to 360.
        return commonDirections[(int) ((bearing + 22.5) / 45.0)];
    }
}
