package com.gardarel.celltracker;

import a.d.a.e;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.d;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * Holds the serving cell's identity, signal readings, data connection state and device location in
 * fields. The telephony, location and connectivity callbacks built in the constructor feed these
 * fields.
 */
public class CellTracker extends e implements com.google.android.gms.maps.e {

    /**
     * Entries run from index 0 ("OK") to 13; any lookup must stay in that range.
     */
    private static final String[] statusMessages = { "OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT", "MALFORMED", "PROTOCOL", "EOF",
                                                     "I/O EXP", "IDLE", "LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED", "USER RATE LIMIT EXCEEDED" };

    static boolean debug = false;

    private static int crashCount = 0;

    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean soundEnabled = false;
    private static boolean locationEnabled = true;
    private static boolean errorShown = false;

    /**
     * Static, so shared by every instance. While hasLocation is false, the 0.0 values are
     * placeholders, not a position.
     */
    private static double latitude = 0.0, longitude = 0.0;
    private static boolean hasLocation = false;

    private int cellBaseAccuracy;
    private boolean cellBaseRequested;
    private boolean cellBaseChanged;
    private double lteBaseLatitude;
    private double lteBaseLongitude;
    private int lteBaseAccuracy;
    private boolean lteBaseRequested;
    private boolean lteBaseChanged;
    private int cellMask;
    private int activeCellType;
    private int lastLevel;
    private int baseRef;
    private boolean baseOnMap;
    private boolean running;
    private boolean firstFix;
    private boolean fixValid;
    private double cellBaseLatitude;
    private double cellBaseLongitude;

    private final float density;

    private boolean centerOnLocation;

    private com.google.android.gms.maps.c googleMap;

    private final Random random;

    private TextView latitudeView;
    private TextView cellIdText;
    private TextView cellIdView;
    private TextView line1View;
    private TextView line45View;
    private TextView bitErrorView;
    private TextView cdmaGsmStatusView;
    private TextView evdoView;
    private TextView accuracyText;
    private TextView messageView10;
    private TextView bearingText;
    private TextView lteLine;
    private TextView statusView;

    private boolean delayedTaskPending;
    private boolean refreshPending;

    private SharedPreferences prefs;
    private TelephonyManager telephonyManager;
    private boolean phoneListening;

    private int phoneType;
    private int radioType;

    private String carrierName;
    private String operatorName;
    private int mcc;
    private int mnc;
    private int previousMnc;
    private String simOperator;

    private int simMcc;
    private int simMnc;

    private boolean simReady;
    private boolean networkReady;
    private boolean locationUpdating;
    private boolean isLte;
    private boolean wasLte;

    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int lastSystemId;
    private int lastNetworkId;
    private int lastBaseId;
    private int sectorHandoff;

    private int cdmaLatitude;
    private int cdmaLongitude;

    private int cdmaDbm;
    private int cdmaEcio;

    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;

    private int lastGsmLac;
    private long lastGsmCid;

    private int gsmSignal;
    private int bitErrorRate;
    private int evdoDbm;
    private int evdoEcio;
    private int evdoSnr;

    private int gsmArfcn;
    private int gsmBsic;

    private int cdmaEvdoSnr;
    private int lteEarfcn;
    private int nrArfcn;

    private boolean gpsProvider;
    private boolean networkFlag;
    private boolean cellFlag;
    private boolean wifiFlag;
    private boolean exporting;

    private String ipAddress;
    private String currentIp;

    private UpdateReason lastReason;
    private boolean airplaneMode;

    private long dimTime;
    private long lastDataTime;
    private long lastSignalWriteTime;

    private ConnectivityManager connectivityManager;

    private int dataNetworkType;
    private int networkOverrideType;

    private long lteCi;
    private int lteTac;
    private int ltePci;

    private int lteRssi;
    private int lteRsrp;
    private int lteRsrq;
    private int lteRssnr;
    private int lteCqi;
    private int lteTimingAdvance;
    private int lteBandwidth;

    private int currentNetworkType;
    private int dataActivityState;

    private int emptyCellCount;

    private String networkLocationType;

    private LocationManager locationManager;
    private boolean gpsListening;

    private int lastGpsSatellites;
    private int cellInfoCount;
    private long lastFixTime;
    private int cellRepeatCount;
    private int fixCount;
    private long lastLocationTime;

    private double altitude;
    private float bearing;
    private float accuracy;
    private float lastHeading;

    private String gnssSource;

    private double lastFixLatitude;
    private double lastFixLongitude;
    private double deltaRange;

    private int cellsScanned;
    private int repeatedCellCount;
    private int repeatedSignalCount;
    private int gnssScanned;
    private int cellsLogged;

    private float zoomLevel;
    private boolean satelliteView;
    private boolean terrainView;

    private long lastUpdateTime;
    private long lastCellTime;
    private long lastSignalTime;
    private long lastDataStateTime;
    private long fixTime;

    private boolean gnssCallbackRegistered;

    private FileOutputStream cellLogStream;
    private FileOutputStream gpsStream;
    private FileOutputStream crashLogStream;

    private int cellEntries;
    private int cdmaCount2;
    private int gnssEntries;
    private int gpsLineCount;
    private int gsmEntries;
    private int gsmErrorCount;
    private int cdmaErrorCount;
    private int gpsRejectCount;
    private int cdmaEntries;
    private int evdoEntries;
    private int bluetoothEntries;
    private int sensorEntries;
    private int cellRecordCount;
    private int displayChangeCount;
    private int batteryEntries;
    private int satelliteCount;
    private int altitudeCount;
    private int cellDebugCount;
    private int eventCount;

    private boolean hasCrashData;
    private boolean headerWritten;

    private String cellHeader;
    private String cellConnectionText;
    private String duplexModeName;
    private String dataPrefix;
    private String lastDataStateText;
    private String bandText;

    DecimalFormat latFormat;
    DecimalFormat decimalFormat;
    DecimalFormat accuracyFormat;
    DecimalFormat bearingFormat;
    DecimalFormat bearingFormat2;
    DecimalFormat accuracyFormat2;

    private Handler handler;
    private ToneGenerator toneGenerator;

