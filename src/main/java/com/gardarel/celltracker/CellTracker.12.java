package com.gardarel.celltracker;
import a.d.a.e;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.example.myandroid.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.d;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * Activity that reads cell signal data, draws cell and location markers on a map, and writes cell
 * and GPS rows to log files. Static flags and coordinates outlive activity recreation within the
 * same process.
 */
public class CellTracker extends e implements com.google.android.gms.maps.e {
    private static int circlesLimit = 20;
    static boolean debug = false;
    private static boolean backgroundEnabled = false;
    private static boolean disabled = false;
    private static boolean needPhoneState = true;
    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean gpsWriteEnabled = true;
    private static boolean circlesEnabled = true;
    private static boolean debugMenuEnabled = false;
    private static boolean enabled = false;
    private static boolean locationEnabled = true;
    private static int lastCell = -1;
    private static double latitude = 0.0;
    private static double longitude = 0.0;
    private static boolean hasLocation = false;
    public static File baseDir = null;
    public static boolean cellInfoAvailable = false;
    private static boolean rttSupported = false;
    Menu optionsMenu;
    private int cellSignalLevel;
    private float accuracyMeters;
    private float accuracyMeters2;
    private ActionBar actionBar;
    private int typeCell;
    private String cachedLabel;
    private int baseRef;
    private boolean running;
    private int cdmaGsmStatus;
    private boolean tracking = true;
    private boolean centerOnLocation;
    private com.google.android.gms.maps.c googleMap;
    private TextView line1View;
    private boolean delayedTaskPending;
    private SharedPreferences prefs;
    private TelephonyManager telephonyManager;
    private int cellCount;
    private int activityCount;
    private int gsmBitErrorRate;
    private long lastDataTime;
    private int rssi;
    private int rsrp;
    private int rsrq;
    private int rssnr;
    private int cqi;
    private int timingAdvance;
    private int gsmTimingAdvance;
    private float zoomLevel;
    private boolean satelliteView;
    private boolean terrainView;
    private FileOutputStream cellLogStream;
    private FileOutputStream gpsStream;
    private int savedData;
    private int savedDataTime;
    DecimalFormat bearingFormat;
    DecimalFormat bearingFormat2;
    DecimalFormat accuracyFormat2;
    private Handler handler;
    private ToneGenerator toneGenerator;
    private Method signalLevelMethod;
    private Method cdmaDbmMethod;
    private Method cdmaEcioMethod;
    private Method evdoDbmMethod;
    private Method evdoEcioMethod;
    private Method evdoSnrMethod;
    private Method distanceMethod;
    private Method getGsmMethod;
    private Method asuLevelMethod;
    private Method lteRssiMethod;
    private Method cellInfoListMethod;
    private Method getCellIdMethod;
    com.google.android.gms.maps.model.e locationMarker;
    com.google.android.gms.maps.model.e cellMarker;
    d trackLine;
    com.google.android.gms.maps.model.c accuracyOverlay;
    com.google.android.gms.maps.model.c[] baseMarkers;
    com.google.android.gms.maps.model.e trackMarker;
    int circleCount;
    private final Thread.UncaughtExceptionHandler crashHandler;
    double cellLongitude;
    double cellLatitude;
    long cellTime;
    int cellIndex;
    @TargetApi(29)
    TelephonyManager.CellInfoCallback cellInfoCallback;
    private final View.OnLongClickListener longClickListener;
    private final View.OnLongClickListener cellLongClickListener;
    ConnectivityManager.NetworkCallback networkCallback;
    int updateCount;
    int errorCount;

    @Override
    public void c(com.google.android.gms.maps.c map) {
        this.googleMap = map;

        // Turn on the My Location layer and the related control on the map.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The My Location layer is enabled only if permission is already granted at this
            // point.
            googleMap.g(true);
        } else {
            Log.e("onMapReady","ACCESS_FINE_LOCATION permission not granted yet");
        }

        // UI
        com.google.android.gms.maps.g uiSettings = googleMap.d();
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
        googleMap.f(networkTypeCode(satelliteView, terrainView));

        // My Location button click handler
        googleMap.i(this::onMyLocationButtonClick);

