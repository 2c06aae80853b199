package com.gardarel.celltracker;
import a.d.a.e;
import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.RangingResult;
import android.net.wifi.rtt.WifiRttManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class CellTracker extends e implements com.google.android.gms.maps.e {

    private static final String TAG = CellTracker.class.getSimpleName();
    private static int maxCount = 20;
    static boolean debug = false;
    private static boolean backgroundEnabled = false;
    private static boolean listenersActive = false;
    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean gpsWriteEnabled = true;
    private static boolean soundEnabled = false;
    private static boolean circlesEnabled = true;
    private static boolean logMmapResults = true;
    private static double latitude = 0.0;
    private static double longitude = 0.0;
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

    Menu optionsMenu;
    private int cellSignalLevel;
    int areaCode;
    private int rssi;
    private File cellLogFile;
    private boolean centerOnLocation;
    private com.google.android.gms.maps.c googleMap;
    private boolean inScanRequest;
    private TelephonyManager telephonyManager;
    private boolean phoneListening;
    private String simOperator;
    private int cdmaEcio;
    private int cdmaDbm;
    private int evdoEcio;
    private int evdoDbm;
    private String ipAddress;
    private String currentIp;
    private UpdateReason lastReason;
    private int evdoSnr;
    private int cellInfoCount;
    private int activeCellType;
    private LocationManager locationManager;
    private boolean gpsListening;
    private int satelliteCount;
    private float zoomLevel;
    private boolean satelliteView;
    private boolean terrainView;
    private long startTime;
    private boolean gnssCallbackRegistered;
    private FileOutputStream cellLogStream;
    private FileOutputStream crashLogStream;
    private int cellEntries;
    private int cdmaCount2;
    private int gnssEntries;
    private int updateCount;
    private boolean hasCrashData;
    private Handler handler;

    private com.google.android.gms.maps.model.e accuracyCircle3;
    double altitudeMeters;
    StatusReceiver longClickListener2;
    int batteryPercent;
    boolean hasLocation;
    int sampleIndex;
    private final PhoneStateListener phoneStateListener;
    private final LocationListener locationListener;
    private GnssStatus.Callback gnssStatusCallback;
    private GnssMeasurementsEvent.Callback gnssMeasurementsCallback;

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
        if (accuracyCircle3 != null) {
            accuracyCircle3.a();
            // Clearing the reference makes a second call a no-op.
            accuracyCircle3 = null;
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

    private void reportStatus(int severity, String location, long code) {
        recordSignal(severity, location, code);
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
        if (Build.VERSION.SDK_INT < 29) {
           try {
                // SignalStrength Methods
                cdmaDbmMethod = SignalStrength.class.getDeclaredMethod("getLteSignalStrength");
                if(show) Log.v("getByReflection", cdmaDbmMethod.toString());
                cdmaEcioMethod = SignalStrength.class.getDeclaredMethod("getLteRsrp");
                if(show) Log.v("getByReflection", cdmaEcioMethod.toString());
                getGsmMethod = SignalStrength.class.getDeclaredMethod("getLteDbm");
                if(show) Log.v("getByReflection", getGsmMethod.toString());
                evdoDbmMethod = SignalStrength.class.getDeclaredMethod("getLteRsrq");
                if(show) Log.v("getByReflection", evdoDbmMethod.toString());
                evdoEcioMethod = SignalStrength.class.getDeclaredMethod("getLteRssnr");
                if(show) Log.v("getByReflection", evdoEcioMethod.toString());
                evdoSnrMethod = SignalStrength.class.getDeclaredMethod("getLteCqi");
                if(show) Log.v("getByReflection", evdoSnrMethod.toString());
            } catch (Exception e) {
               Log.e("getByReflection", "Exception SignalStrength class "+e);
           }
        }
        try {
            if (Build.VERSION.SDK_INT < 29) {
                distanceMethod = SignalStrength.class.getDeclaredMethod("getTdScdmaDbm");
                if(show) Log.v("getByReflection", distanceMethod.toString());
            }
            if (Build.VERSION.SDK_INT >= 28) {
                cellSignalStrengthsMethod = SignalStrength.class.getDeclaredMethod("getCellSignalStrengths");
                if(show) Log.v("getByReflection", cellSignalStrengthsMethod.toString());
            }
        } catch (Exception e) {
            Log.e("getByReflection", "Exception SignalStrength class "+e);
        }

        try {
            // getMethod finds only public methods, including inherited ones.
            cellInfoListMethod = SignalStrength.class.getMethod("getGsmBitErrorRate");
            if (show) Log.e("getByReflection", cellInfoListMethod.toString() + " ******************************************** ");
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

        if (Build.VERSION.SDK_INT >= 29) {
            try {
                cellIdMethod = CellSignalStrengthGsm.class.getMethod("getBitErrorRate");
                if(show) Log.e("getByReflection", cellIdMethod.toString() + " ******************************************** ");
            } catch (Exception e) {
                Log.e("getByReflection", "Exception CellSignalStrengthGsm class " + e);
            }
        }
        try {
            getCellInfoMethod = TelephonyManager.class.getDeclaredMethod("getNetworkTypeName", int.class);
            if(show) Log.v("getByReflection", getCellInfoMethod.toString());

            // Looked up only below API 30. On newer releases this field stays null.
            if (Build.VERSION.SDK_INT < 30) {
                getNeighborsMethod = TelephonyManager.class.getDeclaredMethod("getNetworkClass", int.class);
                if (show) Log.v("getByReflection", getNeighborsMethod.toString());
            }
        } catch (Exception ex) {
            Log.e("getByReflection", "Exception TelephonyManager class "+ex);
        }

        if (Build.VERSION.SDK_INT>=29) {
            try {
                getWcdmaMethod = RangingResult.class.getDeclaredMethod("getUnverifiedResponderLocation");
                if (show)
                    Log.e("getByReflection", getWcdmaMethod.toString() + " ******************************************** ");
            } catch (Exception ex) {
                Log.e("getByReflection", "Exception RangingResult class " + ex);
            }
            if(getWcdmaMethod==null) {
                try {
                    getWcdmaMethod = RangingResult.class.getDeclaredMethod("getUnverifiedResponderLocation");
                    if (show)
                        Log.e("getByReflection", getWcdmaMethod.toString() + " ******************************************** ");
                } catch (Exception ex) {
                    Log.e("getByReflection", "Exception RangingResult class " + ex);
                }
            }
        }
    }

    private Method cdmaEcioMethod;
    private Method cdmaDbmMethod;
    private Method getGsmMethod;
    private Method getCellInfoMethod;
    private Method getWcdmaMethod;
    private Method getNeighborsMethod;
    private Method lteRssiMethod;
    private Method cellIdMethod;
    private Method evdoEcioMethod;
    private Method evdoDbmMethod;
    private Method evdoSnrMethod;
    private Method distanceMethod;
    private Method cellInfoListMethod;
    private Method cellSignalStrengthsMethod;

    private void recenterMap(String place, LatLng point) {
        if(debug) Log.v(place, "recenterPoint LatLng "+point);
        // googleMap is not null-checked here, so this must only be called once the map is set.
        googleMap.e(com.google.android.gms.maps.b_2.a(point));
    }

    // redraw every line of the display
    private void refreshScreen(boolean full) {
        if (debug) Log.w(TAG, "Bringing screen up to date");
        updateLine1(true);
        updateVoiceLine(false);
        updateDataLine(false);
        updateLine12(false);
        updateLine45(true);
        updateLine6(2);
        if (full)
            updateLine78(10, 0);
        updateStatusText();
        updateBatteryLine();
        updateLteLine();
        updateLteDetails(true, false);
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
            // types 4 and 7 are CDMA cells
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
                            try (InputStream inputStream = connection.getInputStream()) {
                                logResponse(connection);
                                code = readMmapData(inputStream, type);
                                if (code == 0) {
                                    String result = "MMAP (code " + code + ") for " + mcc + ":" + mnc + ":"
                                            + lac + ":" + cellId;
                                    if (type != 4 && type != 7) {
                                        result = result + " (" + mmapLatitude + ", " + mmapLongitude + ") "
                                                + mmapAccuracy;
                                    } else {
                                        result = result + " (" + cdmaMmapLatitude + ", " + cdmaMmapLongitude + ") "
                                                + cdmaMmapAccuracy;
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
                mmapStatus = code;
                if (code == 0)
                    MmapCache.cache.add(mcc, mnc, lac, cellId, type, mmapLatitude, mmapLongitude, mmapAccuracy);
            } else {
                cdmaMmapStatus = code;
                if (code == 0)
                    MmapCache.cache.add(mcc, mnc, lac, cellId, type, cdmaMmapLatitude, cdmaMmapLongitude,
                            cdmaMmapAccuracy);
            }
            // The status report is posted to the handler rather than called from this networking
            // thread.
            handler.post(() -> reportStatus(type, label, cellId));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private void recoverInstanceState(Bundle bundle) {
        try {
            zoomLevel = bundle.getFloat("Zoom", zoomLevel);
            float zoom = zoomLevel;
            com.google.android.gms.maps.c map = googleMap;
            // The zoom is applied now only if the map already exists. Otherwise only the field
            // holds it.
            if (map != null)
                map.e(com.google.android.gms.maps.b_2.b(zoom));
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

    private void runInBackground(String s1, String s2) {
        Runnable mutliRunnable = () -> fetchCurrentIp(s1, s2);
        // A fresh thread is started for every call and never joined.
        Thread mythread = new Thread(mutliRunnable);
        mythread.start();
    }

    private void registerBroadcastReceivers() {
        // One receiver handles every action below. The RTT state action is registered only from
        // API 28 on.
        registerReceiver(longClickListener2,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(longClickListener2,
                new IntentFilter(Intent.ACTION_BATTERY_LOW));
        registerReceiver(longClickListener2,
                new IntentFilter(Intent.ACTION_BATTERY_OKAY));
        registerReceiver(longClickListener2,
                new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(longClickListener2,
                new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        registerReceiver(longClickListener2,
                new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        registerReceiver(longClickListener2,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(longClickListener2,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerReceiver(longClickListener2,
                new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        if (Build.VERSION.SDK_INT >= 28)
            registerReceiver(longClickListener2,
                    new IntentFilter(WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED));
        inScanRequest = true;
        if (debug) Log.i("registerBroadCast", "registered BroadcastReceiver");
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
        if (hasCrashData) {
            Log.e("writeCellRow", "ERROR:  RE-ENTERED!");
            return false;
        }
        // guard against re-entry while a row is being written
        hasCrashData = true;
        String string = buildLogRecord(reason);
        if (!writeCellString(string)) {
            closeCellFile();
            return false;
        }
        cellEntries++;
        cdmaCount2++;
        // Rotates the log once the counter passes CELL_ROWS. Counting from zero, the 3334th row
        // triggers the close and reopen.
        if (cdmaCount2 > CELL_ROWS) {
            closeCellFile();
            setupCellFile2("cell");
        }
        lastReason = reason;
        hasCrashData = false;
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


    private void reportError(int severity, String location, long code) {
        recordSignal(severity, location, code);
    }

    private boolean writeCellString(String string) {
        if(cellLogStream == null)
            return false;
        byte[] bytes = string.getBytes();
        try {
            cellLogStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.e("writeCellString", "File write failed", e);
            // Dropping the stream makes every later write return false at once instead of failing
            // again.
            cellLogStream = null;
            return false;
        }
        return true;
    }

    private void startListeners() {
        // The static flag makes repeat calls no-ops. The per-listener flags below keep each
        // listener from being registered twice.
        if (listenersActive) {
            return;
        }
        int phoneListenerLevel = fullListenerLevel;
        if (Build.VERSION.SDK_INT >= 28)
            phoneListenerLevel |= 0x80000;
        if (Build.VERSION.SDK_INT >= 30) {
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
                initGnssCallback();
            locationManager.registerGnssStatusCallback(gnssStatusCallback);
            gnssCallbackRegistered = true;
        }

        listenersActive = true;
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
        String address = getString(com.example.myandroid.R.string.whatsMyIp1);
        String addressPort = getString(com.example.myandroid.R.string.whatsMyIp2);
        runInBackground(address, addressPort);
    }

}