    private Method getCellInfoMethod;
    private Method getNeighborsMethod;
    private Method cdmaDbmMethod;
    private Method cdmaEcioMethod;
    private Method evdoDbmMethod;
    private Method evdoEcioMethod;
    private Method evdoSnrMethod;
    private Method distanceMethod;
    private Method getGsmMethod;
    private Method cellSignalStrengthsMethod;
    private Method getWcdmaMethod;
    private Method lteRssiMethod;
    private Method cellInfoListMethod;
    private Method cellIdMethod;

    com.google.android.gms.maps.model.f mapMarker;
    com.google.android.gms.maps.model.e accuracyCircle3;
    com.google.android.gms.maps.model.f cellMarker;
    com.google.android.gms.maps.model.e accuracyCircle4;
    com.google.android.gms.maps.model.f cellMarker2;
    com.google.android.gms.maps.model.e accuracyCircleOptions;
    d accuracyCircleOptionsBC;
    com.google.android.gms.maps.model.c accuracyCircle5;
    d accuracyCircle;
    com.google.android.gms.maps.model.c accuracyOverlay;
    com.google.android.gms.maps.model.f accuracyPolyline;

    /**
     * Readings start at their unknown values: -1 or Integer.MAX_VALUE for most, 99 for GSM signal
     * and bit error rate, and 0 for IDs and times. The update code uses the same sentinels.
     */
    public CellTracker() {
        density = 0.3f;
        centerOnLocation = true;
        googleMap = null;
        random = new Random();
        latitudeView = null;
        cellIdText = null;
        cellIdView = null;
        line1View = null;
        line45View = null;
        bitErrorView = null;
        cdmaGsmStatusView = null;
        evdoView = null;
        accuracyText = null;
        messageView10 = null;
        bearingText = null;
        lteLine = null;
        statusView = null;
        delayedTaskPending = false;
        refreshPending = false;
        prefs = null;
        telephonyManager = null;
        phoneListening = false;
        phoneType = 0;
        radioType = 0;
        carrierName = "";
        operatorName = "";
        mcc = -1;
        mnc = -1;
        previousMnc = -1;
        simOperator = "";
        simMcc = -1;
        simMnc = -1;
        simReady = false;
        networkReady = false;
        locationUpdating = false;
        isLte = false;
        wasLte = false;
        cdmaSystemId = 0;
        cdmaNetworkId = 0;
        cdmaBaseId = 0;
        lastSystemId = 0;
        lastNetworkId = 0;
        lastBaseId = 0;
        sectorHandoff = 0;
        // Integer.MAX_VALUE is the platform's unknown CDMA base position; the swap test skips it.
        cdmaLatitude = Integer.MAX_VALUE;
        cdmaLongitude = Integer.MAX_VALUE;
        cdmaDbm = -120;
        // Ec/Io is in tenths of dB, so -160 is -16.0 dB.
        cdmaEcio = -160;
        gsmLac = 0;
        gsmCid = 0;
        gsmPsc = -1;
        lastGsmLac = 0;
        lastGsmCid = 0L;
        // 99 is the GSM "not known" value for both signal strength and bit error rate.
        gsmSignal = 99;
        bitErrorRate = 99;
        evdoDbm = -120;
        evdoEcio = -160;
        evdoSnr = -1;
        gsmArfcn = -1;
        gsmBsic = -1;
        cdmaEvdoSnr = -1;
        lteEarfcn = -1;
        nrArfcn = -1;
        gpsProvider = false;
        networkFlag = false;
        cellFlag = false;
        wifiFlag = false;
        exporting = false;
        ipAddress = null;
        currentIp = null;
        lastReason = UpdateReason.NOREASON;
        airplaneMode = false;
        dimTime = 0L;
        lastDataTime = 0L;
        lastSignalWriteTime = 0L;
        connectivityManager = null;
        dataNetworkType = -1;
        networkOverrideType = -1;
        lteCi = 0L;
        lteTac = 0;
        ltePci = 0;
        lteRssi = Integer.MAX_VALUE;
        lteRsrp = -1;
        lteRsrq = -1;
        lteRssnr = Integer.MAX_VALUE;
        lteCqi = -1;
        lteTimingAdvance = -1;
        lteBandwidth = -1;
        currentNetworkType = 0;
        dataActivityState = 0;
        emptyCellCount = 0;
        networkLocationType = null;
        locationManager = null;
        gpsListening = false;
        lastGpsSatellites = 0;
        cellInfoCount = 0;
        lastFixTime = 0L;
        cellRepeatCount = 0;
        fixCount = 0;
        lastLocationTime = 0L;
        altitude = -1.0;
        bearing = -1.0f;
        accuracy = -1.0f;
        lastHeading = -1.0f;
        gnssSource = "none";
        lastFixLatitude = 0.0;
        lastFixLongitude = 0.0;
        deltaRange = 0.0;
        cellsScanned = Integer.MAX_VALUE;
        // Starting at Integer.MAX_VALUE makes the first repeat test fail. The path taken on a
        // failed test sets the count to 0 straight away, so the post-increment's wrap to
        // Integer.MIN_VALUE never survives.
        repeatedCellCount = Integer.MAX_VALUE;
        repeatedSignalCount = Integer.MAX_VALUE;
        gnssScanned = Integer.MAX_VALUE;
        cellsLogged = Integer.MAX_VALUE;
        zoomLevel = 11.0f;
        satelliteView = false;
        terrainView = false;
        lastUpdateTime = 0L;
        lastCellTime = 0L;
        lastSignalTime = 0L;
        lastDataStateTime = 0L;
        fixTime = 0L;
        gnssCallbackRegistered = false;
        cellLogStream = null;
        gpsStream = null;
        crashLogStream = null;
        cellEntries = 0;
        cdmaCount2 = 0;
        gnssEntries = 0;
        gpsLineCount = 0;
        gsmEntries = 0;
        gsmErrorCount = 0;
        cdmaErrorCount = 0;
        gpsRejectCount = 0;
        cdmaEntries = 0;
        evdoEntries = 0;
        bluetoothEntries = 0;
        sensorEntries = 0;
        cellRecordCount = 0;
        displayChangeCount = 0;
        batteryEntries = 0;
        satelliteCount = 0;
        altitudeCount = 0;
        cellDebugCount = 0;
        eventCount = 0;
        hasCrashData = false;
        headerWritten = false;
        cellHeader = "";
        cellConnectionText = "";
        duplexModeName = "";
        dataPrefix = "";
        lastDataStateText = "";
        bandText = "";
        // DecimalFormat rounds half-even by default, so 12.3456789 with "##0.00000" becomes
        // "12.34568".
        latFormat = new DecimalFormat("##0.00000");
        decimalFormat = new DecimalFormat("##0.00000");
        accuracyFormat = new DecimalFormat("##0.000");
        bearingFormat = new DecimalFormat("#0.0");
        bearingFormat2 = new DecimalFormat("##0.000000");
        accuracyFormat2 = new DecimalFormat("##0.000000");
        handler = null;
        toneGenerator = null;
        getCellInfoMethod = null;
        getNeighborsMethod = null;
        cdmaDbmMethod = null;
        cdmaEcioMethod = null;
        evdoDbmMethod = null;
        evdoEcioMethod = null;
        evdoSnrMethod = null;
        distanceMethod = null;
        getGsmMethod = null;
        cellSignalStrengthsMethod = null;
        getWcdmaMethod = null;
        lteRssiMethod = null;
        cellInfoListMethod = null;
        cellIdMethod = null;
        mapMarker = new com.google.android.gms.maps.model.f();
        accuracyCircle3 = null;
        cellMarker = new com.google.android.gms.maps.model.f();
        accuracyCircle4 = null;
        cellMarker2 = new com.google.android.gms.maps.model.f();
        accuracyCircleOptions = null;
        accuracyCircleOptionsBC = new d();
        accuracyCircle5 = null;
        accuracyCircle = new d();
        accuracyOverlay = null;
        baseMarkers = null;
        accuracyPolyline = new com.google.android.gms.maps.model.f();
        accuracyCircle2 = null;
        blueCircleOptions = new d();
        blueCircleOverlay = null;
        circleCount = 0;
        signalStrength = null;
        cellLocation = null;
        crashHandler = (thread, throwable) -> handleUncaughtException(thread, throwable);
        cellLatitude = 0.0;
        cellLongitude = 0.0;
        cellTime = -1L;
        cellIndex = -1;
        pollRunnable = () -> refreshCellInfos();
        cellInfoCallback = new TelephonyManager.CellInfoCallback() {
            @Override
            public void onCellInfo(List<CellInfo> cellInfos) {
                // A non-empty list ends a run of empty results. A null or empty list resets cell
                // state every time, but refreshes the display only on the first of a run, because
                // emptyCellCount is post-incremented.
                if( (cellInfos != null) && (cellInfos.size() != 0) ) {
                    emptyCellCount = 0;
                    if( debug )
                        Log.w("onCellInfo callback", "cellInfos for " + cellInfos.size() + " cells  ******************************************** ");
                    // The second argument is 2 from this callback and 1 from onCellInfoChanged.
                    processCellInfos(cellInfos, 2);
                } else {
                    if( debug )
                        Log.w("onCellInfo callback", "Null cellInfos " + cellInfos + "!");
                    if( locationEnabled )
                        writeCellString("// onCellInfo callback Null cellInfos" + cellInfos + "!\n");
                    resetCellState();
                    if( emptyCellCount++ == 0 ) {
                        refreshDisplay(true);
                    }
                }
                // Cleared on every result, empty or not, and in onError too, so a later update can
                // be scheduled.
                delayedTaskPending = false;
            }

            @Override
            public void onError(int errorCode, Throwable detail) {
                String reason;
                // CellInfoCallback error 1 is ERROR_TIMEOUT and 2 is ERROR_MODEM_ERROR.
                if( errorCode == 1 ) {
                    reason = "time out";
                } else if( errorCode == 2 ) {
                    reason = "modem failure";
                } else {
                    reason = "unknown error " + errorCode;
                }
                Log.e("onError callback", detail != null ? reason + " " + detail : reason);
                delayedTaskPending = false;
            }
        };
        dimmerRunnable = () -> dimScreen();
        detectClickListener = view -> onDetectClick(view);
        toggleClickListener = view -> onToggleClick(view);
        lastWifiScanTime = 0L;
        wifiScanStartTime = 0L;
        stateReceiver = new StateReceiver();
        scanWifiRunnable = () -> scanWifi();
        wifiScanning = false;
        macAddresses = new String[] {
            "00:d0:2d:1f:5d:da",
            "e4:58:e7:36:78:48",
            "dc:ef:ca:30:33:53",
            "20:f8:5e:f9:70:00",
            "0c:47:c9:fb:72:e9",
            "fc:e9:98:05:d2:c3",
            "a0:3b:e3:e7:58:76",
            "40:4d:7f:04:db:47",
            "2c:1f:23:e2:8a:68",
            "f4:0f:24:34:48:02",
            "e0:76:d0:cb:62:37",
            "dc:ef:ca:a8:72:91",
            "10:f1:f2:88:7a:c4",
            "48:e2:44:96:e5:d3",
            "e8:4e:06:5e:7f:53",
            "3c:97:0e:c0:01:f7",
            "dc:3a:5e:63:62:5d",
            "38:8b:59:c4:f0:9d"
        };
        extraDelaySec = 0;
        maxRetries2 = 0;
        backoffMs = 0;
        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onCapabilitiesChanged( Network network, NetworkCapabilities networkCapabilities ) {

                // A network counts as metered unless it carries NET_CAPABILITY_NOT_METERED.
                boolean meteredNetwork = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                // NET_CAPABILITY_TEMPORARILY_NOT_METERED exists only from API 30.
                if(Build.VERSION.SDK_INT >= 30) {
                    boolean tempMeteredNetwork = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED);
                    if(debug)
                        Log.w("onCapabilitiesChanged", "Network " + network +
                                                           (meteredNetwork?" ":" not ") + "metered + temporarily " +
                                                           (tempMeteredNetwork?" ":" not ") + "metered" );
                } else {
                    if(debug)
                        Log.w("onCapabilitiesChanged", "Network " + network + (meteredNetwork?" ":" not ") + "metered");
                }

                // These are the platform's bandwidth estimates in Kbps. This callback only logs
                // and changes no state.
                int downstreamKbps = networkCapabilities.getLinkDownstreamBandwidthKbps();
                int upstreamKbps = networkCapabilities.getLinkUpstreamBandwidthKbps();

                if(debug)
                    Log.w("onCapabilitiesChanged", "Network " + network + " downstream " + downstreamKbps +
                                                       " Kbps,  upstream " + upstreamKbps + " Kbps");
            }

        };
        bandwidth = Integer.MAX_VALUE;
        // -1 marks a state not yet reported.
        lastNetworkState = -1;
        lastDataState = -1;
        lastDataActivity = -1;
        lastDataEnabled = false;
        lastServiceState = -1;
        lastVoiceNetworkType = -1;
        lastDataNetworkType = -1;
        lastSignalLevel = -1;
        lastRoaming = false;
        lastCallState = -1;
        lastSimState = -1;
        lastRadioTechnology = -1;
        lastStateTime = -1L;
        stateChanged = false;
        phoneStateListener = new PhoneStateListener() {

            int signalCounter = 0;

            // sound code for a data connection state and network type
            private int connectionCode( int state, int networkType ) {
                if( !soundEnabled )
                    return -1;
                if( state == 2 ) {
                    switch( networkType ) {
                    case 6:
                        return 6;
                    case 7:
                        return 3;
                    case 13:
                        return 91;
                    case 14:
                        return 90;
                    default:
                        return 0;
                    }
                }
                if( state == 0 ) {
                    switch( networkType ) {
                    case 6:
                        return 4;
                    case 7:
                        return 1;
                    case 13:
                        return 86;
                    case 14:
                        return 94;
                    default:
                        return 0;
                    }
                }
                return 0;
            }

            @Override
            public void onCellInfoChanged(List<CellInfo> cellInfos) {

                if( (cellInfos == null) || (cellInfos.size() == 0)) {
                    if( debug )
                        Log.w("onCellInfoChanged", "Null cellInfos " + cellInfos + "!");

                    if( locationEnabled )
                        writeCellString("// onCellInfoChanged Null cellInfos " + cellInfos + "!\n");

                    resetCellState();

                    if( emptyCellCount++ == 0 ) {
                        refreshDisplay(true);
                    }

                    return;
                }
                emptyCellCount = 0;

                if( debug ) {
                    Log.w("onCellInfoChanged", "cellInfos for " + cellInfos.size() + " cells  ******************************************** ");
                    for( CellInfo aCellInfo : cellInfos ) {
                        Log.d("onCellInfoChanged", "" + aCellInfo);
                    }
                }

                processCellInfos(cellInfos, 1);
            }

            @Override
            public void onCellLocationChanged(final CellLocation paramCellLocation) {

                super.onCellLocationChanged(paramCellLocation);
                if( paramCellLocation == null ) {
                    if( debug )
                        Log.w("onCellLocationChanged", "Null cellLocation?");
                    if( locationEnabled )
                        writeCellString("// onCellLocationChanged Null cellLocation\n");

                    return;
                }

                // ignore a repeated GSM or CDMA cell location, but not more than 8 times in a row
                if( paramCellLocation.equals(cellLocation) && (repeatedCellCount++ < 8) ) {
                    // Once the count reaches 8 the condition fails and the else branch resets it,
                    // so the ninth repeat in a row is processed. A repeat of any other
                    // CellLocation class is counted but never returns early here.
                    if( paramCellLocation instanceof GsmCellLocation ) {
                        if( debug )
                            Log.d("onCellLocationChanged", "Ignoring repeated GSM cell location " + (GsmCellLocation)paramCellLocation);
                        return;
                    }
                    if( paramCellLocation instanceof CdmaCellLocation ) {
                        if( debug )
                            Log.d("onCellLocationChanged", "Ignoring repeated CDMA cell location " + (CdmaCellLocation)paramCellLocation);
                        return;
                    }
                } else {
                    repeatedCellCount = 0;
                }

                if( debug )
                    Log.v("onCellLocationChanged", "CellLocation:     " + paramCellLocation );

                // cellLocation is stored before the type checks, so even an update rejected below
                // becomes the reference for repeat detection. Both times get one shared timestamp.
                cellLocation = paramCellLocation;
                lastCellTime = lastUpdateTime = System.currentTimeMillis();
                // The CDMA base position goes back to unknown, so a GSM update never carries an
                // earlier CDMA position.
                cdmaLatitude = cdmaLongitude = Integer.MAX_VALUE;

                running = false;

                carrierName = telephonyManager.getNetworkOperator();
                if( carrierName != null )
                    parseOperator( carrierName, false);

                int cellType;

                if( paramCellLocation instanceof GsmCellLocation ) {

                    final GsmCellLocation gsmCellLocation = (GsmCellLocation)paramCellLocation;

                    if( debug )
                        Log.v("onCellLocationChanged", "GsmCellLocation:  " + gsmCellLocation );

                    if( locationEnabled )
                        writeCellString("// onCellLocationChanged GSM " + gsmCellLocation + "\n");

                    int cid = gsmCellLocation.getCid();
                    // Integer.MAX_VALUE means unavailable. It is folded to -1 so one test below
                    // catches both markers.
                    if( cid == Integer.MAX_VALUE )
                        cid = -1;

                    int lac = gsmCellLocation.getLac();
                    if( lac == Integer.MAX_VALUE )
                        lac = -1;

                    int psc = gsmCellLocation.getPsc();

                    // An update without a usable LAC and CID leaves GSM and LTE IDs untouched.
                    // cellLocation and the times set above remain updated.
                    if( (lac == -1) || (cid == -1) ) {
                        Log.e("onCellLocationChanged", "Ignoring worthless GSM cell ID " + gsmCellLocation );
                        return;
                    }

                    // a PSC, or the current LTE TAC and CI, means this is really an LTE cell
                    if( ((psc != -1) && (psc != Integer.MAX_VALUE)) || ((lac == lteTac) && (cid == lteCi)) ) {
                        Log.e("onCellLocationChanged", "LAC " + lac + " CID " + cid + " PSC " + psc +
                                                       " (TAC " + lteTac + " CI " + lteCi + ") LTE?");

                        baseRef = guessLteSector(cid, psc);

                        if( debug )
                            Log.w("onCellLocationChanged", "PhoneType " +
                                     getPhoneTypeName(4) + " sectorDigit " + baseRef + " (CID " + cid + ")" );

                        fixValid = lookupLteLatLng(mcc, mnc, lac, cid);

                        cellType = 4;

                    } else {
                        activeCellType = guessGsmSector(cid);
                        if( debug )
                            Log.w("onCellLocationChanged", "PhoneType " +
                                     getPhoneTypeName(1) + " sectorDigit " + activeCellType + " (CID " + cid + ")" );

                        firstFix = lookupGsmLatLng(mcc, mnc, lac, cid);

                        cdmaSystemId = cdmaNetworkId = cdmaBaseId = 0;

                        psc = (psc == Integer.MAX_VALUE) ? -1 : psc;

                        // A handoff is worked out only within the same LAC and with a positive
                        // sector guess. Any other change sets sectorHandoff to 0, and an unchanged
                        // CID keeps the previous value.
                        if( (lac == lastGsmLac) && (activeCellType > 0) ) {
                            if( cid != lastGsmCid ) {
                                // Two cell IDs count as sectors of one site when they differ only
                                // in bits inside cellMask. For example, with a mask of 7, CIDs
                                // 0x1231 and 0x1233 XOR to 0x2, which masks to zero.
                                if( ((cid ^ lastGsmCid) & ~cellMask) == 0L ) {
                                    // handoff between sectors of the same cell
                                    sectorHandoff = activeCellType - lastLevel;
                                    // The sector difference is folded into -1..1, treating the
                                    // site as three sectors in a ring. Going from sector 3 to 1
                                    // gives 1 − 3 = −2, stored as +1; going from 1 to 3 gives +2,
                                    // stored as −1.
                                    if( sectorHandoff < -1 ) {
                                        sectorHandoff += 3;
                                    } else if( sectorHandoff > 1 ) {
                                        sectorHandoff -= 3;
                                    }
                                } else {
                                    sectorHandoff = 0;
                                }
                            }
                        } else {
                            sectorHandoff = 0;
                        }

                        cellType = 1;
                    }

                    // Only positive IDs are looked up. The base position is zeroed and its
                    // accuracy set to -1 before the request, so no earlier result stays attached
                    // to the new cell.
                    if( mmapEnabled && (lac > 0) && (cid > 0) ) {
                        if( cellType == 4 ) {
                            lteBaseLatitude = lteBaseLongitude = 0.0;
                            lteBaseAccuracy = -1;
                            lteBaseRequested = true;
                            lteBaseChanged = true;
                            requestMmapLocation(mcc, mnc, lac, cid, 4);
                        } else {
                            cellBaseLatitude = cellBaseLongitude = 0.0;
                            cellBaseAccuracy = -1;
                            cellBaseRequested = true;
                            cellBaseChanged = true;
                            requestMmapLocation(mcc, mnc, lac, cid, 1);
                        }
                    }

                    // Registered info is refreshed only when the MNC or LAC changes. Both are
                    // recorded afterwards, so the next update compares against this one.
                    if( (mnc != previousMnc) || (lac != lastGsmLac) ) {
                        refreshRegisteredInfo();
                        previousMnc = mnc;
                        lastGsmLac = lac;
                    }

                    lastGsmCid = cid;
                    lastLevel = activeCellType;
                    // Stored IDs are replaced only by positive values. In the LTE branch the PSC
                    // is kept as the PCI.
                    if( (lac > 0) && (cid > 0) ) {
                        if( cellType == 1 ) {
                            gsmLac = lac;
                            gsmCid = cid;
                            gsmPsc = psc;
                        } else if( cellType == 4 ) {
                            lteTac = lac;
                            lteCi = cid;
                            ltePci = psc;
                        }
                    }

                } else if( paramCellLocation instanceof CdmaCellLocation ) {

                    final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)paramCellLocation;

                    if( debug )
                        Log.v("onCellLocationChanged", "CdmaCellLocation: " + cdmaCellLocation );

                    if( locationEnabled )
                        writeCellString("// onCellLocationChanged CDMA " + cdmaCellLocation + "\n");

                    int baseStationId = cdmaCellLocation.getBaseStationId();
                    int networkId = cdmaCellLocation.getNetworkId();
                    int systemId = cdmaCellLocation.getSystemId();

                    cdmaLatitude = cdmaCellLocation.getBaseStationLatitude();
                    cdmaLongitude = cdmaCellLocation.getBaseStationLongitude();

                    // All three IDs at -1 means no cell. cdmaLatitude and cdmaLongitude have
                    // already been taken from this update when it returns.
                    if( (systemId == -1) &&
                        (networkId == -1) &&
                        (baseStationId == -1) ) {

                        Log.e("onCellLocationChanged", "Ignoring worthless CDMA cell ID " + cdmaCellLocation);

                        baseOnMap = false;
                        return;
                    }

                    // the base station latitude and longitude sometimes come swapped
                    if( (cdmaLatitude != Integer.MAX_VALUE) &&
                        (cdmaLongitude != Integer.MAX_VALUE) &&
                        ((((cdmaLatitude < -1296000) || (cdmaLatitude > 1296000)) &&
                          (cdmaLongitude >= -129600) && (cdmaLongitude <= 129600)) ||
                         ((Build.VERSION.SDK_INT == 26) && (cdmaLatitude < 0) && (cdmaLongitude > 0))) ) {
                        if( debug )
                            Log.e("onCellLocationChanged", "Swapped latitude " + cdmaLatitude + " and longitude " + cdmaLongitude );
                        int swapTemp = cdmaLongitude;
                        cdmaLongitude = cdmaLatitude;
                        cdmaLatitude = swapTemp;
                    }

                    // A 0,0 position counts as absent. Any other position must lie inside the
                    // quarter-second ranges.
                    if( (cdmaLatitude == 0) && (cdmaLongitude == 0) ) {
                        baseOnMap = false;
                    } else {
                        baseOnMap = (cdmaLatitude >= -1296000) &&
                                    (cdmaLatitude <= 1296000) &&
                                    (cdmaLongitude >= -2592000) &&
                                    (cdmaLongitude <= 2592000);
                    }

                    baseOnMap = setLocation(cdmaLatitude, cdmaLongitude);

                    // A successful lookup marks the base as mappable even when no position was
                    // reported.
                    if( lookupCdmaLatLng( systemId, networkId, baseStationId ) ) {
                        baseOnMap = true;
                    }

                    // A CDMA cell clears the GSM IDs, just as the GSM path clears the CDMA IDs.
                    gsmLac = gsmCid = 0;
                    gsmPsc = -1;

                    activeCellType = guessCdmaSector( systemId, baseStationId );

                    if( (systemId == lastSystemId) && (networkId == lastNetworkId) && (activeCellType > 0) ) {
                        if( baseStationId != lastBaseId ) {
                            if( ((lastBaseId ^ baseStationId) & ~cellMask) == 0 ) {
                                // handoff between sectors of the same cell
                                sectorHandoff = activeCellType - lastLevel;
                                // Same three-sector folding as the GSM path: a difference of ±2
                                // becomes ∓1.
                                if( sectorHandoff < -1 ) {
                                    sectorHandoff += 3;
                                } else if( sectorHandoff > 1 ) {
                                    sectorHandoff -= 3;
                                }
                            } else {
                                sectorHandoff = 0;
                            }
                        }
                    } else {
                        sectorHandoff = 0;
                    }

                    // The CDMA lookup passes mcc, SID, NID and BID with type 2, and only when all
                    // three IDs are positive.
                    if( mmapEnabled && (systemId > 0) && (networkId > 0) && (baseStationId > 0) ) {
                        cellBaseLatitude = cellBaseLongitude = 0.0;
                        cellBaseAccuracy = -1;
                        cellBaseRequested = true;
                        cellBaseChanged = true;
                        requestMmapLocation(mcc, systemId, networkId, baseStationId, 2);
                    }

                    if( (systemId != lastSystemId) || (networkId != lastNetworkId) ) {
                        refreshRegisteredInfo();
                        lastSystemId = systemId;
                        lastNetworkId = networkId;
                    }

                    lastBaseId = baseStationId;
                    lastLevel = activeCellType;

                    radioType = 2;

                    // Only positive IDs replace the stored CDMA identity; the last-seen IDs above
                    // are updated regardless.
                    if( (systemId > 0) &&
                        (networkId > 0) &&
                        (baseStationId > 0) ) {
                        cdmaSystemId = systemId;
                        cdmaNetworkId = networkId;
                        cdmaBaseId = baseStationId;
                    }

                    cellType = 2;

                } else {

                    // Any other CellLocation class clears both the GSM and CDMA identities and
                    // radioType. It returns before the display, map, log row and scheduling steps.
                    Log.wtf("onCellLocationChanged", "Not GSM or CDMA class " + String.valueOf(paramCellLocation.getClass()));
                    Log.wtf("onCellLocationChanged", "Not an instance of CdmaCellLocation or GsmCellLocation " + paramCellLocation);
                    if( locationEnabled )
                        writeCellString("// onCellLocationChanged " + paramCellLocation + "\n");

                    if( debug )
                        Log.e("onCellLocationChanged", "GSM reset: " + gsmLac + ":" + gsmCid + " " + gsmPsc);
                    gsmLac = gsmCid = 0;
                    gsmPsc = -1;

                    if( debug )
                        Log.e("onCellLocationChanged", "CDMA reset: " + cdmaSystemId + ":" + cdmaNetworkId + ":" + cdmaBaseId);
                    cdmaSystemId = cdmaNetworkId = cdmaBaseId = 0;
                    radioType = 0;

                    if( debug )
                        writeCellString("// onCellLocationChanged ERROR: " + paramCellLocation + "\n");

                    return;
                }

                // The GSM path never assigns radioType, so here it uses whatever an earlier update
                // set.
                if( (radioType == 2) || (radioType == 1) ) {
                    updateLine1(true);
                    updateLine6(2);
                }

                // Only CDMA updates move the base marker. A cell ID is built only when the base is
                // on the map; otherwise null is passed.
                if( cellType == 2 ) {
                    String cellId = null;
                    if( baseOnMap )
                        cellId = makeCellId(2);
                    showCdmaBaseOnMap( baseOnMap, activeCellType, cellId );
                }

                if( cellWriteEnabled && (cellLogStream != null) ) {
                    writeCellRow(UpdateReason.BASE);
                }

                // At most one delayed update is queued. delayedTaskPending is cleared by the cell
                // info callback's result or error.
                if( !delayedTaskPending ) {
                    scheduleCellUpdate("onCellLocationChanged", 5);
                }
            }

            @Override
            public void onDataActivity(int direction) {

                // Direction values 0..4 are DATA_ACTIVITY_NONE, IN, OUT, INOUT and DORMANT.
                // dataActivityState is only appended to the message. Known values log only in
                // debug; unknown ones always log.
                switch( direction ) {

                case 0: {
                    String message = "DATA_ACTIVITY_NONE " + dataActivityState;
                    if( dataActivityState == 2 ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case 1: {
                    String message = "DATA_ACTIVITY_IN " + dataActivityState;
                    if( dataActivityState == 2 ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case 2: {
                    String message = "DATA_ACTIVITY_OUT " + dataActivityState;
                    if( dataActivityState == 2 ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case 3: {
                    String message = "DATA_ACTIVITY_INOUT " + dataActivityState;
                    if( dataActivityState == 2 ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case 4: {
                    String message = "DATA_ACTIVITY_DORMANT " + dataActivityState;
                    if( dataActivityState == 2 ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                default:
                    Log.e("onDataActivity", "DATA_ACTIVITY_UNKNOWN " + dataActivityState);
                    break;
                }
            }

            @Override
            public void onDataConnectionStateChanged(int dataActivity, int networkType) {
                super.onDataConnectionStateChanged(dataActivity, networkType);

                lastDataStateTime = lastUpdateTime = System.currentTimeMillis();

                currentNetworkType = networkType;
                dataActivityState = dataActivity;

                String message = "DATA " + describeDataConnection(dataActivity) + " " + decodeNetworkType(networkType);

                // connectionCode also returns -1 when sound is off, so soundCode is -1 either way.
                int soundCode = -1;
                if( soundEnabled ) {
                    soundCode = connectionCode(dataActivity, networkType);
                }
                showToast(message, Toast.LENGTH_LONG, soundCode );
                if( debug )
                    Log.i("onDataConnectionState", message );

                // A non-LTE data network puts the LTE readings back to the constructor's unknown
                // values: Integer.MAX_VALUE for RSSI and RSSNR, -1 for RSRP, RSRQ, CQI and timing
                // advance. lteBandwidth is left alone. isLte is only set here; the signal-strength
                // handler clears it.
                if( currentNetworkType != TelephonyManager.NETWORK_TYPE_LTE ) {
                    lteRssi = Integer.MAX_VALUE;
                    lteRsrp = lteRsrq = lteCqi = -1;
                    lteRssnr = Integer.MAX_VALUE;
                    lteTimingAdvance = -1;
                } else {
                    isLte = true;
                }

                if( cellWriteEnabled && (cellLogStream != null) ) {
                    writeCellRow(UpdateReason.DATA);
                }

                updateDataLine(true);
                updateLteLine();
                updateLteDisplay(true, false);
            }

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {

                // TelephonyDisplayInfo exists from API 30; earlier releases ignore the call.
                if( Build.VERSION.SDK_INT >= 30 ) {

                    int iNetworkType = telephonyDisplayInfo.getNetworkType();
                    int overrideType = telephonyDisplayInfo.getOverrideNetworkType();
                    String msg = "NetworkType " + decodeNetworkType( iNetworkType );

                    // errorShown is set when an override is reported and cleared for plain LTE.
                    // Other network types leave it unchanged.
                    if( overrideType != TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE ) {
                        msg += " overrideNetworkType " + decodeOverrideNetworkType(overrideType);
                        errorShown = true;
                    } else if( iNetworkType == TelephonyManager.NETWORK_TYPE_LTE ) {
                        msg += " (not 5G)";
                        errorShown = false;
                    }
                    Log.e("onDisplayInfoChanged", msg);
                    if( locationEnabled )
                        writeCellString("// onDisplayInfoChanged " + msg + "\n");

                    setBandText(msg, true);
                    showToast( msg, Toast.LENGTH_LONG, -1 );
                }
            }

            @Override
            public void onSignalStrengthsChanged(final SignalStrength signalStrengths) {

                super.onSignalStrengthsChanged(signalStrengths);

                if( signalStrengths == null ) {
                    if( debug )
                        Log.w("onSigStrChanged", "signalStrenghts null");
                    return;
                }

                // ignore repeated signal strengths, but not more than 8 times in a row
                if( signalStrengths.equals(signalStrength) && (repeatedSignalCount++ < 8)) {
                    // The ninth identical reading in a row gets through, and the reset below then
                    // restarts the count.
                    if( debug )
                        Log.w("onSigStrChanged", "Ignoring repeated Signal Strengths" + signalStrengths);
                    return;
                }
                repeatedSignalCount = 0;

                signalStrength = signalStrengths;

                // isLte is re-derived from the network type last reported to
                // onDataConnectionStateChanged, not from the signal list.
                boolean networkIsLte = (currentNetworkType == TelephonyManager.NETWORK_TYPE_LTE);
                if( networkIsLte != isLte ) {
                    if( debug )
                        Log.e("onSigStrChanged", "bIsLte " + isLte + " (NetworkType)");
                    isLte = networkIsLte;
                }

                List strengths = null;
                // getCellSignalStrengths exists from API 29; older releases use the reflective
                // handle if one was found. Any failure leaves strengths null and falls through to
                // the legacy getters below.
                if( Build.VERSION.SDK_INT >= 29 ) {
                    strengths = signalStrengths.getCellSignalStrengths();
                } else {
                    try {
                        if( cellSignalStrengthsMethod != null )
                            strengths = (List<CellSignalStrength>)cellSignalStrengthsMethod.invoke(signalStrengths);
                    } catch (Exception e) {

                        Log.e("onSigStrChanged", "getCellSignalStrengths failed");
                    }
                }

                if( strengths != null ) {

                    if( locationEnabled )
                        writeCellString("// onSigStrChanged cellSignalStrengths for " + strengths.size() + " cells\n");

                    for( CellSignalStrength signalStrength : (List<CellSignalStrength>)strengths ) {

                        if( signalStrength instanceof CellSignalStrengthGsm) {

                            processGsmSignal((CellSignalStrengthGsm)signalStrength, false, 0, 0);

                        } else if( signalStrength instanceof CellSignalStrengthCdma ) {

                            processCellSignalStrengthCdma((CellSignalStrengthCdma)signalStrength, false, 0, 0);

                        } else if( signalStrength instanceof CellSignalStrengthLte) {

                            processLteSignal((CellSignalStrengthLte)signalStrength, false, 0, 0);

                        } else if( signalStrength instanceof CellSignalStrengthWcdma) {

                            processWcdmaSignal((CellSignalStrengthWcdma)signalStrength, false, 0, 0);

                        } else if ((Build.VERSION.SDK_INT >= 29) && (signalStrength instanceof CellSignalStrengthNr)){

                            processNrSignal((CellSignalStrengthNr)signalStrength, false, 0, 0);

                        } else {

                            Log.e("onSigStrChanged", "Unkown SignalStrength " + signalStrength );
                        }

                    }

                } else {
                    Log.e("onSigStrChanged", "cellSignalStrengths == null in onSignalStrengthsChanged");

                    if( locationEnabled )
                        writeCellString("// onSigStrChanged " + signalStrengths + "\n");

                    lastSignalTime = lastUpdateTime = System.currentTimeMillis();

                    gsmSignal = signalStrengths.getGsmSignalStrength();
                    // 99 is the 3GPP "not known" value for GSM signal (ASU) and bit error rate,
                    // and also the constructor's default. Integer.MAX_VALUE and negative readings
                    // map to it.
                    if( (gsmSignal == Integer.MAX_VALUE) || (gsmSignal < 0) )
                        gsmSignal = 99;

                    bitErrorRate = signalStrengths.getGsmBitErrorRate();
                    if( (bitErrorRate == Integer.MAX_VALUE) || (bitErrorRate < 0) )
                         bitErrorRate = 99;

                    cdmaDbm = signalStrengths.getCdmaDbm();
                    cdmaEcio = signalStrengths.getCdmaEcio();

                    evdoDbm = signalStrengths.getEvdoDbm();
                    evdoSnr = signalStrengths.getEvdoSnr();
                    // Integer.MAX_VALUE maps to -1, the unknown value the constructor gives
                    // evdoSnr.
                    if( evdoSnr == Integer.MAX_VALUE )
                         evdoSnr = -1;
                    evdoEcio = signalStrengths.getEvdoEcio();

                    extractSignalStrength(signalStrengths);
                }

                updateLine1(false);
                updateVoiceLine(false);
                updateDataLine(true);

                // The LTE lines are refreshed while on LTE and once more on the first update after
                // leaving it, because wasLte is only brought up to date at the end of this method.
                if( isLte ) {
                    updateLteLine();
                    updateLteDisplay(false,false);
                } else if( wasLte ) {
                    updateLteLine();
                    updateLteDisplay(false,false);
                }

                if( cellWriteEnabled && (cellLogStream != null) ) {
                    // SSI rows are rate-limited. One is written when lastReason is something else,
                    // when none has been written yet, or when more than 8000 ms have passed since
                    // the last one. For example, with the last SSI row at t = 10000, the next
                    // waits until after t = 18000.
                    if( (lastReason != UpdateReason.SSI) || (lastSignalWriteTime == 0) || (lastUpdateTime > (lastSignalWriteTime + 8000)) ) {
                        writeCellRow(UpdateReason.SSI);
                        lastSignalWriteTime = lastUpdateTime;
                    }
                }

                wasLte = isLte;

                // A pending delayed task skips scheduling and leaves signalCounter unchanged.
                if( !delayedTaskPending ) {
                    // schedule an update only on every 17th change
                    if ( signalCounter++ < 16 ) {
                        return;
                    }
                    signalCounter = 0;

                    // LTE asks for a delay of 0; other networks pass 60.
                    if( isLte ) {
                        scheduleCellUpdate("onSigStrChanged", 0);
                    } else {
                        scheduleCellUpdate("onSigStrChanged", 60);
                    }
                }
            }

            @Override
            public void onUserMobileDataStateChanged(boolean enabled) {
                String msg = "Mobile data state: " + ( enabled ? "enabled" : "disabled" );
                showToast(msg, 0, -1);
                if( enabled ) {
                    Log.e("onMobileDataStateChange", msg );
                } else {
                    Log.w("onMobileDataStateChange", msg );
                }
            }
        };
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                String provider = location.getProvider();
                networkLocationType = null;
                Bundle extras = location.getExtras();
                boolean isGps = true;
                // A null bundle keeps the wifi, network and cell flags from the previous fix; an
                // empty one clears them. Bundle.getInt returns 0 when "satellites" is absent. At
                // most one of the three flags is true.
                if( extras != null ) {
                    int size = extras.size();
                    if( size > 0 ) {
                        if( debug )
                            Log.i("onLocationChanged", "EXTRA BUNDLE for provider " + provider + " " + extras + " (size " + size + ")");
                        String travelState = extras.getString("travelState");
                        if( travelState != null )
                            Log.i("onLocationChanged", "travelState " + travelState + " (Location Listener)");
                        int satellites = extras.getInt("satellites");
                        if( debug )
                            Log.w("onLocationChanged", "GPS satellites used " + satellites + " (LocationListener)");
                        networkLocationType = extras.getString("networkLocationType");
                        if( networkLocationType != null ) {
                            wifiFlag = networkLocationType.compareTo("wifi") == 0;
                            networkFlag = networkLocationType.compareTo("network") == 0;
                            cellFlag = networkLocationType.compareTo("cell") == 0;
                        } else {
                            wifiFlag = networkFlag = cellFlag = false;
                        }
                        if( debug )
                            Log.i("onLocationChanged", "bWiFiFlag " + wifiFlag + " bNetworkFlag " + networkFlag +
                                                       " bCellFlag " + cellFlag + " (networkLocationType " +
                                                       networkLocationType + ") " + satellites + " satellites");
                        Location noGpsLocation = (Location)extras.get("noGPSLocation");
                        if( noGpsLocation != null )
                            Log.w("onLocationChanged", "NON GPS LOCATION: " + noGpsLocation);
                    } else {
                        wifiFlag = networkFlag = cellFlag = false;
                    }
                } else if( debug ) {
                    Log.w("onLocationChanged", "EXTRA BUNDLE for Provider " + provider + " is NULL");
                }
                // lastUpdateTime is stamped before the filter, so dropped updates still move it.
                lastUpdateTime = System.currentTimeMillis();
                if( provider.compareTo("gps") != 0 )
                    isGps = false;
                // After a GPS fix, non-GPS updates are dropped until 200000 ms (3 min 20 s) past
                // fixTime. A fixTime of 0, as set when a provider is disabled, closes that window.
                // gpsProvider stays true while updates are dropped, because the return comes
                // before it is reassigned.
                if( !isGps && gpsProvider && (lastUpdateTime < (fixTime + 200000L)) ) {
                    if( debug )
                        Log.v("onLocationChanged", "Ignoring non-GPS location update soon after location update");
                    return;
                }
                gpsProvider = isGps;
                handleLocation("onLocationChanged", location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                if( debug )
                    Log.i("onProviderDisabled", provider + " disabled");
                // Disabling any provider resets the fix to the constructor's no-fix values. This
                // includes fixTime = 0, which ends the non-GPS suppression window at once.
                gnssSource = "none";
                latitude = 0.0;
                longitude = 0.0;
                hasLocation = false;
                lastFixLatitude = 0.0;
                lastFixLongitude = 0.0;
                altitude = -1.0;
                bearing = -1.0f;
                accuracy = -1.0f;
                lastHeading = -1.0f;
                fixTime = 0L;
                gpsRejectCount = 0;
            }

            @Override
            public void onProviderEnabled(String provider) {
                if( debug )
                    Log.i("onProviderEnabled", provider + " enabled");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle bundle) {
                int satellites;
                // satelliteCount only takes positive counts. -1 marks an absent or empty bundle
                // and is used only for logging.
                if( (bundle != null) && (bundle.size() > 0) ) {
                    satellites = bundle.getInt("satellites");
                    if( debug )
                        Log.w("onStatusChanged", "GPS satellites observed " + satellites + " (GPS onStatusChanged)");
                    if( satellites > 0 )
                        satelliteCount = satellites;
                } else {
                    satellites = -1;
                }
                if( debug ) {
                    String msg = "Provider: " + provider + " status: " + getProviderStatusName(status);
                    if( satellites > 0 ) {
                        Log.w("onStatusChanged", msg + " " + satellites + " satellites " + bundle);
                    } else {
                        Log.v("onStatusChanged", msg);
                    }
                }
            }
        };
        gnssStatusCallback = null;
        gnssMeasurementsCallback = null;
        lastLocation = null;
        stopTask = () -> {
            // Finalizers run first; Runtime.exit then ends the process with status 0 and never
            // returns.
            System.runFinalization();
            Runtime.getRuntime().exit(0);
        };
        cellTrackerVersion = 0;
        maxRetries = 32;
    }
}