        // set zoom
        googleMap.e(com.google.android.gms.maps.b_2.b(zoomLevel));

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
        googleMap.h(marker -> showMarkerMessage( marker ));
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
        // previous event. lastDataTime moves on every event, so a gesture with events less than 1
        // s apart never triggers. Example: events at 500 and 1600 ms trigger twice (1600 > 500 +
        // 1000), but 500, 900 and 1400 trigger only once.
        if (lastDataTime == 0 || time > lastDataTime + timeDiff ) {
            if (debug) Log.v("dispatchTouchEvent","touch at x " + x + " y " + y + " t " + time);
            if (cellWriteEnabled && cellLogStream != null) writeCellRow( UpdateReason.TOUCH );
            runPingTest();
            resetCounters();
            CellTracker.this.updateCellInfo();
            // Skip scheduling while one is pending, so repeated touches do not stack delayed
            // updates.
            if (!delayedTaskPending) scheduleCellUpdate("dispatchTouchEvent", 4);
        }

        lastDataTime = time;
        // The event is always passed on, so the map and views still get every touch, throttled or
        // not.
        return super.dispatchTouchEvent(event);
    }



        void extractGsmSignal(CellSignalStrengthGsm sigStrGsm) {

            try {
                // get private access using reflection
                if (getCellIdMethod != null) {
                    Object result = getCellIdMethod.invoke(sigStrGsm);
                    // A null result or an exception keeps the previous bit error rate; only a
                    // missing method sets UNAVAILABLE.
                    if (result != null) gsmBitErrorRate = (int) result;
                } else {
                    gsmBitErrorRate = CellInfo.UNAVAILABLE;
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
                    } else if (this.rssnr < -20 || this.rssnr > 30) {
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

            // Used as RSSNR if the EVDO Ec/Io getter is missing or throws before it runs.
            int cdmaSnr2 = 30;
            boolean errorRssn = false;

            try {
                if (this.cdmaDbmMethod != null) {
                    // The int cast unboxes the result, so a null return throws and lands in the
                    // catch below.
                    rssi = (int) this.cdmaDbmMethod.invoke(ss);
                }

                if (this.cdmaEcioMethod != null) {
                    rsrp = (int) this.cdmaEcioMethod.invoke(ss);
                }

                if (this.evdoDbmMethod != null) {
                    rsrq = (int) this.evdoDbmMethod.invoke(ss);
                }

                if (this.evdoEcioMethod != null) {
                    cdmaSnr2 = (int) this.evdoEcioMethod.invoke(ss);
                }

                if (this.evdoSnrMethod != null) {
                    cqi = (int) this.evdoSnrMethod.invoke(ss);
                }

                if (this.getGsmMethod != null) {
                    ((Integer) this.getGsmMethod.invoke(ss)).intValue();
                }

                if (this.distanceMethod != null) {
                    int tmp1 = (int) this.distanceMethod.invoke(ss);
                    if (tmp1 != Integer.MAX_VALUE && debug) Log.w("extractSigStrLteSS", "TD-SCDMA Dbm " + tmp1 + "!");
                }

                if (this.cellInfoListMethod != null) {
                    gsmBitErrorRate = (int) this.cellInfoListMethod.invoke(ss);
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
            if (cdmaSnr2  == 300) {
                if (rssnr == Integer.MAX_VALUE) rssnr = cdmaSnr2;
            }
            else {
                rssnr = cdmaSnr2;
            }

            // Range flags are computed only when rssi was reported.
            if (rssi != Integer.MAX_VALUE ) {
                errorRssn = errorRssn || rssi < -140 || rssi > 0;
                errorRssn = errorRssn || rsrp < -140 || rsrp > -44;
                errorRssn = errorRssn || rsrq < -20 || rsrq > -3;
            }

            if (debug) {
                if (cdmaDbmMethod == null || cdmaEcioMethod == null || evdoDbmMethod == null || evdoEcioMethod == null || evdoSnrMethod == null) {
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
         * A strength of 4 uses cellSignalLevel and baseRef; any other value uses cdmaGsmStatus and
         * typeCell. A log row is written only when the chosen status is 0 and the cell file is
         * open.
         */
        void recordSignal(int strength, String text, long time) {
            if (strength == 4) {
                updateLine78(cellSignalLevel, strength);
                showTrackOnMap(cellSignalLevel == 0, baseRef, text, time);
                if (cellSignalLevel == 0 && cellWriteEnabled && cellLogStream != null) writeCellRow( UpdateReason.MMAP );
            } else {
                updateLine78(cdmaGsmStatus, strength);
                showCdmaGsmOnMap(cdmaGsmStatus == 0, typeCell, text, time);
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
        if (baseMarkers != null) {
            // 256 must match the array size allocated in onCreate.
            for (int i = 0; i < 256; i++) {
                if (baseMarkers[i] != null) {
                    baseMarkers[i].c( null );
                    baseMarkers[i].b();
                    baseMarkers[i] = null;
                }
            }
        }
        else {
            accuracyOverlay.b();
        }
        circleCount = 0;
        accuracyOverlay = null;
        cellLatitude = 0;
        cellLongitude = 0;
        // -1 marks "no cell time or index" after clearing.
        cellTime = -1;
        cellIndex = -1;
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
            locationEnabled = false;
            tracking = false;
            enabled = false;
        }

        super.onCreate(savedInstanceState);

        // Restore state after super.onCreate and before the layout and listeners are set up.
        if (savedInstanceState != null) {
            recoverInstanceState( savedInstanceState );
        }
        setContentView(R.layout.main);

        // init map
        SupportMapFragment mapFragment =
                (SupportMapFragment) g().c(R.id.map);


        if (mapFragment != null) {
            // The map arrives asynchronously through the callback above.
            mapFragment.c1(this);
        } else {
            Log.e("onCreate","mapFragment is null");
        }


        prefs = getPreferences(MODE_PRIVATE);
        handler = new Handler();



        disabled = false;

        // Violations are only logged, never fatal.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build();
        StrictMode.setVmPolicy(policy);

        getPermissions2();

        initTextViews();
        initSystemServices();
        logDeviceInfo();

        // Sets up listener for long clicks
        actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        findViewById(R.id.txt_message_1).setOnLongClickListener(longClickListener);
        findViewById(R.id.txt_message_2).setOnLongClickListener(longClickListener);
        findViewById(R.id.txt_message_3).setOnLongClickListener(longClickListener);
        // record cell stuff
        findViewById(R.id.txt_message_10).setOnLongClickListener(cellLongClickListener);
        findViewById(R.id.txt_message_11).setOnLongClickListener(cellLongClickListener);
        findViewById(R.id.txt_message_12).setOnLongClickListener(cellLongClickListener);
        findViewById(R.id.txt_message_13).setOnLongClickListener(cellLongClickListener);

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
                showToast(message, 1, -1);
            }
            else if(myApiKey != null &&  !myApiKey.equals(testKey) && debug) {
                String message = "Wrong API Key!  (not DBG key when  DBG " + debug + ")";
                Log.e("onCreate",message);
                showToast(message, 1, -1);
            }
        } catch (Exception e) {
            Log.e("onCreate","Could not find metadata");
        }



        boolean foundGoogleServices = checkGooglePlayServices();
        if (!foundGoogleServices) {
            Log.e("onCreate","Google Play Services missing?");
            showToast("Please Install Google Play Services (needed to show maps)",  1, -1);
        }

        // Create buffer to hold cell track locations on the map
        if (baseMarkers == null) {
            baseMarkers = new com.google.android.gms.maps.model.c[256];
            for (int i = 0; i < 256; i++) baseMarkers[i] = null;
            circleCount = 0;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager packageManager = this.getPackageManager();

            // WiFi RTT APIs exist only from API 28, so the feature is queried only there.
            rttSupported = packageManager.hasSystemFeature("android.hardware.wifi.rtt");
            if (rttSupported) {
                if (debug) Log.i("onCreate", "Device DOES support WIFI RTT");
                if (enabled) setBandText("Device DOES support WIFI RTT", true);
            }
            else {
                if (debug) Log.w("onCreate", "Device does NOT support WIFI RTT");
                if (enabled) setBandText("Device does NOT support WIFI RTT",true);
            }
        }

        line1View.setText(R.string.Godot);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellInfoAvailable = isIsolatedStorage();
        }
        else {
            cellInfoAvailable = false;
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
            if (cellLogStream == null) setupCellFile2("cell");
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
        if (debugMenuEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && enabled) startWifiRtt();
    }

    @Keep
    public void onMenuExit( MenuItem item ) {
        if (debug) Log.w("onMenuExit", "" + item);
        exitApp();
    }

    @Keep
    public void onMenuFlush( MenuItem item ) {
        if (debug) Log.w("onMenuFlush", "" + item);
        actionBar.hide();
    }

    @Keep
    public void onMenuGps( MenuItem item ) {
        gpsWriteEnabled = !item.isChecked();
        item.setChecked(gpsWriteEnabled);

        if (gpsWriteEnabled) {
            if (gpsStream == null) setupGpsFile2("gps");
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
        googleMap.f(networkTypeCode(satelliteView, terrainView) );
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
        googleMap.f(networkTypeCode(satelliteView, terrainView) );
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
}
