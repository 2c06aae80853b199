package com.gardarel.celltracker;
import a.d.a.e;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.SharedPreferences;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.WifiRttManager;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.model.d;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Random;

public class CellTracker extends e implements com.google.android.gms.maps.e {
    private static final String TAG = CellTracker.class.getSimpleName();
    /**
     * Four frames shown in turn give a rotating spinner, so the frame index must wrap modulo 4.
     * The doubled backslash is one character, so every frame is two characters wide.
     */
    private static final String[] spinnerFrames = {" |", " /", " -", " \\"};
    /**
     * Static and not final, so a change here is seen by every instance and lasts for the life of
     * the process.
     */
    private static int sampleLimit = 20;
    /**
     * The entries in this table and the next two are in ascending order with no duplicates. New
     * entries should keep that order.
     */
    private static final int[] excludedCodes = {271, 427, 445, 1200, 1313, 1315, 1317, 1320, 1484, 1485, 4352, 5010, 6482};
    private static final int[] knownCodes = {2, 20, 28, 60, 80, 119, 222, 300, 428, 490, 532, 1086, 1094, 1258, 1746, 1748, 2020, 4119, 4808};
    private static final int[] extraCodes = {4106, 4120, 4121, 4132, 4135, 4164, 4170, 4174, 4183, 4195, 4274, 4384, 4396, 22405, 22407, 22408, 22411, 22412, 22413, 22423, 22426, 22428, 22436, 22437, 22439, 22440, 22441, 22442};
    /**
     * Each label is two characters wide ("E " is padded) so text built from them keeps its columns
     * aligned.
     */
    private static final String[] compassLabels = {"  ", "SW", "NW", "E "};
    private static final String[] sideLabels = {"R", " ", "L"};
    /**
     * The indices follow the GnssStatus constellation constants, from 0 for unknown through 6 for
     * Galileo. Each name is padded to seven characters. Constellation values outside 0..6 have no
     * entry here.
     */
    private static final String[] constellationNames = {"UNKNOWN", "GPS    ", "SBAS   ", "GLONASS", "QZSS   ", "BEIDOU ", "GALILEO"};
    /**
     * Index 0 means success. The other entries are error or state texts shown by position, so a
     * new message must be added at the end to keep existing indices valid.
     */
    private static final String[] statusMessages = {"OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT", "MALFORMED", "PROTOCOL", "EOF", "I/O EXP", "IDLE", "LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED", "USER RATE LIMIT EXCEEDED"};
    /**
     * These static flags outlive any one activity instance: they stay set for as long as the
     * process keeps the class loaded, and they are shared by every instance.
     */
    static boolean debug = false;
    private static boolean backgroundEnabled = false;
    private static boolean disabled = false;
    private static int crashCount = 0;
    private static int cellCounter = 0;
    private static boolean autoZoom = true;
    private static boolean needWriteStorage = true;
    private static boolean followCamera = true;
    private static boolean needPhoneState = true;
    private static boolean listenersActive = false;
    private static boolean fineLocationReady = false;
    private static boolean hasWriteStorage = false;
    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean gpsWriteEnabled = true;
    private static boolean soundEnabled = false;
    private static boolean circlesEnabled = true;
    private static boolean debugMenuEnabled = false;
    private static boolean enabled = false;
    private static boolean locationEnabled = true;
    private static boolean errorShown = false;
    /**
     * Starts at -1, below any valid array index, so nothing is selected until a real index is
     * stored.
     */
    private static int selectedIndex = -1;
    private static BaseStationTable.Entry baseStationTable = null;
    /**
     * Latitude and longitude 0.0 is a real point, so hasLocation, not these values, tells whether
     * a position has been set.
     */
    private static double latitude = 0.0;
    private static double longitude = 0.0;
    private static boolean hasLocation = false;
    /**
     * Public and null until assigned, so code in other classes must not use these directories
     * before they are set.
     */
    public static File appStorageDir = null;
    public static File baseDir = null;
    public static File cellDataDir = null;
    public static File cacheFile = null;
    public static File crashOutputDir = null;
    public static boolean cellInfoAvailable = false;
    private static int cellCount = 0;
    private static int debugIdxB = 0;
    private static int debugIdxC = 0;
    private static int debugIdxD = 0;
    private static int debugValA = 0;
    private static int cdmaCount = 0;
    private static int debugValC = 0;
    private static int debugValD = 0;
    private static WifiManager wifiManager = null;
    private static WifiRttManager wifiRttManager = null;
    private static boolean rttSupported = false;
    public static String appDirPath;
    private boolean tracking = true;
    private int cdmaGsmQuality;
    private boolean gsmRegistered;
    Menu optionsMenu;
    private boolean gpsEnabled;
    private double accuracyMeters;
    private double altitudeMeters;
    private int cellSignalLevel;
    private int batteryPlugged;
    private int cellIdentity;
    private int batteryPercent;
    private boolean lteRegistered;
    private float accuracyMeters2;
    private boolean lteForced;
    private float batteryTemperature;
    private boolean inService;
    private boolean nrSeen;
    private ActionBar actionBar;
    int areaCode;
    int packedYear;
    long epoch;
    private int cellMask;
    private String fileName;
    private int activeCellType;
    private String cachedLabel;
    private int lastLevel;
    private String gpsFileName;
    private int baseRef;
    private File crashFile;
    private File logFile;
    private File gpsFile;
    private double baseLatitude;
    private double baseLongitude;
    private double baseLatitude2;
    private double baseLongitude2;
    private boolean baseOnMap;
    private boolean running;
    private boolean firstFix;
    private boolean fixValid;
    private double cdmaGsmLat;
    private double cdmaGsmLon;
    private int cdmaGsmStatus;
    /**
     * This field and the other final instance fields below must be assigned exactly once in every
     * constructor. They cannot be replaced afterward.
     */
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
    private boolean inScanRequest;
    private SharedPreferences prefs;
    private TelephonyManager telephonyManager;
    private boolean phoneListening;
    private int phoneType;
    private int radioType;
    private String carrierName;
    private String operatorName;
    private int mcc;
    private int mnc;
    private int gpsAccuracyIndex;
    private String simOperator;
    private int simMcc;
    private int simMnc;
    private boolean hasGsmInfo;
    private boolean hasCdmaInfo;
    private boolean locationUpdating;
    private boolean gnssActive;
    private boolean phoneListening2;
    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int cdmaLatitude;
    private int cdmaLongitude;
    private int cellRsrq;
    private int cellSnr;
    private int cdmaLatitude2;
    private int cdmaLongitude2;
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
    private boolean gnssStarted;
    private boolean callbacksRegistered;
    private boolean locationRequested;
    private boolean exporting;
    private String ipAddress;
    private String currentIp;
    private AlertLevel lastReason;
    private boolean airplaneMode;
    private long dimTime;
    private long lastDataTime;
    private long lastGnssUpdate;
    private ConnectivityManager connectivityManager;
    private int dataNetworkType;
    private int cellMnc;
    private long lteEci;
    private int lteTac;
    private int cellPci;
    private int rssi;
    private int rsrp;
    private int rsrq;
    private int rssnr;
    private int cqi;
    private int timingAdvance;
    private int gsmTimingAdvance;
    private int cellDbm;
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
    private float accuracy;
    private float lastHeading;
    private float avgAccuracy;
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
    private long cellLogInterval;
    private long lastCellTime;
    private long gnssLogInterval;
    private long startTime;
    private long fixTime;
    private boolean gnssCallbackRegistered;
    /**
     * Each stream holds an open file descriptor once opened. It should be closed before it is
     * replaced or dropped, or the descriptor leaks.
     */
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
    /**
     * DecimalFormat is not thread-safe, so each of these formatters should only be used from one
     * thread at a time.
     */
    DecimalFormat latFormat;
    DecimalFormat decimalFormat;
    DecimalFormat accuracyFormat;
    DecimalFormat bearingFormat;
    DecimalFormat bearingFormat2;
    DecimalFormat accuracyFormat2;
    private Handler handler;
    /**
     * A ToneGenerator holds native audio resources until release() is called on it.
     */
    private ToneGenerator toneGenerator;
    /**
     * These are reflective handles. Calling one through Method.invoke can throw
     * IllegalAccessException or InvocationTargetException, and the actual error is wrapped in the
     * latter.
     */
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
    com.google.android.gms.maps.model.c[] baseMarkers;
    com.google.android.gms.maps.model.f accuracyPolyline;
    com.google.android.gms.maps.model.e accuracyCircle2;
    d blueCircleOptions;
    com.google.android.gms.maps.model.c blueCircleOverlay;
    int circleCount;
    private SignalStrength signalStrength;
    private CellLocation cellLocation;
    private final Thread.UncaughtExceptionHandler crashHandler;
    double cellLatitude;
    double cellLongitude;
    long cellTime;
    int cellIndex;
    private final Runnable pollRunnable;
    @TargetApi(29)
    TelephonyManager.CellInfoCallback cellInfoCallback;
    private final Runnable dimmerRunnable;
    private final View.OnLongClickListener longClickListener;
    private final View.OnLongClickListener cellLongClickListener;
    long bytesWritten;
    long gnssTimestamp;
    CellTrackerReceiver longClickListener2;
    @TargetApi(28)
    private final Runnable pollRunnable2;
    boolean dimmed;
    String[] macAddresses;
    int extraDelaySec;
    int maxRetries2;
    int backoffMs;
    ConnectivityManager.NetworkCallback networkCallback;
    int bandwidth;
    int lastNetworkState;
    int pendingSamples;
    int pingCount;
    boolean cellUpdateEnabled;
    int tileWidth;
    int sampleIndex;
    int zoomMin;
    int zoomMax;
    boolean forceMap;
    int mapPadding;
    int failCount;
    int mapOffset;
    long lastCellTime2;
    boolean cellFileEnabled;
    /**
     * @noinspection FieldCanBeLocal
     */
    private final PhoneStateListener phoneStateListener;
    /**
     * Kept as a field so that the same listener instance can be handed back to LocationManager
     * when updates are removed.
     */
    private final LocationListener locationListener;
    private GnssStatus.Callback gnssStatusCallback;
    private GnssMeasurementsEvent.Callback gnssMeasurementsCallback;
    Location lastLocation;
    private final Runnable stopTask;
    public int cellTrackerVersion;
    private final int maxRetries;

}
