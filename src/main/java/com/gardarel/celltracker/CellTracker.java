package com.gardarel.celltracker;

import androidx.fragment.app.FragmentActivity;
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
import com.google.android.gms.maps.model.CircleOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Random;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;
import java.util.List;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import androidx.core.content.ContextCompat;
import android.app.Dialog;
import android.net.MacAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.rtt.RangingRequest;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.net.TrafficStats;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import com.google.android.gms.maps.model.Circle;
import java.lang.reflect.InvocationTargetException;
import android.graphics.Color;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import com.example.myandroid.R;
import com.google.android.gms.maps.model.LatLng;
import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.rtt.RangingResult;
import android.util.DisplayMetrics;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import android.location.Criteria;
import android.net.NetworkInfo;
import android.util.Pair;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import android.telephony.ServiceState;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import androidx.annotation.Keep;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;
import androidx.annotation.NonNull;
import java.io.EOFException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.EnumSet;
import android.content.BroadcastReceiver;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.rtt.RangingResultCallback;
import java.net.MalformedURLException;
import java.util.NoSuchElementException;
import java.util.Scanner;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the serving cell's identity, signal readings, data connection state and device location in
 * fields. The telephony, location and connectivity callbacks built in the constructor feed these
 * fields.
 */
public class CellTracker extends FragmentActivity implements OnMapReadyCallback {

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
    private static int wifiWaitSec = 20;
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
    private static boolean paused = false;
    private static int crashCount = 0;
    private static int versionTapCount = 0;
    private static boolean needLocation = true;
    private static boolean needWriteStorage = true;
    private static boolean needReadStorage = true;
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
    private static boolean wifiRttEnabled = false;
    private static boolean cellCommentsEnabled = true;
    private static boolean nrOverrideActive = false;
    /**
     * Starts at -1, below any valid array index, so nothing is selected until a real index is
     * stored.
     */
    private static int selectedIndex = -1;
    private static BaseStationTable baseStationTable = null;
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
    public static boolean isolatedStorage = false;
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
    private boolean wifiCommentsEnabled = true;
    private int cdmaGsmQuality;
    private boolean gsmRegistered;
    Menu optionsMenu;
    private boolean gpsEnabled;
    private double accuracyMeters;
    private double altitudeMeters;
    private int lteMmapStatus;
    private int batteryPlugged;
    private int cellIdentity;
    private int batteryPercent;
    private boolean lteRegistered;
    private float batteryVoltage;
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
    private int cdmaGsmSector;
    private String crashFileName;
    private int lastCdmaGsmSector;
    private String gpsFileName;
    private int lteSector;
    private File crashFile;
    private File logFile;
    private File gpsFile;
    private double baseLatitude;
    private double baseLongitude;
    private double lteBaseTableLatitude;
    private double lteBaseTableLongitude;
    private boolean baseOnMap;
    private boolean running;
    private boolean firstFix;
    private boolean lteBaseFound;
    private double cdmaGsmLat;
    private double cdmaGsmLon;
    private int cdmaGsmStatus;
    /**
     * This field and the other final instance fields below must be assigned exactly once in every
     * constructor. They cannot be replaced afterward.
     */
    private final float density;
    private boolean centerOnLocation;
    private GoogleMap googleMap;
    private final Random random;
    private TextView line1View;
    private TextView line2View;
    private TextView line3View;
    private TextView line4View;
    private TextView line5View;
    private TextView line6View;
    private TextView line7View;
    private TextView line8View;
    private TextView line9View;
    private TextView line10View;
    private TextView line11View;
    private TextView line12View;
    private TextView line13View;
    private boolean delayedTaskPending;
    private boolean receiversRegistered;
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
    private int wcdmaUarfcn;
    private int lteEarfcn;
    private int nrArfcn;
    private boolean fromGps;
    private boolean fromNetwork;
    private boolean fromCell;
    private boolean fromWifi;
    private boolean lastFixFromGps;
    private String ipAddress;
    private String currentIp;
    private UpdateReason lastReason;
    private boolean airplaneMode;
    private long dimTime;
    private long lastTouchTime;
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
    private int dataConnectionState;
    private int emptyCellCount;
    private String networkLocationType;
    private LocationManager locationManager;
    private boolean gpsListening;
    private int lastCdmaGsmMmapMnc;
    private int cellInfoCount;
    private long lastCdmaGsmMmapCellId;
    private int lastLteMmapMnc;
    private int lastLteMmapArea;
    private long lastLteMmapCellId;
    private double altitude;
    private float accuracy;
    private float lastSpeed;
    private float lastBearing;
    private String locationProvider;
    private double lastFixLatitude;
    private double lastFixLongitude;
    private double deltaRange;
    private int skippedFixCount;
    private int repeatedCellCount;
    private int repeatedSignalCount;
    private int lteMmapRepeatCount;
    private int cdmaGsmMmapRepeatCount;
    private float zoomLevel;
    private boolean satelliteView;
    private boolean terrainView;
    private long eventTime;
    private long lastCellTime;
    private long lastCellInfoTime;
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
    private int cellRowCount;
    private int gnssEntries;
    private int gpsLineCount;
    private int line10Count;
    private int line3Count;
    private int cdmaErrorCount;
    private int gpsRejectCount;
    private int cdmaEntries;
    private int evdoEntries;
    private int bluetoothEntries;
    private int sensorEntries;
    private int line1Count;
    private int line12Count;
    private int line9Count;
    private int satelliteCount;
    private int altitudeCount;
    private int cellDebugCount;
    private int eventCount;
    private boolean writingCellRow;
    private boolean writingGpsRow;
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
    DecimalFormat lonFormat;
    DecimalFormat accuracyFormat;
    DecimalFormat speedFormat;
    DecimalFormat latFormat6;
    DecimalFormat lonFormat6;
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
    private Method networkTypeNameMethod;
    private Method networkClassMethod;
    private Method lteSignalStrengthMethod;
    private Method lteRsrpMethod;
    private Method lteRsrqMethod;
    private Method lteRssnrMethod;
    private Method lteCqiMethod;
    private Method tdScdmaDbmMethod;
    private Method lteDbmMethod;
    private Method cellSignalStrengthsMethod;
    private Method responderLocationMethod;
    private Method lteRssiMethod;
    private Method gsmBitErrorRateMethod;
    private Method cellGsmBitErrorRateMethod;
    MarkerOptions redMarkerOptions;
    Marker redMarker;
    MarkerOptions cyanMarkerOptions;
    Marker cyanMarker;
    MarkerOptions cellMarker2;
    Marker bcMarker;
    CircleOptions bcCircleOptions;
    Circle bcCircle;
    CircleOptions taCircleOptions;
    Circle taCircle;
    Circle[] taCircles;
    MarkerOptions accuracyPolyline;
    Marker efMarker;
    CircleOptions efCircleOptions;
    Circle efCircle;
    int circleCount;
    private SignalStrength signalStrength;
    private CellLocation cellLocation;
    private final Thread.UncaughtExceptionHandler crashHandler;
    double lastTaLatitude;
    double lastTaLongitude;
    long lastTaCellId;
    int lastTaValue;
    private final Runnable pollRunnable;
    @TargetApi(Build.VERSION_CODES.Q)
    TelephonyManager.CellInfoCallback cellInfoCallback;
    private final Runnable dimmerRunnable;
    private final View.OnLongClickListener actionBarLongClickListener;
    private final View.OnLongClickListener dimLongClickListener;
    long bytesWritten;
    long lastFormattedTime;
    StateReceiver stateReceiver;
    @TargetApi(Build.VERSION_CODES.P)
    private final Runnable wifiRttRunnable;
    boolean useAwarePeers;
    String[] macAddresses;
    int scanResultCount;
    int rttResponderCount;
    int macLookupRound;
    ConnectivityManager.NetworkCallback networkCallback;
    int bandwidth;
    int lastCdmaLookupSid;
    int lastCdmaLookupNid;
    int lastCdmaLookupBid;
    boolean lastCdmaLookupFound;
    int lastGsmLookupMcc;
    int lastGsmLookupMnc;
    int lastGsmLookupLac;
    int lastGsmLookupCid;
    boolean lastGsmLookupFound;
    int lastLteLookupMcc;
    int lastLteLookupMnc;
    int lastLteLookupTac;
    long lastLteLookupEci;
    boolean lastLteLookupFound;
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
    public int mmapFetchCount;
    private final int maxRetries;
    private int cellBaseAccuracy;
    private boolean cellBaseRequested;
    private boolean cellBaseChanged;
    private double lteBaseLatitude;
    private double lteBaseLongitude;
    private int lteBaseAccuracy;
    private boolean lteBaseRequested;
    private boolean lteBaseChanged;
    private double cellBaseLatitude;
    private double cellBaseLongitude;
    private boolean refreshPending;
    private int previousMnc;
    private boolean simReady;
    private boolean networkReady;
    private boolean isLte;
    private boolean wasLte;
    private int lastSystemId;
    private int lastNetworkId;
    private int lastBaseId;
    private int sectorHandoff;
    private boolean networkFlag;
    private boolean cellFlag;
    private boolean wifiFlag;
    private long lastSignalWriteTime;
    private int networkOverrideType;
    private long lteCi;
    private int ltePci;
    private int lteRssi;
    private int lteRsrp;
    private int lteRsrq;
    private int lteRssnr;
    private int lteCqi;
    private int lteTimingAdvance;
    private int lteBandwidth;
    private int currentNetworkType;
    private float bearing;
    private long lastUpdateTime;
    private long lastSignalTime;
    private long lastDataStateTime;
    public static boolean writePermissionGranted = false;
    private String cellFileName;
    private boolean hasLteInfo;
    private int uarfcn;
    private int voiceNetworkType;
    long lastRecordDate;
    int selectionIndex;
    private boolean rttActive;
    private int gsmCount;
    private boolean powerSaveMode;
    private Method reflectedMethod;
    private Method reflectedMethodAlt;
    CircleOptions towerOverlay;
    int mapState;
    double lastAccuracy;
    int scanIndex;
    boolean scanPending;
    /**
     * Four frames, indexed with a counter masked by 3. The mask keeps the index in 0..3 even after
     * the int counter wraps negative, so the array must stay exactly four entries long.
     */
    private static final String[] SPINNER_ANIMATION = { " |", " /", " -", " \\" };
    private static final String[] STATUS_MESSAGES =
            { "OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT", "MALFORMED", "PROTOCOL", "EOF",
              "I/O EXP", "IDLE", "LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED", "USER RATE LIMIT EXCEEDED" };
    private int updateCount;
    private File cellFile;
    private int cdmaSignalLevel;
    private int line2Count;
    private int allCellCount;
    private int lteCellCount;
    private int wcdmaCellCount;
    private String lastVoiceLine;
    private String gpsFileStem;
    private static boolean cellInfoLogEnabled = true;
    private boolean cdmaGsmRegistered;
    private boolean cdmaGsmLocal;
    private double lteLatitude;
    private double lteLongitude;
    private int lteQuality;
    private boolean lteLocal;
    int requestCount;
    private boolean cdmaGsmBaseFound;
    private double cdmaGsmLatitude;
    private double cdmaGsmLongitude;
    private boolean cellInfoPending;
    private String networkOperator;
    private String macVendors;
    private float speed;
    private int logLineCount;
    private int line4Count;
    private int line6Count;
    private int line5Count;
    private int line78Count;
    private int satellitesUsed;
    private int satellitesInView;
    private int gnssFixCount;
    private String lastLine4Text;
    int markerCount;
    boolean mapReady;
    boolean cameraMoved;
    private static int errorCode = -1;
    private boolean gsmKnown;
    private int mmapRange;
    private boolean lteKnown;
    int identityPci;
    long cellId;
    private boolean gsmFixValid;
    private String currentMessage;
    long cellId2;
    private static int activeSubId = -1;
    private String logFileName;
    private int cellValue;
    private int writeCount;
    private int gpsWriteCount;
    private String statusText;
    DecimalFormat coordinateFormat;
    DecimalFormat distanceFormat;
    DecimalFormat signalFormat;
    boolean eciChanged;
    int listenerState;
    int refreshCount;
    private static int maxCount = 20;
    private static boolean logMmapResults = true;
    private static boolean positionValid = false;
    private static final int CELL_ROWS = 3333;
    private static final int GPS_LIMITS_UPDATE = 5000;
    private static final float GPS_LIMITS_MOVE = 20f;
    private static final int fullListenerLevel =
            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_CELL_INFO
                    | PhoneStateListener.LISTEN_CELL_LOCATION
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
    // MMAP results for non-CDMA cells
    private double mmapLatitude;
    private double mmapLongitude;
    private int mmapStatus;
    private int mmapAccuracy;
    // MMAP results for CDMA cells
    private double cdmaMmapLatitude;
    private double cdmaMmapLongitude;
    private int cdmaMmapStatus;
    private int cdmaMmapAccuracy;
    private File cellLogFile;
    /**
     * Lookups treat 0 and negative values differently, and only a positive value lets a table
     * lookup run.
     */
    private static int baseStatus = -1;
    MarkerOptions cellOverlayOptions;
    Marker cellOverlay;
    MarkerOptions lteOverlayOptions;
    private int gpsFileNumber;
    private Method firstReflectedMethod;
    private Method secondReflectedMethod;
    private Method thirdReflectedMethod;
    private double altitudeMeters2;
    private int cellIdentity2;
    private int retryCount;
    private boolean isVerizon;
    private boolean isSprint;
    private boolean isUsCellular;
    private int cellMcc;
    private long gnssEventTime;
    private int usedSatellites;
    private int observedSatellites;
    private int lastUsedSatellites;
    private int lastObservedSatellites;
    Marker cellCircleOptions;
    Circle accuracyCircleOverlay;
    private boolean keepRunning;
    private int cdmaRoamingSystemCount;
    private static int circlesLimit = 20;
    private static int lastCell = -1;
    private int typeCell;
    private int activityCount;
    private int gsmBitErrorRate;
    private int savedData;
    private int savedDataTime;
    private Method signalLevelMethod;
    private Method asuLevelMethod;
    Marker locationMarker;
    CircleOptions trackLine;
    Marker trackMarker;
    int errorCount;
    // for base station database
    private static int baseStationCount = -1;
    private int recordCount;
    private Method otherReflectedMethod;
    private int mapUpdate = 0;
    int networkState;
    private int baseTak;
    private TextView mTextMsg;
    private File mLogFile;
    private int cellCallTime;
    private int mobileCountryCode;
    private Method getLteMethod;
    private Method getCdmaMethod;
    Marker mapCircle;
    MarkerOptions towerMarker;

