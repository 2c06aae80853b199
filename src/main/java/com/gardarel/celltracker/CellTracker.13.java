package com.gardarel.celltracker;
import a.d.a.e;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthWcdma;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import com.example.myandroid.R;
import com.google.android.gms.maps.model.d;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.EnumSet;

public class CellTracker extends e implements com.google.android.gms.maps.e {
    static private final String TAG = CellTracker.class.getSimpleName();
    /////////////////////////////////////////////////////////////////////////
    //   var
    /////////////////////////////////////////////////////////////////////////
    private static boolean mmapEnabled = true;
    //------------------------------------------------------------------------------------------------
    // Booleans to control local actions
    private static boolean followCamera = true;                   // cleared when READ_EXTERNAL_STORAGE is denied
    private static boolean soundEnabled = false;               // set Sound menu flag - default silent
    private static boolean backgroundEnabled = false;    // set background menu flag - default don't run in background
    private static boolean cellWriteEnabled = true;      // set cellWrite flag - default is to write Cellular files
    private static boolean gpsWriteEnabled = true;        // set gpsWrite flag - default is to write Location files
    private static boolean circlesEnabled = true;        // display accuracy circles
    private static boolean needPhoneState = true;          // cleared when READ_PHONE_STATE is denied
    private static boolean needWriteStorage = true;        // cleared when WRITE_EXTERNAL_STORAGE is denied
    private static boolean fineLocationReady = false;             // true if we have acquired ACCESS_FINE_LOCATION
    private static boolean hasWriteStorage = false;               // true if we have acquired WRITE_EXTERNAL_STORAGE
    private static int cellCounter = 0;                           // counts version menu taps for the debug toggle
    private static int baseStationCount = -1;                     // for base station database
    private static int sampleLimit = 20;                          // number of calls to Rtt  per turn on
    private static boolean debugMenuEnabled = false;
    private static boolean enabled = false;
    private static boolean autoZoom = true;                       // cleared when location permission is denied
    //------------------------------------------------------------------------------------------------
    // local debug flag
    static boolean debug = false;
    //------------------------------------------------------------------------------------------------
    // Various saved variables
    private ToneGenerator toneGenerator;                          // Keep tone generator
    private static double latitude = 0;                           // Needed for onResume
    private static double longitude = 0;

    // true while the activity is paused
    private static boolean disabled = false;

    //------------------------------------------------------------------------------------------------
    // File related variables
    private boolean cellFileEnabled = false;
    private File logFile;                                         // cell location log file
    private FileOutputStream cellLogStream;                       // Cell location log file output stream for plain strings
    public static File appStorageDir = null;   // App storage directory
    public static File cellDataDir = null; // Path of the SubDir for data files
    public static boolean cellInfoAvailable = false;  // true to use the app-specific external files directory
    public static String appDirPath;                             // Path to sub directory, once created
    private String fileName;                                      // cell location data file
    long bytesWritten;
    double cellLatitude;
    long lastCellTime2;
    long gnssTimestamp;
    private int cdmaCount2;
    private int recordCount;
    //-----------------------------------------------------------------------------------------------
    // Menu Items checked
    private boolean satelliteView;                               // normal Rendering
    private boolean terrainView;                                 // map Rendering
    //-----------------------------------------------------------------------------------------------
    // Menu Item checked
    private boolean centerOnLocation;                            // local centering flag
    //-----------------------------------------------------------------------------------------------
    private float zoomLevel;                                      // map zoom level
    private int mapOffset;