    /**
     * Readings start at their unknown values: -1 or Integer.MAX_VALUE for most, 99 for GSM signal
     * and bit error rate, and 0 for IDs and times. The update code uses the same sentinels.
     */
    public CellTracker() {
        density = 0.3f;
        centerOnLocation = true;
        googleMap = null;
        random = new Random();
        line1View = null;
        line2View = null;
        line3View = null;
        line4View = null;
        line5View = null;
        line6View = null;
        line7View = null;
        line8View = null;
        line9View = null;
        line10View = null;
        line11View = null;
        line12View = null;
        line13View = null;
        delayedTaskPending = false;
        refreshPending = false;
        prefs = null;
        telephonyManager = null;
        phoneListening = false;
        phoneType = 0;
        radioType = TelephonyManager.PHONE_TYPE_NONE;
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
        wcdmaUarfcn = -1;
        lteEarfcn = -1;
        nrArfcn = -1;
        fromGps = false;
        networkFlag = false;
        cellFlag = false;
        wifiFlag = false;
        lastFixFromGps = false;
        ipAddress = null;
        currentIp = null;
        lastReason = UpdateReason.NOREASON;
        airplaneMode = false;
        dimTime = 0L;
        lastTouchTime = 0L;
        lastSignalWriteTime = 0L;
        connectivityManager = null;
        dataNetworkType = -1;
        networkOverrideType = -1;
        lteEci = 0L;
        lteTac = 0;
        cellPci = 0;
        rssi = Integer.MAX_VALUE;
        rsrp = -1;
        rsrq = -1;
        rssnr = Integer.MAX_VALUE;
        cqi = -1;
        timingAdvance = -1;
        lteBandwidth = -1;
        currentNetworkType = 0;
        dataConnectionState = 0;
        emptyCellCount = 0;
        networkLocationType = null;
        locationManager = null;
        gpsListening = false;
        lastCdmaGsmMmapMnc = 0;
        cellInfoCount = 0;
        lastCdmaGsmMmapCellId = 0L;
        lastLteMmapMnc = 0;
        lastLteMmapArea = 0;
        lastLteMmapCellId = 0L;
        altitude = -1.0;
        lastBearing = -1.0f;
        accuracy = -1.0f;
        lastSpeed = -1.0f;
        locationProvider = "none";
        lastFixLatitude = 0.0;
        lastFixLongitude = 0.0;
        deltaRange = 0.0;
        skippedFixCount = Integer.MAX_VALUE;
        // Starting at Integer.MAX_VALUE makes the first repeat test fail. The path taken on a
        // failed test sets the count to 0 straight away, so the post-increment's wrap to
        // Integer.MIN_VALUE never survives.
        repeatedCellCount = Integer.MAX_VALUE;
        repeatedSignalCount = Integer.MAX_VALUE;
        lteMmapRepeatCount = Integer.MAX_VALUE;
        cdmaGsmMmapRepeatCount = Integer.MAX_VALUE;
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
        cellRowCount = 0;
        gnssEntries = 0;
        gpsLineCount = 0;
        line10Count = 0;
        line3Count = 0;
        cdmaErrorCount = 0;
        gpsRejectCount = 0;
        cdmaEntries = 0;
        evdoEntries = 0;
        bluetoothEntries = 0;
        sensorEntries = 0;
        line1Count = 0;
        line12Count = 0;
        line9Count = 0;
        satelliteCount = 0;
        altitudeCount = 0;
        cellDebugCount = 0;
        eventCount = 0;
        writingCellRow = false;
        writingGpsRow = false;
        cellHeader = "";
        cellConnectionText = "";
        duplexModeName = "";
        dataPrefix = "";
        lastDataStateText = "";
        bandText = "";
        // DecimalFormat rounds half-even by default, so 12.3456789 with "##0.00000" becomes
        // "12.34568".
        latFormat = new DecimalFormat("##0.00000");
        lonFormat = new DecimalFormat("##0.00000");
        accuracyFormat = new DecimalFormat("##0.000");
        speedFormat = new DecimalFormat("#0.0");
        latFormat6 = new DecimalFormat("##0.000000");
        lonFormat6 = new DecimalFormat("##0.000000");
        handler = null;
        toneGenerator = null;
        networkTypeNameMethod = null;
        networkClassMethod = null;
        lteSignalStrengthMethod = null;
        lteRsrpMethod = null;
        lteRsrqMethod = null;
        lteRssnrMethod = null;
        lteCqiMethod = null;
        tdScdmaDbmMethod = null;
        lteDbmMethod = null;
        cellSignalStrengthsMethod = null;
        responderLocationMethod = null;
        lteRssiMethod = null;
        gsmBitErrorRateMethod = null;
        cellGsmBitErrorRateMethod = null;
        redMarkerOptions = new MarkerOptions();
        redMarker = null;
        cyanMarkerOptions = new MarkerOptions();
        cyanMarker = null;
        cellMarker2 = new MarkerOptions();
        bcMarker = null;
        bcCircleOptions = new CircleOptions();
        bcCircle = null;
        taCircleOptions = new CircleOptions();
        taCircle = null;
        taCircles = null;
        accuracyPolyline = new MarkerOptions();
        efMarker = null;
        efCircleOptions = new CircleOptions();
        efCircle = null;
        circleCount = 0;
        signalStrength = null;
        cellLocation = null;
        crashHandler = (thread, throwable) -> handleUncaughtException(thread, throwable);
        lastTaLatitude = 0.0;
        lastTaLongitude = 0.0;
        lastTaCellId = -1L;
        lastTaValue = -1;
        pollRunnable = () -> getAllCellInfos();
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
                    if( cellCommentsEnabled )
                        writeCellString("// onCellInfo callback Null cellInfos" + cellInfos + "!\n");
                    resetCellState();
                    if( emptyCellCount++ == 0 ) {
                        refreshScreen(true);
                    }
                }
                // Cleared on every result, empty or not, and in onError too, so a later update can
                // be scheduled.
                delayedTaskPending = false;
            }

            @Override
            public void onError(int errorCode, Throwable detail) {
                String reason;
                if( errorCode == TelephonyManager.CellInfoCallback.ERROR_TIMEOUT ) {
                    reason = "time out";
                } else if( errorCode == TelephonyManager.CellInfoCallback.ERROR_MODEM_ERROR ) {
                    reason = "modem failure";
                } else {
                    reason = "unknown error " + errorCode;
                }
                Log.e("onError callback", detail != null ? reason + " " + detail : reason);
                delayedTaskPending = false;
            }
        };
        dimmerRunnable = () -> dimScreen();
        actionBarLongClickListener = view -> toggleActionBar(view);
        dimLongClickListener = view -> dimScreen(view);
        bytesWritten = 0L;
        lastFormattedTime = 0L;
        stateReceiver = new StateReceiver();
        wifiRttRunnable = () -> startWifiRtt();
        useAwarePeers = false;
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
        scanResultCount = 0;
        rttResponderCount = 0;
        macLookupRound = 0;
        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onCapabilitiesChanged( Network network, NetworkCapabilities networkCapabilities ) {

                // A network counts as metered unless it carries NET_CAPABILITY_NOT_METERED.
                boolean meteredNetwork = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                // NET_CAPABILITY_TEMPORARILY_NOT_METERED exists only from API 30.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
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
        lastCdmaLookupSid = -1;
        lastCdmaLookupNid = -1;
        lastCdmaLookupBid = -1;
        lastCdmaLookupFound = false;
        lastGsmLookupMcc = -1;
        lastGsmLookupMnc = -1;
        lastGsmLookupLac = -1;
        lastGsmLookupCid = -1;
        lastGsmLookupFound = false;
        lastLteLookupMcc = -1;
        lastLteLookupMnc = -1;
        lastLteLookupTac = -1;
        lastLteLookupEci = -1L;
        lastLteLookupFound = false;
        phoneStateListener = new PhoneStateListener() {

            int signalCounter = 0;

            // sound code for a data connection state and network type
            private int connectionCode( int state, int networkType ) {
                if( !soundEnabled )
                    return -1;
                if( state == TelephonyManager.DATA_CONNECTED ) {
                    switch( networkType ) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 6;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 91;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 90;
                    default:
                        return 0;
                    }
                }
                if( state == TelephonyManager.DATA_DISCONNECTED ) {
                    switch( networkType ) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 86;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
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

                    if( cellCommentsEnabled )
                        writeCellString("// onCellInfoChanged Null cellInfos " + cellInfos + "!\n");

                    resetCellState();

                    if( emptyCellCount++ == 0 ) {
                        refreshScreen(true);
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
                    if( cellCommentsEnabled )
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
                            Log.d("onCellLocationChanged", "Ignoring repeated GSM cell location " + paramCellLocation);
                        return;
                    }
                    if( paramCellLocation instanceof CdmaCellLocation ) {
                        if( debug )
                            Log.d("onCellLocationChanged", "Ignoring repeated CDMA cell location " + paramCellLocation);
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
                lastCellTime = eventTime = System.currentTimeMillis();
                // The CDMA base position goes back to unknown, so a GSM update never carries an
                // earlier CDMA position.
                cdmaLatitude = cdmaLongitude = Integer.MAX_VALUE;

                cdmaGsmBaseFound = false;

                carrierName = telephonyManager.getNetworkOperator();
                if( carrierName != null )
                    parseOperator( carrierName, false);

                int cellType;

                if( paramCellLocation instanceof GsmCellLocation ) {

                    final GsmCellLocation gsmCellLocation = (GsmCellLocation)paramCellLocation;

                    if( debug )
                        Log.v("onCellLocationChanged", "GsmCellLocation:  " + gsmCellLocation );

                    if( cellCommentsEnabled )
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
                    if( ((psc != -1) && (psc != Integer.MAX_VALUE)) || ((lac == lteTac) && (cid == lteEci)) ) {
                        Log.e("onCellLocationChanged", "LAC " + lac + " CID " + cid + " PSC " + psc +
                                                       " (TAC " + lteTac + " CI " + lteEci + ") LTE?");

                        lteSector = guessLteSector(cid, psc);

                        if( debug )
                            Log.w("onCellLocationChanged", "PhoneType " +
                                     getPhoneTypeName(4) + " sectorDigit " + lteSector + " (CID " + cid + ")" );

                        lteBaseFound = lookupLteLatLng(mcc, mnc, lac, cid);

                        cellType = 4;

                    } else {
                        cdmaGsmSector = guessGsmSector(cid);
                        if( debug )
                            Log.w("onCellLocationChanged", "PhoneType " +
                                     getPhoneTypeName(1) + " sectorDigit " + cdmaGsmSector + " (CID " + cid + ")" );

                        cdmaGsmBaseFound = lookupGsmLatLng(mcc, mnc, lac, cid);

                        cdmaSystemId = cdmaNetworkId = cdmaBaseId = 0;

                        psc = (psc == Integer.MAX_VALUE) ? -1 : psc;

                        // A handoff is worked out only within the same LAC and with a positive
                        // sector guess. Any other change sets sectorHandoff to 0, and an unchanged
                        // CID keeps the previous value.
                        if( (lac == lastGsmLac) && (cdmaGsmSector > 0) ) {
                            if( cid != lastGsmCid ) {
                                // Two cell IDs count as sectors of one site when they differ only
                                // in bits inside cellMask. For example, with a mask of 7, CIDs
                                // 0x1231 and 0x1233 XOR to 0x2, which masks to zero.
                                if( ((cid ^ lastGsmCid) & ~cellMask) == 0L ) {
                                    // handoff between sectors of the same cell
                                    sectorHandoff = cdmaGsmSector - lastCdmaGsmSector;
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
                    lastCdmaGsmSector = cdmaGsmSector;
                    // Stored IDs are replaced only by positive values. In the LTE branch the PSC
                    // is kept as the PCI.
                    if( (lac > 0) && (cid > 0) ) {
                        if( cellType == 1 ) {
                            gsmLac = lac;
                            gsmCid = cid;
                            gsmPsc = psc;
                        } else if( cellType == 4 ) {
                            lteTac = lac;
                            lteEci = cid;
                            cellPci = psc;
                        }
                    }

                } else if( paramCellLocation instanceof CdmaCellLocation ) {

                    final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)paramCellLocation;

                    if( debug )
                        Log.v("onCellLocationChanged", "CdmaCellLocation: " + cdmaCellLocation );

                    if( cellCommentsEnabled )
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
                          (cdmaLongitude >= -1296000) && (cdmaLongitude <= 1296000)) ||
                         ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && (cdmaLatitude < 0) && (cdmaLongitude > 0))) ) {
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

                    baseOnMap = setBaseLocation(cdmaLatitude, cdmaLongitude);

                    // A successful lookup marks the base as mappable even when no position was
                    // reported.
                    if( lookupCdmaLatLng( systemId, networkId, baseStationId ) ) {
                        baseOnMap = true;
                    }

                    // A CDMA cell clears the GSM IDs, just as the GSM path clears the CDMA IDs.
                    gsmLac = gsmCid = 0;
                    gsmPsc = -1;

                    cdmaGsmSector = guessCdmaSector( systemId, baseStationId );

                    if( (systemId == lastSystemId) && (networkId == lastNetworkId) && (cdmaGsmSector > 0) ) {
                        if( baseStationId != lastBaseId ) {
                            if( ((lastBaseId ^ baseStationId) & ~cellMask) == 0 ) {
                                // handoff between sectors of the same cell
                                sectorHandoff = cdmaGsmSector - lastCdmaGsmSector;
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
                    lastCdmaGsmSector = cdmaGsmSector;

                    radioType = TelephonyManager.PHONE_TYPE_CDMA;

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
                    Log.wtf("onCellLocationChanged", "Not GSM or CDMA class " + paramCellLocation.getClass());
                    Log.wtf("onCellLocationChanged", "Not an instance of CdmaCellLocation or GsmCellLocation " + paramCellLocation);
                    if( cellCommentsEnabled )
                        writeCellString("// onCellLocationChanged " + paramCellLocation + "\n");

                    if( debug )
                        Log.e("onCellLocationChanged", "GSM reset: " + gsmLac + ":" + gsmCid + " " + gsmPsc);
                    gsmLac = gsmCid = 0;
                    gsmPsc = -1;

                    if( debug )
                        Log.e("onCellLocationChanged", "CDMA reset: " + cdmaSystemId + ":" + cdmaNetworkId + ":" + cdmaBaseId);
                    cdmaSystemId = cdmaNetworkId = cdmaBaseId = 0;
                    radioType = TelephonyManager.PHONE_TYPE_NONE;

                    if( debug )
                        writeCellString("// onCellLocationChanged ERROR: " + paramCellLocation + "\n");

                    return;
                }

                // The GSM path never assigns radioType, so here it uses whatever an earlier update
                // set.
                if( (radioType == TelephonyManager.PHONE_TYPE_CDMA) || (radioType == TelephonyManager.PHONE_TYPE_GSM) ) {
                    updateLine1(true);
                    updateLine6(2);
                }

                // Only CDMA updates move the base marker. A cell ID is built only when the base is
                // on the map; otherwise null is passed.
                if( cellType == 2 ) {
                    String cellId = null;
                    if( baseOnMap )
                        cellId = makeCellId(2);
                    showCdmaBaseOnMap( baseOnMap, cdmaGsmSector, cellId );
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

                // dataConnectionState is only appended to the message. Known values log only in
                // debug; unknown ones always log.
                switch( direction ) {

                case TelephonyManager.DATA_ACTIVITY_NONE: {
                    String message = "DATA_ACTIVITY_NONE " + dataConnectionState;
                    if( dataConnectionState == TelephonyManager.DATA_CONNECTED ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case TelephonyManager.DATA_ACTIVITY_IN: {
                    String message = "DATA_ACTIVITY_IN " + dataConnectionState;
                    if( dataConnectionState == TelephonyManager.DATA_CONNECTED ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case TelephonyManager.DATA_ACTIVITY_OUT: {
                    String message = "DATA_ACTIVITY_OUT " + dataConnectionState;
                    if( dataConnectionState == TelephonyManager.DATA_CONNECTED ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case TelephonyManager.DATA_ACTIVITY_INOUT: {
                    String message = "DATA_ACTIVITY_INOUT " + dataConnectionState;
                    if( dataConnectionState == TelephonyManager.DATA_CONNECTED ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                case TelephonyManager.DATA_ACTIVITY_DORMANT: {
                    String message = "DATA_ACTIVITY_DORMANT " + dataConnectionState;
                    if( dataConnectionState == TelephonyManager.DATA_CONNECTED ) {
                        if( debug )
                            Log.i("onDataActivity", message );
                    } else {
                        if( debug )
                            Log.i("onDataActivity", message );
                    }
                    break;
                }

                default:
                    Log.e("onDataActivity", "DATA_ACTIVITY_UNKNOWN " + dataConnectionState);
                    break;
                }
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                super.onDataConnectionStateChanged(state, networkType);

                lastDataStateTime = eventTime = System.currentTimeMillis();

                currentNetworkType = networkType;
                dataConnectionState = state;

                String message = "DATA " + describeDataConnection(state) + " " + decodeNetworkType(networkType);

                // connectionCode also returns -1 when sound is off, so soundCode is -1 either way.
                int soundCode = -1;
                if( soundEnabled ) {
                    soundCode = connectionCode(state, networkType);
                }
                showToast(message, Toast.LENGTH_LONG, soundCode );
                if( debug )
                    Log.i("onDataConnectionState", message );

                // A non-LTE data network puts the LTE readings back to the constructor's unknown
                // values: Integer.MAX_VALUE for RSSI and RSSNR, -1 for RSRP, RSRQ, CQI and timing
                // advance. lteBandwidth is left alone. isLte is only set here; the signal-strength
                // handler clears it.
                if( currentNetworkType != TelephonyManager.NETWORK_TYPE_LTE ) {
                    rssi = Integer.MAX_VALUE;
                    rsrp = rsrq = cqi = -1;
                    rssnr = Integer.MAX_VALUE;
                    timingAdvance = -1;
                } else {
                    isLte = true;
                }

                if( cellWriteEnabled && (cellLogStream != null) ) {
                    writeCellRow(UpdateReason.DATA);
                }

                updateDataLine(true);
                updateLine11();
                updateLine12(true, false);
            }

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {

                // TelephonyDisplayInfo exists from API 30; earlier releases ignore the call.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {

                    int iNetworkType = telephonyDisplayInfo.getNetworkType();
                    int overrideType = telephonyDisplayInfo.getOverrideNetworkType();
                    String msg = "NetworkType " + decodeNetworkType( iNetworkType );

                    // nrOverrideActive is set when an override is reported and cleared for plain LTE.
                    // Other network types leave it unchanged.
                    if( overrideType != TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE ) {
                        msg += " overrideNetworkType " + decodeOverrideNetworkType(overrideType);
                        nrOverrideActive = true;
                    } else if( iNetworkType == TelephonyManager.NETWORK_TYPE_LTE ) {
                        msg += " (not 5G)";
                        nrOverrideActive = false;
                    }
                    Log.e("onDisplayInfoChanged", msg);
                    if( cellCommentsEnabled )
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
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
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

                    if( cellCommentsEnabled )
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

                        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (signalStrength instanceof CellSignalStrengthNr)){

                            processNrSignal((CellSignalStrengthNr)signalStrength, false, 0, 0);

                        } else {

                            Log.e("onSigStrChanged", "Unkown SignalStrength " + signalStrength );
                        }

                    }

                } else {
                    Log.e("onSigStrChanged", "cellSignalStrengths == null in onSignalStrengthsChanged");

                    if( cellCommentsEnabled )
                        writeCellString("// onSigStrChanged " + signalStrengths + "\n");

                    lastSignalTime = eventTime = System.currentTimeMillis();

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
                    updateLine11();
                    updateLine12(false,false);
                } else if( wasLte ) {
                    updateLine11();
                    updateLine12(false,false);
                }

                if( cellWriteEnabled && (cellLogStream != null) ) {
                    // SSI rows are rate-limited. One is written when lastReason is something else,
                    // when none has been written yet, or when more than 8000 ms have passed since
                    // the last one. For example, with the last SSI row at t = 10000, the next
                    // waits until after t = 18000.
                    if( (lastReason != UpdateReason.SSI) || (lastSignalWriteTime == 0) || (eventTime > (lastSignalWriteTime + 8000)) ) {
                        writeCellRow(UpdateReason.SSI);
                        lastSignalWriteTime = eventTime;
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
                showToast(msg, Toast.LENGTH_SHORT, -1);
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
                // eventTime is stamped before the filter, so dropped updates still move it.
                eventTime = System.currentTimeMillis();
                if( provider.compareTo("gps") != 0 )
                    isGps = false;
                // After a GPS fix, non-GPS updates are dropped until 200000 ms (3 min 20 s) past
                // fixTime. A fixTime of 0, as set when a provider is disabled, closes that window.
                // fromGps stays true while updates are dropped, because the return comes
                // before it is reassigned.
                if( !isGps && fromGps && (eventTime < (fixTime + 200000L)) ) {
                    if( debug )
                        Log.v("onLocationChanged", "Ignoring non-GPS location update soon after location update");
                    return;
                }
                fromGps = isGps;
                handleLocation("onLocationChanged", location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                if( debug )
                    Log.i("onProviderDisabled", provider + " disabled");
                // Disabling any provider resets the fix to the constructor's no-fix values. This
                // includes fixTime = 0, which ends the non-GPS suppression window at once.
                locationProvider = "none";
                latitude = 0.0;
                longitude = 0.0;
                hasLocation = false;
                lastFixLatitude = 0.0;
                lastFixLongitude = 0.0;
                altitude = -1.0;
                lastBearing = -1.0f;
                accuracy = -1.0f;
                lastSpeed = -1.0f;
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
        mmapFetchCount = 0;
        maxRetries = 32;
    }
    private boolean setupGpsFile(String actionName) {
        // writePermissionGranted skips the runtime permission check.
        if (writePermissionGranted || checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // An open stream is kept, so false here does not mean no file is open.
            if (gpsStream != null) {
                return false;
            }
            if (debug) {Log.d("setupGpsFile", "in [setupGpsFile()]...");}
            // Each open makes a new file named from the action name, an underscore and the current
            // time.
            gpsFileName = actionName + "_" + currentTimeString() + ".txt";
            // cacheFile is static and made only once, so every later file goes into this directory
            // whatever action name is passed.
            if (cacheFile == null) {
                cacheFile = makeSubDir(actionName);
            }
            if (cacheFile == null) {
                return false;
            }
            gpsFile = new File(cacheFile, gpsFileName);
            try {
                gpsStream = new FileOutputStream(gpsFile);
                if (debug) {Log.d("setupGpsFile", "Opened: " + cacheFile + File.separator + gpsFileName);}
            } catch (IOException e) {
                // Left null so that a later call can try again.
                gpsStream = null;
                Log.e("setupGpsFile", "Unable to open " + gpsFileName, e);
                return false;
            }
            // The line count restarts with each new file.
            gpsLineCount = 0;
            return true;
        } else {
            Log.e("setupGpsFile", "Don't have write permission (yet)");
        }
        return false;
    }
    // Guesses the sector digit (1-3) from a cell id; 0 when unknown
    private int guessGsmSector(int cellID) {

        if (cellID == 0) {
            return 0;
        }
        int digit;
        if (cellID < 0) {
            digit = 0;          // also 0xFFFFFFFF
            cellMask = 0;
        } else {
            if (cellID < 65535) {
                // Below 65535 the last decimal digit is used, e.g. 12342 gives 2.
                digit = (cellID % 10) % 15;
                cellMask = 0;
            } else if (cellID < 16777215) {
                // Ids of up to 24 bits use the low hex digit, e.g. 0x1A2B3 gives 3.
                digit = cellID & 0xF;
                cellMask = 0xF;
            } else {
                // Larger ids use the low byte, e.g. 0x1234502 gives 2.
                digit = cellID & 0xFF;
                cellMask = 0xFF;
            }
        }
        String out = "sectorDigit (GSM) " + digit + " for " + cellID  + " (0x"
                + Integer.toHexString(cellID).toUpperCase(Locale.US) + ") ";
        if (debug) {
            if (digit >= 1 && digit <= 3) {
                Log.i("guessSectorDigit_GSM", out);
            } else {
                Log.w("guessSectorDigit_GSM", out);
            }
        }
        // Digits above 3 become 0, so callers get 0 to 3. cellMask still describes the bits the
        // digit came from.
        return digit > 3 ? 0 : digit;
    }
    private int guessCdmaSector(int cdmaSystem, int baseStationId) {
        // Runs before the zero test, so it happens on every call.
        identifyCarrier(cdmaSystem);

        if (cdmaSystem == 0 || baseStationId == 0) {
            return 0;
        }

        int digit;
        // The first true flag decides the rule, and bits 8-11 take precedence over the low digit.
        if (isVerizon || isSprint) {
            // e.g. network 0x0213 gives 2.
            digit = (baseStationId >>> 8) & 0xF;
            cellMask = 0xF00;
        } else if (isUsCellular) {
            // e.g. network 0x0213 gives 3.
            digit = baseStationId & 0xF;
            cellMask = 0xF;
        } else {
            cellMask = 0;
            digit = 0;
        }
        String out = "sectorDigit (CDMA) " + digit + " for " + baseStationId
                + " (0x" + Integer.toHexString(baseStationId).toUpperCase(Locale.US) + ") ";
        if (isVerizon) {
            out += " (verizon)";
        }
        if (isSprint ) {
            out += " (SPRINT)";
        }
        if (isUsCellular ) {
            out += " (US Cellular)";
        }

        if (debug) {
            if (digit >= 1 && digit <= 3) {
                Log.i("guessSectorDigit_CDMA", out);
            } else {
                Log.w("guessSectorDigit_CDMA", out);
            }
        }
        return digit > 3 ? 0 : digit;
    }
    private String buildLogRecord(UpdateReason reason) {

        // Gaps are taken in milliseconds and cast to int, so one larger than Integer.MAX_VALUE
        // wraps, which is about 24.8 days. A stored time of 0 means unset and gives a gap of 0.
        int diffPrevCell = 0;
        int diffCellInfo;
        int diffSysTime = 0;
        int diffLastFix = 0;

        if (lastCellTime > 0) {
            diffPrevCell = (int) (eventTime - lastCellTime);
        }
        if (lastCellInfoTime > 0) {
            diffCellInfo = (int) (eventTime - lastCellInfoTime);
        } else {
            diffCellInfo = 0;
        }
        if (startTime > 0) {
            diffSysTime = (int) (eventTime - startTime);
        }
        if (fixTime > 0) {
            diffLastFix = (int) (eventTime - fixTime);
        }

        // Each alternative below that leaves values out appends exactly as many commas as the
        // values it replaces, so columns stay aligned across rows. A new field needs its comma in
        // every alternative.
        StringBuilder sb = new StringBuilder(300);
        sb.append(cellEntries).append(",");
        sb.append(reason.toString()).append(",");
        sb.append(eventTime).append(",");
        // Only the first record gets a date; every later one gets an empty field.
        sb.append(formatRecordDate(eventTime)).append(",");
        sb.append(formatTimeIfChanged(eventTime)).append(",");
        sb.append(getPhoneTypeName(radioType)).append(",");

        sb.append(diffPrevCell).append(",");
        if (cellMcc > 0) {
            sb.append(cellMcc);
        }
        sb.append(",");
        if (cellMnc > 0) {
            sb.append(cellMnc);
        }
        sb.append(",");

        if (gsmLac > 0) {
            sb.append(gsmLac);
        }
        sb.append(",");

        if (gsmCid > 0) {
            sb.append(gsmCid);
        }
        sb.append(",");

        if (gsmPsc > 0) {
            sb.append(gsmPsc);
        }
        sb.append(",");

        if (cdmaSystemId > 0) {
            sb.append(cdmaSystemId);
        }
        sb.append(",");

        if (cdmaNetworkId > 0) {
            sb.append(cdmaNetworkId);
        }
        sb.append(",");

        if (cdmaBaseId > 0) {
            sb.append(cdmaBaseId);
        }
        sb.append(",");

        sb.append(diffCellInfo).append(",");

        // 99 is the unknown value for GSM signal strength and bit error rate, and it is written as
        // an empty field.
        if (gsmSignal != 99) {
            sb.append(gsmSignal);
        }

        sb.append(",");

        if (bitErrorRate != 99) {
            sb.append(bitErrorRate);
        }
        sb.append(",");

        // Both branches test cdmaLatitude and cdmaLongitude, so a position is written only when
        // those are not Integer.MAX_VALUE. On the map it is written in degrees, otherwise as the
        // raw integers.
        if (baseOnMap) {
            // avoid [0.000000]
            if (cdmaLatitude != Integer.MAX_VALUE) {
                sb.append(latFormat6.format(baseLatitude));
            }
            sb.append(",");
            if (cdmaLongitude != Integer.MAX_VALUE) {
                sb.append(latFormat6.format(baseLongitude));
            }
        } else {
            // avoid [2147483647]
            if (cdmaLatitude != Integer.MAX_VALUE) {
                sb.append(cdmaLatitude);
            }
            sb.append(",");
            if (cdmaLongitude != Integer.MAX_VALUE) {
                sb.append(cdmaLongitude);
            }
        }

        // CDMA / EVDO  || LTE

        sb.append(",");     // avoid [Integer.MAX_VALUE]
        // Readings at or below -120 dBm, or Integer.MAX_VALUE for unavailable, leave the field
        // empty.
        if (cdmaDbm > -120 &&  cdmaDbm != Integer.MAX_VALUE) {
            sb.append(cdmaDbm);
        }

        sb.append(",");     // avoid [-2147483648]
        if (cdmaEcio > -160 &&  cdmaEcio != Integer.MAX_VALUE) {
            sb.append(cdmaEcio);
        }
        sb.append(",");
        if (evdoDbm > -120 &&  evdoDbm != Integer.MAX_VALUE) {
            sb.append(evdoDbm);
        }
        sb.append(",");
        if (evdoEcio > -160 &&  evdoEcio != Integer.MAX_VALUE) {
            sb.append(evdoEcio);
        }
        sb.append(",");     // avoid [-2147483648]
        if (evdoSnr >= 0 &&  evdoSnr != Integer.MAX_VALUE) {
            sb.append(evdoSnr);
        }

        sb.append(",");
        if (lteTac > 0 &&  lteTac != Integer.MAX_VALUE) {
            sb.append(lteTac);
        }

        sb.append(",");
        if (lteEci > 0 &&  lteEci != Integer.MAX_VALUE) {
            sb.append(lteEci);
        }

        sb.append(",");
        if (cellPci > 0 &&  cellPci != Integer.MAX_VALUE) {
            sb.append(cellPci);
        }

        sb.append(",");
        // Without LTE info the five LTE fields are filled with four commas. With it, rssi, rsrp
        // and rsrq are written without any range check.
        if (isLte) {
            sb.append(rssi);
            sb.append(",");
            sb.append(rsrp);
            sb.append(",");
            sb.append(rsrq);
            sb.append(",");
            if (rssnr >= 0 &&  rssnr != Integer.MAX_VALUE) {
                sb.append(rssnr);
            }
            sb.append(",");
            if (cqi >= 0 &&  cqi != Integer.MAX_VALUE) {
                sb.append(cqi);
            }
        } else {
            sb.append(",,,,");
        }

        sb.append(",");
        sb.append(diffSysTime);

        sb.append(",");
        sb.append(decodeNetworkType(currentNetworkType));
        sb.append(",");
        sb.append(diffLastFix);

        sb.append(",");
        // handleLocation clears networkLocationType on every fix, so after a fix this column holds
        // the provider name.
        if (networkLocationType != null) {
            sb.append(networkLocationType);
        } else {
            sb.append(locationProvider);
        }

        sb.append(",");
        sb.append(latFormat6.format(latitude));
        sb.append(",");
        sb.append(lonFormat6.format(longitude));
        sb.append(",");
        // Both branches truncate to whole meters. Any negative altitude, including the -1 marker
        // for none, leaves the field empty.
        if (altitude >= 0) {
            if (isWholeNumber(altitude)) {
                sb.append((int) altitude);
            } else {
                sb.append((int) altitude);
            }
        }

        sb.append(",");
        if (accuracy >= 0) {
            if (isWholeNumber(accuracy)) {
                sb.append((int) accuracy);
            } else {
                sb.append((int) accuracy);
            }
        }

        sb.append(",");
        // lastSpeed holds the speed in m/s set by handleLocation. 0 is written as "0" and the -1
        // marker leaves the field empty.
        if (lastSpeed == 0) {
            sb.append("0");
        } else if (lastSpeed > 0) {
            sb.append(lastSpeed);
        }

        sb.append(",");
        // lastBearing holds the bearing in degrees; whole values are written without a fraction.
        if (lastBearing >= 0) {
            if (isWholeNumber(lastBearing)) {
                sb.append((int) lastBearing);
            } else {
                sb.append(lastBearing);
            }
        }

        sb.append(",");
        if (satelliteCount > 0) {
            sb.append(satelliteCount);
        }

        sb.append(",");
        if (altitudeCount > 0) {
            sb.append(altitudeCount);
        }

        sb.append(",");
        if (cdmaGsmLat != 0 && cdmaGsmLon != 0) {
            sb.append( latFormat6.format(cdmaGsmLat));
            sb.append(",");
            sb.append(lonFormat6.format(cdmaGsmLon));
            sb.append(",").append(cdmaGsmQuality);
            sb.append(",");
        } else {
            sb.append(",,,");
        }
        if (lteLatitude != 0 && lteLongitude != 0) {
            sb.append( latFormat6.format(lteLatitude));
            sb.append(",");
            sb.append(lonFormat6.format(lteLongitude));
            sb.append(",").append(lteQuality);
            sb.append(",");
        } else {
            sb.append(",,,");
        }

        // When all four channel numbers are 0, the five channel fields are left empty. gsmBsic is
        // not part of this test.
        if (gsmArfcn == 0 && wcdmaUarfcn == 0
                && lteEarfcn == 0 && nrArfcn == 0) {
                sb.append(",,,,,");
        } else {
                if (gsmArfcn >= 0) {
                    sb.append(gsmArfcn);
                }
                sb.append(",");

                if (gsmBsic >= 0) {
                    sb.append(gsmBsic);
                }
                sb.append(",");

                if (wcdmaUarfcn >= 0) {
                    sb.append(wcdmaUarfcn);
                }
                sb.append(",");

                if (lteEarfcn >= 0) {
                    sb.append(lteEarfcn);
                }
                sb.append(",");

                if (nrArfcn >= 0) {
                    sb.append(nrArfcn);
                }
                sb.append(",");
            }

        // A negative timing advance leaves the field empty.
        if (timingAdvance >= 0) {
            sb.append(timingAdvance);
        }
        sb.append(",");
        if (gsmTimingAdvance >= 0) {
            sb.append(gsmTimingAdvance);
        }
        sb.append(",");

        sb.append("\n");

        return sb.toString();
    }
    private void ensureLogging() {
        // Nothing is opened or written until storage is writable.
        if (!hasWriteStorage) {
            return;
        }
        if (cellWriteEnabled) {
            if (cellLogStream == null) {
                setupCellFile("cell");
            }
        }
        if (gpsWriteEnabled) {
            if (gpsStream == null) {
                setupGpsFile("gps");
            }
        }
        // The RESUME row is written after the files are opened, so it lands in a cell file.
        // Streams that are already open are reused rather than reopened.
        if (cellWriteEnabled) {
            if (cellLogStream != null) {
                writeCellRow(UpdateReason.RESUME);
            }
        }
    }
    static String trimActionName(String actionName) {
        if (actionName == null) {
            return "null";
        }
        int last = actionName.length();

        // Keeps the text after the last dot, e.g. "android.intent.action.MAIN" gives "MAIN". A
        // name with no dot, or one ending in a dot, is returned unchanged.
        int index = actionName.lastIndexOf('.');
        if (index >= 0) {
            ++index;
            if (index < last) {
                try {
                    actionName = actionName.substring(index);
                } catch (StringIndexOutOfBoundsException sob) {
                    Log.e("actionString", "StringIndexOutOfBounds", sob);
                }
            }
        }
        return actionName;
    }
    private int guessLteSector(long lteEci, int pci) {
        // A negative ECI or PCI gives no sector.
        if (lteEci < 0 || pci < 0) {
            return 0;
        }
        // Always 1 to 3, e.g. pci 301 gives 301 % 3 + 1 = 2.
        int sectorPCI = (pci % 3) + 1;
        int sectorCID = (int) (lteEci & 0xFF);
        // A low CI byte of 1 to 9 maps cyclically onto 1 to 3 (4 gives 1, 5 gives 2). A low byte
        // of 0 gives -1 % 3 + 1 = 0, because Java's remainder keeps the sign.
        if (sectorCID <= 9) {
            sectorCID--;
            sectorCID = (sectorCID % 3) + 1;
        } else {
            // Larger low bytes keep their low three bits, 0 to 7, e.g. 0x1A gives 2.
            sectorCID = sectorCID & 0x07;
        }
        String pid = "sector from CI: " + sectorCID + " (" + lteEci + ")";
        pid += " sector from PCI: " + sectorPCI + " (" + pci + ")";
        // A mismatch is logged at error level even when debug is off.
        if (sectorPCI != sectorCID) {
            Log.e("guessSectorDigit_LTE", pid);
        } else {
            Log.i("guessSectorDigit_LTE", pid );
        }

        // A pci of 0 counts as missing and falls back to the CI guess. The result is 1 to 3 from
        // the PCI, or 0 to 7 from the CI.
        return pci != 0 ? sectorPCI : sectorCID;
    }
    // The date is only returned for the first record
    private String formatRecordDate(long sysTime) {
        String out;
        // lastRecordDate 0 means no record has been written yet. After the first record every call
        // returns an empty string, even once the date changes.
        if (sysTime == lastRecordDate) {
            out = "";
        } else {
            if (lastRecordDate != 0) {
                lastRecordDate = sysTime;
                out = "";
            } else {
                lastRecordDate = sysTime;
                out = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(sysTime);
            }
        }
        return out;
    }
    private void initSystemServices() {
        // Each service is looked up once and kept.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (wifiManager == null) {
            // Taken from the application context because this static field outlives the activity.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // WifiRttManager exists from API 28 only.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                && wifiRttManager == null) {
            wifiRttManager = getSystemService(WifiRttManager.class);
        }
    }
    private void handleLocation (String tag, Location location) {
        if (location == null) {
            return;
        }
        locationProvider = location.getProvider();
        networkLocationType = null;
        // Providers are matched by exact name; "cell" is compared as a plain string.
        fromGps = locationProvider.compareTo(LocationManager.GPS_PROVIDER) == 0;
        fromNetwork = locationProvider.compareTo(LocationManager.NETWORK_PROVIDER) == 0;
        fromCell = locationProvider.compareTo("cell") == 0;

        // any other provider is treated as wifi
        fromWifi = !fromGps && !fromNetwork && !fromCell;

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The fix's own time, used for the GNSS line and for the first-fix gap in cell rows.
        fixTime = location.getTime();

        if (fromGps) {
            hasLocation = true;
        }

        if (location.hasAltitude()) {
            altitude = location.getAltitude();
        } else {
            // -1 marks a missing altitude, accuracy, speed or bearing, and cell rows leave those
            // fields empty.
            altitude = -1;
        }

        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        } else {
            accuracy = -1;
        }

        if (location.hasSpeed()) {
            lastSpeed = location.getSpeed();
        } else {
            lastSpeed = -1;
        }  // m/s

        if (location.hasBearing()) {
            lastBearing = location.getBearing();
        } else {
            lastBearing = -1;
        } // degree

        if (debug) {
            String out = locationProvider + " " + latitude + " " + longitude +
                    " acc " + accuracy + " alt " + altitude +
                    " vel " + lastSpeed + " bea " + lastBearing;
            Log.v(tag, out);
        }

        if (fromGps) {
            float LOWEST_ACCURACY = 100.0f;
            // Dropped fixes have already set latitude, longitude, fixTime and hasLocation above,
            // so the shared position holds this fix even though no line or row is written for it.
            if (accuracy < 0 || accuracy > LOWEST_ACCURACY) {
                Log.w(tag, "Ignoring location update" + " (low or unknown accuracy) " + accuracy + " m");
                return;
            }

            // Identical coordinates skip the distance calculation.
            if (latitude == lastFixLatitude && longitude == lastFixLongitude) {
                deltaRange = 0;
            }  else {
                deltaRange = distanceMeters(lastFixLatitude, lastFixLongitude, latitude, longitude);
            }

            // skip fixes that moved less than a fifth of the accuracy, at most 8 in a row
            if (deltaRange >= (accuracy / 5.0f) || skippedFixCount++ >= 8 || !lastFixFromGps) {
                lastFixLatitude = latitude;
                lastFixLongitude = longitude;
                skippedFixCount = 0;
                if (debug) {Log.w("Line 4", "GPS " + latitude + " " + longitude + " alt " + altitude);}
                updateLine4(true);
                if (accuracy >= 0 || lastSpeed >= 0 || lastBearing != -1) {
                    if (debug) {Log.w("Line 5","acc " + accuracy + " vel " + lastSpeed + " azi " + lastBearing);}
                    updateLine5(true);
                }
                // GNSS lines and lastLocation are updated only while GPS logging is enabled and
                // its file is open.
                if (gpsWriteEnabled && gpsStream != null) {
                    StringBuilder sb = new StringBuilder(128);
                    sb.append("GNSS LL ").append(formatDateTime(fixTime)).append(" ");
                    sb.append(formatLatLon2(latitude, longitude)).append(" altitude ");
                    if (isWholeNumber(altitude)) {
                        sb.append((int) altitude);
                    } else {
                        sb.append(accuracyFormat.format(altitude));
                    }
                    sb.append(" accuracy ");
                    if (isWholeNumber(accuracy)) {
                       sb.append((int) accuracy);
                    } else {
                        sb.append(accuracyFormat.format(accuracy));
                    }
                    sb.append(" velocity ");
                    if (isWholeNumber(lastSpeed)) {
                        sb.append((int) lastSpeed);
                    } else {
                        sb.append(lastSpeed);
                    }
                    sb.append(" bearing ");
                    if (isWholeNumber(lastBearing)) {
                        sb.append((int) lastBearing);
                    } else {
                        sb.append(lastBearing);
                    }
                    writeGpsRow(sb.append("\n").toString());
                    lastLocation = location;
                }
            } else {
                if (debug) {
                    Log.w(tag, "Ignoring location update " +   Math.round((deltaRange) * 100.0)/100.0  + " < "
                            + accuracy + "/5 " + skippedFixCount + " ("
                            + Math.round((latitude - lastFixLatitude) * 1e7) + ", "
                            + Math.round((longitude - lastFixLongitude) * 1e7) + ") * 1E-7 degrees");
                }
                return;
            }
        } else {
            if (debug) {
                StringBuilder sb = new StringBuilder(80);
                if (fromNetwork) {
                    sb.append("network");
                }
                else if (fromWifi) {
                    sb.append("wifi");
                }
                else if (fromCell) {
                    sb.append("cell");
                }
                else {
                    sb.append("UNKNOWN");
                }
                sb.append(" ").append(latitude).append(" ").append(longitude);
                sb.append(" acc ").append(accuracy).append(" deltaT ").append(fixTime - eventTime);
                sb.append(" (").append("Location Listener").append(")");
                Log.v(tag, sb.toString());
            }
        }

        // Records whether the last processed fix came from GPS. Ignored GPS fixes return before
        // this point, so it stays true between them.
        lastFixFromGps = fromGps;
        updateLine1(false);
        if (baseOnMap) {
            updateLine6(2);
        }
        // Every fix that reaches this point adds a cell row tagged with its source.
        if (cellWriteEnabled) {
            if (cellLogStream != null) {
                UpdateReason reason;
                if (fromGps) {
                    reason = UpdateReason.GPS;
                }
                else if (fromWifi) {
                    reason = UpdateReason.WIFI;
                }
                else if (fromNetwork) {
                reason = UpdateReason.NETWORK;
                }
                else if (fromCell) {
                reason = UpdateReason.CELL;
                }
                else {
                    reason = UpdateReason.NOREASON;
                }
                writeCellRow(reason);
            }
        }

        if (centerOnLocation) {
            recenterIfValid(tag, latitude, longitude);
        }
    }
    // Returns true when the SIM operator differs from the one seen last
    private boolean simOperatorChanged() {
        if (telephonyManager == null) {
            return false;
        }
        String result=telephonyManager.getSimOperator();
        // simOperator starts unset, so the first call reports a change.
        if (!result.equals(simOperator)) {
            simOperator = result;
            return true;
        }
        return false;
    }
    private String formatLatLon(double latitude, double longitude) {
        return latFormat.format(latitude) + " " +
                lonFormat.format(longitude);
    }
    /*
     * Sets the screen brightness, keeps the screen on and
     * (re)starts the 30 second dimmer timer
     */
    private void setScreenBrightness(int mode) {
        long sysTime = System.currentTimeMillis();
        // dimTime 0 means no dimming has been scheduled yet. Otherwise, calls within one second
        // after dimTime change nothing.
        if (dimTime == 0 || sysTime > dimTime + 1000) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            if (mode == 1) {
                lp.screenBrightness = 1f;
            } else if (mode == -1) {
                // -1 hands brightness back to the system setting.
                lp.screenBrightness = -1.0f;
            } else {
                lp.screenBrightness = 0.30f;
            }
            try {
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                Log.e("setupScreenBright", "setAttributes " + e);
            }
            // Removing first keeps only one dimmer pending, so each call restarts the 30 seconds.
            handler.removeCallbacks(dimmerRunnable);
            handler.postDelayed(dimmerRunnable, 30000);
            if (debug) {Log.w("setupScreenBright", "Screen dimmer timer set for 30 sec (" + lp.screenBrightness + ")");}
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void analyzeWiFiScanResults(boolean afterScan)
    {
        int peerCount = 0;
        // Both counters are reset per call, so they describe only this scan.
        scanResultCount = 0;
        rttResponderCount = 0;                               /** Number of access points offering RTT */
        
        StringBuilder messageBuf = new StringBuilder(256);

        if (wifiManager == null) {
            setBandText("Can't get WifiManager!", true);
        } else {
            ScanResult strongestResponder = null;
            ScanResult strongestResult = null;
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                messageBuf.append(bandText + " RTT ScanResults null");
                line13View.setText(messageBuf.toString());
            } 
            else {
                // From here on this field holds the number of scan results.
                scanResultCount = results.size();
                Log.w("analyzeWiFiScanResults", "ScanResults " + scanResultCount + " WiFi APs " + (afterScan ? "(after) " : "(before) "));
                if (scanResultCount == 0) {
                    messageBuf.append(bandText + " RTT no WiFi APs found");
                    line13View.setText(messageBuf.toString());
                } 
                else {
                    // Any real signal level beats the -140 start. On equal levels the first AP
                    // seen is kept.
                    int responderLevel = -140;
                    int strongestLevel = -140;
                    for (ScanResult result : results) {
                        // The buffer is cleared at the start of each AP so every log line
                        // describes one result.
                        messageBuf.setLength(0);
                        if (result.is80211mcResponder()) {
                            ++rttResponderCount;
                            if (result.level > responderLevel) {
                                strongestResponder = result;
                                responderLevel = result.level;
                            }
                        } 
                        // The strongest AP is tracked over all results, responders or not, as the
                        // fallback for the summary.
                        if (result.level > strongestLevel) {
                            strongestResult = result;
                            strongestLevel = result.level;
                        }
                        /** ScanResult.timestamp is microseconds since boot */
                        long resultTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                                            + result.timestamp / 1000;
                        messageBuf.append(macLookupRound);
                        messageBuf.append(" time: ");
                        messageBuf.append(formatDateTime(resultTime));
                        messageBuf.append(" level: ");
                        messageBuf.append(result.level);                 /** dBm */
                        messageBuf.append(" freq: ");
                        messageBuf.append(result.frequency);             /** MHz */
                        messageBuf.append(channelWidthLabel(result.channelWidth));
                        messageBuf.append(" MHz ");
                        messageBuf.append(" BSSID: ");
                        messageBuf.append(result.BSSID);
                        messageBuf.append(" SSID: \"" + result.SSID + "\"");
                        CharSequence operator = result.operatorFriendlyName; 
                        if (operator.length() > 0) {
                            messageBuf.append(" operator " + operator);
                        }
                        CharSequence venue = result.venueName;
                        if (venue.length() > 0) {
                            messageBuf.append(" venue " + venue);
                        }
                        if (result.is80211mcResponder()) {
                            messageBuf.append(" 802.11mc !!! ");
                        }
                        if (result.isPasspointNetwork()) {
                            messageBuf.append(" passpoint !!! ");
                        }
                        messageBuf.append(" capabilities: " + result.capabilities);
                        if (result.centerFreq0 > 0) {
                            messageBuf.append(" centerFreq0 " + result.centerFreq0);
                        }
                        if (result.centerFreq1 > 0) {
                            messageBuf.append(" centerFreq1 " + result.centerFreq1);
                        }
                        messageBuf.append(" sampling: " + wifiWaitSec + " sec");
                        if (result.is80211mcResponder()) {
                            Log.e("analyzeWiFiScanResults", macLookupRound + " " + result);
                        } else {
                            Log.v("analyzeWiFiScanResults", macLookupRound + " " + result);
                        }
                        // Per-AP lines go into the cell file only while wifiCommentsEnabled is set.
                        if (wifiCommentsEnabled) {
                            writeCellString("// analyzeWiFiScanResults " + messageBuf.toString() + "\n");
                        }
                        try {
                            Log.e("analyzeWiFiScanResults", messageBuf.toString());
                        } catch (Exception e) {
                            Log.e("analyzeWiFiScanResults", "ScanResult exception " + result, e);
                        }
                        messageBuf.setLength(0);
                    }
                    /** Summary of all ScanResults */
                    messageBuf.setLength(0);
                    messageBuf.append(scanResultCount);
                    messageBuf.append(" AP ");
                    if (rttResponderCount > 0) {
                        messageBuf.append(rttResponderCount + " RTT ");
                    }
                    
                    /** Prefer the strongest RTT responder, else the strongest AP */
                    if (strongestResponder != null) {
                        messageBuf.append("rtt " + strongestResponder.level);
                        messageBuf.append(" " + strongestResponder.BSSID);
                        messageBuf.append(" " + strongestResponder.SSID);
                    } 
                    else if (strongestResult != null) {
                        messageBuf.append("max ");
                        messageBuf.append(strongestResult.level);
                        messageBuf.append(" " + strongestResult.BSSID);
                        messageBuf.append(" " + strongestResult.SSID);
                    }
                    setBandText(messageBuf.toString(), false);
                    // The summary is shown on every scan. Ranging is attempted only when enabled
                    // is set.
                    if (wifiRttEnabled) {
                        if (wifiRttManager == null) {
                            setBandText("Can't get WifiRttManager!", true);
                        } 
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            boolean rttAvailable = wifiRttManager.isAvailable();
                            if (debug) {
                                if (rttAvailable) {
                                    Log.w("analyzeWiFiScanResults", "WifiRtt available");   
                                } 
                                else {
                                    Log.e("analyzeWiFiScanResults", "WifiRtt not  available");   
                                }
                            }
                            if (!rttAvailable) {
                                setBandText("WifiRttManager is not available!", true);
                            }
                            else {
                                // A request may not hold more peers than this limit, so both
                                // branches stop adding at maxPeers.
                                int maxPeers = RangingRequest.getMaxPeers();
                                RangingRequest.Builder builder = new RangingRequest.Builder();
                                // In this mode the scan list is ignored and the macAddresses
                                // strings are sent as Wi-Fi Aware peers instead. A string that
                                // fails to parse is logged and skipped and is not counted toward
                                // maxPeers.
                                if (useAwarePeers) {
                                    Log.e("analyzeWiFiScanResults", "Will ignore the above list of ranging results");
                                    for (String mac : macAddresses) {
                                        try {
                                            MacAddress macaddr = MacAddress.fromString(mac);
                                            builder.addWifiAwarePeer(macaddr);
                                            Log.w("analyzeWiFiScanResults", peerCount + " adding " + macaddr);
                                            if (++peerCount >= maxPeers) { break; }
                                        }
                                        catch (Exception e) {
                                            Log.e("analyzeWiFiScanResults", "Can't convert " + mac, e);
                                        }
                                    }
                                } 
                                else {
                                    // Up to maxPeers, every scanned AP goes into one request. With
                                    // more, only 802.11mc responders are taken in scan order, not
                                    // by signal level, until maxPeers is reached. When there are
                                    // no responders, any AP is taken.
                                    peerCount = scanResultCount;
                                    if (peerCount > maxPeers) {
                                        peerCount = 0;
                                        /** Too many APs: take RTT responders (or any AP if there are none) up to maxPeers */
                                        for (ScanResult result : results) {
                                            if ((rttResponderCount == 0) || result.is80211mcResponder()) {
                                                builder.addAccessPoint(result);
                                                ++peerCount;      
                                            }
                                            if (peerCount >= maxPeers) {
                                                break;
                                            }
                                        }
                                    } 
                                    else if (peerCount > 0) {
                                        builder.addAccessPoints(results);
                                    }
                                }
                                // Ranging starts only with at least one peer and fine location
                                // permission granted. Otherwise the method ends without a status
                                // message.
                                if (peerCount > 0 && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    RangingCallback rangingCallback = new RangingCallback();
                                    RangingRequest request = builder.build();
                                    // Callbacks run one at a time on the serial executor, so
                                    // results from different requests are not delivered at the
                                    // same time.
                                    wifiRttManager.startRanging(request, AsyncTask.SERIAL_EXECUTOR, rangingCallback);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    private void initTextViews()
    {
        // Every TextView field stays null until this runs, and the update methods call setText on
        // them.
        if (debug) Log.d("initializetxt", "in [initializetxt()]...");
        
        line1View = findViewById(com.example.myandroid.R.id.txt_message_1);
        line2View = findViewById(com.example.myandroid.R.id.txt_message_2);
        line3View = findViewById(com.example.myandroid.R.id.txt_message_3);
        line4View = findViewById(com.example.myandroid.R.id.txt_message_4);
        line5View = findViewById(com.example.myandroid.R.id.txt_message_5);
        line6View = findViewById(com.example.myandroid.R.id.txt_message_6);
        line7View = findViewById(com.example.myandroid.R.id.txt_message_7);
        line8View = findViewById(com.example.myandroid.R.id.txt_message_8);
        line9View = findViewById(com.example.myandroid.R.id.txt_message_9);
        line10View = findViewById(com.example.myandroid.R.id.txt_message_10);
        line11View = findViewById(com.example.myandroid.R.id.txt_message_11);
        line12View = findViewById(com.example.myandroid.R.id.txt_message_12);
        line13View = findViewById(com.example.myandroid.R.id.txt_message_13);
    }
    private String formatLatLon2(double lat, double lon)
    {
        // Both formatters must be set before this is called. Latitude uses latFormat6 and
        // longitude uses lonFormat6.
        return latFormat6.format(lat) + " " + lonFormat6.format(lon);
    }
    private void showCdmaBaseOnMap(boolean onMap, int sector, String title)
    {
        if (onMap) {
            // A null ID is only logged. The marker is still shown with it.
            if (title == null) {
                Log.e("showCdmaBaseOnMap", "null ID ");
            }
            showRedMarker(baseLatitude, baseLongitude, title, sector);
        } else {
            removeCircle();
        }
    }
    private int binarySearchIndex(int key, int[] array, int length)
    {
        // Needs the first length entries sorted ascending, with length no larger than
        // array.length. A null array or zero length gives -1. With duplicates, any matching index
        // may come back. Example: key 7 in {2, 5, 7, 9} with length 4 checks index 1, then index
        // 2, and returns 2.
        if (array != null && length != 0) {
            int lowerIndex = 0;
            int upperIndex = length - 1;
            while (lowerIndex <= upperIndex) {
                int middleIndex = (lowerIndex + upperIndex) / 2;
                if (key > array[middleIndex]) {
                    lowerIndex = middleIndex + 1;
                } else if (key < array[middleIndex]) {
                    upperIndex = middleIndex - 1;
                } else {
                    return middleIndex;
                }
            }
        }
        return -1;
    }
    private boolean isLegacyNetworkType(int networkType) {
        // When isZero holds for the network type and READ_PHONE_STATE is not granted, this returns
        // false without checking the type, so a zero type is never reported as 2G.
        return ((isZero(networkType) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))) ? false
                : ((networkType == TelephonyManager.NETWORK_TYPE_GPRS) || (networkType == TelephonyManager.NETWORK_TYPE_EDGE) ||
                (networkType == TelephonyManager.NETWORK_TYPE_CDMA) || (networkType == TelephonyManager.NETWORK_TYPE_1xRTT) ||
                (networkType == TelephonyManager.NETWORK_TYPE_IDEN) || (networkType == TelephonyManager.NETWORK_TYPE_GSM));
    }
    private String formatDateTime(long millis)
    {
        // A new SimpleDateFormat per call, since that class is not thread-safe and must not be
        // shared across threads. It uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(millis);
    }
    private void showCdmaGsmOnMap(boolean known, int sector, String idText, long cellId)
    {
        if (debug) Log.v("showCdmaGsmMmap", "known: " + known + " direction: " + sector + " ID: " + idText + " CID: " + cellId);
        if (known) {
            showAccuracyMarkerBC(cdmaGsmLat, cdmaGsmLon, idText, sector, cdmaGsmQuality);
            // A coordinate of exactly 0 is logged as suspect, but the marker has already been
            // drawn.
            if (cdmaGsmLat == 0 || cdmaGsmLon == 0) {
                Log.e("showCdmaGsmMmap", cdmaGsmLat + " " + cdmaGsmLon);
            }
        } 
        else {
            clearCdmaOverlays();
        }
    }
    /** Returns the carrier name for an MCC+MNC string. */
    private String carrierName(String mccMnc)
    {
        // The key is the MCC followed by the MNC, such as "310260". mccMnc must not be null,
        // because a switch on a null String throws NullPointerException. Unlisted codes are
        // returned as text rather than null.
        switch (mccMnc) {
            case "310120":
            case "311490":
            case "311882":
            case "311940":
            case "312530":
                return "Sprint";
            case "310260":
                return "T-Mobile";
            case "310410":
                return "AT&T";
            case "311220":
            case "311580":
                return "US Cellular";
            case "311480":
            case "312770":
                return "Verizon";
            case "311710":
                return "Northeast Wireless";
            case "312710":
                return "Great North Woods";
            case "313100":
                return "AT&T FirstNet";
            default:
                return "unknown (" + mccMnc + ")";
        }
    }
    /** Checks for a 3G network type. */
    private boolean isUmtsNetworkType(int networkType) {
        // Same rule as the 2G check: a zero type without READ_PHONE_STATE permission is never
        // reported as 3G.
        return ((isZero(networkType) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))) ? false
                :  (networkType == TelephonyManager.NETWORK_TYPE_UMTS) || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) ||
                (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) || (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) ||
                (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) || (networkType == TelephonyManager.NETWORK_TYPE_HSPA) ||
                (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) || (networkType == TelephonyManager.NETWORK_TYPE_EHRPD) ||
                (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) || (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA);
    }
    private String currentTimeString()
    {
        // Side effect: the same instant is kept in eventTime, so the file name and that
        // field agree.
        long currentTimeMillis = System.currentTimeMillis();
        eventTime = currentTimeMillis;
        return formatFileTimestamp(currentTimeMillis);
    }
    private void showGsmBaseOnMap(boolean onMap, int sector, String title)
    {
        if (onMap) {
            // A null ID is only logged. The marker is still shown with it.
            if (title == null) {
                Log.e("showGsmBaseOnMap", "null ID ");
            }
            showRedMarker(baseLatitude, baseLongitude, title, sector);
        } else {
            removeCircle();
        }
    }
    private boolean checkGooglePlayServices()
    { 
        boolean ready = false;
        GoogleApiAvailability apiClient = GoogleApiAvailability.getInstance();
        int status = apiClient.isGooglePlayServicesAvailable(getBaseContext());
        // Any nonzero status returns false, whether or not a dialog is shown.
        if (status != 0) {
            Log.e("checkGooglePlayServices", "status " + status + " (expecting 0)");
            Log.e("checkGooglePlayServices", apiClient.getErrorString(status));
            if (apiClient.isUserResolvableError(status)) {
                Dialog dialog = apiClient.getErrorDialog(this, status, 9000); 
                if (dialog != null) {
                    dialog.show();
                }
             }
        } 
        else {
            ready = true;
        }
        return ready;
    }
  /** Checks for an LTE network type (13, 18 and 19 = LTE_CA). */
  private boolean isLteNetworkType(int networkType)
  {
      // Same rule as the 2G check. IWLAN also counts as LTE here.
      return ((isZero(networkType) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))) ? false
              : (networkType == TelephonyManager.NETWORK_TYPE_LTE) || (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) ||
              (networkType == 19);
  }
    private String formatFileTimestamp(long millis)
    {
        // The pattern has no colons or spaces, so the result can go into a file name: eight
        // digits, an underscore, then six digits.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(millis);
    }
    private void updateLine1(boolean reset)
    {
        long cellId = -1;
        if (paused) {
            return;
        }
        StringBuilder messageBuf = new StringBuilder(64);
        String message = null;
        // reset rebuilds and caches the header from current cell state. Otherwise the cached
        // cellHeader is reused, and only the row count and spinner change.
        if (reset) {
            switch (radioType) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    if ((gsmLac > 0) && (gsmCid > 0)) {
                        messageBuf.append("GSM  ");
                        if ((mcc > 0) && (mnc > 0)) {
                            messageBuf.append(mcc);
                            messageBuf.append(":");
                            messageBuf.append(mnc);
                            messageBuf.append(" ");
                        }
                        messageBuf.append(gsmLac);
                        messageBuf.append(":");
                        messageBuf.append(gsmCid);
                        cellId = gsmCid;
                        // Integer.MAX_VALUE marks an unavailable value in CellInfo, so the PSC is
                        // printed only when reported and non-negative.
                        if ((gsmPsc >= 0) && (gsmPsc != Integer.MAX_VALUE)) {
                            messageBuf.append(":");
                            messageBuf.append(gsmPsc);
                        }
                    } 
                    else {
                        // A GSM phone with no usable LAC/CID falls back to the LTE identity and
                        // labels it VoLTE.
                        if ((lteTac > 0) && (lteEci > 0)) {
                            messageBuf.append("VoLTE ");
                            
                            if ((mcc > 0) && (mnc > 0)) {
                                messageBuf.append(mcc);
                                messageBuf.append(":");
                                messageBuf.append(mnc);
                                messageBuf.append(" ");
                            }
                            messageBuf.append(lteTac);
                            messageBuf.append(":");
                            messageBuf.append(lteEci);
                            cellId = lteEci;
                            if ((cellPci >= 0) && (cellPci != Integer.MAX_VALUE)) {
                                messageBuf.append(":");
                                messageBuf.append(cellPci);
                            }
                        } else {
                            message = "No voice connection (GSM)";
                            messageBuf.append(message);
                        }
                    }
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    boolean cdmaReady = (cdmaSystemId > 0) && (cdmaNetworkId > 0) && (cdmaBaseId > 0);
                    if ((cdmaReady)) {
                        messageBuf.append("CDMA ");
                        messageBuf.append(cdmaSystemId);
                        messageBuf.append(":");
                        messageBuf.append(cdmaNetworkId);
                        messageBuf.append(":");
                        messageBuf.append(cdmaBaseId);
                        if (cdmaBaseId < 1000) {
                            messageBuf.append(" ");         
                        }
                        cellId = cdmaBaseId;
                    } 
                    else if ((lteTac > 0) && (lteEci > 0)) {
                        messageBuf.append("VoLTE ");
                        if ((mcc > 0) && (mnc > 0)) {
                            messageBuf.append(mcc);
                            messageBuf.append(":");
                            messageBuf.append(mnc);
                            messageBuf.append(" ");
                        }
                        messageBuf.append(lteTac);
                        messageBuf.append(":");
                        messageBuf.append(lteEci);
                        cellId = lteEci;
                        if ((cellPci >= 0) && (cellPci != Integer.MAX_VALUE)) {
                            messageBuf.append(":");
                            messageBuf.append(cellPci);
                        }
                    } 
                    else {
                        message = "No voice connection (CDMA)";
                        messageBuf.append(message);
                    }
                    break;
                case TelephonyManager.PHONE_TYPE_NONE:
                    messageBuf.append("No voice connection - no radio?");
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    messageBuf.append("SIP  ");
                    break;
                default:
                    messageBuf.append("PhoneType ");
                    messageBuf.append(phoneType);
            }
            // cellId stays -1 when no cell was identified, and then the hex ID and the direction
            // labels are left out.
            if (cellId != -1) {
                /** Hex cell ID, padded to at least four digits after "0x" when short */
                String hexId = Long.toHexString(cellId).toUpperCase(Locale.US);
                // Short hex IDs get a single extra leading zero: 0xAB becomes "0x0AB" and 0x12AB
                // stays "0x12AB".
                String hexLabel = hexId.length() < 4 ? "0x0" + hexId : "0x" + hexId;
                messageBuf.append(" (");
                messageBuf.append(hexLabel);
                messageBuf.append(") ");
                // Out-of-range values print blanks of the same width so the line keeps its layout.
                // compassLabels is indexed 0 to 3 and sideLabels by sectorHandoff + 1, so -1 gives "R",
                // 0 a blank and 1 "L".
                if ((cdmaGsmSector >= 0) && (cdmaGsmSector <= 3)) {
                    messageBuf.append(compassLabels[cdmaGsmSector]);
                } 
                else {
                    messageBuf.append("  ");
                }
                messageBuf.append(" ");
                if ((sectorHandoff >= -1) && (sectorHandoff <= 1)) {
                    messageBuf.append(sideLabels[sectorHandoff + 1]);
                } 
                else {
                    messageBuf.append(" ");
                }
            }
            cellHeader = messageBuf.toString();
        } else {
            /** Just repeat the last header. */
            messageBuf.append(cellHeader);
        }
        messageBuf.append(" (");
        messageBuf.append(cellRowCount);
        messageBuf.append(")");
        // Masking with 3 always gives an index from 0 to 3, even after the counter wraps to
        // negative, so the four spinner frames cycle without a bounds check. This holds only while
        // spinnerFrames keeps exactly four entries.
        messageBuf.append(spinnerFrames[3 & line1Count++]);
        message = messageBuf.toString();
        line1View.setText(message);
        if (reset && debug) Log.d("Line 1", message);
    }
    private boolean isIsolatedStorage()
    {
        // The default comes from the SDK level. A readable property overrides it either way: any
        // non-null value other than "true" turns the flag off, even on Q and later. Any reflection
        // failure keeps the default.
        boolean isolated =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        {
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                String value = (String)getMethod.invoke(null, "sys.isolated_storage_snapshot");
                if (value != null) {
                    isolated = value.equals("true");
                    String message = "sys.isolated_storage_snapshot " + value + " (bSandBoxFlag)";
                    if (isolated) {
                        Log.w("checkIsolatedStorage", message);
                    } else {
                        if (debug) Log.v("checkIsolatedStorage", message);
                    }
                }
            } catch (Exception e) {
                Log.e("checkIsolatedStorage", "Exception " + e);
            }
        }
        return isolated;
    }
    @TargetApi(Build.VERSION_CODES.Q)
    private boolean isNrOverrideActive(int networkType) {
        return ((isZero(networkType)) && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) ? nrOverrideActive
                : nrOverrideActive;
    }
    private String formatTimeIfChanged(long timestamp)
    {
        // Returns an empty string for a repeated timestamp, including a first call with 0, since
        // lastFormattedTime starts at 0. A new timestamp is stored before formatting.
        if (timestamp == lastFormattedTime) {
            return "";
        } else {
            lastFormattedTime = timestamp;
            return new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(timestamp);
        }
    }
    private void updateBatteryLine()
    {
        if (paused) {
            return;
        }
        StringBuilder messageBuf = new StringBuilder(64);
        String sim = "";
        String message = null;

        switch (batteryPlugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                messageBuf.append("PWR ");
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                messageBuf.append("USB ");
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                messageBuf.append("WiF ");
                break;
            // A plugged value of 0 means the device is on battery. Unknown values print "???" so
            // the column width stays the same.
            case 0:
                messageBuf.append("BAT ");
                break;
            default:
                messageBuf.append("??? ");
                break;
        }
        messageBuf.append(batteryPercent);
        messageBuf.append("% ");
        messageBuf.append(batteryVoltage);
        messageBuf.append(" V ");
        // A whole temperature prints without ".0", for example 31 rather than 31.0.
        if (isWholeNumber(batteryTemperature))
            messageBuf.append((int)batteryTemperature);
        else
            messageBuf.append(batteryTemperature);
        messageBuf.append(" C ");

        // The SIM part is added only when a TelephonyManager exists.
        if (telephonyManager != null) {
            sim = readSimOperator();
            messageBuf.append(" (SIM: ");
            messageBuf.append(sim);
            messageBuf.append(")");
        }
        messageBuf.append(spinnerFrames[line10Count++ & 3]);
        message = messageBuf.toString();
        line10View.setText(message);
        if (debug) Log.d("Line 10", message);
    }
    private synchronized boolean closeCellFile()
    {
        boolean closed = false;
        if (cellLogStream == null) {
            return false;
        } else {
            String filePath = cellDataDir + File.separator + fileName;
            try {
                cellLogStream.close();
                if (debug) Log.d("closeCellFile", "Closed: " + filePath + " with " + cellRowCount + " rows");
                closed = true;
            } catch (IOException e) {
                Log.e("closeCellFile", "Cell data file close failed", e);
                cellLogStream = null;
                return false;
            }
            cellLogStream = null;
        }
        scanMediaFile(logFile);
        return closed;
    }
    private static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, so airplane mode counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
    private void updateLine11()
    {
        if (paused) {
            return;
        }
        StringBuilder messageBuf = new StringBuilder(64);
        String message = null;

        // Integer.MAX_VALUE means no RSSI was reported. The LTE form is used only when TAC, ECI
        // and RSSI are all available.
        if ((lteTac > 0) && (lteEci > 0) && (rssi != Integer.MAX_VALUE)) {
            messageBuf.append("LTE ");
            messageBuf.append(cellMcc);
            messageBuf.append(":");
            messageBuf.append(cellMnc);
            messageBuf.append(" ");
            messageBuf.append(lteTac);
            messageBuf.append(":");
            messageBuf.append(lteEci);
            messageBuf.append(" (0x");
            messageBuf.append(Long.toHexString(lteEci).toUpperCase(Locale.US));
            messageBuf.append(") ");
            messageBuf.append(cellPci);
            identifyCarrier(cdmaSystemId);
            // The value from decodeEnbId is appended only when isVerizon is set and the value is
            // positive.
            if (isVerizon) {
                int localBid = decodeEnbId(lteEci);
                if (localBid > 0) {
                    messageBuf.append(" (");
                    messageBuf.append(localBid);
                    messageBuf.append(")");
                }
            }
        } else {
            messageBuf.append(getNetworkClass(currentNetworkType));
            messageBuf.append("G ");
            // When the network codes are not both positive, the SIM's MCC:MNC is shown instead and
            // marked "(SIM)".
            if ((cellMcc > 0) && (cellMnc > 0)) {
                messageBuf.append(cellMcc);
                messageBuf.append(":");
                messageBuf.append(cellMnc);
            } 
            else {
                messageBuf.append(simMcc);
                messageBuf.append(":");
                messageBuf.append(simMnc);
                messageBuf.append(" (SIM)");
            }
        }
        messageBuf.append(spinnerFrames[cellInfoCount++ & 3]);
        message = messageBuf.toString();
        line11View.setText(message);
        // The line text is kept only in debug mode.
        if (debug) lastDataStateText = message;
    }
    /**
     * Closes the crash log and hands the file to the media scanner. Returns false if no stream was
     * open or the close failed.
     */
    private boolean closeCrashFile() {
        String crashFileFullName;

        if (crashLogStream == null)
            return false;

        crashFileFullName = crashOutputDir + File.separator + crashFileName;
        try {
            crashLogStream.close();
            if (debug)
                Log.d("closeCrashFile", "Closed: " + crashFileFullName);
        } catch (IOException e) {
            Log.e("closeCrashFile", "Crash data file close failed", e);
            // The stream is dropped even when close fails, so later calls return false instead of
            // closing it again. The file is scanned only after a clean close.
            crashLogStream = null;
            return false;
        }

        crashLogStream = null;
        scanMediaFile(crashFile);
        return true;
    }
    private void showToast(CharSequence text, int duration, int toneType) {
        // A tone plays only when sound is enabled and toneType is positive.
        setScreenBrightness(1);
        if (soundEnabled && toneType > 0) {
            playTone(toneType, 500);
        }
        Toast.makeText(this, text, duration).show();
    }
    private void updateLine12(boolean debugPrint, boolean colorConnectionText) {
        if (paused) {
            return;
        }
        StringBuilder usedLine = new StringBuilder(64);
        // Integer.MAX_VALUE marks an unavailable reading. Without a positive TAC, a positive ECI
        // and a known rssi, the line falls back to the network class.
        if (lteTac <= 0 || lteEci <= 0L || rssi == Integer.MAX_VALUE) {
            if (debug)
                Log.d("Line 12", "NO LTE:" +
                    " TAC " + lteTac +
                    " CI " + lteEci +
                    " SS " + rssi +
                    " RP " + rsrp +
                    " RQ " + rsrq +
                    " RSSNR " + rssnr
            );
            usedLine.append(getNetworkClass(currentNetworkType)).append("G ").append(decodeNetworkType(currentNetworkType));
        } else {
            // Values above -100 get a leading space, so two- and three-digit negatives line up in
            // the same columns.
            usedLine
                .append("LTE SS ").append(rssi > -100 ? " " : "").append(rssi)
                .append(rsrp > -100 ? " " : "").append(" RP ").append(rsrp)
                .append(rsrq > -10 ? " " : "").append(" RQ ").append(rsrq)
                .append(" SN ");
            if (rssnr != Integer.MAX_VALUE) {
                // Pads rssnr to three characters: 12 becomes " 12", 5 becomes "  5", -5 becomes "
                // -5" and -12 stays "-12".
                usedLine.append(rssnr >= 10 ? " " : rssnr >= 0 ? "  " : (rssnr > -10) ? " " : "");
                usedLine.append(rssnr);
            } else {
                usedLine.append("    *");
            }
            usedLine.append(" CQ ");
            if (cqi >= 0 && cqi != Integer.MAX_VALUE) {
                usedLine.append(cqi);
            } else {
                usedLine.append("*");
            }
            if (colorConnectionText) {
                usedLine.append(" (C) ");
            } else {
                usedLine.append(" (S) ");
            }
        }
        usedLine.append(SPINNER_ANIMATION[line12Count++ & 3]);
        String usedString = usedLine.toString();
        line12View.setText(usedString);
        if (debug && debugPrint)
            Log.d("Line 11 & 12", dataPrefix + " " + usedString);
    }
    /**
     * Same contract as closeCrashFile: the stream is always cleared, and the media scan runs only
     * on success.
     */
    private boolean closeGpsFile() {
        if (gpsStream == null)
            return false;

        String gpsFileFullName = cacheFile + File.separator + gpsFileName;
        try {
            gpsStream.close();
            if (debug)
                Log.d("closeGpsFile", "Closed: " + gpsFileFullName + " with " + gpsLineCount + " rows");
        } catch (IOException e) {
            Log.e("closeGpsFile", "GPS file close failed", e);
            gpsStream = null;
            return false;
        }

        gpsStream = null;
        scanMediaFile(gpsFile);
        return true;
    }
    /**
     * Ignored while delayedTaskPending is true, so only one update is in flight at a time. The
     * flag is set after either branch runs.
     */
    private void scheduleCellUpdate(String label, int paramInt) {
        if (!delayedTaskPending) {
            // From SDK 29 on, the update runs at once. Older releases poll through the handler
            // after a delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (debug) {
                    Log.w(label, "Calling updateCellInfo from " + label);
                }
                if (cellCommentsEnabled) {
                    writeCellString("// makeUpdateCalls from " + label + "\n");
                }
                this.updateCellInfo();
            } else {
                if (paramInt == 0) {
                    // A delay of 0 means choose one: 10 s when lastSpeed exceeds 2, otherwise 30
                    // s.
                    paramInt = lastSpeed > 2 ? 10 : 30;
                }
                // Removing the earlier post first keeps at most one pending pollRunnable.
                this.handler.removeCallbacks(this.pollRunnable);
                this.handler.postDelayed(this.pollRunnable, paramInt * 1000);
                if (debug) {
                    Log.i(label, "Posting call to GetAllCellInfos from " + label + " " + paramInt + " sec");
                }
            }
            delayedTaskPending = true;
        }
    }
    private void setBandText(String newBandText, boolean keepText) {
        // The status view is always updated. bandText keeps the text only when the flag is set,
        // otherwise it is cleared.
        line13View.setText(newBandText);
        if (keepText) {
            bandText = newBandText;
        } else {
            bandText = "";
        }
    }
    /**
     * Validates the base station coordinates and converts them; returns false if they are
     * unavailable or out of range.
     */
    private boolean setBaseLocation(int latitude, int longitude) {
        // State is cleared first, so every false return leaves baseOnMap false and the base at
        // 0,0.
        baseOnMap = false;
        cdmaGsmBaseFound = false;
        baseLongitude = 0;
        baseLatitude = 0;

        // Integer.MAX_VALUE in both coordinates means unavailable. An exact 0,0 is rejected as
        // unset.
        if ((latitude == Integer.MAX_VALUE) && (longitude == Integer.MAX_VALUE)) {
            return false;
        }

        if ((latitude == 0) && (longitude == 0)) {
            return false;
        }

        // The limits are 90·3600·4 and 180·3600·4, i.e. ±90° and ±180° counted in quarter
        // arc-seconds.
        if (latitude < -1296000 || latitude > 1296000) {
            return false;
        }

        if (longitude < -2592000 || longitude > 2592000) {
            return false;
        }

        baseLatitude = quarterSecondsToDegrees(latitude);
        baseLongitude = quarterSecondsToDegrees(longitude);
        baseOnMap = true;
        return true;
    }
    /**
     * Tries primaryUrl, then fallbackUrl, and stops at the first that yields text. If both fail,
     * currentIp stays null and nothing is posted.
     */
    private void fetchCurrentIp(String primaryUrl, String fallbackUrl) {
        currentIp = null;
        // Tags socket traffic from this thread with 4 in network statistics.
        TrafficStats.setThreadStatsTag(4);

        for (int i = 0; i < 2; i++) {
            String urlString = (i == 0) ? primaryUrl : fallbackUrl;
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) (new URL(urlString)).openConnection();
                connection.setConnectTimeout(10000);

                try (InputStream inputStream = connection.getInputStream();
                     BufferedInputStream bufferedInput = new BufferedInputStream(inputStream)) {
                    // At most 32 bytes are read in a single call. A trailing newline (byte 10) is
                    // dropped.
                    byte[] buffer = new byte[32];
                    int bytesRead = bufferedInput.read(buffer);
                    if (buffer[bytesRead - 1] == 10) {
                        --bytesRead;
                    }
                    currentIp = new String(buffer, 0, bytesRead);
                    if (debug)
                        Log.v("getCurrentIP", "returns (" + urlString + ") " + currentIp + " (" + bytesRead + " bytes)");
                } catch (Exception e) {
                    Log.e("getCurrentIP", "HTTP read (" + urlString + ") " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                Log.e("getCurrentIP", "HTTP URL (" + urlString + ") " + e);
            }

            if (currentIp != null) {
                // The status text is refreshed through the handler rather than from this thread.
                handler.post(this::updateStatusText);
                return;
            }
        }
    }
    // Rearranges four nibbles of the low cell id part; -1 if the unused nibbles are not zero.
    private int decodeEnbId(long intInput) {
        int[] digits = new int[6];
        // Keeps the low 8 bits and reduces the part above them modulo 1000. For example, 0x31203
        // (201219) has 786 above the low byte and passes through unchanged.
        int binInput = (int)(intInput - (((int)(intInput >>> 8) / 1000) * 1000) * 256);
        for (int i = 0; i < 6; i++) {
            digits[i] = binInput & 15;
            binInput >>>= 4;
        }
        // Nibbles 1 and 5 must be zero. The remaining nibbles are reordered 4,0,3,2, so 0x31203
        // gives 0x3312 (13074).
        if (digits[5] == 0 && digits[1] == 0) {
            return digits[4] << 12 | digits[0] << 8 | digits[3] << 4 | digits[2];
        }
        return -1;
    }
    private void updateVoiceLine(boolean signalChanged) {
        if (paused) {
            return;
        }

        StringBuilder usedLine = new StringBuilder(64);
        switch (radioType) {
            default:
                usedLine.append("PhoneType ").append(phoneType);
                break;
            case TelephonyManager.PHONE_TYPE_SIP: {
                usedLine.append("SIP  ");
                break;
            }
            case TelephonyManager.PHONE_TYPE_GSM: {
                if ((gsmLac > 0 && gsmCid > 0) || signalChanged) {
                    int bsAndNwSs = gsmSignal;
                    usedLine.append("GSM  ");
                    // 99 is the unknown value for the signal. N/A is shown only when the bit error
                    // rate is also 99 or 0.
                    if (bsAndNwSs != 99 || (bitErrorRate != 99 && bitErrorRate != 0)) {
                        bsAndNwSs = rssiFromAsu(bsAndNwSs);
                        usedLine.append("dBm ").append(bsAndNwSs).append(" BER ").append(bitErrorRate);
                    } else {
                        usedLine.append("N/A");
                    }
                } else if (lteTac > 0 && lteEci > 0L) {
                    usedLine.append("VoLTE voice connection (GSM)");
                }
                break;
            }
            case TelephonyManager.PHONE_TYPE_NONE: {
                usedLine.append("No voice connection - no radio?");
                break;
            }
            case TelephonyManager.PHONE_TYPE_CDMA: {
                if (cdmaSystemId > 0 && cdmaNetworkId > 0 && cdmaBaseId > 0) {
                    usedLine.append("CDMA ");
                    if (cdmaDbm != Integer.MAX_VALUE && cdmaEcio != Integer.MAX_VALUE) {
                        usedLine
                            .append("dBm ")
                            .append(cdmaDbm > -100 ? " " : "").append(cdmaDbm)
                            .append(cdmaEcio > -100 ? " " : "")
                            .append(" EcIo ")
                            .append((double)cdmaEcio / 10);
                    } else {
                        usedLine.append("N/A");
                    }
                } else if (lteTac > 0 && lteEci > 0L) {
                    usedLine.append("VoLTE voice connection (CDMA)");
                }
                break;
            }

        }
        usedLine.append(SPINNER_ANIMATION[line2Count++ & 3]);
        String usedString = usedLine.toString();
        line2View.setText(usedString);
        if (debug) {
            lastVoiceLine = usedString;
        }

    }
    private void updateDataLine(boolean debugPrint) {
        if (paused) {
            return;
        }
        StringBuilder usedLine = new StringBuilder(128);
        // Checked in priority order: NR, LTE, GSM, then the UARFCN line, then EVDO. A negative
        // channel means that radio has nothing to show.
        if (nrArfcn >= 0) {
            usedLine.append("NR NRARFCN ").append(nrArfcn);
            NrBand band = NrBand.forChannel(nrArfcn);
            if (band != null) {
                usedLine.append(" (").append(band.name).append(")");
            } else {
                // An unknown band is only logged. The band text then keeps its previous value.
                Log.e("showLine3", "Band missing for NRARFCN " + nrArfcn);
            }
            if (bandwidth != Integer.MAX_VALUE) {
                // Bandwidth is in kHz and integer-divided, so 20000 shows as 20 MHz and 1400 as 1
                // MHz.
                usedLine.append(" ").append(bandwidth / 1000).append(" MHz");
            }
            usedLine.append(" ");
            if (band != null) {
                double dlFreqMhz = NrBand.downlinkFrequency(nrArfcn);
                double ulFreqMhz = NrBand.uplinkFrequency(nrArfcn);
                setBandText("Band NR " + band.name + " " + dlFreqMhz + " (DL) / " + ulFreqMhz + " (UL)", true);
            }
        } else if (lteEarfcn >= 0) {
            usedLine.append("LTE EARFCN ").append(lteEarfcn);
            LteBand band = LteBand.forChannel(lteEarfcn);
            if (band != null) {
                usedLine.append(" (").append(band.name).append(")");
            } else {
                Log.e("showLine3", "Band missing for EARFCN " + lteEarfcn);
            }
            if (bandwidth != Integer.MAX_VALUE) {
                usedLine.append(" ").append(bandwidth / 1000).append(" MHz");
            }
            // A negative timing advance prints " *". Single-digit values get a leading space to
            // keep the width.
            usedLine.append(" TA ").append((timingAdvance >= 0) ? ((timingAdvance < 10) ? " " : "") + timingAdvance : " *").append(" ");
            if (band != null) {
                double dlFreqMhz = LteBand.downlinkFrequency(lteEarfcn);
                double ulFreqMhz = LteBand.uplinkFrequency(lteEarfcn);
                setBandText("Band LTE " + band.name + " " + dlFreqMhz + " (DL) / " +
                        ulFreqMhz + " (UL)", true);
            }
        } else if (gsmArfcn >= 0 || gsmBsic >= 0) {
            usedLine
                .append("GSM ARFCN ").append(gsmArfcn)
                .append(" BSIC ").append(gsmBsic)
                .append(" TA ").append(gsmTimingAdvance >= 0 ? ((gsmTimingAdvance < 10) ? " " : "") + gsmTimingAdvance : " *")
                .append(" ");
        } else if (wcdmaUarfcn >= 0) {
            usedLine
                .append("WCDMA UARFCN ").append(wcdmaUarfcn).append(" ");
        } else if (evdoDbm <= -120 || evdoDbm == Integer.MAX_VALUE) {
            usedLine
                .append("EVDo N/A --- ");
        } else {
            usedLine
                .append("EvDo dBm ").append((evdoDbm > - 100) ? " " : "").append(evdoDbm)
                .append(evdoEcio != -1 ? " EcIo " + evdoEcio : "")
                .append(" SNR ").append((evdoSnr >= 0) ? " " : "").append(evdoSnr)
                .append(" ")
            ;
        }
        usedLine.append(decodeNetworkType(currentNetworkType));
        if (debug)
            usedLine
                .append(" ").append(debugValA).append(cellCount)
                .append(" ").append(cdmaCount).append(debugIdxB)
                .append(" ").append(debugValC).append(debugIdxC)
                .append(" ").append(debugValD).append(debugIdxD)
                ;
        usedLine.append(SPINNER_ANIMATION[line3Count++ & 3]);
        String usedString = usedLine.toString();
        line3View.setText(usedString);
        if (debugPrint && debug)
            Log.d("Line 2 & 3", lastVoiceLine + " " + usedString);
        // Cleared so the next paired debug log does not repeat an old voice line.
        lastVoiceLine = "";
    }
    private void getMacVendors(int count, List addresses, String serviceUrl, List results) {
        final String TAG = "getMacVendors";
        macVendors = null;
        // Tags this thread's socket traffic for TrafficStats accounting.
        TrafficStats.setThreadStatsTag(5);
        if (debug) {
            Log.w(TAG, count + " " + addresses.toString());
        }
        for (MacAddress address : (List<MacAddress>) addresses) {
            String url = serviceUrl + "/" + address.toString();
            // A failure for one address is logged and the loop moves on to the next.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setConnectTimeout(10000);
                    try (InputStream stream = new BufferedInputStream(connection.getInputStream())) {
                        // Only one read is made, so at most 128 bytes of the reply are used.
                        byte[] buffer = new byte[128];
                        int read = stream.read(buffer);
                        // drop a trailing newline
                        if (buffer[read - 1] == 10) {
                            read = read - 1;
                        }
                        String vendor = new String(buffer, 0, read);
                        results.add(count + " " + address.toString() + " -> " + vendor);
                    } catch (Exception exp) {
                        Log.e(TAG, "HTTP read (" + url + ") " + exp);
                    }
                } catch (Exception exp) {
                    Log.e(TAG, "HTTP connection (" + url + ") " + exp);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception exp) {
                Log.e(TAG, "HTTP URL (" + url + ") " + exp);
            }
            // A one-second pause follows every address, including failed ones, which spaces out
            // requests to the service.
            SystemClock.sleep(1000L);
        }
        // Iterates the whole results list passed in, so entries it already held are logged and
        // written again.
        for (String result : (List<String>) results) {
            Log.v(TAG, result);
            if (wifiCommentsEnabled) {
                writeCellString("// getMacVendors " + result + "\n");
            }
        }
    }
    private void playTone(int toneType, int durationMs) {
        // Silent unless sound is enabled and a tone generator exists.
        if (soundEnabled) {
            ToneGenerator toneGenerator = this.toneGenerator;
            if (toneGenerator != null) {
                toneGenerator.startTone(toneType, durationMs);
            }
        }
    }
    private void updateLine4(boolean batchOutput) {
        if (paused) {
            return;
        }

        StringBuilder line4Buffer = new StringBuilder(64);

        // A network location type takes precedence. Otherwise locationProvider is used, and it must not
        // be null.
        if (networkLocationType != null) {
            line4Buffer.append(networkLocationType.toUpperCase(Locale.US));
        } else {
            line4Buffer.append(locationProvider.toUpperCase(Locale.US));
        }

        line4Buffer.append(fromGps ? " " : "");
        line4Buffer.append(" ");
        line4Buffer.append(latFormat.format(latitude));
        line4Buffer.append(" ");
        line4Buffer.append(lonFormat.format(longitude));
        // Altitude is shown only for GPS fixes and is rounded to a whole number. Negative values
        // are left out.
        if (fromGps && altitude >= 0) {
            line4Buffer.append(" alt ");
            line4Buffer.append(Math.round(altitude));
        }

        // The & 3 mask keeps the index in 0..3 even after the counter overflows to negative,
        // because two's-complement masking still yields the low two bits.
        line4Buffer.append(spinnerFrames[line4Count++ & 3]);
        String line4Text = line4Buffer.toString();
        line4View.setText(line4Text);
        // Kept only for the combined debug log that updateLine5 writes.
        if (batchOutput && debug) {
            lastLine4Text = line4Text;
        }
    }
    static String describeDataConnection(int dataConnState) {
        switch (dataConnState) {
            // The codes follow TelephonyManager.DATA_DISCONNECTED through DATA_SUSPENDED. Unknown
            // codes are echoed with their value.
            case 0:
                return "disconnected";
            case 1:
                return "connecting";
            case 2:
                return "connected";
            case 3:
                return "suspended";
        }
        return "unknown connection status (" + dataConnState + ")";
    }
    private boolean parseOperator(String operatorName, boolean simLogic) {
        int mccValue;
        int mncValue;

        // Null and empty strings return before anything is stored, leaving the previous MCC and
        // MNC untouched.
        if (operatorName == null) {
            return false;
        }

        // Both start at -1, meaning not parsed. Each keeps that value when the string is too short
        // to hold its part or when parsing fails before reaching it.
        mncValue = mccValue = -1;
        int length = operatorName.length();

        if (length == 0) {
            if (debug) {
                Log.e("parseOperator", "operator \"" + operatorName + "\" string " + length + " length");
            }
            return false;
        }
        else {
            try {
                // The first three characters are the MCC and the rest the MNC. For example,
                // "310260" gives 310 and 260, "31026" gives 310 and 26, and "310" gives 310 with
                // MNC -1.
                if (length >= 3) {
                    mccValue = Integer.parseInt(operatorName.substring(0, 3));
                }

                if (length >= 4) {
                    mncValue = Integer.parseInt(operatorName.substring(3));
                }

            } catch (NumberFormatException exp) {
                // Zeroing length makes the method return false, but whatever parsed before the
                // failure is still stored below.
                length = 0;
                Log.e("parseOperator", "NumberFormatException", exp);
            } catch (StringIndexOutOfBoundsException exp) {
                length = 0;
                Log.e("parseOperator", "SubString", exp);
            }
        }

        if (debug) {
            if (mccValue == 0 || mncValue == 0) {
                Log.w("parseOperator", "MCC " + mccValue + " MNC " + mncValue + " (" + operatorName + ") " + (!simLogic ? "NET" : "SIM"));
            } else {
                Log.v("parseOperator", "MCC " + mccValue + " MNC " + mncValue + " (" + operatorName + ") " + (!simLogic ? "NET" : "SIM"));
            }
        }

        if (simLogic) {
            simMcc = mccValue;
            simMnc = mncValue;
        } else {
            mcc = mccValue;
            mnc = mncValue;
        }

        // True only when there are at least four characters and both parts parsed as integers.
        return length >= 4;
    }
    private void updateLine5(boolean batchOutput) {
        int accInt;
        StringBuilder line5Buffer = new StringBuilder(64);
        if (paused) {
            return;
        }

        // Only a batch update rebuilds the accuracy, speed and bearing prefix and caches it in
        // dataPrefix. Other calls reuse the cached prefix and refresh only the satellite counts.
        if (batchOutput) {
            accInt = (int)accuracy;
            line5Buffer.append("acc ");
            // Values below 100 are left-padded to three characters, so 7 becomes "  7" and 42
            // becomes " 42". The cast truncates, so 9.9 shows as 9.
            if (accInt < 10) {
                line5Buffer.append("  ");
            } else if (accInt < 100) {
                line5Buffer.append(" ");
            }
            line5Buffer.append(accInt);

            if (fromGps) {
                line5Buffer.append( " vel ");
                line5Buffer.append(speedFormat.format(lastSpeed));
                accInt = (int)lastBearing;
                line5Buffer.append(" azi ");
                if (accInt < 10) {
                    line5Buffer.append( "  ");
                } else if (accInt < 100) {
                    line5Buffer.append(" ");
                }
                line5Buffer.append(accInt);
            }
            line5Buffer.append(" ");
            dataPrefix = line5Buffer.toString();
        }
        else {
            line5Buffer.append(dataPrefix);
        }

        if (observedSatellites > 0 || usedSatellites > 0) {
            line5Buffer.append("Sat ");
            line5Buffer.append(usedSatellites);
            line5Buffer.append("/");
            line5Buffer.append(observedSatellites);
        }
        line5Buffer.append(spinnerFrames[line5Count++ & 3]);
        String line5Tokens = line5Buffer.toString();
        line5View.setText(line5Tokens);
        if (batchOutput && debug) {
            line5Tokens += " (dR " + (int) deltaRange + ")";
            Log.d("Line 4 & 5", lastLine4Text + " " + line5Tokens);
           }
        lastLine4Text = "";
    }
    @TargetApi(Build.VERSION_CODES.P)
    static String describeCellConnectionStatus(int cellConnectionStatus) {
        switch (cellConnectionStatus) {
            case 0:
                return "none";
            case 1:
                return "primary serving";
            case 2:
                return "secondary serving";
        }
        return "unknown connection status ("  + cellConnectionStatus + ")";
    }
    private void handleUncaughtException(Thread thread, Throwable throwable) {
        int exceptions = crashCount;
        final String TAG = "Uncaught exception";
        Log.e(TAG, "exceptionCount " + exceptions);
        // The first uncaught exception writes a crash report. Any later one, including one raised
        // while that report is being written, exits at once, so crash handling cannot loop.
        if (crashCount++ > 0) {
            Runtime.getRuntime().exit(0);
            System.exit(0);
            return;
        }

        try {
            setupCrashFile("crash");
                writeCrashString("CellTracker " + getVersionString() + "\n\n");

                // Walks the cause chain. The top exception is labelled "Exception:" and each
                // nested cause "Caused by:", and each is followed by its stack frames.
                for (Throwable e = throwable; e != null; e = e.getCause()) {
                    if (e == throwable) {
                        writeCrashString("Exception: ");
                    }
                    else {
                        writeCrashString("Caused by: ");
                    }
                    writeCrashString(e + "\n\n");
                    for (StackTraceElement element : e.getStackTrace()) {
                        writeCrashString(element.getFileName() + ":" + element.getLineNumber() +
                                ">> " + element.getMethodName() + "()\n");
                    }
                    writeCrashString("\n");
                }
            } catch (Exception exp) {
                Log.e(TAG, "Exception " + exp);
            }
            finally {
                // Closing runs even when a write fails, so the crash file is not left open before
                // the process exits.
                closeCrashFile();
            }

        // The cell log note is written before exitApp runs.
        try {
            if (cellWriteEnabled && cellLogStream != null) {
                writeCellString("// Uncaught Exception " + throwable + " wrote to " + crashFileName + "\n");
            }
        } catch (Exception exp) {
            Log.e(TAG, "writeCellString exception " + exp);
        }

        exitApp(null, UpdateReason.EXIT);
        System.exit(0);
    }
     private void updateLine6(int type) {
         if (paused) {
             return;
         }
         StringBuilder line6Buffer = new StringBuilder(64);

         switch(type) {
             case 1:
                 // A negative MCC or MNC means parseOperator could not read the operator string,
                 // so the string is shown raw.
                 if (mcc < 0 || mnc < 0) {
                     line6Buffer.append("NetworkOperator ");
                     line6Buffer.append(networkOperator);
                 } else {
                     // A string of three characters or fewer has no MNC part, so it is shown raw
                     // instead of as MCC:MNC.
                     if (networkOperator.length() > 3) {
                         line6Buffer.append("MCC:MNC " );
                         line6Buffer.append(mcc);
                         line6Buffer.append(":");
                         line6Buffer.append(mnc);
                     } else {
                         line6Buffer.append("NetworkOperator ");
                         line6Buffer.append(networkOperator);
                     }
                 }

                 line6Buffer.append(" ");
                 line6Buffer.append(operatorName);
                 break;

             // Types 2 and 3 build the same text, and only type 2 adds the raw CDMA coordinates to
             // the debug log. Any other type shows just the spinner.
             case 2:
             case 3:
                 if (baseOnMap) {
                     line6Buffer.append("BASE ");
                     line6Buffer.append(latFormat.format(baseLatitude));
                     line6Buffer.append(" ");
                     line6Buffer.append(lonFormat.format(baseLongitude));

                     // Distance and direction need a GPS fix. Without one, only the base
                     // coordinates are shown.
                     if (hasLocation && fromGps) {
                         int distance = (int) distanceMeters(latitude, longitude,
                                 baseLatitude, baseLongitude);
                         String direction = compassDirection(latitude, longitude,
                                 baseLatitude, baseLongitude);
                         line6Buffer.append(" d ");
                         line6Buffer.append(distance);
                         line6Buffer.append(" ");
                         line6Buffer.append(direction);
                     }
                     if (cdmaGsmBaseFound) {
                         line6Buffer.append(" (TBL)");
                     }
                 } else if ((cdmaLatitude == 0 || cdmaLatitude == Integer.MAX_VALUE)
                         && (cdmaLongitude == 0 || cdmaLongitude == Integer.MAX_VALUE)) {
                     line6Buffer.append("BASE ");
                     line6Buffer.append("N/A");
                 } else {
                     line6Buffer.append("BAD ");
                     line6Buffer.append("(LAT ");
                     line6Buffer.append(cdmaLatitude);
                     line6Buffer.append(" LONG ");
                     line6Buffer.append(cdmaLongitude);
                     line6Buffer.append(")");
                 }
                 break;
                }
         line6Buffer.append(spinnerFrames[line6Count++ & 3]);
         String line6Text = line6Buffer.toString();
         line6View.setText(line6Text);
         if (debug) {
             if (type == 2) {
                 line6Text += " (Lat/Lon Raw " + cdmaLatitude + " " + cdmaLongitude + ")";
             }

             Log.d("Line 6", line6Text);
         }
     }
    @TargetApi(Build.VERSION_CODES.P)
    private String describeDuplexMode(int duplexMode) {
        switch (duplexMode) {
            case 0:
                return "unknown";
            case 1:
                return "FDD";
            case 2:
                return "TDD";
        }
        return "unknown (" + duplexMode + ")";
    }
    private void processCdmaCellIdentity(CellIdentityCdma cdma, boolean registered, int servingIndex, int infoIndex) {
        final String TAG = "processCellIdentity";
        if (cellInfoLogEnabled) {
            writeCellString("// processCellIdentity  CDMA " + infoIndex + (registered ? " (reg) " : " (not) ")
                    + cdma + "\n");
        }
        int systemId = cdma.getSystemId();
        int networkId = cdma.getNetworkId();
        int basestationId = cdma.getBasestationId();
        cdmaLatitude = cdma.getLatitude();
        int rawLongitude = cdma.getLongitude();
        cdmaLongitude = rawLongitude;
        // Integer.MAX_VALUE from the identity means the field is unavailable. It is mapped to 0 so
        // the zero check below treats it as missing.
        if (systemId == Integer.MAX_VALUE) {
            systemId = 0;
        }
        if (networkId == Integer.MAX_VALUE) {
            networkId = 0;
        }
        if (basestationId == Integer.MAX_VALUE) {
            basestationId = 0;
        }
        // CDMA coordinates are in quarter seconds; out-of-range values mark the position unavailable
        if (cdmaLatitude > 1296000 || cdmaLatitude < -1296000) {
            cdmaLatitude = Integer.MAX_VALUE;
        }
        if (rawLongitude > 2592000 || rawLongitude < -2592000) {
            cdmaLongitude = Integer.MAX_VALUE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CharSequence operatorAlphaLong = cdma.getOperatorAlphaLong();
            CharSequence operatorAlphaShort = cdma.getOperatorAlphaShort();
            if (operatorAlphaLong != null && operatorAlphaLong.length() > 0
                    || operatorAlphaShort != null && operatorAlphaShort.length() > 0) {
                Log.w(TAG, "Operator \"" + operatorAlphaLong + "\" aka \"" + operatorAlphaShort + "\"");
            }
        }
        // A registered cell with any missing id only logs. Serving state and the map stay
        // unchanged.
        if (registered && (basestationId == 0 || networkId == 0 || systemId == 0)) {
            if (debug) {
                Log.e(TAG, "CDMA:  " + systemId + ":" + networkId + ":" + basestationId);
            }
        } else {
            // Only the registered cell at serving index 0 becomes the active cell. Other cells are
            // logged but change nothing.
            if (registered && servingIndex == 0) {
                cdmaBaseId = basestationId;
                cdmaNetworkId = networkId;
                cdmaSystemId = systemId;
                // Switching to CDMA clears the GSM fields to -1 or 0, so the displays do not mix
                // identities from two cell types.
                gsmTimingAdvance = -1;
                gsmBsic = -1;
                gsmArfcn = -1;
                gsmCid = 0;
                gsmLac = 0;
                gsmPsc = -1;
                cdmaGsmSector = 2;
                updateLine1(true);
                if (infoIndex == 0 && mmapEnabled) {
                    cdmaGsmRegistered = registered;
                    cdmaGsmLocal = false;
                    // This call uses the cdma fields assigned just above, so those assignments
                    // must stay before it. The lookup runs only for the first CellInfo entry.
                    requestMmapLocation(mcc, cdmaSystemId, cdmaNetworkId, cdmaBaseId, 2);
                }
                baseOnMap = setBaseLocation(cdmaLatitude, cdmaLongitude);
                // A table match puts the base on the map even when the reported coordinates were
                // unusable.
                if (lookupCdmaLatLng(systemId, networkId, basestationId)) {
                    baseOnMap = true;
                }
                cdmaGsmSector = guessCdmaSector(cdmaSystemId, cdmaBaseId);
                // Stays null when the base is off the map, and is passed to showCdmaBaseOnMap that
                // way together with baseOnMap false.
                String cellId = null;
                if (baseOnMap) {
                    cellId = makeCellId(2);
                    if (debug) {
                        Log.d(TAG, "Putting CDMA base on map from processCellIdentity() " + cellId + " " + cdmaGsmSector);
                    }
                } else if (debug) {
                    Log.d(TAG, "Removing CDMA base from map from processCellIndentity() " + cellId + " " + cdmaGsmSector);
                }
                showCdmaBaseOnMap(baseOnMap, cdmaGsmSector, cellId);
                updateLine6(3);
            }
            if (debug) {
                Log.i(TAG, "CDMA " + infoIndex + (registered ? " (reg) " : " (not) ")
                        + systemId + ":" + networkId + ":" + basestationId + " "
                        + baseLatitude + " " + baseLongitude);
            }
        }
    }
    private void updateLine78(int status, int cellType) {
        if (paused) {
            return;
        }
        StringBuilder line78Buffer = new StringBuilder();
        // Cell types other than 1, 2 and 4 get no prefix and no identity suffix.
        if (cellType == 4) {
            line78Buffer.append("LTE  ");
        } else if (cellType == 1) {
            line78Buffer.append("GSM  ");
        } else if (cellType == 2) {
            line78Buffer.append("CDMA ");
        }

        // Status 0 with both coordinates exactly zero returns without touching the view, so the
        // previous text stays on screen.
        if (status == 0) {
            if (cellType == 4) {
                if (lteLatitude == 0.0 && lteLongitude == 0.0) {
                    return;
                }
                line78Buffer.append(latFormat.format(lteLatitude));
                line78Buffer.append(" ");
                line78Buffer.append(lonFormat.format(lteLongitude));
                line78Buffer.append(" s ");
                line78Buffer.append(lteQuality);
                line78Buffer.append(lteRegistered ? " R" : " N");
                line78Buffer.append(lteLocal ? " L" : " I");
            } else {
                if (cdmaGsmLat == 0.0 && cdmaGsmLon == 0.0) {
                    return;
                }
                line78Buffer.append(latFormat.format(cdmaGsmLat));
                line78Buffer.append(" ");
                line78Buffer.append(lonFormat.format(cdmaGsmLon));
                line78Buffer.append(" s ");
                line78Buffer.append(cdmaGsmQuality);
                line78Buffer.append(cdmaGsmRegistered ? " R" : " N");
                line78Buffer.append(cdmaGsmLocal ? " L" : " I");
            }
        } else if (status >= 0 && status <= 13) {
            line78Buffer.append(statusMessages[status]);
            line78Buffer.append(" (MMAP) ");
        } else {
            line78Buffer.append(" (");
            line78Buffer.append(status);
            line78Buffer.append(")");
        }

        line78Buffer.append(" ");
        if (cellType == 1) {
            line78Buffer.append(gsmLac);
            line78Buffer.append(":");
            line78Buffer.append(gsmCid);
        } else if (cellType == 2) {
            line78Buffer.append(cdmaSystemId);
            line78Buffer.append(":");
            line78Buffer.append(cdmaNetworkId);
            line78Buffer.append(":");
            line78Buffer.append(cdmaBaseId);
        } else if (cellType == 4) {
            line78Buffer.append(lteTac);
            line78Buffer.append(":");
            line78Buffer.append(lteEci);
        }

        String line78Text = line78Buffer.append(spinnerFrames[line78Count++ & 3]).toString();
        if (cellType == 4) {
            line8View.setText(line78Text);
            if (debug) {
                Log.d("Line 8", line78Text);
            }
        } else {
            line7View.setText(line78Text);
            if (debug) {
                Log.d("Line 7", line78Text);
            }
        }
    }
    private void getAllCellInfos() {
        final String TAG = "GetAllCellInfos";
        // A result of 0 is PackageManager.PERMISSION_GRANTED. Without coarse location nothing is
        // queried and cellInfoPending is left set.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                List allCellInfo = telephonyManager.getAllCellInfo();
                if (allCellInfo != null && allCellInfo.size() != 0) {
                    emptyCellCount = 0;
                    processCellInfos(allCellInfo, 0);
                } else {
                    if (debug) {
                        Log.w(TAG, "Null cellInfos " + allCellInfo + "!");
                    }
                    if (cellInfoLogEnabled) {
                        writeCellString("// GetAllCellInfos Null cellInfos " + allCellInfo + "!\n");
                    }
                    resetCellState();
                    // emptyCellCount counts consecutive empty results. Only the first in a run
                    // refreshes the display, and a non-empty result resets the run.
                    if (emptyCellCount++ == 0) {
                        refreshScreen(true);
                    }
                }
            } catch (SecurityException exp) {
                Log.e(TAG, "Unexpected SecurityException " + exp);
            }
            // Cleared after the attempt even when getAllCellInfo threw SecurityException.
            cellInfoPending = false;
        }
    }
    // MCC and MNC strings may be null or not numeric; those give the fallback.
    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
    private void processGsmCellIdentity(CellIdentityGsm identity, boolean registered, int servingIndex, int infoIndex) {
        boolean firstEntry;

        if (cellCommentsEnabled)
            writeCellString("// processCellIdentity GSM  " + infoIndex + (registered ? " (reg) " : " (not) ") + identity + "\n");

        int Mcc, Mnc, cid, lac;    // MCC and MNC, Location Area Code, and 16-bit Cell ID

        firstEntry = infoIndex == 0 && servingIndex == 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Mcc = identity.getMcc();
            Mnc = identity.getMnc();
        } else {
            String mccString, mncString;
            mccString = identity.getMccString();
            mncString = identity.getMncString();
            // A missing or unparsable string falls back to Integer.MAX_VALUE, the value the pre-28
            // getters report for an unknown MCC/MNC, so the check below covers both API paths.
            Mcc = parseIntOr(mccString, Integer.MAX_VALUE);
            Mnc = parseIntOr(mncString, Integer.MAX_VALUE);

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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CharSequence operatorAlphaLong, operatorAlphaShort;
            operatorAlphaLong = identity.getOperatorAlphaLong();
            operatorAlphaShort = identity.getOperatorAlphaShort();
            if (operatorAlphaLong != null && operatorAlphaLong.length() > 0 ||
                    operatorAlphaShort != null && operatorAlphaShort.length() > 0)
                Log.w("processCellIdentity", "Operator \"" + operatorAlphaLong + "\" aka \"" + operatorAlphaShort + "\"");
        }

        // Only the first entry of a scan (infoIndex and servingIndex 0) resets the CDMA fields and supplies
        // ARFCN/BSIC.
        if (firstEntry) {
            cdmaSystemId = cdmaNetworkId = cdmaBaseId = 0;
            wcdmaUarfcn = -1;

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
            Log.i("processCellIdentity", "GSM  " + infoIndex + (registered ? " (reg) " : " (not) ") +
                    "MCC " + Mcc + " MNC " + Mnc + " LAC " + lac + " CID " + cid + " ARFCN " + gsmArfcn + " BSIC " + gsmBsic);

        // Only the first registered cell (servingIndex 0) updates the shared serving-cell fields and the
        // map. cellMcc receives the MCC here.
        if (registered && servingIndex == 0) {
            cellMcc = Mcc;
            cellMnc = Mnc;
            gsmLac = lac;
            gsmCid = cid;
            gsmPsc = -1;

            radioType = TelephonyManager.PHONE_TYPE_GSM;

            if (lookupGsmLatLng(Mcc, Mnc, lac, cid)) {
                cdmaGsmSector = guessGsmSector(gsmCid);

                String baseTitle = null;
                // baseTitle stays null when there is no fix; the call below then removes the base instead
                // of drawing it.
                if (cdmaGsmBaseFound) {
                    baseTitle = makeCellId(1);
                    if (debug) {
                        Log.d("processCellIdentity", "Putting GSM base on map from processCellIdentity() " + baseTitle + " " + cdmaGsmSector);
                    }
                } else
                if (debug) {
                    Log.d("processCellIdentity", "Removing GSM base from map from processCellIdentity() " + baseTitle + " " + cdmaGsmSector);
                }

                showGsmBaseOnMap(cdmaGsmBaseFound, cdmaGsmSector, baseTitle);
            } else {
                if (debug) Log.w("processCellIdentity", "Not found in GSM base station table " + cellMcc + ":" + cellMnc + " " + gsmLac + ":" + gsmCid + " (" + errorCode + ")");
            }

            updateLine1(true);
            updateLine6(1);
        } // update display if registered

        // GSM requests MMAP only for the first entry. LTE and NR request for every entry with no
        // flags. The last argument is the same type tag passed to makeCellId: 1 GSM, 4 LTE, 7 NR.
        if (infoIndex == 0 && mmapEnabled) {
            cdmaGsmRegistered = registered;
            cdmaGsmLocal = false;
            requestMmapLocation(Mcc, Mnc, lac, cid, 1);
        }
    }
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
            if (simMcc != mcc || simMnc != mnc) {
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
        sb.append(spinnerFrames[line9Count++ & 3]);

        line9View.setText(sb.toString());
    }
    private String decodeNetworkType(int netType) {
        if (networkTypeNameMethod != null)
            try {
                String typeName = (String) networkTypeNameMethod.invoke(telephonyManager, netType);
                // The prefix trims chain, so "CDMA - EvDo rev. A" becomes "EvDo rev. A" and then
                // "EvDo A". A null from the reflective call is returned as null.
                if (typeName != null && typeName.startsWith("CDMA - ")) typeName = typeName.substring(7);
                if (typeName != null && typeName.startsWith("EvDo rev. ")) typeName = "EvDo " + typeName.substring(10);
                if (typeName != null && typeName.startsWith("UNKNOWN")) typeName = "Unknown (" + netType + ")";
                return typeName;
            } catch (InvocationTargetException e) {
                Log.e("decodeNetworkType", "InvocationTargetException", e);
            } catch (IllegalAccessException e) {
                Log.e("decodeNetworkType", "IllegalAccessException", e);
            }

        // Reached when the reflective method is absent or one of the two caught exceptions
        // occurred. Other exceptions from invoke propagate.
        return networkTypeName(netType);
    }
    private void processLteCellIdentity(CellIdentityLte identity, boolean registered, int servingIndex, int infoIndex) {
        if (cellCommentsEnabled)
            writeCellString("// processCellIdentity  LTE  " + infoIndex + (registered ? " (reg) " : " (not) ") + identity + "\n");

        int mcc, mnc;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            mcc = identity.getMcc();
            mnc = identity.getMnc();
        } else {
            String mccString = identity.getMccString();
            String mncString = identity.getMncString();
            mcc = parseIntOr(mccString, Integer.MAX_VALUE);
            mnc = parseIntOr(mncString, Integer.MAX_VALUE);
        }

        // These fields are overwritten for every LTE identity, including neighbours and ones
        // rejected below.
        areaCode = identity.getTac();
        cellId = identity.getCi();
        identityPci = identity.getPci();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CharSequence operatorAlphaLong, operatorAlphaShort;
            operatorAlphaLong = identity.getOperatorAlphaLong();
            operatorAlphaShort = identity.getOperatorAlphaShort();
            if (operatorAlphaLong != null && operatorAlphaLong.length() > 0 ||
                    operatorAlphaShort != null && operatorAlphaShort.length() > 0)
                if (debug) Log.w("processCellIdentity", "Operator \"" + operatorAlphaLong + "\" aka \"" + operatorAlphaShort + "\"");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (registered) {
                // Bandwidth is in kHz, so 20000 logs as 20.0 MHz. Integer.MAX_VALUE means
                // unavailable.
                bandwidth = identity.getBandwidth();    // LTE only
                if (bandwidth != Integer.MAX_VALUE)
                    if (debug) Log.w("processCellIdentity", "Bandwidth " + bandwidth / 1000.0 + " MHz");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int i, n;
            int[] bands;
            bands = identity.getBands();
            for (i = 0, n = bands.length; i < n; i++) {
                if (debug) Log.w("processCellIdentity", "Band LTE " + bands[i]);
            }
        }

        // EARFCN is captured only for the registered cell. Neighbour log lines show the last registered
        // value.
        if (registered && servingIndex == 0) {
            wcdmaUarfcn = -1;
            gsmBsic = gsmArfcn = -1;
            lteEarfcn = identity.getEarfcn();
        }

        // Unlike the GSM path, an MNC of 0 is kept here; only MCC 0 is treated as unknown.
        if (mcc == Integer.MAX_VALUE || mcc == 0) mcc = -1;
        if (mnc == Integer.MAX_VALUE) mnc = -1;
        if (areaCode == Integer.MAX_VALUE) areaCode = -1;
        if (cellId == Integer.MAX_VALUE) cellId = -1;
        if (identityPci == Integer.MAX_VALUE) identityPci = -1;

        // A registered cell must have every field known and a PCI in 0..503. Otherwise nothing is
        // stored or requested for it.
        if (registered && (mcc == -1 || mnc == -1 || areaCode == -1
                || cellId == -1 || identityPci < 0 || identityPci > 503))
        {
            if (debug) Log.w("processCellIdentity", "BAD LTE ID MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " CI " + cellId + " PCI " + identityPci + " EARFCN " + lteEarfcn);
            return;
        }

        // Neighbours are skipped only for unknown MCC/MNC/TAC/CI; their PCI is not range checked.
        if (mcc == -1 || mnc == -1 || areaCode == -1 || cellId == -1) {
            return;
        }

        if (debug)
            Log.i("processCellIdentity", "LTE  " + infoIndex + (registered ? " (reg) " : " (not) ")
                    + "MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " CI " + cellId + " PCI " + identityPci + " EARFCN " + lteEarfcn);

        if (registered && servingIndex == 0) {
            cellMcc = mcc;
            cellMnc = mnc;
            lteTac = areaCode;
            lteEci = cellId;
            cellPci = identityPci;
            if (!baseOnMap)
                updateLine6(1);

            if (lookupLteLatLng(cellMcc, cellMnc, lteTac, lteEci)) {
                lteSector = guessLteSector(lteEci, cellPci);

                String baseTitle = null;
                if (lteBaseFound) {
                    baseTitle = makeCellId(4);
                    if (debug) {
                        Log.d("processCellIdentity", "Putting LTE base on map from processCellIdentity() " + baseTitle + " " + lteSector);
                    }
                } else
                if (debug) {
                    Log.d("processCellIdentity", "Removing LTE base on map from processCellIdentity() " + baseTitle + " " + lteSector);
                }

                showLteBaseOnMap(lteBaseFound, lteSector, baseTitle);
            } else {
                if (debug) Log.w("processCellIdentity", "Not found in LTE base station table " + cellMcc + ":" + cellMnc + " " + lteTac + ":" + lteEci + " (" + errorCode + ")");
            }
        }

        // Every entry with servingIndex 0 issues a request. lteRegistered and lteLocal therefore reflect
        // the last such entry.
        if (servingIndex == 0 && mmapEnabled) {
            lteRegistered = registered;
            lteLocal = false;
            requestMmapLocation(mcc, mnc, areaCode, cellId, 4);
        }
    }
    private void showLteBaseOnMap(boolean found, int sector, String title) {
        if (found) {
            // A null ID is logged but still passed on to the marker.
            if (title == null) Log.e("showLteBaseOnMap", "null ID ");

            showCyanMarker(lteBaseTableLatitude, lteBaseTableLongitude, title, sector);
        } else {
            clearLteOverlays();
        }
    }
    private void showLteMmapOnMap(boolean known, int direction, String title, long cellId) {
        if (debug) Log.v("showLteMmap", (known ? "known " : "unknown") + " direction: " + direction + " ID: " + title + " CID: " + cellId);

        // An unregistered result clears the GSM overlays instead of drawing.
        if (!known) {
            clearGsmOverlays();
            return;
        }

        // Zero coordinates are logged but still drawn.
        if (lteLatitude == 0.0 || lteLongitude == 0.0)
            Log.e("showLteMmap", lteLatitude + " " + lteLongitude);

        showAccuracyMarkerEF(lteLatitude, lteLongitude, title, direction, lteQuality);
    }
    /**
     * Fallback names for network type codes; anything outside 0..20 keeps its number in the text.
     */
    static String networkTypeName(int netType) {
        String netName;
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netName = "UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netName = "EvDo_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netName = "EvDo_A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netName = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netName = "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netName = "EvDo_B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netName = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netName = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                netName = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                netName = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                netName = "IWLAN";
                break;
            case 19:
                netName = "LTE_CA";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                netName = "NR";
                break;
            default:
                netName = "Unknown network type (" + netType + ")";
                break;
        }
        return netName;
    }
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
    private void processNrCellIdentity(CellIdentityNr identity, boolean registered, int servingIndex, int infoIndex) {
        String mccString, mncString;
        int i, n;
        int mcc, mnc;

        if (debug) Log.i("processCellIdentity Nr", "NR  " + infoIndex + (registered ? " (reg) " : " (not) ") +
                identity + " ******************************************** ");

        if (cellCommentsEnabled)
            writeCellString("// processCellIdentity Nr NR   " + infoIndex + (registered ? " (reg) " : " (not) ") + identity + "\n");

        mccString = identity.getMccString();
        mncString = identity.getMncString();
        mcc = parseIntOr(mccString, Integer.MAX_VALUE);
        mnc = parseIntOr(mncString, Integer.MAX_VALUE);
        Log.w("processCellIdentity Nr", "MCC " + mcc + " MNC " + mnc);

        areaCode = identity.getTac();
        // NCI is a long whose unknown value is Long.MAX_VALUE, not Integer.MAX_VALUE as for LTE
        // CI.
        cellId = identity.getNci();
        identityPci = identity.getPci();
        identity.getNrarfcn();

        CharSequence operatorAlphaLong, operatorAlphaShort;
        operatorAlphaLong = identity.getOperatorAlphaLong();
        operatorAlphaShort = identity.getOperatorAlphaShort();
        if (operatorAlphaLong != null && operatorAlphaLong.length() > 0 ||
                operatorAlphaShort != null && operatorAlphaShort.length() > 0)
            Log.e("processCellIdentity Nr", "Operator \"" + operatorAlphaLong + "\" aka \"" + operatorAlphaShort + "\"");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int[] bands;
            bands = identity.getBands();
            for (i = 0, n = bands.length; i < n; i++) {
                Log.w("processCellIdentity Nr", "Band NR " + bands[i]);
            }
        }

        // The NR PCI range is 0..1007. For neighbours this only logs; the registered cell is rejected
        // below instead.
        if (!registered && (identityPci < 0 || identityPci > 1007))    {// number of NR PCI values
            if (debug) Log.w("processCellIdentity Nr", "Bad NR PCI " + identityPci + " ?");
        }

        if (registered && servingIndex == 0) {
            lteEarfcn = -1;
            wcdmaUarfcn = -1;
            gsmBsic = gsmArfcn = -1;
            nrArfcn = identity.getNrarfcn();
        }

        if (mcc == Integer.MAX_VALUE || mcc == 0) mcc = -1;
        if (mnc == Integer.MAX_VALUE) mnc = -1;
        if (areaCode == Integer.MAX_VALUE) areaCode = -1;
        if (cellId == Long.MAX_VALUE) cellId = -1;
        if (identityPci == Integer.MAX_VALUE) identityPci = -1;

        if (registered && (mcc == -1 || mnc == -1 || cellId == -1 || areaCode == -1
                || identityPci < 0 || identityPci >1007))
        {
            if (debug) Log.w("processCellIdentity Nr", "BAD NR ID MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " CI " + cellId + " PCI " + identityPci + " NRARFCN " + nrArfcn);
            return;
        }

        if (mcc == -1 || mnc == -1 || areaCode == -1 || cellId == -1) {
            return;
        }

        if (debug)
            Log.i("processCellIdentity Nr", "Nr  " + infoIndex + (registered ? " (reg) " : " (not) ")
                    + "MCC " + mcc + " MNC " + mnc + " TAC " + areaCode + " NCI " + cellId + " PCI " + identityPci + " NRARFCN " + nrArfcn);

        // NR shares the LTE fields, the LTE lookup and the LTE map marker, told apart only by tag
        // 7.
        if (registered && servingIndex == 0) {
            cellMcc = mcc;
            cellMnc = mnc;
            lteTac = areaCode;
            lteEci = cellId;
            cellPci = identityPci;
            if (!baseOnMap)
                updateLine6(1);

            if (lookupLteLatLng(cellMcc, cellMnc, lteTac, lteEci)) {
                lteSector = guessLteSector(lteEci, cellPci);

                String baseTitle = null;
                if (lteBaseFound) {
                    baseTitle = makeCellId(7);
                    if (debug) {
                        Log.d("processCellIdentity Nr", "Putting NR base on map from processCellIdentity() " + baseTitle + " " + lteSector);
                    }
                } else
                if (debug) {
                    Log.d("processCellIdentity Nr", "Removing NR base on map from processCellIdentity() " + baseTitle + " " + lteSector);
                }

                showLteBaseOnMap(lteBaseFound, lteSector, baseTitle);
            } else {
                if (debug) Log.w("processCellIdentity Nr", "Not found in NR base station table " + cellMcc + ":" + cellMnc + " " + lteTac + ":" + lteEci + " (" + errorCode + ")");
            }
        }

        if (servingIndex == 0 && mmapEnabled) {
            lteRegistered = registered;
            lteLocal = false;
            requestMmapLocation(mcc, mnc, areaCode, cellId, 7);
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
    private void processCellIdentityWcdma(CellIdentityWcdma identity, boolean isRegistered, int count, int index) {
        int mcc, mnc, lac, cid, psc;
        String regText = " (reg) ";
        if (cellCommentsEnabled) writeCellString("// processCellIdentity WCDMA " + index + (isRegistered ? " (reg) " : " (not) ")
                + identity + "\n");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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
            lteEarfcn = nrArfcn = wcdmaUarfcn = gsmBsic = gsmArfcn = -1;
            wcdmaUarfcn = identity.getUarfcn();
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
                cellMcc = mcc;
                cellMnc = mnc;
                gsmLac = lac;
                gsmCid = cid;
                gsmPsc = psc;
                radioType = TelephonyManager.PHONE_TYPE_GSM;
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
        if (redMarker != null) {
            removeCircle();
        }
        redMarkerOptions.position(ll);
        // Anchoring at the icon center keeps the circle icon centered on the position.
        redMarkerOptions.anchor(0.5f, 0.5f);
        redMarkerOptions.title(title);
        redMarkerOptions.snippet(subTitle);
        // Directions 1 to 3 select a rotated icon; any other value gives the plain one.
        switch (direction) {
            default:
                redMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_red));
                break;
            case 1:
                redMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_red_030));
                break;
            case 2:
                redMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_red_150));
                break;
            case 3:
                redMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_red_270));
                break;
        }
        redMarker = googleMap.addMarker(redMarkerOptions);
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
        if (actionBar == null) return false;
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
        processCdmaCellIdentity(cellInfoCdma.getCellIdentity(), isRegistered, count, index);
        processCellSignalStrengthCdma(cellInfoCdma.getCellSignalStrength(), isRegistered, count, index);
    }
    private void showAccuracyMarkerBC(double latitude, double longitude, String title, int direction, int accuracy) {

        String subTitle = "(" + formatLatLon(latitude, longitude) + ") " + accuracy;
        LatLng ll = new LatLng(latitude, longitude);

        // Only one BC accuracy circle is kept; the previous overlays are cleared first.
        if ((bcMarker != null) || (bcCircle != null)) {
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
        bcCircleOptions.center(ll);
        bcCircleOptions.radius(accuracy);
        // The stroke width is 0, so only the translucent fill shows.
        bcCircleOptions.strokeColor(0);
        bcCircleOptions.fillColor(color);
        bcCircleOptions.clickable(true);
        bcCircle = googleMap.addCircle(bcCircleOptions);
        bcCircle.setTag(title + "\n" + subTitle);
    }
    /**
     * Values 0, 1 and 2 match the LocationProvider status constants.
     */
    static String getProviderStatusName(int state) {
        String statusName;
        switch (state) {
            default:
                statusName = "Unknown provider status (" + state + ")";
                break;
            case 2:
                statusName = "Available";
                break;
            case 0:
                statusName = "Out of service";
                break;
            case 1:
                statusName = "Temporarily unavailable";
                break;
        }
        return statusName;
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
        if ((timingAdvance == lastTaValue) && (cellid == lastTaCellId)) {
            // don't repeat marker on same spot
            deltaRange = distanceMeters(lastTaLatitude, lastTaLongitude, latitude, longitude);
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
        taCircleOptions.center(ll);
        taCircleOptions.radius(radius);
        taCircleOptions.strokeColor(color);
        taCircleOptions.clickable(true);
        // The z-index falls as the radius grows, so smaller circles are drawn on top of larger
        // ones and stay clickable.
        taCircleOptions.zIndex(120000 - radius);
        taCircle = googleMap.addCircle(taCircleOptions);
        taCircle.setTag(title + "\n"+ "TA"+" " + timingAdvance + ": " + (int)radius + " m\n" + formatDateTime(eventTime));
        // ring buffer of the last 256 circles
        if (taCircles != null) {
            // Once the 256 slots are full, the oldest circle is untagged and removed before its
            // slot is reused. This keeps at most 256 circles on the map.
            if (taCircles[circleCount] != null) {
                taCircles[circleCount].setTag(null);
                taCircles[circleCount].remove();
            }
            taCircles[circleCount] = taCircle;
            circleCount++;
        }
        // The wrap is checked outside the null test, so circleCount stays within 0..255 even when
        // taCircles is null.
        if (circleCount >= 256) {
            circleCount = 0;
        }
        lastTaLatitude = latitude;
        lastTaLongitude = longitude;
        lastTaCellId = cellid;
        this.lastTaValue = timingAdvance;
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
    // Battery and crash exits: the reason row is written before the listeners stop.
    private void exitApp(String message, UpdateReason reason) {
        if (cellWriteEnabled && cellLogStream != null) {
            writeCellRow(reason);
        }
        stopListeners();
        terminate(message, reason);
    }
    /**
     * Closes the files and saves the settings, then posts stopTask, which ends the process once
     * the handler runs it.
     */
    private void terminate(String message, UpdateReason reason) {
        Log.w("doExit", reason + (message != null ? " " + message : ""));
        if (cellLogStream != null) closeCellFile();
        if (gpsStream != null) closeGpsFile();
        saveState();
        handler.post(stopTask);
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
        processLteCellIdentity(cellInfoLte.getCellIdentity(), isRegistered, count, index);
        processLteSignal(cellInfoLte.getCellSignalStrength(), isRegistered, count, index);
    }
    private void showAccuracyMarkerEF(double latitude, double longitude, String title, int direction, int accuracy) {

        String subTitle = "(" + formatLatLon(latitude, longitude) + ") " + accuracy;
        LatLng ll = new LatLng(latitude, longitude);
        // Only one EF accuracy circle is kept; the previous overlays are cleared first.
        if ((efMarker != null) || (efCircle != null)) {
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
        efCircleOptions.center(ll);
        efCircleOptions.radius(accuracy);
        efCircleOptions.strokeColor(0);
        efCircleOptions.fillColor(color);
        efCircleOptions.clickable(true);
        efCircle = googleMap.addCircle(efCircleOptions);
        efCircle.setTag(title + "\n" + subTitle);
    }
    private void runPingTest() {
        PingTask pingTask = new PingTask();
        pingTask.execute(getString(R.string.pingURL1), getString(R.string.pingURL2));
    }
    @TargetApi(Build.VERSION_CODES.Q)
    private void processCellInfoNr(CellInfoNr cellInfoNr, int index, int count) {
        boolean isRegistered = cellInfoNr.isRegistered();
        // getCellIdentity and getCellSignalStrength return the base types, so the casts are needed
        // to reach the NR-specific fields.
        processNrCellIdentity((CellIdentityNr) cellInfoNr.getCellIdentity(), isRegistered, count, index);
        processNrSignal((CellSignalStrengthNr) cellInfoNr.getCellSignalStrength(), isRegistered, count, index);
    }
    private void showCyanMarker(double latitude, double longitude, String title, int direction) {
        String subTitle = "(" + formatLatLon(latitude, longitude) + ")";
        LatLng ll = new LatLng(latitude, longitude);
        // The shared options object is reused, so the previous marker is cleared first. Only one
        // cyan marker exists at a time.
        if (cyanMarker != null) {
            clearLteOverlays();
        }
        cyanMarkerOptions.position(ll);
        cyanMarkerOptions.anchor(0.5f, 0.5f);
        cyanMarkerOptions.title(title);
        cyanMarkerOptions.snippet(subTitle);
        switch (direction) {
            default:
                cyanMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_cyan));
                break;
            case 1:
                cyanMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_cyan_030));
                break;
            case 2:
                cyanMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_cyan_150));
                break;
            case 3:
                cyanMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_cyan_270));
                break;
        }
        cyanMarker = googleMap.addMarker(cyanMarkerOptions);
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
            showToast("Saved: " + cellDataDir + File.separator + fileName + " with " + cellRowCount + " lines", Toast.LENGTH_LONG, 7);
            setupCellFile("cell");
        }
        if (gpsStream != null) {
            closeGpsFile();
            showToast("Saved: " + cacheFile + File.separator + gpsFileName + " with " + gpsLineCount + " lines", Toast.LENGTH_LONG, 7);
            setupGpsFile("gps");
        }
    }
    private void startListeners() {
        // The static flag makes repeat calls no-ops. The per-listener flags below keep each
        // listener from being registered twice.
        if (listenersActive) {
            return;
        }
        int phoneListenerLevel = fullListenerLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            phoneListenerLevel |= 0x80000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            phoneListenerLevel |= 0x100000;
        }
        if (telephonyManager != null &&!phoneListening) {
            telephonyManager.listen(phoneStateListener,
                    phoneListenerLevel);
            phoneListening = true;
        }
        if (locationManager != null && !gpsListening) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // GPS updates arrive at most every 5000 ms and only after 20 m of movement.
                locationManager.requestLocationUpdates
                        (LocationManager.GPS_PROVIDER, GPS_LIMITS_UPDATE, GPS_LIMITS_MOVE, locationListener);
                gpsListening = true;
            } else {
                Log.e("StartupListeners", "ACCESS_FINE_LOCATION permission not granted");
            }
        }

        // Status callbacks are wanted only while GPS rows are being written. The callback is
        // created on first use.
        if (locationManager != null && gpsWriteEnabled  && !gnssCallbackRegistered) {
            if (gnssStatusCallback == null)
                setupGnssStatusCallback();
            locationManager.registerGnssStatusCallback(gnssStatusCallback);
            gnssCallbackRegistered = true;
        }

        listenersActive = true;
        startWifiRtt();
    }
    // Undoes startListeners, so that a later call registers everything again.
    private void stopListeners() {
        if (telephonyManager != null && phoneListening) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening = false;
        }
        if (locationManager != null && gpsListening) {
            locationManager.removeUpdates(locationListener);
            gpsListening = false;
        }
        if (locationManager != null && gnssCallbackRegistered) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            gnssCallbackRegistered = false;
        }
        listenersActive = false;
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
        eventTime = System.currentTimeMillis();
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
        if (cellCommentsEnabled) writeCellString("// processCellInfos cellInfos for " + size + " cells " + phaseName + ":" + "\n");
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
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
            lastCellTime = lastCellInfoTime = eventTime;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                Log.e("processCellInfos", "CellInfoNr " + cellInfo + " ******************************************** ");
                if (cellCommentsEnabled) writeCellString("// processCellInfos cellInfoNr " + cellInfo + "\n");
                CellInfoNr cellInfoNr = (CellInfoNr) (cellInfo);
                processCellInfoNr(cellInfoNr, index, registeredNr);
                if (isRegistered) registeredNr++;
            } else {
                // Any other cell type clears the shown identity, so fields from an earlier cell do
                // not remain.
                radioType = TelephonyManager.PHONE_TYPE_NONE;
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
        if ((registeredCdma == 0) && (registeredGsm == 0) && (line7View.getText().length() == 0)) {
            String nr = getString(R.string.noregistered);
            line7View.setText("CDMA/GSM" + " " + nr);
        }
        if (registeredLte == 0) {
            if (line8View.getText().length() == 0) {
                String nr = getString(R.string.noregistered);
                line8View.setText("LTE " + " " + nr);
            }
            // With no registered LTE cell, the last-circle memory is reset, so the next TA circle
            // is never suppressed as a repeat of an old one.
            lastTaLongitude = 0.0;
            lastTaLatitude = 0.0;
            lastTaCellId = -1;
            lastTaValue = -1;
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
            } else if (gsmArfcn < 0 && wcdmaUarfcn < 0 && nrArfcn < 0 && lteEarfcn < 0) {
                // no other channel known either
                updateDataLine(true);
                setBandText("", true);
            }

        }
    }
    /**
     * The readings are stored while no registered GSM cell has been handled yet in this list (count
     * 0), so neighbours after the serving cell do not overwrite it. Only the registered cell
     * updates the display and draws its timing-advance circle.
     */
    private void processGsmSignal(CellSignalStrengthGsm gsmStrength, boolean isRegistered, int count, int index) {
        if (count != 0) {
            return;
        }
        gsmSignal = gsmStrength.getAsuLevel();
        extractGsmSignal(gsmStrength);
        // 99 is the unknown bit error rate, as in the SignalStrength path.
        if (bitErrorRate == CellInfo.UNAVAILABLE || bitErrorRate < 0) {
            bitErrorRate = 99;
        }
        if (isRegistered) {
            updateLine1(true);
            updateVoiceLine(false);
            updateDataLine(true);
            if (circlesEnabled && hasLocation && gsmTimingAdvance >= 0 && googleMap != null) {
                showTimingAdvanceCircle(latitude, longitude, gsmTimingAdvance, makeCellId(1), gsmCid, 1);
            }
        }
    }
    private void processLteSignal(CellSignalStrengthLte lteStrength, boolean isRegistered, int count, int index) {
        if (count != 0) {
            return;
        }
        timingAdvance = lteStrength.getTimingAdvance();
        if (timingAdvance == CellInfo.UNAVAILABLE) {
            timingAdvance = -1;
        }
        extractLteSignal(lteStrength);
        if (isRegistered) {
            updateLine1(true);
            updateVoiceLine(false);
            updateDataLine(true);
            updateLine11();
            updateLine12(true, false);
            if (circlesEnabled && hasLocation && timingAdvance >= 0 && googleMap != null) {
                showTimingAdvanceCircle(latitude, longitude, timingAdvance, makeCellId(4), lteEci, 4);
            }
        }
    }
    private void processWcdmaSignal(CellSignalStrengthWcdma wcdmaStrength, boolean isRegistered, int count, int index) {
        if (count != 0) {
            return;
        }
        logWcdmaSignal(wcdmaStrength);
        if (isRegistered) {
            updateLine1(true);
            updateVoiceLine(false);
            updateDataLine(true);
        }
    }
    /**
     * NR shares the LTE signal fields, as it shares the LTE identity fields. NR reports no RSSI,
     * so line 12 keeps its network-class form.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void processNrSignal(CellSignalStrengthNr nrStrength, boolean isRegistered, int count, int index) {
        if (count != 0) {
            return;
        }
        rsrp = nrStrength.getSsRsrp();
        rsrq = nrStrength.getSsRsrq();
        rssnr = nrStrength.getSsSinr();
        if (rsrp == CellInfo.UNAVAILABLE) rsrp = -1;
        if (rsrq == CellInfo.UNAVAILABLE) rsrq = -1;
        if (isRegistered) {
            updateLine1(true);
            updateVoiceLine(false);
            updateDataLine(true);
            updateLine11();
            updateLine12(true, false);
        }
    }
    // read the last location left behind for us
    private Location getLastLocation() {
        // null without fine-location permission. getLastKnownLocation can also return null when
        // GPS has no stored fix.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return locationManager.getLastKnownLocation (LocationManager.GPS_PROVIDER);
        } else {
            Log.e(TAG, "ACCESS_FINE_LOCATION permission not granted");
            return null;
        }
    }
    // erase the location/accuracy circle
    private void removeCircle() {
        if (redMarker != null) {
            redMarker.remove();
            // Clearing the reference makes a second call a no-op.
            redMarker = null;
        }
    }
    // the IP address is the first one that isn't invalid
    private String findLocalIp() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while(networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    // Loopback addresses are skipped. The first address whose text contains a dot
                    // is taken as IPv4 and returned.
                    if (address.isLoopbackAddress())
                        continue;
                    // ipAddress keeps the last address examined, even when the method ends up
                    // returning null.
                    ipAddress = address.getHostAddress();
                    // ignore anything that isn't ip4
                    if (ipAddress.indexOf('.') >= 0)
                        return ipAddress;
                }
            }
        }
        catch (SocketException ex) {
            Log.e("getAndroidIP", "SockedException in getting local IP", ex);
        }
        // null when no non-loopback IPv4 address exists or the interfaces cannot be read.
        return null;
    }
    private void reportStatus(int cellType, String idText, long cellId) {
        showMmapResult(cellType, idText, cellId);
    }
    private void recenterIfValid(String place, double lat, double lon) {
        // (0, 0) counts as "no position", so a real fix at exactly that point never recenters the
        // map.
        if(lat != 0.0 || lon != 0.0)
            recenterMap(place, new LatLng(lat, lon));
    }
    /**
     * Each lookup group has its own try, so one missing method does not stop the rest. A Method
     * field stays null when its lookup throws or its SDK gate skips it. Callers must check for
     * null before invoking.
     */
    private void loadSignalMethods(boolean show) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
           try {
                // SignalStrength Methods
                lteSignalStrengthMethod = SignalStrength.class.getDeclaredMethod("getLteSignalStrength");
                if(show) Log.v("getByReflection", lteSignalStrengthMethod.toString());
                lteRsrpMethod = SignalStrength.class.getDeclaredMethod("getLteRsrp");
                if(show) Log.v("getByReflection", lteRsrpMethod.toString());
                lteDbmMethod = SignalStrength.class.getDeclaredMethod("getLteDbm");
                if(show) Log.v("getByReflection", lteDbmMethod.toString());
                lteRsrqMethod = SignalStrength.class.getDeclaredMethod("getLteRsrq");
                if(show) Log.v("getByReflection", lteRsrqMethod.toString());
                lteRssnrMethod = SignalStrength.class.getDeclaredMethod("getLteRssnr");
                if(show) Log.v("getByReflection", lteRssnrMethod.toString());
                lteCqiMethod = SignalStrength.class.getDeclaredMethod("getLteCqi");
                if(show) Log.v("getByReflection", lteCqiMethod.toString());
            } catch (Exception e) {
               Log.e("getByReflection", "Exception SignalStrength class "+e);
           }
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                tdScdmaDbmMethod = SignalStrength.class.getDeclaredMethod("getTdScdmaDbm");
                if(show) Log.v("getByReflection", tdScdmaDbmMethod.toString());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cellSignalStrengthsMethod = SignalStrength.class.getDeclaredMethod("getCellSignalStrengths");
                if(show) Log.v("getByReflection", cellSignalStrengthsMethod.toString());
            }
        } catch (Exception e) {
            Log.e("getByReflection", "Exception SignalStrength class "+e);
        }

        try {
            // getMethod finds only public methods, including inherited ones.
            gsmBitErrorRateMethod = SignalStrength.class.getMethod("getGsmBitErrorRate");
            if (show) Log.e("getByReflection", gsmBitErrorRateMethod.toString() + " ******************************************** ");
        }
        catch (Exception ex) {
            Log.e("getByReflection", "Exception SignalStrength class "+ex);
        }

        try {
            lteRssiMethod = CellSignalStrengthLte.class.getMethod("getRssi");
            if (show) Log.v("getByReflection", lteRssiMethod.toString());
        }
        catch (Exception ex) {
            Log.e("getByReflection", "Exception CellSignalStrengthLte class "+ex);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                cellGsmBitErrorRateMethod = CellSignalStrengthGsm.class.getMethod("getBitErrorRate");
                if(show) Log.e("getByReflection", cellGsmBitErrorRateMethod.toString() + " ******************************************** ");
            } catch (Exception e) {
                Log.e("getByReflection", "Exception CellSignalStrengthGsm class " + e);
            }
        }
        try {
            networkTypeNameMethod = TelephonyManager.class.getDeclaredMethod("getNetworkTypeName", int.class);
            if(show) Log.v("getByReflection", networkTypeNameMethod.toString());

            // Looked up only below API 30. On newer releases this field stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                networkClassMethod = TelephonyManager.class.getDeclaredMethod("getNetworkClass", int.class);
                if (show) Log.v("getByReflection", networkClassMethod.toString());
            }
        } catch (Exception ex) {
            Log.e("getByReflection", "Exception TelephonyManager class "+ex);
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            try {
                responderLocationMethod = RangingResult.class.getDeclaredMethod("getUnverifiedResponderLocation");
                if (show)
                    Log.e("getByReflection", responderLocationMethod.toString() + " ******************************************** ");
            } catch (Exception ex) {
                Log.e("getByReflection", "Exception RangingResult class " + ex);
            }
            if(responderLocationMethod==null) {
                try {
                    responderLocationMethod = RangingResult.class.getDeclaredMethod("getUnverifiedResponderLocation");
                    if (show)
                        Log.e("getByReflection", responderLocationMethod.toString() + " ******************************************** ");
                } catch (Exception ex) {
                    Log.e("getByReflection", "Exception RangingResult class " + ex);
                }
            }
        }
    }
    private void recenterMap(String place, LatLng point) {
        if(debug) Log.v(place, "recenterPoint LatLng "+point);
        // googleMap is not null-checked here, so this must only be called once the map is set.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
    }
    // redraw every line of the display
    private void refreshScreen(boolean full) {
        if (debug) Log.w(TAG, "Bringing screen up to date");
        updateLine1(true);
        updateVoiceLine(false);
        updateDataLine(false);
        updateLine4(false);
        updateLine5(true);
        updateLine6(2);
        if (full)
            updateLine78(10, 0);
        updateStatusText();
        updateBatteryLine();
        updateLine11();
        updateLine12(true, false);
        setBandText("", false);
    }
    // read the SIM operator code and turn it into a carrier name
    private String readSimOperator() {
        TelephonyManager manager = telephonyManager;
        // null when telephony is unavailable. Otherwise the raw operator code is also kept in
        // simOperator.
        if (manager == null)
            return null;
        simOperator = manager.getSimOperator();
        return carrierName(simOperator);
    }
    // ask the geolocation service where the given cell is
    private void requestMmapLocation(int type, int mcc, int mnc, int lac, long cellId, String label) {
        try {
            // types 4 and 7 are LTE and NR cells
            if (type != 4 && type != 7) {
                // Tags this thread's sockets so CDMA and non-CDMA lookups are counted as separate
                // traffic.
                TrafficStats.setThreadStatsTag(2);
            } else {
                TrafficStats.setThreadStatsTag(3);
            }
            int code;
            // Each nested catch turns its failure into a code via classifyError. code is therefore
            // always set, and only 0 means a usable position.
            try {
                String base = getString(com.example.myandroid.R.string.geolocationUrl) + "?key=";
                // The API key is chosen by the debug flag, so debug and release builds send
                // different keys.
                String address = debug ? base + getString(com.example.myandroid.R.string.apiKeyDebug)
                        : base + getString(com.example.myandroid.R.string.apiKeyRelease);
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try {
                    try {
                        // Connect and read each have their own 10 s limit, so a slow request can
                        // take up to about 20 s.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        try {
                            logRequest(connection);
                            writeMmapData(connection, mcc, mnc, lac, cellId, type);
                            try (InputStream inputStream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                                logResponse(connection);
                                code = readMmapData(inputStream, type);
                                if (code == 0) {
                                    String result = "MMAP (code " + code + ") for " + mcc + ":" + mnc + ":"
                                            + lac + ":" + cellId;
                                    if (type != 4 && type != 7) {
                                        result = result + " (" + cdmaGsmLat + ", " + cdmaGsmLon + ") "
                                                + cdmaGsmQuality;
                                    } else {
                                        result = result + " (" + lteLatitude + ", " + lteLongitude + ") "
                                                + lteQuality;
                                    }
                                    Log.e("requestMmapLocation", result);
                                    if (logMmapResults && cellLogStream != null)
                                        writeCellString("// requestMmapLocation " + result + "\n");
                                }
                            } catch (Exception e) {
                                code = classifyError(e);
                                Log.e("requestMmapLocation", "HTTP in " + e);
                            }
                        } catch (Exception e) {
                            code = classifyError(e);
                            Log.e("requestMmapLocation", "HTTP out " + e);
                        }
                    } catch (Exception e) {
                        code = classifyError(e);
                        Log.e("requestMmapLocation", "HTTP connection " + e);
                    }
                } finally {
                    // The connection is released whether or not the request or response succeeded.
                    connection.disconnect();
                }
            } catch (Exception e) {
                code = classifyError(e);
                Log.e("requestMmapLocation", "HTTP URL", e);
            }
            // Only successful lookups are cached, so a failed cell will be asked for again. The
            // status is recorded either way.
            if (type != 4 && type != 7) {
                cdmaGsmStatus = code;
                if (code == 0)
                    MmapCache.cache.add(mcc, mnc, lac, cellId, type, cdmaGsmLat, cdmaGsmLon, cdmaGsmQuality);
            } else {
                lteMmapStatus = code;
                if (code == 0)
                    MmapCache.cache.add(mcc, mnc, lac, cellId, type, lteLatitude, lteLongitude,
                            lteQuality);
            }
            // The status report is posted to the handler rather than called from this networking
            // thread.
            handler.post(() -> reportStatus(type, label, cellId));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
    /**
     * Reads the geolocation reply: a position and accuracy go into the MMAP fields of the cell's
     * type, an error reason becomes its statusMessages index, and an unreadable reply MALFORMED.
     */
    private int readMmapData(InputStream inputStream, int type) {
        try {
            JSONObject reply = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
            JSONObject error = reply.optJSONObject("error");
            if (error != null) {
                switch (error.getJSONArray("errors").getJSONObject(0).optString("reason")) {
                    case "notFound":
                        return 1;
                    case "keyInvalid":
                        return 11;
                    case "dailyLimitExceeded":
                        return 12;
                    case "userRateLimitExceeded":
                        return 13;
                    default:
                        return 2;
                }
            }
            JSONObject location = reply.getJSONObject("location");
            if (type != 4 && type != 7) {
                cdmaGsmLat = location.getDouble("lat");
                cdmaGsmLon = location.getDouble("lng");
                cdmaGsmQuality = (int) reply.getDouble("accuracy");
            } else {
                lteLatitude = location.getDouble("lat");
                lteLongitude = location.getDouble("lng");
                lteQuality = (int) reply.getDouble("accuracy");
            }
            return 0;
        } catch (JSONException | NoSuchElementException e) {
            Log.e("readMmapData", "" + e);
            return 5;
        }
    }
    private void recoverInstanceState(Bundle bundle) {
        try {
            zoomLevel = bundle.getFloat("Zoom", zoomLevel);
            float zoom = zoomLevel;
            GoogleMap map = googleMap;
            // The zoom is applied now only if the map already exists. Otherwise only the field
            // holds it.
            if (map != null)
                map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            satelliteView = bundle.getBoolean("Satellite", satelliteView);
            terrainView = bundle.getBoolean("Terrain", terrainView);
            centerOnLocation = bundle.getBoolean("Center", centerOnLocation);
            mmapEnabled = bundle.getBoolean("Mmap", mmapEnabled);
            cellWriteEnabled = bundle.getBoolean("CellWrite", cellWriteEnabled);
            gpsWriteEnabled = bundle.getBoolean("GpsWrite", gpsWriteEnabled);
            circlesEnabled = bundle.getBoolean("Circles", circlesEnabled);
            backgroundEnabled = bundle.getBoolean("Background", backgroundEnabled);
            soundEnabled = bundle.getBoolean("Sound", soundEnabled);
            // The position is kept in the bundle as a float, so it loses precision on restore.
            // Near longitude 100 a float steps by about 7.6e-6 degrees, roughly 0.85 m.
            latitude = bundle.getFloat("Latitude", (float) latitude);
            longitude = bundle.getFloat("Longitude", (float) longitude);
            // Restored coordinates are shown but never count as a fix until a new location
            // arrives.
            positionValid = false;
            if (debug) Log.w("recoverInstanceState", describeMapState());
        } catch (Exception e) {
            Log.e("recoverInstanceState", "Exception", e);
        }
    }
    private String getVersionString() {
        return "Version 21.01.08 (210108)  (release)" + (debug ? " (DBG)" : "");
    }
    private void fetchCurrentIpInBackground(String primaryUrl, String fallbackUrl) {
        // A fresh thread is started for every call and never joined.
        new Thread(() -> fetchCurrentIp(primaryUrl, fallbackUrl)).start();
    }
    private void registerBroadcastReceivers() {
        // One receiver handles every action below. The RTT state action is registered only from
        // API 28 on.
        registerReceiver(stateReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(stateReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_LOW));
        registerReceiver(stateReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_OKAY));
        registerReceiver(stateReceiver,
                new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(stateReceiver,
                new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        registerReceiver(stateReceiver,
                new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        registerReceiver(stateReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(stateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerReceiver(stateReceiver,
                new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            registerReceiver(stateReceiver,
                    new IntentFilter(WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED));
        receiversRegistered = true;
        if (debug) Log.i("registerBroadCast", "registered BroadcastReceiver");
    }
    private void startInteractions() {
        startListeners();
        if (!receiversRegistered) registerBroadcastReceivers();
    }
    private void stopInteractions() {
        stopListeners();
        if (receiversRegistered) {
            unregisterReceiver(stateReceiver);
            receiversRegistered = false;
        }
    }
    private synchronized boolean writeCellRow(UpdateReason reason) {
        if (!cellWriteEnabled)
            return false;
        if (cellLogStream == null)
            return false;
        // Only the first of back-to-back touches is logged. lastReason is not updated on the
        // skipped path, so the next non-touch event is what re-arms logging.
        if (reason == UpdateReason.TOUCH && lastReason == UpdateReason.TOUCH) {
            // don't log button & menu touches, without interviening events
            return true;
        }
        if (writingCellRow) {
            Log.e("writeCellRow", "ERROR:  RE-ENTERED!");
            return false;
        }
        // guard against re-entry while a row is being written
        writingCellRow = true;
        String string = buildLogRecord(reason);
        if (!writeCellString(string)) {
            closeCellFile();
            writingCellRow = false;
            return false;
        }
        cellEntries++;
        cellRowCount++;
        // Rotates the log once the counter passes CELL_ROWS. Counting from zero, the 3334th row
        // triggers the close and reopen.
        if (cellRowCount > CELL_ROWS) {
            closeCellFile();
            setupCellFile("cell");
        }
        lastReason = reason;
        writingCellRow = false;
        return true;
    }
    private void logDeviceInfo() {
        if (debug) {
            Log.i("getDeviceInfo",  "API: " + Build.VERSION.SDK_INT + " Android: " + Build.VERSION.RELEASE);
            Log.i("getDeviceInfo",  "Model: " + Build.MODEL + " Build: " + Build.DISPLAY);
        }
        DisplayMetrics displayMetrics;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;

        // Physical size in inches. For example, 1080 x 2340 px at 400 dpi gives 2.7" x 5.85", a
        // diagonal of about 6.44".
        float width = widthPixels/xdpi;
        float height = heightPixels/ydpi;
        float diag = (float)Math.sqrt(width * width + height * height);
        if(debug) Log.i("getDeviceInfo", "Screen  " +
                widthPixels + " x " + heightPixels
                + " (" + xdpi + " x " + ydpi + " dpi)"
                + " (" + width + "\" x " + height + "\"" +
                " diag " + diag + "\")");
    }
    private void reportError(int cellType, String idText, long cellId) {
        showMmapResult(cellType, idText, cellId);
    }
    private synchronized boolean writeCellString(String string) {
        if(cellLogStream == null)
            return false;
        byte[] bytes = string.getBytes();
        try {
            cellLogStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.e("writeCellString", "File write failed", e);
            // Closing the stream makes every later write return false at once instead of failing
            // again.
            closeCellFile();
            return false;
        }
        return true;
    }
    private boolean writeCrashString(String string) {
        byte[] bytes = string.getBytes();
        // Every crash message reaches logcat, even when there is no crash file to write it to.
        Log.e("writeCrashString", string);
        FileOutputStream stream = crashLogStream;
        if (stream == null)
            return false;
        try {
            stream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.e("writeCrashString", "File write failed", e);
            crashLogStream = null;
            return false;
        }
        return true;
    }
    private void fetchPublicIp() {
        // The local address is shown right away. The public lookup runs on its own thread and must
        // not touch views directly.
        ipAddress = findLocalIp();
        if(ipAddress != null) {
            if (debug) Log.i("Line 9", "IP "+ipAddress+" "+ currentIp);
            updateStatusText();
        }
        fetchCurrentIpInBackground(getString(R.string.whatsMyIp1), getString(R.string.whatsMyIp2));
    }
    /**
     * Each overlay is removed and its reference dropped, so a second call does nothing.
     */
    private void clearCdmaOverlays() {
        if (bcMarker != null) {
            bcMarker.remove();
            bcMarker = null;
        }
        if (bcCircle != null) {
            bcCircle.remove();
            bcCircle = null;
        }
    }
    private boolean writeGpsRow(String line) {
        synchronized (this) {
            if (gpsStream == null) return false;
            // Guards against a nested call while a row is being written
            if (this.writingGpsRow) {
                Log.e("writeGpsRow", "ERROR:  RE-ENTERED!");
                return false;
            }
            
            this.writingGpsRow = true;
            // writeGpsString closes the file on an IOException, so later calls return false at the
            // null check.
            if (!writeGpsString(line)) {
                closeGpsFile();
                this.writingGpsRow = false;
                return false;
            }
            
            this.gnssEntries++;
            this.gpsLineCount++;
            // Start a new GPS file once the current one holds enough rows
            if (this.gpsLineCount > 6666) {
                closeGpsFile();
                setupGpsFile("gps");
            }
            
            this.writingGpsRow = false;
            return true;
        }
    }
    private void lookupMacVendors(final List<MacAddress> macList, final int lookupRound) {
        // The vendor service URL is read on the calling thread before the lookup runs on a new
        // thread. Each call gets its own vendor list.
        final String serviceUrl = getString(com.example.myandroid.R.string.macVendor2);
        final List<String> vendorList = new ArrayList<String>();
        (new Thread(() -> getMacVendors(lookupRound, macList, serviceUrl, vendorList))).start();
    }
    private boolean lookupCdmaLatLng(int sid, int nid, int bid) {
        // Non-positive IDs never reach the table and do not update the repeat key.
        if (sid <= 0 || nid <= 0 || bid <= 0) return false;
        // A baseStationCount of 0 clears the cached hit flag. A negative one (not loaded) returns false and
        // leaves the flag unchanged.
        if (baseStationCount == 0) {
            lastCdmaLookupFound = false;
            return false;
        }
        if (baseStationCount < 0) return false;
        if (baseStationTable == null) return false;
        // A repeat of the last key asked for returns the previous result.
        if (sid == lastCdmaLookupSid && nid == lastCdmaLookupNid && bid == lastCdmaLookupBid) {
            if (debug) Log.d("lookupCdmaLatLng", "Ignoring repeated CDMA lookup request for " + sid + ":" + nid + ":" + bid + " " + (lastCdmaLookupFound ? "" : "not ") + "in table");
            return lastCdmaLookupFound;
        }
        
        // The key is stored before the table lookup, so a miss is cached too. Repeated calls for a
        // missing cell return false without querying the table again.
        lastCdmaLookupSid = sid;
        lastCdmaLookupNid = nid;
        lastCdmaLookupBid = bid;
        
        // CDMA entries are looked up with 0 in the first key slot, followed by sid, nid and bid.
        Pair<Double, Double> result = baseStationTable.lookupLatLng(0, sid, nid, bid);
        double latitude = result.first;
        double longitude = result.second;
        // A result with latitude or longitude exactly 0 counts as not in the table.
        if (latitude != 0 && longitude != 0) {
            baseLatitude = latitude;
            baseLongitude = longitude;
            baseOnMap = true;
            cdmaGsmBaseFound = true;
            if (debug) Log.d("lookupCdmaLatLng", sid + ":" + nid + ":" + bid + " -> " + latitude + " " + longitude);
            lastCdmaLookupFound = true;
            return true;
        } else {
            if (debug) Log.d("lookupCdmaLatLng", sid + ":" + nid + ":" + bid + " not in table");
            cdmaGsmBaseFound = false;
            lastCdmaLookupFound = false;
            return false;
        }
    }
    /**
     * Same rule for the GSM overlays: removed once, then set to null.
     */
    private void clearGsmOverlays() {
        if (efMarker != null) {
            efMarker.remove();
            efMarker = null;
        }
        if (efCircle != null) {
            efCircle.remove();
            efCircle = null;
        }
    }
    private boolean writeGpsString(String str) {
        if (gpsStream == null) return false;
        byte[] bytes = str.getBytes();
        try {
            gpsStream.write(bytes, 0, bytes.length);
            return true;
        } catch (IOException e) {
            Log.e("writeGpsString", "File write failed", e);
            closeGpsFile();
            return false;
        }
    }
    private Location getMyLocation() {
        // A permission state of 0 is PERMISSION_GRANTED. Without fine location permission, no
        // provider is queried.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("getMyLocation", "ACCESS_FINE_LOCATION permission not granted yet");
            return null;
        }
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // These values request ACCURACY_FINE, ACCURACY_HIGH horizontal accuracy and POWER_HIGH.
        criteria.setAccuracy(1);
        criteria.setHorizontalAccuracy(3);
        criteria.setPowerRequirement(3);
        if (locationManager == null) return null;
        // The false argument lets a disabled provider be chosen, so its enabled state is only
        // reported in the logs.
        String provider = locationManager.getBestProvider(criteria, false);
        if (provider == null) {
            Log.e("getMyLocation", "getBestProvider returned null");
            return null;
        }
        final String enabledText = locationManager.isProviderEnabled(provider)  ? "" : "not ";
        // This returns the last cached fix, which may be old. No new location update is requested.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location == null) {
            Log.e("getMyLocation", "Location is null. Provider: " + provider + " " + criteria + " " + enabledText  + "enabled");
            return null;
        } else {
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();
            final long time = location.getTime();
            provider = location.getProvider();
            final String providerEnabledText = locationManager.isProviderEnabled(provider) ? "" : "not ";
            if (debug) Log.i("getMyLocation", "Provider: " + provider + " " + criteria + " " + providerEnabledText  + "enabled " + lat + " " + lon + " " + formatDateTime(time));
            return location;
        }
    }
    private boolean lookupGsmLatLng(int mcc, int mnc, int lac, int cid) {
        if (mcc <= 0 || mnc <= 0 || lac <= 0 || cid <= 0) return false;
        if (baseStationCount == 0) {
            lastGsmLookupFound = false;
            return false;
        }
        if (baseStationCount < 0) return false;
        if (baseStationTable == null) return false;
        // A repeat of the last key asked for returns the previous result.
        if (mcc == lastGsmLookupMcc && mnc == lastGsmLookupMnc && lac == lastGsmLookupLac && cid == lastGsmLookupCid) {
            if (debug)
                Log.d("lookupGsmLatLng", "Ignoring repeated GSM lookup request for " + mcc + ":" + mnc + " " + lac + ":" + cid + " " + (lastGsmLookupFound ? "" : "not ") + "in table");
            return lastGsmLookupFound;
        }
        lastGsmLookupMcc = mcc;
        lastGsmLookupMnc = mnc;
        lastGsmLookupLac = lac;
        lastGsmLookupCid = cid;
        
        Pair<Double, Double> result = baseStationTable.lookupLatLng(mcc, mnc, lac, cid);
        double latitude = result.first;
        double longitude = result.second;
        if (latitude != 0 && longitude != 0) {
            baseLatitude = latitude;
            baseLongitude = longitude;
            cdmaGsmBaseFound = true;
            if (debug) Log.d("lookupGsmLatLng", mcc + ":" + mnc + " " + lac + ":" + cid + " -> " + latitude + " " + longitude);
            lastGsmLookupFound = true;
            return true;
        } else {
            if (debug) Log.d("lookupGsmLatLng", mcc + ":" + mnc + " " + lac + ":" + cid + " not in table");
            cdmaGsmBaseFound = false;
            lastGsmLookupFound = false;
            return false;
        }
    }
    /**
     * Same rule for the LTE overlay.
     */
    private void clearLteOverlays() {
        if (cyanMarker != null) {
            cyanMarker.remove();
            cyanMarker = null;
        }
    }
    private boolean writeMmapData(HttpURLConnection connection, int mcc, int mnc, int areaCode, long cellId, int cellType) {
        String id = makeIdentity(cellType, mcc, mnc, areaCode, cellId);
        if (debug) Log.d("writeMmapData", "ID is " + id);
        String jsonRequest = buildLocationJson(cellType, mcc, mnc, areaCode, cellId);
        // The fixed length is the string's char count, and it must be set before getOutputStream
        // is called. Any exception while writing makes the method return false.
        connection.setFixedLengthStreamingMode(jsonRequest.length());
        boolean success = true;
        
        try (OutputStream os = connection.getOutputStream()) {
            DataOutputStream ds = new DataOutputStream(os);
            ds.write(jsonRequest.getBytes(StandardCharsets.UTF_8));
            ds.flush();
            ds.close();
        } catch (Exception e) {
            success = false;
            Log.e("writeMmapData", "" + e);
        }
        if (debug) Log.d("writeMmapData", "end of writeMmapData (" + id + ")");
        return success;
    }
    private String describeNetwork(NetworkInfo networkInfo) {
        if (networkInfo == null) return "no network info";
        return networkInfo.getTypeName() + " " + networkInfo.getSubtypeName() + " " + networkInfo.getDetailedState()
                + (networkInfo.isRoaming() ? " roaming" : "");
    }
    private void logNetworkingInfo() {
        if (connectivityManager == null) {
            Log.e("getNetworkingInfo", "mConnectivityManager is null");
            return;
        }
        
        // Only the null check runs outside debug mode. Otherwise nothing is logged.
        if (debug) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks.length == 1) {
                Log.i("getNetworkingInfo", "There is " + networks.length + " network:");
            } else {
                Log.i("getNetworkingInfo", "There are " + networks.length + " networks:");
            }
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                Log.i("getNetworkingInfo", describeNetwork(networkInfo));
            }
        }
    }
    private boolean lookupLteLatLng(int mcc, int mnc, int tac, long eci) {
        if (mcc <= 0 || mnc <= 0 || tac <= 0 || eci <= 0) return false;
        if (baseStationCount == 0) {
            lastLteLookupFound = false;
            return false;
        }
        if (baseStationCount < 0) return false;
        if (baseStationTable == null) return false;
        // A repeat of the last key asked for returns the previous result.
        if (mcc == lastLteLookupMcc && mnc == lastLteLookupMnc && tac == lastLteLookupTac && eci == lastLteLookupEci) {
            if (debug) Log.d("lookupLteLatLng", "Ignoring repeated LTE lookup request for " + mcc + ":" + mnc + " " + tac + ":" + eci + " " + (lastLteLookupFound ? "" : "not ") + "in table");
            return lastLteLookupFound;
        }
        lastLteLookupMcc = mcc;
        lastLteLookupMnc = mnc;
        lastLteLookupTac = tac;
        lastLteLookupEci = eci;
        
        Pair<Double, Double> result = baseStationTable.lookupLatLng(mcc, mnc, tac, eci);
        double latitude = result.first;
        double longitude = result.second;
        if (latitude != 0 && longitude != 0) {
            lteBaseTableLatitude = latitude;
            lteBaseTableLongitude = longitude;
            if (debug) Log.d("lookupLteLatLng", mcc + ":" + mnc + " " + tac + ":" + eci + " -> " + latitude + " " + longitude);
            lteBaseFound = true;
            lastLteLookupFound = true;
        } else {
            if (debug) Log.d("lookupLteLatLng", mcc + ":" + mnc + " " + tac + ":" + eci + " not in table");
            lteBaseFound = false;
            lastLteLookupFound = false;
        }
        return lastLteLookupFound;
    }
    private void requestMmapLocation(int mcc, int mnc, int areaCode, long cellId, int cdmaGsmOrLte) {
        String idString = makeIdentity(cdmaGsmOrLte, mcc, mnc, areaCode, cellId);
        if (debug) Log.d("requestMmapLocation", idString);
        
        if (cdmaGsmOrLte == 4 || cdmaGsmOrLte == 7) {
            // An LTE request is dropped, and the track shown as failed, when mnc, area code or
            // cell ID is non-positive or equals 65535, 268435455 or 2147483647. mcc is not checked
            // here.
            if (mnc <= 0 || areaCode <= 0 || cellId <= 0 || areaCode == 65535 || cellId == 65535 || cellId == 268435455 || areaCode == Integer.MAX_VALUE || cellId == Integer.MAX_VALUE) {
                String debugString = "Bad cell ID (LTE) " + idString;
                if (debug) Log.w("requestMmapLocation", debugString);
                lteMmapStatus = 9;
                line8View.setText(debugString);
                showLteMmapOnMap(false, lteSector, idString, cellId);
                lteLatitude = lteLongitude = 0;
                lteQuality = 0;
                return;
            }
            // Skip up to 32 repeated requests for the same cell
            if (cellId == lastLteMmapCellId && areaCode == lastLteMmapArea && mnc == lastLteMmapMnc && lteMmapRepeatCount++ < 32) {
                if (debug) Log.d("requestMmapLocation", "Ignoring repeated MMAP request  (LTE) " + idString + " " + lteLatitude + " " + lteLongitude + " " + lteMmapRepeatCount);
                return;
            }
            
            MmapCache.Fix fix = MmapCache.cache.lookup(mcc, mnc, areaCode, cellId, cdmaGsmOrLte);
            // The repeat key and counter are stored whether or not the lookup finds a fix. A cell
            // that is not found is therefore also skipped on its next 32 repeats.
            lteMmapRepeatCount = 0;
            lastLteMmapMnc = mnc;
            lastLteMmapArea = areaCode;
            lastLteMmapCellId = cellId;
            if (fix != null) {
                // lteLatitude, lteLongitude and lteQuality receive the fix's latitude,
                // longitude and accuracy, in that order. A fix here is reported through the
                // handler and no fetch thread is started.
                lteLatitude = fix.getLatitude();
                lteLongitude = fix.getLongitude();
                lteQuality = fix.getAccuracy();
                lteLocal = true;
                handler.post(() -> reportError(cdmaGsmOrLte, idString, cellId));
                return;
            }
            
            lteLatitude = lteLongitude = 0;
            lteQuality = 0;
        } else {
            // The same rejected values apply to CDMA/GSM IDs, but this branch updates the CDMA/GSM
            // status, view and fields.
            if (mnc <= 0 || areaCode <= 0 || cellId <= 0 || areaCode == 65535 || cellId == 65535 || cellId == 268435455 || areaCode == Integer.MAX_VALUE || cellId == Integer.MAX_VALUE) {
                String debugString = "Bad cell ID (CDMA/GSM)  " + idString;
                if (debug) Log.w("requestMmapLocation", debugString);
                cdmaGsmStatus = 9;
                line7View.setText(debugString);
                showCdmaGsmOnMap(false, cdmaGsmSector, idString, cellId);
                cdmaGsmQuality = 0;
                cdmaGsmLat = cdmaGsmLon = 0;
                return;
            }
            // Skip up to 32 repeated requests for the same cell
            if (cellId == lastCdmaGsmMmapCellId && areaCode == cellInfoCount && mnc == lastCdmaGsmMmapMnc && cdmaGsmMmapRepeatCount++ < 32) {
                if (debug) Log.d("requestMmapLocation", "Ignoring repeated MMAP request  (CDMA/GSM) " + idString + " " + cdmaGsmLat + " " + cdmaGsmLon + " " + cdmaGsmMmapRepeatCount);
                return;
            }
            
            MmapCache.Fix fix = MmapCache.cache.lookup(mcc, mnc, areaCode, cellId, cdmaGsmOrLte);
            cdmaGsmMmapRepeatCount = 0;
            lastCdmaGsmMmapMnc = mnc;
            cellInfoCount = areaCode;
            lastCdmaGsmMmapCellId = cellId;
            if (fix != null) {
                cdmaGsmLat = fix.getLatitude();
                cdmaGsmLon = fix.getLongitude();
                cdmaGsmQuality = fix.getAccuracy();
                cdmaGsmLocal = true;
                handler.post(() -> reportStatus(cdmaGsmOrLte, idString, cellId));
                return;
            }
            
            cdmaGsmLat = cdmaGsmLon = 0;
            cdmaGsmQuality = 0;
        }
        // Reached only when the lookup returned no fix. mmapFetchCount counts started fetch
        // threads and only grows here, so after 10000 threads no further remote fetches start.
        Runnable runnable = () -> requestMmapLocation(cdmaGsmOrLte, mcc, mnc, areaCode, cellId, idString);
        if (mmapFetchCount++ < 10000) {
            new Thread(runnable).start();
        }
    }
    private void requestMissingPermissions() {
        if (debug) Log.v("getPermissions", "in getPermissions()");
        int count = 0;
        // The array is sized for all five possible requests. It is trimmed to count entries so no
        // null reaches requestPermissions.
        String[] p = new String[5];
        // needLocation controls both the coarse and fine location requests. fineLocationReady is set
        // only when fine location is already granted.
        if (needLocation) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) p[count++] = Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        if (needLocation) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) fineLocationReady = true;
            else p[count++] = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        if (needWriteStorage) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) hasWriteStorage = true;
            else p[count++] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (needReadStorage) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) p[count++] = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (needPhoneState) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) p[count++] = Manifest.permission.READ_PHONE_STATE;
        }
        if (count > 0) {
            if (debug) Log.v("getPermissions", "Need to ask for " + count + " permissions");
            if (count < 5) {
                p = Arrays.copyOf(p, count);
            }
            for (String permission : p) {
                if (debug) Log.v("getPermissions", permission);
            }
            // Nothing is requested when every needed permission is already granted.
            requestPermissions(p, 0);
        }
    }
    private void resetCellState() {
        gsmCid = 0;
        gsmLac = 0;
        gsmPsc = -1;
        cdmaBaseId = 0;
        cdmaNetworkId = 0;
        cdmaSystemId = 0;
        lteTac = 0;
        lteEci = 0;
        nrArfcn = -1;
        gsmArfcn = -1;
        gsmBsic = -1;
        wcdmaUarfcn = -1;
        lteEarfcn = -1;
        // rssi and rssnr use Integer.MAX_VALUE as the unset marker, since they can legitimately be
        // negative. The other signal and channel fields use -1.
        rssi = Integer.MAX_VALUE;
        cqi = -1;
        rsrq = -1;
        rsrp = -1;
        rssnr = Integer.MAX_VALUE;
        gsmTimingAdvance = -1;
        timingAdvance = -1;
        // The LTE status view is reset to the "not registered" text together with the cleared IDs.
        String status = "LTE  " + getString(com.example.myandroid.R.string.noregistered);
        line8View.setText(status);
    }
    private void getPhoneInfo() {
        if (telephonyManager == null) return;

        final String simCountryCode = telephonyManager.getSimCountryIso();
        simOperator = telephonyManager.getSimOperator();
        String simOperatorName = telephonyManager.getSimOperatorName();

        if (debug) Log.d("getPhoneInfo", "SimOperator: \"" + simOperator + "\" SimOperatorName: \"" + simOperatorName + "\" SimCountryCode: \"" + simCountryCode  + "\"");
        // simMcc and simMnc are filled only when the SIM operator string is not null.
        if (simOperator != null)
            parseOperator(simOperator, true);
        if (debug) Log.d("getPhoneInfo", "SIM PhoneType: " + getPhoneTypeName(phoneType) + " MCC:MNC " + simMcc + ":" + simMnc);
        // getActiveModemCount and getSupportedModemCount are available only from API 30 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int modemCount = telephonyManager.getActiveModemCount();
            int supportedModemCount = telephonyManager.getSupportedModemCount();
            String message = "Active modem count " + modemCount + ", supported modem count " + supportedModemCount;
            if (debug) {
                if (modemCount > 1 || supportedModemCount > 1)
                    Log.w("getPhoneInfo", message);
                else
                    Log.d("getPhoneInfo", message);
            }
        }
    }
    private String buildCsvHeader() {
        // The column order must match the rows written to the file. The header ends with a
        // newline, so it forms one complete line.
        String header  = "id,source,mTime,date,time,connection,c_dt,MCC,MNC,LAC,CID,PSC,SID,NID,BID,s_dt,gsmSS,gsmBER,Cdma_Lat,Cdma_Lon,CDMA_dBm,CDMA_Ecio,EvDo_dBm,EvDo_Ecio,EvDo_Snr,TAC,CI,PCI,lteSS,lteRsrp,lteRsrq,lteRssnr,lteCqi,n_dt,NetworkType,g_dt,Provider,Phone_Lat,Phone_Lon,Phone_Alt,Accuracy,Speed,Bearing,UsedSats,TrackedSats";
        header += ",mmap_cdmagsm_Lat,mmap_cdmagsm_Lon,mmap_cdmagsm_Accuracy,mmap_LTE_Lat,mmap_LTE_Lon,mmap_LTE_Accuracy";
        String header2 = "ARFCN,BSIC,UARFCN,EARFCN,NRARFCN,LTE_TA,GSM_TA,21.01.08";

        return header + "," + header2 + "\n";
    }
    /**
     * Setting the repeat counters to Integer.MAX_VALUE makes the next repeated cell request look up again
     * instead of being skipped.
     */
    private void resetCounters() {
        lastTaLongitude = 0;
        lastTaLatitude = 0;
        lastTaCellId = -1;
        lastTaValue = -1;
        cellLocation = null;
        signalStrength = null;
        lastReason = UpdateReason.NOREASON;
        skippedFixCount = Integer.MAX_VALUE;
        repeatedCellCount = Integer.MAX_VALUE;
        repeatedSignalCount = Integer.MAX_VALUE;
        lteMmapRepeatCount = Integer.MAX_VALUE;
        cdmaGsmMmapRepeatCount = Integer.MAX_VALUE;
        lastSignalWriteTime = 0;
    }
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
                    if (debug) Log.i("getPhoneType", "DuplexMode " + describeDuplexMode(serviceState.getDuplexMode()));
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
    private void restoreState() {
        if (prefs == null)
            prefs = getPreferences(MODE_PRIVATE);
        try {
            zoomLevel = prefs.getFloat("Zoom", zoomLevel);
            if (googleMap != null)
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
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
    private void refreshRegisteredInfo() {
        final String networkCountryIso = telephonyManager.getNetworkCountryIso();  // Operator with ISO country code

        networkOperator = telephonyManager.getNetworkOperator(); // Alternatively: getSimOperator()
        operatorName = telephonyManager.getNetworkOperatorName(); // Alternatively: getSimOperatorName()
    
        if (operatorName.equals("Searching for Service"))
            showToast(operatorName, Toast.LENGTH_LONG, 2);

        if (debug) Log.d("getRegisteredInfo", "NetworkOperator: \"" + networkOperator
                + "\" NetworkOperatorName: \"" + operatorName + "\" NetworkCountryCode: \"" + networkCountryIso + "\"");


        if (networkOperator != null)
            parseOperator(networkOperator, false);

        if (debug) Log.d("getRegisteredInfo", "Network PhoneType: " + getPhoneTypeName(phoneType)
                + " MCC:MNC " + mcc + ":" + mnc);

        // The operator fields above do not need this permission, but getNetworkType does. Without
        // the permission, the data network type and the LTE fields are left unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("getRegisteredInfo", "Do not have READ_PHONE_STATE permission");
            return;
        }

        currentNetworkType = telephonyManager.getNetworkType();
        if (debug) Log.d("getRegisteredInfo", "Network Data: " + decodeNetworkType(currentNetworkType));
 
        // For any data type other than LTE, the LTE fields are
        // reset to their "no value" markers: Integer.MAX_VALUE for rssi and rssnr, and -1 for the
        // rest. The LTE and signal lines are then redrawn so old readings do not stay on screen.
        if (currentNetworkType != TelephonyManager.NETWORK_TYPE_LTE) {
            // Update (to no signal) the LTE fields.
            rssi = Integer.MAX_VALUE;
            cqi = -1;
            rsrq = -1;
            rsrp = -1;
            rssnr = Integer.MAX_VALUE;
            timingAdvance = -1;
            updateLine11();
            updateLine12(true, false);
        } else {
            isLte = true;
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
            zoomLevel = googleMap.getCameraPosition().zoom;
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
    // Debug text of the settings that saveState and onSaveInstanceState keep, under their keys.
    private String describeMapState() {
        return "Zoom " + zoomLevel + " Satellite " + satelliteView + " Terrain " + terrainView
                + " Center " + centerOnLocation + " Mmap " + mmapEnabled + " CellWrite " + cellWriteEnabled
                + " GpsWrite " + gpsWriteEnabled + " Circles " + circlesEnabled + " Background " + backgroundEnabled
                + " Sound " + soundEnabled + " Latitude " + latitude + " Longitude " + longitude;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void startWifiRtt() {

        if (!wifiRttEnabled)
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
            if (wifiWaitSec < 100)
                wifiWaitSec = wifiWaitSec * 5 / 4 + 2;
            Log.e("getWifiRtt", "WiFi startScan failed! " + wifiWaitSec + " sec");
            final String data = bandText + " RTT startScan failed";
            line13View.setText(data);
            scanResultCount = 0;
            // wifiRttEnabled is checked again before rescheduling, so a retry is queued only while
            // Wi-Fi RTT is still on.
            if (wifiRttEnabled) {
                // Removing the pending runnable before posting again keeps at most one queued
                // retry. The delay is in seconds, so it is multiplied by 1000 to get the
                // milliseconds postDelayed expects.
                handler.removeCallbacks(wifiRttRunnable);
                handler.postDelayed(wifiRttRunnable, (wifiWaitSec + scanResultCount) * 1000);
            }
        }
    }
    private boolean setupCrashFile(String fileName) {
        final String msg;
        // The storage permission check is skipped when isolatedStorage is set.
        if (!isolatedStorage && PackageManager.PERMISSION_GRANTED !=
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("setupCrashFile", "Don't have write permission (yet)");
            return false;
        }
        // An existing stream is never reopened. A false return therefore means either "already
        // open" or "failed", and callers cannot tell which.
        if (crashLogStream != null)
            // Skip re-opening the crash file.
            return false;
        crashFileName = fileName + "_" + currentTimeString() + ".txt";

        msg = "Will write to " + crashFileName;
        if (debug) Log.i("setupCrashFile", msg);

        // The directory is cached in a static field, so it is created once and shared by later
        // calls and instances.
        if (crashOutputDir == null)
            crashOutputDir = makeSubDir(fileName);
        // makeSubDir can return null; in that case no file is created and crashLogStream stays
        // null.
        if (crashOutputDir == null)
            return false;
        crashFile = new File(crashOutputDir, crashFileName);
         try {
            crashLogStream = new FileOutputStream(crashFile);
        } catch (IOException ioe) {
            crashLogStream = null;
            Log.e("setupCrashFile", "Unable to open " + crashFileName, ioe);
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
        if (binarySearchIndex(systemId, excludedCodes, excludedCodes.length) >= 0) {
            isUsCellular = true;
            return;
        }
        if (binarySearchIndex(systemId, extraCodes, extraCodes.length) >= 0) {
            isSprint = true;
            return;
        }
        if (binarySearchIndex(systemId, knownCodes, knownCodes.length) >= 0)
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
                    message += formatLatLon2(location.getLatitude(), location.getLongitude()) + " ";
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
                // values are stored after updateLine5, so they match what was last drawn.
                if (observedSatellites != lastObservedSatellites || usedSatellites != lastUsedSatellites) {
                    updateLine5(false);
                    lastObservedSatellites = observedSatellites;
                    lastUsedSatellites = usedSatellites;
                }
                lastLocation = location;
            }

            @Override
            public void onStarted() {
                gnssEventTime = System.currentTimeMillis();
                if (debug && paused)
                    showToast("GNSS STARTED", Toast.LENGTH_LONG, -1);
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
                if (debug && paused)
                    showToast("GNSS STOPPED", Toast.LENGTH_LONG, -1);
                observedSatellites = usedSatellites = 0;
                message = "GNSS SL " + formatDateTime(gnssEventTime) + " (system time) STOPPED";
                if (debug) Log.w("onGnssStatusChanged", message + " (Callback)");
                if (gpsWriteEnabled && gpsStream != null)
                    writeGpsRow(message + "\n");
                lastLocation = null;
            }
        };
    }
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
            showToast(info, Toast.LENGTH_LONG, 0);
            if (debug) Log.w("myLocationButton", info);
            recenterIfValid("myLocationButton", lat, lon);
        } else
            Log.e("myLocationButton", "Location is null");
        return true; // We return true to indicate that we have consumed the click
    }
    // Shows the clicked marker's title and position; the click is consumed.
    private boolean showMarkerMessage(Marker marker) {
        showToast(marker.getTitle() + "\n" + marker.getSnippet(), Toast.LENGTH_LONG, -1);
        return true;
    }
    public void postStatusText(final String status) {
        if (line13View == null)
            return;
        // The status text is posted to the handler, so showStatus runs on the handler's thread and
        // not on the caller's thread.
        handler.post(() -> line13View.setText(status));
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
        if (isNrOverrideActive(networkType))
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
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;

        // Turn on the My Location layer and the related control on the map.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The My Location layer is enabled only if permission is already granted at this
            // point.
            googleMap.setMyLocationEnabled(true);
        } else {
            Log.e("onMapReady","ACCESS_FINE_LOCATION permission not granted yet");
        }

        // UI
        UiSettings uiSettings = googleMap.getUiSettings();
        // Turns off the controls
        uiSettings.b(false);
        uiSettings.e(false);
        uiSettings.f(false);
        uiSettings.a(false);
        // Turns on the controls
        uiSettings.c(true);
        uiSettings.d(true);
        uiSettings.g(true);
        uiSettings.h(true);

        // style
        googleMap.setMapType(mapTypeFor(satelliteView, terrainView));

        // My Location button click handler
        googleMap.setOnMyLocationButtonClickListener(this::onMyLocationButtonClick);

        // set zoom
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));

        // Set default (or last known location)

        Location location = getMyLocation();
        if (location != null ) {
            long time = location.getTime();
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            String provider = location.getProvider();
            if (debug) Log.i("onMapReady", "location from " + provider + ": " + lat + " " + lon + " " + formatDateTime(time) );
            // Only a GPS fix updates the shared coordinates and hasLocation. Other providers fall
            // back to the previous coordinates, which start at 0, 0.
            if (provider.compareTo(LocationManager.GPS_PROVIDER )  == 0) {
                hasLocation = true;
                latitude = lat;
                longitude= lon;
                recenterIfValid("onMapReady", lat, lon );
            }
            else {
                hasLocation = false;
                if (debug) Log.w("onMapReady", "Provider (" + provider + ") is not GPS, using old location: " + latitude + " " + longitude );
                recenterIfValid("onMapReady", latitude, longitude);
            }
        }
        else {
            hasLocation = false;
            if (debug) Log.w("onMapReady","Location returned is null, using old location: " + latitude + " " + longitude );
            recenterIfValid("onMapReady", latitude, longitude);
        }


        // click listener
        googleMap.setOnMarkerClickListener(marker -> showMarkerMessage( marker ));
    }
    /**
     * Geodesic distance in metres from Location.distanceBetween. For example, (0, 0) to (1, 0)
     * gives about 110 574 m.
     */
    public float distanceMeters(double lat1, double lng1, double lat2, double lng2){
            float[] results = new float[1];
            Location.distanceBetween(lat1,lng1,lat2,lng2,results);
            return results[0];
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        long time = event.getEventTime();
        long timeDiff = 1000;
        // Throttle: act only on the first touch or when more than 1000 ms have passed since the
        // previous event. lastTouchTime moves on every event, so a gesture with events less than 1
        // s apart never triggers. Example: events at 500 and 1600 ms trigger twice (1600 > 500 +
        // 1000), but 500, 900 and 1400 trigger only once.
        if (lastTouchTime == 0 || time > lastTouchTime + timeDiff ) {
            if (debug) Log.v("dispatchTouchEvent","touch at x " + x + " y " + y + " t " + time);
            if (cellWriteEnabled && cellLogStream != null) writeCellRow( UpdateReason.TOUCH );
            runPingTest();
            resetCounters();
            CellTracker.this.updateCellInfo();
            // Skip scheduling while one is pending, so repeated touches do not stack delayed
            // updates.
            if (!delayedTaskPending) scheduleCellUpdate("dispatchTouchEvent", 4);
        }

        lastTouchTime = time;
        // The event is always passed on, so the map and views still get every touch, throttled or
        // not.
        return super.dispatchTouchEvent(event);
    }
        void extractGsmSignal(CellSignalStrengthGsm sigStrGsm) {

            try {
                // get private access using reflection
                if (cellGsmBitErrorRateMethod != null) {
                    Object result = cellGsmBitErrorRateMethod.invoke(sigStrGsm);
                    // A null result or an exception keeps the previous bit error rate; only a
                    // missing method sets UNAVAILABLE.
                    if (result != null) bitErrorRate = (int) result;
                } else {
                    bitErrorRate = CellInfo.UNAVAILABLE;
                }
            } catch (Exception e) {
                Log.e("extractSigStrGsm", "Exception GsmBitErrroRate " + sigStrGsm, e);
            }


            // getTimingAdvance exists only from API 26; older devices get the Integer.MAX_VALUE
            // sentinel.
            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                gsmTimingAdvance = sigStrGsm.getTimingAdvance();
            }
            else {
                gsmTimingAdvance = Integer.MAX_VALUE;
            }

            if (gsmTimingAdvance != Integer.MAX_VALUE) Log.e("extractSigStrGsm", "Gsm Timing Advance " + gsmTimingAdvance);

            // CellInfo.UNAVAILABLE is Integer.MAX_VALUE, so both unsupported versions and
            // unreported values end up stored as -1.
            if (gsmTimingAdvance == CellInfo.UNAVAILABLE) gsmTimingAdvance = -1;
        }
        void extractLteSignal(CellSignalStrengthLte cssl) {


            rsrp = cssl.getRsrp();
            rsrq = cssl.getRsrq();
            // Kept local so an unreported RSSNR does not overwrite the stored field; it is copied
            // to the field only at the end, when reported.
            int rssnr = cssl.getRssnr();
            cqi = cssl.getCqi();
            if (cqi != Integer.MAX_VALUE) Log.e("extractSigStrLte", "CQI " + cqi + " ******************************************** ");


            // getRssi is public only from API 30; before that it is reached by reflection, and a
            // null result or failure keeps the previous rssi.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                rssi = cssl.getRssi();
            } else {
                try {
                    if (this.lteRssiMethod != null) {
                        Object result = this.lteRssiMethod.invoke(cssl);
                        if (result != null) rssi = (Integer) result;
                    }
                } catch (Exception e) {
                    Log.e("extractSigStrLte", "getRssi failed");
                }
            }

            if (debug && rssi != Integer.MAX_VALUE) {
                // These range checks only choose the log level; they never change the stored
                // values.
                boolean errorRssn = (rssi < -140 || rssi > 0);
                errorRssn = errorRssn || (rsrp < -140 || rsrp > -44);
                // (-20 <= RSRQ <= -3)
                errorRssn = errorRssn || (rsrq < -20 || rsrq > -3);
                String logMessage = "SignalStrength " + rssi + " RSRP " + rsrp + " RSRQ " + rsrq + " RSSNR " + rssnr + " CQI " + cqi + " TA " + timingAdvance;
                if (errorRssn) {
                    Log.e("extractSigStrLte", logMessage + " (bad data)");
                } else {
                    // expected ranges: CQI 0..15, RSSNR -20..30 dB, TA 0..1282
                    if (cqi < 0 || cqi > 15) {
                        Log.w("extractSigStrLte", logMessage );
                    } else if (rssnr < -20 || rssnr > 30) {
                        Log.w("extractSigStrLte", logMessage );
                    } else if (timingAdvance < 0 || timingAdvance > 1282) {
                        Log.e("extractSigStrLte", logMessage );
                    } else {
                        Log.i("extractSigStrLte", logMessage );
                    }
                }
            }

            // data ok, save it
            if (rssnr != Integer.MAX_VALUE) this.rssnr = rssnr;
            // Normalise "missing": rssi uses Integer.MAX_VALUE (a reported 0 counts as missing),
            // while rsrp, rsrq and cqi use -1. Readers of these fields must test for both
            // conventions.
            if (rssi == Integer.MAX_VALUE || rssi == 0) rssi = Integer.MAX_VALUE;
            if (rsrp == Integer.MAX_VALUE) rsrp = -1;
            if (rsrq == Integer.MAX_VALUE) rsrq = -1;
            if (cqi == Integer.MAX_VALUE) cqi = -1;

        }
        /**
         * Fills rssi, rsrp, rsrq, rssnr, cqi and gsmBitErrorRate from SignalStrength through
         * reflected getters. Each getter runs only if it was resolved. A null argument leaves
         * every field unchanged.
         */
        void extractSignalStrength(SignalStrength ss) {

            if (ss == null) return;

            // Stays 300 if the RSSNR getter is missing or throws before it runs.
            int reportedRssnr = 300;
            boolean errorRssn = false;

            try {
                if (this.lteSignalStrengthMethod != null) {
                    // The int cast unboxes the result, so a null return throws and lands in the
                    // catch below.
                    rssi = (int) this.lteSignalStrengthMethod.invoke(ss);
                }

                if (this.lteRsrpMethod != null) {
                    rsrp = (int) this.lteRsrpMethod.invoke(ss);
                }

                if (this.lteRsrqMethod != null) {
                    rsrq = (int) this.lteRsrqMethod.invoke(ss);
                }

                if (this.lteRssnrMethod != null) {
                    reportedRssnr = (int) this.lteRssnrMethod.invoke(ss);
                }

                if (this.lteCqiMethod != null) {
                    cqi = (int) this.lteCqiMethod.invoke(ss);
                }

                if (this.lteDbmMethod != null) {
                    ((Integer) this.lteDbmMethod.invoke(ss)).intValue();
                }

                if (this.tdScdmaDbmMethod != null) {
                    int tdScdmaDbm = (int) this.tdScdmaDbmMethod.invoke(ss);
                    if (tdScdmaDbm != Integer.MAX_VALUE && debug) Log.w("extractSigStrLteSS", "TD-SCDMA Dbm " + tdScdmaDbm + "!");
                }

                if (this.gsmBitErrorRateMethod != null) {
                    gsmBitErrorRate = (int) this.gsmBitErrorRateMethod.invoke(ss);
                    if (debug) Log.e("extractSigStrLteSS","GSM Bit Error Rate " + gsmBitErrorRate);
                }

                // Reached only if no getter threw. After an exception, fields read before the
                // failure keep their new values, later ones keep old values, and timingAdvance is
                // not reset.
                timingAdvance = -1;
            }
            catch (Exception e) {
                Log.e("extractSigStrLteSS","SignalStrength " + ss );
                Log.e("extractSigStrLteSS","Exception " + ss, e );
            }

            // A value of 300 replaces rssnr only when no RSSNR is stored yet; any other value
            // always replaces it.
            if (reportedRssnr  == 300) {
                if (rssnr == Integer.MAX_VALUE) rssnr = reportedRssnr;
            }
            else {
                rssnr = reportedRssnr;
            }

            // Range flags are computed only when rssi was reported.
            if (rssi != Integer.MAX_VALUE ) {
                errorRssn = errorRssn || rssi < -140 || rssi > 0;
                errorRssn = errorRssn || rsrp < -140 || rsrp > -44;
                errorRssn = errorRssn || rsrq < -20 || rsrq > -3;
            }

            if (debug) {
                if (lteSignalStrengthMethod == null || lteRsrpMethod == null || lteRsrqMethod == null || lteRssnrMethod == null || lteCqiMethod == null) {
                    Log.w("extractSigStrLteSS", "missing getLte methods in SignalStrength");
                }
            }


            // Logged only when rssi, rsrp and rsrq are all reported, before the missing-value
            // normalisation below.
            if (rssi != Integer.MAX_VALUE && rsrp != Integer.MAX_VALUE && rsrq != Integer.MAX_VALUE && debug) {
                String logMessage;
                logMessage = "SignalStrength " + rssi + " RSRP " + rsrp + " RSRQ " + rsrq + " RSSNR " + rssnr + " CQI " + cqi + " (TA " + timingAdvance + ")" ;

                // display some warnings
                if (errorRssn) {

                    Log.e("extractSigStrLteSS", logMessage );
                } else {
                    // expected ranges: CQI 0..15, RSSNR -20..30 dB
                    if (cqi < 0 || cqi > 15) {
                        Log.w("extractSigStrLteSS", logMessage );
                    } else if (rssnr < -20 || rssnr > 30) {
                        Log.w("extractSigStrLteSS", logMessage );
                    } else {
                        Log.i("extractSigStrLteSS", logMessage );
                    }

                }
            }

            // data ok, save it
            if (rssi == Integer.MAX_VALUE || rssi == 0) rssi = Integer.MAX_VALUE;
            if (rsrp == Integer.MAX_VALUE) rsrp = -1;
            if (rsrq == Integer.MAX_VALUE) rsrq = -1;
            if (cqi == Integer.MAX_VALUE) cqi = -1;

        }
        /**
         * A cell type of 4 or 7 (LTE, NR) uses lteMmapStatus and lteSector and line 8; any other value
         * uses cdmaGsmStatus and cdmaGsmSector. A log row is written only when the chosen status is 0 and the cell file is
         * open.
         */
        void showMmapResult(int cellType, String idText, long cellId) {
            if (cellType == 4 || cellType == 7) {
                updateLine78(lteMmapStatus, 4);
                showLteMmapOnMap(lteMmapStatus == 0, lteSector, idText, cellId);
                if (lteMmapStatus == 0 && cellWriteEnabled && cellLogStream != null) writeCellRow( UpdateReason.MMAP );
            } else {
                updateLine78(cdmaGsmStatus, cellType);
                showCdmaGsmOnMap(cdmaGsmStatus == 0, cdmaGsmSector, idText, cellId);
                if (cdmaGsmStatus == 0 && cellWriteEnabled && cellLogStream != null) writeCellRow( UpdateReason.MMAP );
            }
        }
        /**
         * requestCellInfoUpdate exists from API 29 and needs ACCESS_FINE_LOCATION. Results reach
         * cellInfoCallback on the main thread through the main executor.
         */
        public void updateCellInfo() {

            // using new cell info API
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;

            // Permissions ok?
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.requestCellInfoUpdate(getMainExecutor(), cellInfoCallback);
            } else {
                Log.e("updateCellInfo","Need ACCESS_FINE_LOCATION permission" );
            }
        }
        public void clearCellCircles() {
        // Remove old markers
        if (taCircles != null) {
            // 256 must match the array size allocated in onCreate.
            for (int i = 0; i < 256; i++) {
                if (taCircles[i] != null) {
                    taCircles[i].setTag( null );
                    taCircles[i].remove();
                    taCircles[i] = null;
                }
            }
        }
        else {
            taCircle.remove();
        }
        circleCount = 0;
        taCircle = null;
        lastTaLatitude = 0;
        lastTaLongitude = 0;
        // -1 marks "no cell time or index" after clearing.
        lastTaCellId = -1;
        lastTaValue = -1;
    }
    @Override
    public void onBackPressed() {
        if (debug) Log.w("onBackPressed","in [onBackPressed()]..." );
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (debug) Log.i("onCreate","in [onCreate()]... " + savedInstanceState + " ******************************************** " );

        if (debug) Log.i("onCreate","Build.VERSION.SDK_INT " + android.os.Build.VERSION.SDK_INT);
        // Release builds force these features off before anything else in onCreate reads them.
        if (!debug) {
            debugMenuEnabled = false;
            needPhoneState = false;
            cellCommentsEnabled = false;
            wifiCommentsEnabled = false;
            wifiRttEnabled = false;
        }

        super.onCreate(savedInstanceState);

        // Restore state after super.onCreate and before the layout and listeners are set up.
        if (savedInstanceState != null) {
            recoverInstanceState( savedInstanceState );
        }
        setContentView(R.layout.main);

        // init map
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);


        if (mapFragment != null) {
            // The map arrives asynchronously through the callback above.
            mapFragment.getMapAsync(this);
        } else {
            Log.e("onCreate","mapFragment is null");
        }


        prefs = getPreferences(MODE_PRIVATE);
        handler = new Handler();
        startTime = System.currentTimeMillis();



        paused = false;

        // Violations are only logged, never fatal.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build();
        StrictMode.setVmPolicy(policy);

        requestMissingPermissions();

        initTextViews();
        initSystemServices();
        logDeviceInfo();

        // Sets up listener for long clicks
        actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        findViewById(R.id.txt_message_1).setOnLongClickListener(actionBarLongClickListener);
        findViewById(R.id.txt_message_2).setOnLongClickListener(actionBarLongClickListener);
        findViewById(R.id.txt_message_3).setOnLongClickListener(actionBarLongClickListener);
        // record cell stuff
        findViewById(R.id.txt_message_10).setOnLongClickListener(dimLongClickListener);
        findViewById(R.id.txt_message_11).setOnLongClickListener(dimLongClickListener);
        findViewById(R.id.txt_message_12).setOnLongClickListener(dimLongClickListener);
        findViewById(R.id.txt_message_13).setOnLongClickListener(dimLongClickListener);

        // Keeps screen from dimming
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setScreenBrightness(1);

        getWindow().getDecorView();

        // Sets a callback when the program crashes
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        loadSignalMethods(false);

        // check that the maps API key matches the build type
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String myApiKey = bundle.getString("com.google.android.geo.API_KEY");
            String testKey = getString(R.string.apiKeyDebug);

            // Warn when the debug key ships in a non-debug run, or a non-debug key runs with debug
            // on. Any lookup failure, including an absent metadata bundle, is only logged.
            if(myApiKey != null && myApiKey.equals(testKey) && !debug) {
                String message = "Wrong API Key! (DBG key when DBG " + debug + ")";
                Log.e("onCreate",message);
                showToast(message, Toast.LENGTH_LONG, -1);
            }
            else if(myApiKey != null &&  !myApiKey.equals(testKey) && debug) {
                String message = "Wrong API Key!  (not DBG key when  DBG " + debug + ")";
                Log.e("onCreate",message);
                showToast(message, Toast.LENGTH_LONG, -1);
            }
        } catch (Exception e) {
            Log.e("onCreate","Could not find metadata");
        }



        boolean foundGoogleServices = checkGooglePlayServices();
        if (!foundGoogleServices) {
            Log.e("onCreate","Google Play Services missing?");
            showToast("Please Install Google Play Services (needed to show maps)",  Toast.LENGTH_LONG, -1);
        }

        // Create buffer to hold cell track locations on the map
        if (taCircles == null) {
            taCircles = new Circle[256];
            for (int i = 0; i < 256; i++) taCircles[i] = null;
            circleCount = 0;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager packageManager = this.getPackageManager();

            // WiFi RTT APIs exist only from API 28, so the feature is queried only there.
            rttSupported = packageManager.hasSystemFeature("android.hardware.wifi.rtt");
            if (rttSupported) {
                if (debug) Log.i("onCreate", "Device DOES support WIFI RTT");
                if (wifiRttEnabled) setBandText("Device DOES support WIFI RTT", true);
            }
            else {
                if (debug) Log.w("onCreate", "Device does NOT support WIFI RTT");
                if (wifiRttEnabled) setBandText("Device does NOT support WIFI RTT",true);
            }
        }

        line4View.setText(R.string.Godot);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isolatedStorage = isIsolatedStorage();
        }
        else {
            isolatedStorage = false;
        }

        // baseDir is static and set once per process; later activity instances reuse it.
        if (baseDir == null) {
            File path = getAppDirectory();
            baseDir = path;
        }

        if (debug) Log.w( "onCreate","exiting onCreate(...)" );

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (debug) Log.i("onCreateOptionsMenu","in [onCreateOptionsMenu()]..." );
        optionsMenu = menu;

        // inflate our custom menu document
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.mainmenu, menu);

        return true;
    }
    @Override
    public void onDestroy() {
        if (debug) Log.d("onDestroy","in [onDestroy()]..." );
        // The final row must be written before the stream is closed. Listeners are stopped before
        // state is saved.
        if (cellWriteEnabled && cellLogStream != null) writeCellRow( UpdateReason.DESTROY );
        if (cellLogStream != null) closeCellFile();
        if (gpsStream != null) closeGpsFile();
        stopListeners();
        saveState();
        if (debug) Log.i("onDestroy","onDestroy  ******************************************** " );
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        Log.e("onLowMemory","in [onLowMemory()]..." );
        super.onLowMemory();
    }
    @Keep
    public void onMenuAirplane( MenuItem item ) {
        final Intent airplane_item = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        startActivity(airplane_item);

    }
    @Keep
    public void onMenuAllowBackground( MenuItem item ) {
        // The checkbox still shows the old state, so the new state is its inverse. Listeners are
        // restarted so the background setting takes effect.
        backgroundEnabled = !item.isChecked();
        item.setChecked(backgroundEnabled);
        stopListeners();
        startListeners();
    }
    @Keep
    public void onMenuCell( MenuItem item ) {
        cellWriteEnabled = !item.isChecked();
        item.setChecked(cellWriteEnabled);
        if (cellWriteEnabled) {
            // A file is opened only if none is open, so a second stream is never created.
            if (cellLogStream == null) setupCellFile("cell");
        }
        else {
             if (cellLogStream != null) closeCellFile();
        }
    }
    @Keep
    public void onMenuCenter( MenuItem item ) {
        // screen stays centered on device
        centerOnLocation = !item.isChecked();
        item.setChecked(centerOnLocation);
        // recenter Map
        if (centerOnLocation) recenterIfValid("onMenuCenter",latitude, longitude);
        item.setChecked(centerOnLocation);
    }
    @Keep
    public void onMenuDebug( MenuItem item ) {
        debugMenuEnabled = !item.isChecked();
        item.setChecked(debugMenuEnabled);
        // RTT is started only on API 28 and up, and only when enabled.
        if (debugMenuEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wifiRttEnabled) startWifiRtt();
    }
    @Keep
    public void onMenuExit( MenuItem item ) {
        if (debug) Log.w("onMenuExit", "" + item);
        exitApp();
    }
    @Keep
    public void onMenuFlush( MenuItem item ) {
        if (debug) Log.w("onMenuFlush", "" + item);
        if (actionBar != null) actionBar.hide();
    }
    @Keep
    public void onMenuGps( MenuItem item ) {
        gpsWriteEnabled = !item.isChecked();
        item.setChecked(gpsWriteEnabled);

        if (gpsWriteEnabled) {
            if (gpsStream == null) setupGpsFile("gps");
        }
        else {
            if (gpsStream != null) closeGpsFile();
        }

    }
    @Keep
    public void onMenuMmap( MenuItem item ) {
        mmapEnabled = !item.isChecked();
        item.setChecked(mmapEnabled);
    }
    @Keep
    public void onMenuSatellite( MenuItem item ) {
        satelliteView = !item.isChecked();
        item.setChecked(satelliteView);
        if (googleMap != null) googleMap.setMapType(mapTypeFor(satelliteView, terrainView) );
    }
    @Keep
    public void onMenuSave( MenuItem item ) {
        if (debug) Log.w("onMenuSave", "" + item);
        saveData();
    }
    @Keep
    public void onMenuTerrain( MenuItem item ) {
        // terrain under map
        terrainView = !item.isChecked();
        item.setChecked(terrainView);
        if (googleMap != null) googleMap.setMapType(mapTypeFor(satelliteView, terrainView) );
    }
    @Keep
    public void onMenuTimingAdvance( MenuItem item ) {
        circlesEnabled = !item.isChecked();
        item.setChecked(circlesEnabled);
        // Circles are cleared on every toggle; when turned on, they are rebuilt from the next
        // measurements.
        clearCellCircles();

        if (circlesEnabled) {
            runPingTest();
        }
    }
    /*
     * Callback for onMenuVersion()
     */
    @Keep
    @SuppressWarnings("unused")
    public void onMenuVersion(MenuItem b) {
        // Repeated taps toggle the debug flag
        if (debug) Log.w("onMenuVersion", "" + b);
        // Post-increment means the toggle fires on the fourth tap (counter values 0, 1, 2, then
        // 3). The counter is reset afterwards, so every further fourth tap flips debug again.
        if (versionTapCount++ >= 3) {
            debug = !debug;
            Log.e(TAG, "DBG " + debug);
            versionTapCount = 0;
            invalidateOptionsMenu();
            // Keeps the debug item's visibility in step with the flag, the same way
            // onPrepareOptionsMenu sets it.
            optionsMenu.findItem(R.id.menuDebug).setVisible(debug);
        }
        fetchCurrentIpInBackground(getString(R.string.whatsMyIp1), getString(R.string.whatsMyIp2));
        showToast(getVersionString(), Toast.LENGTH_LONG, -1);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && wifiRttEnabled) {
            // Rtt sampling is re-armed with a fresh 20 s wait each time it is started
            // from here.
            wifiWaitSec = 20;  //reset the wait
            startWifiRtt();
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            updateCellInfo();
        }
    }
    /*
     * Callback to save instance info
     */
    @Override
    @SuppressWarnings("unused")
    public void onSaveInstanceState(@NonNull Bundle b) {
        super.onSaveInstanceState(b);
        // Without a map, the last stored zoomLevel is saved instead.
        if (googleMap != null)
            zoomLevel = googleMap.getCameraPosition().zoom;
        b.putFloat("Zoom", zoomLevel);
        b.putBoolean("Satellite", satelliteView);
        b.putBoolean("Terrain", terrainView);
        b.putBoolean("Center", centerOnLocation);
        b.putBoolean("Mmap", mmapEnabled);
        b.putBoolean("CellWrite", cellWriteEnabled);
        b.putBoolean("GpsWrite", gpsWriteEnabled);
        b.putBoolean("Circles", circlesEnabled);
        b.putBoolean("Background", backgroundEnabled);
        b.putBoolean("Sound", soundEnabled);
        // Stored as float, so only about 7 significant digits survive. Near latitude 47 that is
        // steps of roughly 4e-6 degrees, about 0.4 m.
        b.putFloat("Latitude", (float) latitude);
        b.putFloat("Longitude", (float) longitude);
        if (debug) Log.w("onSaveInstanceState", describeMapState());
    }
    /***************************************************************************************
     *  onPause/PostResume Related Routines
     ***************************************************************************************/
    @Override
    public void onPause() {
        if (debug) Log.d("onPause", "in [onPause()]...");
        // Log a pause record to the cell file if open
        if (cellWriteEnabled && cellLogStream != null) {
            // The pause record is written before stopInteractions, while the stream is still open.
            writeCellRow(UpdateReason.PAUSE);
        }
        if (!backgroundEnabled) {
            stopInteractions();
        } else {
            if (debug) Log.i("onPause", "Not stopping listeners or unregistering broadcastReceiver");
            showToast("CellTracker will continue to run in the background", Toast.LENGTH_LONG, -1);
        }
        // The dimmer is cancelled even when running in the background.
        handler.removeCallbacks(dimmerRunnable);
        // Unregistering happens under the same API and null conditions as the registration in
        // onResume, so the two stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && connectivityManager != null) {
    connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        saveState();

        // onResume reads this flag to decide whether a background run needs a display refresh.
        paused = true;
        super.onPause();
    }
    /*
     * Callback for onPrepareOptionsMenu
     */
    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        if (debug) Log.i("onPrepareOptionsMenu", "in [onPrepareOptionsMenu()]...");
        menu.findItem(R.id.menuSatellite).setChecked(satelliteView);
        menu.findItem(R.id.menuTerrain).setChecked(terrainView);
        menu.findItem(R.id.menuCenter).setChecked(centerOnLocation);
        menu.findItem(R.id.menuCell).setChecked(cellWriteEnabled);
        menu.findItem(R.id.menuGps).setChecked(gpsWriteEnabled);
        menu.findItem(R.id.menuMmap).setChecked(mmapEnabled);
        menu.findItem(R.id.menuTimingAdvance).setChecked(circlesEnabled);
        menu.findItem(R.id.menuAllowBackground).setChecked(backgroundEnabled);
        // Airplane mode is read from the system each time the menu is prepared, not from a stored
        // flag.
        menu.findItem(R.id.menuAirplane).setChecked(isAirplaneModeOn(this));
        menu.findItem(R.id.menuDebug).setChecked(debugMenuEnabled);
        menu.findItem(R.id.menuDebug).setVisible(debug);
        super.onPrepareOptionsMenu(menu);
        // Always true, so the menu is always shown.
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 0 is handled here; any other code goes to the superclass untouched.
        if (requestCode != 0) {
            String TAG = "onRequestPermitResult";
            Log.e(TAG, "Unexpected requestCode " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        int length = grantResults.length;
        if (debug) Log.w("onRequestPermitResult", "requestCode=" + requestCode + " for " + length + " permissions");
        // permissions and grantResults are parallel arrays indexed together. If the request was
        // interrupted, both may be empty and nothing in the loop runs.
        for (int i = 0; i < length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //User has granted ACCESS_FINE_LOCATION permission
                        if (debug) Log.w("onRequestPermitResult", "ACCESS_FINE_LOCATION Permission granted (" + i + ")");
                        fineLocationReady = true;
                        initSystemServices();
                        // Permission is checked again before the map's location layer is switched
                        // on.
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            googleMap.setMyLocationEnabled(true);  // Turn on location marker
                    } else {                                                                    //User has denied ACCESS_FINE_LOCATION
                        // Denying either location permission turns off auto zoom.
                        needLocation = false;
                        String msg = "You must grant ACCESS_FINE_LOCATION permission to get fine location ";
                        Log.e("onRequestPermitResult", msg);
                        showToast(msg, Toast.LENGTH_LONG, -1);
                    }
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //User has granted ACCESS_COARSE_LOCATION permission
                        if (debug) Log.w("onRequestPermitResult", "ACCESS_COARSE_LOCATION Permission granted (" + i + ")");
                    } else {                                                                    //User has denied ACCESS_COARSE_LOCATION
                        needLocation = false;
                        String msg = "You must grant ACCESS_COARSE_LOCATION permission to get coarse location ";
                        Log.e("onRequestPermitResult", msg + grantResults[i]);
                        showToast(msg, Toast.LENGTH_LONG, -1);
                    }
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //User has granted READ_PHONE_STATE
                        if (debug) Log.w("onRequestPermitResult", "READ_PHONE_STATE permission granted (" + i + ")");
                    } else {                                                //User has denied READ_PHONE_STATE
                        needPhoneState = false;
                        String msg = "You should grant READ_PHONE_STATE permission to read phone state ";
                        Log.e("onRequestPermitResult", msg);
                        showToast(msg, Toast.LENGTH_LONG, -1);
                    }
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //User has granted READ_EXTERNAL_STORAGE permission
                        if (debug) Log.w("onRequestPermitResult", "READ_EXTERNAL_STORAGE permission granted (" + i + ")");
                        // Try to Load Base Station File to memory for lookups
                        if (baseStationCount == -1) {
                            new BaseFileLoadTask().execute(getString(R.string.BaseFileName));
                        }
                    } else {                             //User has denied read storage
                        needReadStorage = false;
                        String msg = "You should grant READ_EXTERNAL_STORAGE permission to read cell location files ";
                        Log.e("onRequestPermitResult", msg);
                        showToast(msg, Toast.LENGTH_LONG, -1);
                    }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //User has granted WRITE_EXTERNAL_STORAGE permission
                        if (debug) Log.w("onRequestPermitResult", "WRITE_EXTERNAL_STORAGE permission granted (" + i + ")");
                        // Setting this flag also lets onResume call ensureLogging on later
                        // resumes.
                        hasWriteStorage = true;  // Allow us to start writing to storage
                        ensureLogging();
                    } else {                                //User has denied WRITE_EXTERNAL_STORAGE
                        needWriteStorage = false;
                        String msg = "You should grant WRITE_EXTERNAL_STORAGE permission to write log files ";
                        Log.e("onRequestPermitResult", msg);
                        showToast(msg, Toast.LENGTH_LONG, -1);
                    }
                    break;
        }
    }
    }
    /***************************************************************************************
     * App basic routines
     ***************************************************************************************/
    @Override
    public void onRestart() {
        if (debug) Log.w("onRestart", "in [onRestart()]...");
        super.onRestart();
    }
    /**
     * Restore bundle when re-starting App after being suspended
     */
    @Override
    public void onRestoreInstanceState(Bundle b) {
        if (debug) Log.w("onRestoreInstanceState", "in [onRestoreInstanceState()]..." + b);
        super.onRestoreInstanceState(b);
        recoverInstanceState(b);
    }
    @Override
    public void onResume() {
        if (debug) Log.d("onResume", "in [onResume()]...");
        super.onResume();
        // The display is refreshed only when returning from a pause during which the app kept
        // running in the background.
        if (backgroundEnabled && paused)
            refreshScreen(false);
        //noinspection AssignmentToStaticFieldFromInstanceMethod
        paused = false;
        restoreState();
        // The tone generator is created lazily, only when sound is on.
        if (soundEnabled && toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        if (hasWriteStorage)
            ensureLogging();
        setScreenBrightness(1);
        startInteractions();
        // Try to Load Base Station File to memory for lookups
        if (baseStationCount == -1) {
            new BaseFileLoadTask().execute(getString(R.string.BaseFileName));
        }
        logPhoneState();

        if (simOperatorChanged()) {
            updateBatteryLine();
        }
        getPhoneInfo();
        logNetworkingInfo();
        refreshRegisteredInfo();
        fetchPublicIp();
        resetCounters();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && wifiRttEnabled) {
            startWifiRtt();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                Log.e("onResume", "mConnectivityManager is null");
            }
        }
        // Avoids queueing a second cell update while one is still pending.
        if (!delayedTaskPending)
            scheduleCellUpdate("onResume", 3);
    }
    @Override
    public void onStart() {
        if (debug) Log.d("onStart", "in [onStart()]...");
        super.onStart();
    }
    @Override
    public void onStop() {
        if (debug) Log.i("onStop", "in [onStop()]...");
        super.onStop();
    }
    public File getAppDirectory() {
        /*
          * Makes the main App data directory in either the app-specific external files directory
          * or a CellTracker folder on the external storage directory
         */
        // First set the app data directory.
        if (appStorageDir == null) {
            // The choice between the app-specific directory and the external storage root is
            // cached in a static field. Once set, it is not re-evaluated even if isolatedStorage
            // changes later.
            if (isolatedStorage)
                appStorageDir = getExternalFilesDir(null);
            else
                appStorageDir = Environment.getExternalStorageDirectory();
        }
        // If the app data directory is not defined return
        if (appStorageDir == null) {
            Log.e("makeAppDir", "Failed to get external storage directory");
            return null;
        }
        if (debug) Log.v("makeAppDir", "ExternalStorage " + appStorageDir);
        String dirPath = appStorageDir.getAbsolutePath();
        if (debug) Log.v("makeAppDir", "dirPath " + dirPath);
        if (isolatedStorage) {
            appDirPath = dirPath;
        } else appDirPath = dirPath + File.separator + "CellTracker";
        if (debug) Log.v("makeAppDir", "dirName " + appDirPath);
        File dir = new File(appDirPath);
        // now check that app data directory exists
        if (!dir.exists()) {
            // A failed mkdirs is only logged. The isDirectory check below then returns null.
            if (dir.mkdirs()) {
                if (debug) Log.i("makeAppDir", "Made new directory " + appDirPath);
            } else {
                Log.e("makeAppDir", "Failed to make directory " + appDirPath);
            }
        } else {
            if (debug) Log.v("makeAppDir", "OK, directory " + appDirPath + " exists");
        }
        // A path that exists but is a plain file also yields null.
        if (dir.isDirectory()) {
            return dir;            // If the path is a directory return that path
        } else {
            Log.e("makeAppDir", appDirPath + " is not a directory?");
            return null;
        }
    }
    /*
     * Add File to MediaStore so that it is discoverable
     */
    public void scanMediaFile(File f) {
        // A file URI is broadcast to the media scanner so the file becomes visible to other apps.
        Uri contentUri = Uri.fromFile(f);
        if (debug) Log.i("makeFileDiscoverable", "contentUri " + contentUri);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
    String makeIdentity(int rt, int mcc, int mnc, int lac, long cell) {
        // Make unique string consisting of type:mcc:mnc:lac:cid
            if ((mnc == 0 && lac == 0 && cell == 0)) {
                if (debug) Log.e("makeIdentity", mnc + ":" + lac + ":" + cell);
                return null;
            }
        // CDMA and unknown types carry no country code
        return ((rt == 1) ? "GSM: " + mcc + ":" :
                (rt == 2) ? "CDMA: " :
                        (rt == 4) ? "LTE: " + mcc + ":" :
                                (rt == 5) ? "WCDMA: " + mcc + ":" :
                                        (rt == 7) ? "NR: " + mcc + ":" : "UNKNOWN " + rt + " ") +
                mnc + ":" +
                lac + ":" +
                cell;
    }
    // Set-up cell log file and header using new filename
    public boolean setupCellFile(String name) {
        // Writing to the app-specific directory needs no WRITE_EXTERNAL_STORAGE, so the permission
        // is only checked for the shared location.
        if (!isolatedStorage && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("setupCellFile", "Don't have write permission (yet)");
            return false;
        }
      // An already open stream also returns false, so a caller can't tell this case apart from a
      // failure.
      if (cellLogStream != null) return false;  // Don't create a new file if we have one open
      if (debug) Log.d("setupCellFile", "in [setupCellFile()]...");
      fileName = name + "_" + currentTimeString ()+ ".csv";
      // cellDataDir is static and made only once. Later calls reuse it even when called with a
      // different name.
      if (cellDataDir == null)
          cellDataDir = makeSubDir(name);     // make subdir
      if (cellDataDir == null) {
          return false;
      }
      logFile = new File(cellDataDir, fileName); // define file
        try {
            cellLogStream = new FileOutputStream(logFile);
            if (debug)
                Log.d("setupCellFile", "Opened: "+cellDataDir + File.separator + fileName);
        } catch (IOException ee) {
            cellLogStream = null;
            Log.e("setupCellFile", "Unable to open " + name, ee);
            return false;
        }
        // Counters are reset only after the stream has actually opened.
        cellRowCount = 0;
        bytesWritten = 0; // zero number of bytes written this run initially
        lastFormattedTime = 0;
        // Write header to cell data file
        if (cellWriteEnabled && cellLogStream != null && !writeCellString(buildCsvHeader())) {
            closeCellFile();
            return false;
        }
        return true;
    }
    /*
     * Build a JSON cell location request
     */
    String buildLocationJson (int rt, int mcc, int mnc, int lac, long cell) {
        StringBuilder sb = new StringBuilder(512);
        sb.append("{\n");
        sb.append("  \"radioType\": \"");
        // Uses the same radio type codes as makeIdentity: 1 gsm, 2 cdma, 4 lte, 5 wcdma, 7 nr. Any
        // other code is written as "unknown".
        switch (rt) {
            case 7:
                sb.append("nr");
                break;
            case 4:
                sb.append("lte");
                break;
            case 5:
                sb.append("wcdma");
                break;
            case 1:
                sb.append("gsm");
                break;
            case 2:
                sb.append("cdma");
                break;
            default:
                sb.append("unknown");
        }
        sb.append("\",\n");
        sb.append("  \"considerIp\": ").append("\"false\"").append(",\n");
        sb.append("  \"cellTowers\": [").append("\n");
        sb.append("    {\n");
        sb.append("      \"mobileCountryCode\": ").append(mcc).append(",\n");
        sb.append("      \"mobileNetworkCode\": ").append(mnc).append(",\n");
        sb.append("      \"locationAreaCode\": ").append(lac).append(",\n");
        sb.append("      \"cellId\": ").append(cell).append("\n");
        sb.append("    }\n");
        sb.append("  ]\n");
        sb.append("}\n");
        return sb.toString();
    }
    // Map an exception to an error code
    int classifyError (Exception ee) {
        // Order matters. SocketTimeoutException, ProtocolException and EOFException are all
        // IOException subclasses, so they must be tested before the plain IOException branch or
        // they would all come back as 8. Anything that is not an IOException gives 2.
        int e;
        if (ee instanceof SocketTimeoutException) {
            e = 4;
        } else if (ee instanceof ProtocolException) {
            e = 6;
        } else if (ee instanceof EOFException) {
            e = 7;
        } else if (ee instanceof IOException) {
            e = 8;
        } else
            e = 2;
        return e;
    }
    private boolean isWholeNumber(@SuppressWarnings("SameParameterValue") double a) {
        // Whole values such as 3.0 give true and 3.5 gives false. NaN and infinities also give
        // false, because their remainder is NaN.
        return a % 1 == 0;
    }
    private boolean isZero(int a) {
        return a == 0;
    }
    @TargetApi(Build.VERSION_CODES.M)
    String channelWidthLabel(@SuppressWarnings("SameParameterValue") int channelWidth) {
        // Labels start with a space so they can be appended directly. Any unlisted width gives "
        // ?".
        switch (channelWidth) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return " 20";
            case    ScanResult.CHANNEL_WIDTH_40MHZ:
                return " 40";
            case    ScanResult.CHANNEL_WIDTH_80MHZ:
                return " 80";
            case    ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return " 80+80";
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return " 160";
        }
        return " ?";
    }
    void logWcdmaSignal(CellSignalStrengthWcdma s) {
        if (debug) Log.i("logWcdmaSignal", "WCDMA dBm " + s.getDbm() + " ASU " + s.getAsuLevel() + " EcNo " + s.getEcNo());
    }
    /**
     * Converts ASU to dBm as 2*asu - 113, so asu 0 gives -113 and asu 31 gives -51. The "unknown"
     * markers 99 and Integer.MAX_VALUE both map to -120, below anything a real reading produces.
     */
    private int rssiFromAsu(int asu) {
        if (asu == Integer.MAX_VALUE) {
            return -120;
        } else if (asu == 99) {
            return -120;
        } else
            return (asu*2 - 113);
    }
    private double quarterSecondsToDegrees(int quarterSeconds) {
        // Divides by 14400 (3600*4) as a double, so 7200 gives 0.5 and 0 gives 0.0.
        return quarterSeconds / (3600*4*1.0D);
    }
    @SuppressWarnings("SameParameterValue")
    private int mapTypeFor(boolean satellite, boolean terrain) {
        if (satellite) {
            if (terrain) {
                return 2;
            } else {
                return 4;
            }
        } else {
            if (terrain) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    /*
     * Reason codes for cell record updates
     */
    public enum UpdateReason {
        /**
         * Codes are explicit rather than the ordinal, and 13, 14 and 17 are left unassigned. Map a
         * code back to a value with the sparse array, not with values()[code].
         */
        NOREASON(0),
        BASE(1),

        SSI(2),
        DATA(3),
        GPS(4),
        WIFI(5),
        VLOW(6),
        BLOW(7),
        FUSED(8),
        THIGH(9),
        NETWORK(10),
        MMAP(11),
        CELL(12),
        // 13
        // 14
        SAVE(15),
        EXIT(16),
        // 17
        CELLINFO(18),
        RESUME(19),
        PAUSE(20),
        DESTROY(21),
        TOUCH(22);
        /**
         * A capacity of 23 covers codes 0 to 22.
         */
        private static final SparseArray<UpdateReason> types = new SparseArray<>(23);
        private final int code;

        UpdateReason(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        static {
            // Registration happens here rather than in the constructor because the enum constants
            // are built before the static field types is initialised. A put from the constructor
            // would hit a null array.
            for (UpdateReason type : EnumSet.allOf(UpdateReason.class))
                types.put(type.getCode(), type);
        }
        @NonNull
        @Override
        public String toString() {
            switch (code) {
                case 0:
                    return "NoReason?";
                case 1:
                    return "Base";
                case 2:
                    return "SSI";
                case 3:
                    return "Data";
                case 4:
                    return "GPS";
                case 5:
                    return "WiFi";
                case 6:
                    return "Vlow";
                case 7:
                    return "Blow";
                case 8:
                    return "Fused";
                case 9:
                    return "Thigh";
                case 10:
                    return "Network";
                case 11:
                    return "Mmap";
                case 12:
                    return "Cell";
                case 15:
                    return "Save";
                case 16:
                    return "Exit";
                case 18:
                    return "CellInfo";
                case 19:
                    return "Resume";
                case 20:
                    return "Pause";
                case 21:
                    return "Destroy";
                case 22:
                    return "Touch";
                default:
                    return "Error";
            }
        }
    }
    /*
     * Background task to load Base Station file
     */
    public static class BaseFileLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... filename) {
            // Each name rebuilds the table from scratch, so with several names only the last one's
            // table and count remain.
            for (String baseFileName: filename) {
                if (debug) {
                    Log.v("doMapLoadBackground", "Starting: baseFileName " + baseFileName + " (" + baseStationCount + ")");
                }
                // Try to create base station table
                baseStationTable = new BaseStationTable(baseFileName);
                // Now load database
                baseStationTable.load(baseFileName);
                // The count becomes the table size, so an empty or missing file leaves 0 rather
                // than -1. The -1 guards in onResume and onRequestPermissionsResult then won't
                // start another load.
                baseStationCount = baseStationTable.size();
                if (baseStationCount > 0) {
                    Log.v("doMapLoadBackground", "Made table of " + baseStationCount + " base station antennas");
                } else {
                    Log.v("doMapLoadBackground", "No base station table");
                }
            }
            return null;
        }
    }
	@TargetApi(Build.VERSION_CODES.P)
	public class RangingCallback extends RangingResultCallback
	{
		@Override
		public void onRangingFailure(int code)
		{
			// wait longer before the next scan
			if(wifiWaitSec < 100) wifiWaitSec = 2+wifiWaitSec*5/4;
			String failure = code == RangingResultCallback.STATUS_CODE_FAIL ? "failure" :
				(code == RangingResultCallback.STATUS_CODE_FAIL_RTT_NOT_AVAILABLE ? "not available" : "unkown failure: "+code);
			Log.e("RangingFailure", failure);
			String text = bandText+" RTT "+failure;
			line13View.setText(text);

			if(wifiCommentsEnabled)
				writeCellString("// RangingFailure RTT "+failure+" "+wifiWaitSec+" sec \n");
		}

		@Override
		public void onRangingResults(List<RangingResult> rangingResults)
		{
			// minDistanceMm starts at the largest int, so the first successful distance always replaces it.
			// nearest stays null when no result succeeds.
			int	minDistanceMm = Integer.MAX_VALUE, successCount=0, macCount=0;
			RangingResult nearest=null;
			// An empty result list returns without touching the status line, the wait time or
			// macLookupRound.
			if(rangingResults.size() == 0)
				return;
			List<MacAddress> macs = new ArrayList<MacAddress>();
			for(RangingResult r : rangingResults)
			{
				StringBuilder sb = new StringBuilder(256);
				int status = r.getStatus();

				MacAddress mac = r.getMacAddress();
				PeerHandle handle = r.getPeerHandle();
				if(mac != null)
				{
					macs.add(mac);
					macCount++;
				}
				if(mac != null)
					sb.append(mac);
				else if(handle != null)
					sb.append(handle);

				if (status == RangingResult.STATUS_SUCCESS)
				{
					successCount++;
					int rssi = r.getRssi();
					int numAttemptedMeasurements = r.getNumAttemptedMeasurements();
					int numSuccessfulMeasurements = r.getNumSuccessfulMeasurements();
					int distanceMm = r.getDistanceMm();
					int distanceStdDevMm = r.getDistanceStdDevMm();
					long timeStamp = r.getRangingTimestampMillis();
					// ranging timestamp counts from boot; shift it to wall clock time
					long wallTime = timeStamp + System.currentTimeMillis() - SystemClock.elapsedRealtime();
					if(distanceMm < minDistanceMm)
					{
						minDistanceMm = distanceMm;
						nearest = r;
					}

					sb.append(" rssi ");
					sb.append(rssi);
					sb.append(" dis "); sb.append(distanceMm);
					sb.append(" stdev "); sb.append(distanceStdDevMm);
					sb.append(" trials "); sb.append(numSuccessfulMeasurements); sb.append("/"); sb.append(numAttemptedMeasurements);
					sb.append(" time "); sb.append(formatDateTime(wallTime));
					Log.e("RangingResult", sb.toString());
					if(wifiCommentsEnabled)
						writeCellString("// RangingResult "+sb.toString()+ "\n");

					// A reflection failure is only logged, so the other results in the list are
					// still handled.
					try
					{
						if(responderLocationMethod != null)
						{
							Object loc = responderLocationMethod.invoke(r);
							if(loc != null)
								Log.e("RangingResult", "ResponderLocation "+loc);
						}
					}
					catch(Exception ex)
					{
						Log.e("RangingResult", "Exception ResponderLocation "+ex);
					}
				}
			}
			// Only results with a MAC address are looked up; peer handles are left out. macLookupRound
			// is passed before it is incremented, so the first call gets its current value.
			if(macCount > 0) lookupMacVendors(macs, macLookupRound++);

			// The status line shows only the nearest successful responder, the one with the
			// smallest distanceMm.
			if(successCount > 0 && nearest != null)
			{
				StringBuilder sb = new StringBuilder(256);
				MacAddress mac = nearest.getMacAddress();
				PeerHandle handle = nearest.getPeerHandle();
				if(mac != null)
					sb.append(mac);
				else if(handle != null)
					sb.append(handle);
				int rssi = nearest.getRssi();
				sb.append(" rssi ");
				sb.append(rssi);
				int distanceMm =nearest.getDistanceMm();
				int distanceStdDevMm = nearest.getDistanceStdDevMm();
				sb.append(" dis "); sb.append(distanceMm); sb.append(" stdev "); sb.append(distanceStdDevMm);
				postStatusText(sb.toString());
			}
			else
				Log.e("RangingResult", "No 802.11mc responders");
		}
	}
	public class StateReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action == null) return;
			// The trimmed name is used only for the airplane toast; the switch still matches the
			// full action string.
			final String shortAction = CellTracker.trimActionName(action);

			switch(action)
			{
				case "android.location.PROVIDERS_CHANGED":
					if(debug)
						Log.e("onReceive", "PROVIDERS_CHANGED_ACTION "+action);
					break;

				case "android.location.MODE_CHANGED":
					if(debug)
						Log.e("onReceive", "MODE_CHANGED_ACTION "+action);
					break;

				// Plug state is read from ACTION_BATTERY_CHANGED instead, so these are ignored
				// here.
				case Intent.ACTION_POWER_CONNECTED:
				case Intent.ACTION_POWER_DISCONNECTED:
					break;

				// Listeners are restarted once the system reports the battery is no longer low.
				case Intent.ACTION_BATTERY_OKAY:
					showToast("Battery OKAY", Toast.LENGTH_LONG, 0);
					startListeners();
					break;

				case Intent.ACTION_BATTERY_CHANGED:
					int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
					batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					// With level 45 and scale 50 this gives 90%. With no scale, level is used as a
					// percent, and anything outside 0..100 becomes 50.
					if(scale > 0)
						batteryPercent = (level * 100) / scale;
					else
						batteryPercent = level >= 0 && level <= 100 ? level : 50;
					int voltageMilliVolts = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
					// Voltage arrives in millivolts, so 3850 gives 3.85 V in batteryVoltage. The
					// same local then carries temperature in tenths of a degree, so 312 gives 31.2
					// C.
					batteryVoltage = (float) voltageMilliVolts/1000;
					voltageMilliVolts = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
					batteryTemperature = (float) voltageMilliVolts/10;
					updateBatteryLine();

					// The low, overheat and hot checks are independent. One broadcast can meet
					// more than one, and each met check calls stopListeners and exitApp.
					if(batteryPercent <= 9)
					{
						stopListeners();
						String msg = "Battery low ("+batteryPercent+"% "+batteryVoltage+" V)";
						showToast(msg, Toast.LENGTH_LONG, 0);
						exitApp(msg, UpdateReason.BLOW);
					}

					if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
					{
						stopListeners();
						String msg = "Battery overheat ("+batteryTemperature+" C)";
						showToast(msg, Toast.LENGTH_LONG, 0);
						exitApp(msg, UpdateReason.THIGH);
					}
					if(batteryTemperature >= 55f)
					{
						stopListeners();
						String msg = "Battery too hot ("+batteryTemperature+" C)";
						showToast(msg, Toast.LENGTH_LONG, 0);
						exitApp(msg, UpdateReason.THIGH);
					}
					break;

				case Intent.ACTION_BATTERY_LOW:
					stopListeners();
					showToast("Battery low", Toast.LENGTH_LONG, 0);
					exitApp("Battery low", UpdateReason.VLOW);
					break;

				case Intent.ACTION_AIRPLANE_MODE_CHANGED:
					airplaneMode = intent.getBooleanExtra("state", false);
					Log.e("onReceive", "ACTION_AIRPLANE_MODE_CHANGED "+airplaneMode);
					String msg = shortAction+" "+(airplaneMode ? "ON" : "OFF");
					showToast(msg, Toast.LENGTH_LONG, 1);
					if(debug) Log.i("onReceive", msg);
					resetCellState();
					logPhoneState();
					getPhoneInfo();
					refreshScreen(true);
					if(simOperatorChanged())
						updateBatteryLine();
					break;

				case WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED:
					// While Wi-Fi RTT is off, RTT and scan broadcasts are dropped, and no new poll is
					// scheduled.
					if(!wifiRttEnabled) return;
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					{
						if(wifiRttManager != null)
						{
							if(wifiRttManager.isAvailable())
							{
								if(debug)
									Log.e("onReceive", "WIFI_RTT_STATE_CHANGED available");
								setBandText("WIFI_RTT_STATE_CHANGEDavailable", true);
							}
							else
							{
								if(debug)
									Log.e("onReceive", "WIFI_RTT_STATE_CHANGED not available");
								setBandText("WIFI_RTT_STATE_CHANGED not available", true);
							}
						}
					}
					else
					{
						if(debug)
							Log.e("onReceive", "WIFI_RTT_STATE_CHANGED");
						setBandText("WIFI_RTT_STATE_CHANGED", true);
					}
					break;

				case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
					if(!wifiRttEnabled) return;
					Bundle extras = intent.getExtras();
					boolean updated = true;
					if(extras != null)
					{
						// A missing "resultsUpdated" extra counts as updated.
						Object o = extras.get("resultsUpdated");
						if(o != null)
							updated = (Boolean) o;
					}
					if(debug)
					{
						if(updated)
							Log.w("onReceive", "SCAN_RESULTS_AVAILABLE_ACTION updated");
						else
							Log.e("onReceive", "SCAN_RESULTS_AVAILABLE_ACTION not updated");
					}
					if(updated)
					{
						setBandText("", false);
						analyzeWiFiScanResults(true);
						// Fresh results shorten the wait by one second per scan, never below 10.
						// Stale results grow it by the same 5/4 rule used on ranging failure.
						if(wifiWaitSec > 10) wifiWaitSec--;
					}
					else
					{
						if(wifiRttEnabled && wifiWaitSec < 100)
						{
							wifiWaitSec = 2+wifiWaitSec*5/4;
							Log.e("onReceive", "mWifiWaitSec "+wifiWaitSec+" (not updated)");
						}
						String text = bandText+" (not updated) "+wifiWaitSec+" sec";
						line13View.setText(text);
					}

					if(wifiRttEnabled)
					{
						// Removing first keeps at most one pending poll. The delay is in
						// milliseconds, so with 20 sec and no extra delay it posts 20000 ms ahead.
						handler.removeCallbacks(wifiRttRunnable);
						handler.postDelayed(wifiRttRunnable, (wifiWaitSec+scanResultCount)*1000);
					}
					break;

				default:
					Log.e("onReceive", "Unknown broadcast action (" + action+")");
					break;
			}
		}
	}
	public static class PingTask extends AsyncTask<String, Void, Void>
	{
		protected Void doInBackground(String... hosts)
		{
			// Tags sockets opened on this thread so their traffic is counted under tag 1.
			TrafficStats.setThreadStatsTag(1);
			for(String s : hosts)
			{
				// The connection is disconnected after each host, even when the request throws.
				HttpURLConnection connection = null;
				try
				{
					URL url = new URL(s);
					connection = (HttpURLConnection) url.openConnection();
					// HEAD returns the status line and headers without a body. The Location header
					// shows where a redirect points.
					connection.setRequestMethod("HEAD");
					int responseCode  = connection.getResponseCode();
					String responseMsg = connection.getResponseMessage();
					String hdr = connection.getHeaderField("Location");

					if(debug)
						Log.w("doPingBackground", s+" "+responseCode+" "+responseMsg+ " "+hdr);
				}
				catch (MalformedURLException ex)
				{
					Log.e("doPingBackground", "MalformedURLException "+ex);
				}
				catch (ProtocolException ex)	{ Log.e("doPingBackground", "ProtocolException "+ex);	}
				catch (IOException ex)			{ Log.e("doPingBackground", "IOException "+ex);	}
				finally  { if(connection != null) connection.disconnect(); }
			}
			return null;
		}
	}
}