    //--------------------------------------------------------------------------------------------------------------------------
    // For local Cell info
    private Method getGsmMethod;
    private Method reflectedMethod;
    private Method otherReflectedMethod;
    private int mapUpdate = 0;
    // Map items
    private Handler handler;
    private final Runnable dimmerRunnable;
    private final Thread.UncaughtExceptionHandler crashHandler;
    Menu optionsMenu;
    private com.google.android.gms.maps.c googleMap;
    //--------------------------------------------------------------------------------------------------------------------------
    // Basic GoogleMap Items
    com.google.android.gms.maps.model.f mapMarker;
    com.google.android.gms.maps.model.f cellMarker;
    com.google.android.gms.maps.model.e accuracyCircle4;
    com.google.android.gms.maps.model.f cellMarker2;
    com.google.android.gms.maps.model.e accuracyCircleOptions;
    d accuracyCircleOptionsBC;
    com.google.android.gms.maps.model.f accuracyPolyline;
    private ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;
    int networkState;
    //------------------------------------------------------------------------------------------------
    // Other local vars
    private CellLocation cellLocation;
    private boolean running;
    private int cqi;                                                  // local copy of latest CQI value
    private boolean satelliteCount;
    boolean hasCrashData;
    private boolean delayedTaskPending;                               // true if a cell update is pending
    private final LocationListener locationListener;
    private GnssStatus.Callback gnssStatusCallback;
    private GnssMeasurementsEvent.Callback gnssMeasurementsCallback;

/////////////////////////////////////////////////////////////////////////
//   Required methods for current API
/////////////////////////////////////////////////////////////////////////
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
        if (cellCounter++ >= 3) {
            debug = !debug;
            Log.e(TAG, "DBG " + debug);
            cellCounter = 0;
            invalidateOptionsMenu();
            // Keeps the debug item's visibility in step with the flag, the same way
            // onPrepareOptionsMenu sets it.
            optionsMenu.findItem(R.id.menuDebug).setVisible(debug);
        }
        runInBackground(getString(R.string.whatsMyIp1), getString(R.string.whatsMyIp2));
        showToast(getVersionString(), Toast.LENGTH_LONG, -1);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && enabled) {
            // Rtt sampling is re-armed with a fresh budget of 20 calls each time it is started
            // from here.
            sampleLimit = 20;  //reset number of samples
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
            zoomLevel = googleMap.c().b;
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
        disabled = true;
        super.onPause();
    }
    /***************************************************************************************
     *  menu Related Routines
     ***************************************************************************************/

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
                            googleMap.g(true);  // Turn on location marker
                    } else {                                                                    //User has denied ACCESS_FINE_LOCATION
                        // Denying either location permission turns off auto zoom.
                        autoZoom = false;
                        String msg = "You must grant ACCESS_FINE_LOCATION permission to get fine location ";
                        Log.e("onRequestPermitResult", msg);
                        showToast(msg, Toast.LENGTH_LONG, -1);
                    }
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //User has granted ACCESS_COARSE_LOCATION permission
                        if (debug) Log.w("onRequestPermitResult", "ACCESS_COARSE_LOCATION Permission granted (" + i + ")");
                    } else {                                                                    //User has denied ACCESS_COARSE_LOCATION
                        autoZoom = false;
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
                        followCamera = false;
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
        if (backgroundEnabled && disabled)
            refreshDisplay(false);
        //noinspection AssignmentToStaticFieldFromInstanceMethod
        disabled = false;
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
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && enabled) {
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
            // cached in a static field. Once set, it is not re-evaluated even if cellInfoAvailable
            // changes later.
            if (cellInfoAvailable)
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
        if (cellInfoAvailable) {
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

    /***************************************************************************************
     * Cell Location Related Routines
     ***************************************************************************************/
    // Set-up cell log file and header using new filename
    public boolean setupCellFile2(String name) {
        // Writing to the app-specific directory needs no WRITE_EXTERNAL_STORAGE, so the permission
        // is only checked for the shared location.
        if (!cellInfoAvailable && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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
        cdmaCount2 = 0;
        bytesWritten = 0; // zero number of bytes written this run initially
        gnssTimestamp = 0;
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

    private double normalizeCount(int count) {
        // Divides by 14400 (3600*4) as a double, so 7200 gives 0.5 and 0 gives 0.0.
        return count / (3600*4*1.0D);
    }

    @SuppressWarnings("SameParameterValue")
    private int networkTypeCode(boolean connected, boolean wifiOrWired) {
        if (connected) {
            if (wifiOrWired) {
                return 2;
            } else {
                return 4;
            }
        } else {
            if (wifiOrWired) {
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
                baseStationTable = new Antenna.BaseStationTable(baseFileName);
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

}
