package com.gardarel.celltracker;
import a.d.a.e;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CellTracker extends e implements com.google.android.gms.maps.e {

    static boolean debug = false;
    public int cellTrackerVersion = 0;
    private static final String[] sideLabels = { "R", " ", "L" };

    private static boolean autoZoom = true;
    private static boolean needWriteStorage = true;
    private static boolean followCamera = true;
    private static boolean needPhoneState = true;
    private static boolean fineLocationReady = false;
    private static boolean hasWriteStorage = false;
    /**
     * Lookups treat 0 and negative values differently, and only a positive value lets a table
     * lookup run.
     */
    private static int baseStatus = -1;
    private static BaseStationDatabase.BaseStationTable baseStationTable = null;

    com.google.android.gms.maps.model.f cellOverlayOptions;
    com.google.android.gms.maps.model.e cellOverlay;
    com.google.android.gms.maps.model.f lteOverlayOptions;
    com.google.android.gms.maps.model.e accuracyCircle4;
    com.google.android.gms.maps.model.e accuracyCircleOptions;
    com.google.android.gms.maps.model.c accuracyCircle5;
    com.google.android.gms.maps.model.e accuracyCircle2;
    com.google.android.gms.maps.model.c blueCircleOverlay;

    /**
     * Each overlay is removed and its reference dropped, so a second call does nothing.
     */
    private void clearCdmaOverlays() {
        if (accuracyCircleOptions != null) {
            accuracyCircleOptions.a();
            accuracyCircleOptions = null;
        }
        if (accuracyCircle5 != null) {
            accuracyCircle5.b();
            accuracyCircle5 = null;
        }
    }


    private TelephonyManager telephonyManager;
    private int phoneType;
    private String simOperator;
    private int simMcc;
    private int simMnc;

    double cellLatitude;
    double cellLongitude;
    long cellTime;
    int cellIndex;

    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int cdmaLongitude;
    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;
    private int gsmArfcn;
    private int gsmBsic;
    private int timingAdvance;
    private int gsmTimingAdvance;
    private int cdmaEvdoSnr;
    private int lteTac;
    private long lteEci;
    private int lteEarfcn;
    private int nrArfcn;
    private int rssi;
    private int rsrp;
    private int rsrq;
    private int rssnr;
    private int cqi;
    private CellLocation cellLocation;
    private int activeCellType;
    private int baseRef;
    private SignalStrength signalStrength;

    private double cdmaGsmLat;
    private double cdmaGsmLon;
    private int cdmaGsmStatus;
    private int cellSignalLevel;
    private int cdmaGsmQuality;

    private double baseLatitude;
    private double baseLongitude;

    private double baseLatitude2;
    private double baseLongitude2;

    private TextView evdoView;
    private TextView cdmaGsmStatusView;

    private boolean baseOnMap;
    private boolean running;
    private boolean fixValid;
    private boolean firstFix;

    int lastNetworkState;
    int pendingSamples;
    int pingCount;

    private long lastFixTime;
    private int cellInfoCount;
    private int lastGpsSatellites;
    private int cellsLogged;
    private long lastLocationTime;
    private int fixCount;
    private int cellRepeatCount;
    private int gnssScanned;
    int tileWidth;
    private int repeatedSignalCount;
    private int repeatedCellCount;
    private int cellsScanned;
    int sampleIndex;
    int zoomMin;
    int zoomMax;
    boolean forceMap;
    int cellDebugCount;
    private long lastGnssUpdate;
    private UpdateReason lastReason;
    private ConnectivityManager connectivityManager;
    private FileOutputStream gpsStream;
    private int gnssEntries;
    private int gpsLineCount;
    private int gpsFileNumber;
    private boolean headerWritten;
    DecimalFormat decimalFormat;
    private Handler handler;
    private Method firstReflectedMethod;
    private Method secondReflectedMethod;
    private Method thirdReflectedMethod;
    int mapPadding;
    int failCount;
    long lastCellTime2;
    int mapOffset;
    boolean cellFileEnabled;
    boolean cellUpdateEnabled;
    private final LocationListener locationListener;
    private GnssStatus.Callback gnssStatusCallback;
    
    private boolean writeGpsRow(String line) {
        synchronized (this) {
            if (gpsStream == null) return false;
            // Guards against a nested call while a row is being written
            if (this.headerWritten) {
                Log.e("writeGpsRow", "ERROR:  RE-ENTERED!");
                return false;
            }
            
            this.headerWritten = true;
            // writeGpsString sets gpsStream to null on an IOException, so later calls return false
            // at the null check.
            if (!writeGpsString(line)) {
                closeGpsFile();
                return false;
            }
            
            this.gnssEntries++;
            this.gpsLineCount++;
            // Start a new GPS file once the current one holds enough rows
            if (this.gpsLineCount > 6666) {
                closeGpsFile();
                setupGpsFile2("gps");
            }
            
            this.headerWritten = false;
            return true;
        }
    }

    private void lookupMacVendors(final List<MacAddress> macList, final int sdkVersion) {
        // The fallback vendor text is read on the calling thread before the lookup runs on a new
        // thread. Each call gets its own vendor list.
        final String unknownVendor = getString(com.example.myandroid.R.string.macVendor2);
        final List<String> vendorList = new ArrayList<String>();
        (new Thread(() -> fetchMacVendors(sdkVersion, macList, unknownVendor, vendorList))).start();
    }

    private boolean lookupCdmaLatLng(int sid, int nid, int bid) {
        // Non-positive IDs never reach the table and do not update the repeat key.
        if (sid <= 0 || nid <= 0 || bid <= 0) return false;
        // A baseStatus of 0 clears the cached hit flag. A negative baseStatus returns false and
        // leaves the flag unchanged.
        if (baseStatus == 0) {
            cellUpdateEnabled = false;
            return false;
        }
        if (baseStatus < 0) return false;
        if (baseStationTable == null) return false;
        // lastNetworkState, pendingSamples and pingCount hold the last sid, nid and bid asked for.
        // A match returns the previous result held in cellUpdateEnabled.
        if (sid == lastNetworkState && nid == pendingSamples && bid == pingCount) {
            if (debug) Log.d("lookupCdmaLatLng", "Ignoring repeated CDMA lookup request for " + sid + ":" + nid + ":" + bid + " " + (cellUpdateEnabled ? "" : "not ") + "in table");
            return cellUpdateEnabled;
        }
        
        // The key is stored before the table lookup, so a miss is cached too. Repeated calls for a
        // missing cell return false without querying the table again.
        lastNetworkState = sid;
        pendingSamples = nid;
        pingCount = bid;
        
        // CDMA entries are looked up with 0 in the first key slot, followed by sid, nid and bid.
        Pair<Double, Double> result = baseStationTable.lookupLatLng(0, sid, nid, bid);
        double latitude = (Double)result.first;
        double longitude = (Double)result.second;
        // A result with latitude or longitude exactly 0 counts as not in the table.
        if (latitude != 0 && longitude != 0) {
            baseLatitude = latitude;
            baseLongitude = longitude;
            baseOnMap = true;
            running = true;
            if (debug) Log.d("lookupCdmaLatLng", sid + ":" + nid + ":" + bid + " -> " + latitude + " " + longitude);
            cellUpdateEnabled = true;
            return true;
        } else {
            if (debug) Log.d("lookupCdmaLatLng", sid + ":" + nid + ":" + bid + " not in table");
            running = false;
            cellUpdateEnabled = false;
            return false;
        }
    }

    /**
     * Same rule for the GSM overlays: removed once, then set to null.
     */
    private void clearGsmOverlays() {
        if (accuracyCircle2 != null) {
            accuracyCircle2.a();
            accuracyCircle2 = null;
        }
        if (blueCircleOverlay != null) {
            blueCircleOverlay.b();
            blueCircleOverlay = null;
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
            gpsStream = null;
            return false;
        }
    }
    
    private Location getMyLocation() {
        // A permission state of 0 is PERMISSION_GRANTED. Without fine location permission, no
        // provider is queried.
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            Log.e("getMyLocation", "ACCESS_FINE_LOCATION permission not granted yet");
            return null;
        }
        LocationManager locationManager = (LocationManager)this.getSystemService("location");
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
        final String enabled = locationManager.isProviderEnabled(provider)  ? "" : "not ";
        // This returns the last cached fix, which may be old. No new location update is requested.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location == null) {
            Log.e("getMyLocation", "Location is null. Provider: " + provider + " " + criteria + " " + enabled  + "enabled");
            return null;
        } else {
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();
            final long time = location.getTime();
            provider = location.getProvider();
            final String provider2 = locationManager.isProviderEnabled(provider) ? "" : "not ";
            if (debug) Log.i("getMyLocation", "Provider: " + provider + " " + criteria + " " + provider2  + "enabled " + lat + " " + lon + " " + formatDateTime(time));
            return location;
        }
    }

    private boolean lookupGsmLatLng(int mcc, int mnc, int lac, int cid) {
        if (mcc <= 0 || mnc <= 0 || lac <= 0 || cid <= 0) return false;
        if (baseStatus == 0) {
            forceMap = false;
            return false;
        }
        if (baseStatus < 0) return false;
        if (baseStationTable == null) return false;
        // tileWidth, sampleIndex, zoomMin and zoomMax hold the last GSM key. A match returns the
        // previous result held in forceMap.
        if (mcc == tileWidth && mnc == sampleIndex && lac == zoomMin && cid == zoomMax) {
            if (debug)
                Log.d("lookupGsmLatLng", "Ignoring repeated GSM lookup request for " + mcc + ":" + mnc + " " + lac + ":" + cid + " " + (forceMap ? "" : "not ") + "in table");
            return forceMap;
        }
        tileWidth = mcc;
        sampleIndex = mnc;
        zoomMin = lac;
        zoomMax = cid;
        
        Pair<Double, Double> result = baseStationTable.lookupLatLng(mcc, mnc, lac, cid);
        double latitude = (Double)result.first;
        double longitude = (Double)result.second;
        if (latitude != 0 && longitude != 0) {
            baseLatitude = latitude;
            baseLongitude = longitude;
            firstFix = true;
            if (debug) Log.d("lookupGsmLatLng", mcc + ":" + mnc + " " + lac + ":" + cid + " -> " + latitude + " " + longitude);
            forceMap = true;
            return true;
        } else {
            if (debug) Log.d("lookupGsmLatLng", mcc + ":" + mnc + " " + lac + ":" + cid + " not in table");
            firstFix = false;
            forceMap = false;
            return false;
        }
    }

    /**
     * Same rule for the LTE overlay.
     */
    private void clearLteOverlays() {
        if (accuracyCircle4 != null) {
            accuracyCircle4.a();
            accuracyCircle4 = null;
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

    private double altitudeMeters2;
    private double accuracyMeters2;
    private int cellIdentity2;
    private boolean lookupLteLatLng(int mcc, int mnc, int tac, long eci) {
        if (mcc <= 0 || mnc <= 0 || tac <= 0 || eci <= 0) return false;
        if (baseStatus == 0) {
            cellFileEnabled = false;
            return false;
        }
        if (baseStatus < 0) return false;
        if (baseStationTable == null) return false;
        // mapPadding, failCount, mapOffset and lastCellTime2 hold the last LTE key. A match
        // returns the previous result held in cellFileEnabled.
        if (mcc == mapPadding && mnc == failCount && tac == mapOffset && eci == lastCellTime2) {
            if (debug) Log.d("lookupLteLatLng", "Ignoring repeated LTE lookup request for " + mcc + ":" + mnc + " " + tac + ":" + eci + " " + (cellFileEnabled ? "" : "not ") + "in table");
            return cellFileEnabled;
        }
        mapPadding = mcc;
        failCount = mnc;
        mapOffset = tac;
        lastCellTime2 = eci;
        
        Pair<Double, Double> result = baseStationTable.lookupLatLng(mcc, mnc, tac, eci);
        double latitude = (Double)result.first;
        double longitude = (Double)result.second;
        if (latitude != 0 && longitude != 0) {
            baseLatitude2 = latitude;
            baseLongitude2 = longitude;
            if (debug) Log.d("lookupLteLatLng", mcc + ":" + mnc + " " + tac + ":" + eci + " -> " + latitude + " " + longitude);
            fixValid = true;
            cellFileEnabled = true;
        } else {
            if (debug) Log.d("lookupLteLatLng", mcc + ":" + mnc + " " + tac + ":" + eci + " not in table");
            fixValid = false;
            cellFileEnabled = false;
        }
        return cellFileEnabled;
    }

    private void requestMmapLocation(int mcc, int mnc, int areaCode, long cellId, int cdmaGsmOrLte) {
        String idString = makeIdentity(cdmaGsmOrLte, mcc, mnc, areaCode, cellId);
        if (debug) Log.d("requestMmapLocation", idString);
        
        if (cdmaGsmOrLte == 4) {
            // An LTE request is dropped, and the track shown as failed, when mnc, area code or
            // cell ID is non-positive or equals 65535, 268435455 or 2147483647. mcc is not checked
            // here.
            if (mnc <= 0 || areaCode <= 0 || cellId <= 0 || areaCode == 65535 || cellId == 65535 || cellId == 268435455 || areaCode == 2147483647 || cellId == 2147483647) {
                String debugString = "Bad cell ID (LTE) " + idString;
                if (debug) Log.w("requestMmapLocation", debugString);
                cellSignalLevel = 9;
                evdoView.setText(debugString);
                showTrackOnMap(false, baseRef, idString, cellId);
                altitudeMeters2 = accuracyMeters2 = 0;
                cellIdentity2 = 0;
                return;
            }
            // Skip up to 32 repeated requests for the same cell
            if (cellId == lastLocationTime && areaCode == fixCount && mnc == cellRepeatCount && gnssScanned++ < 32) {
                if (debug) Log.d("requestMmapLocation", "Ignoring repeated MMAP request  (LTE) " + idString + " " + altitudeMeters2 + " " + accuracyMeters2 + " " + gnssScanned);
                return;
            }
            
            MmapFix fix = MmapFix.MmapLocator.lookup(mcc, mnc, areaCode, cellId, cdmaGsmOrLte);
            // The repeat key and counter are stored whether or not the lookup finds a fix. A cell
            // that is not found is therefore also skipped on its next 32 repeats.
            gnssScanned = 0;
            cellRepeatCount = mnc;
            fixCount = areaCode;
            lastLocationTime = cellId;
            if (fix != null) {
                // altitudeMeters2, accuracyMeters2 and cellIdentity2 receive the fix's latitude,
                // longitude and accuracy, in that order. A fix here is reported through the
                // handler and no fetch thread is started.
                altitudeMeters2 = fix.getLatitude();
                accuracyMeters2 = fix.getLongitude();
                cellIdentity2 = fix.getAccuracy();
                handler.post(() -> reportError(cdmaGsmOrLte, idString, cellId));
                return;
            }
            
            altitudeMeters2 = accuracyMeters2 = 0;
            cellIdentity2 = 0;
        } else {
            // The same rejected values apply to CDMA/GSM IDs, but this branch updates the CDMA/GSM
            // status, view and fields.
            if (mnc <= 0 || areaCode <= 0 || cellId <= 0 || areaCode == 65535 || cellId == 65535 || cellId == 268435455 || areaCode == 2147483647 || cellId == 2147483647) {
                String debugString = "Bad cell ID (CDMA/GSM)  " + idString;
                if (debug) Log.w("requestMmapLocation", debugString);
                cdmaGsmStatus = 9;
                cdmaGsmStatusView.setText(debugString);
                showCdmaGsmOnMap(false, activeCellType, idString, cellId);
                cdmaGsmQuality = 0;
                cdmaGsmLat = cdmaGsmLon = 0;
                return;
            }
            // Skip up to 32 repeated requests for the same cell
            if (cellId == lastFixTime && areaCode == cellInfoCount && mnc == lastGpsSatellites && cellsLogged++ < 32) {
                if (debug) Log.d("requestMmapLocation", "Ignoring repeated MMAP request  (CDMA/GSM) " + idString + " " + cdmaGsmLat + " " + cdmaGsmLon + " " + cellsLogged);
                return;
            }
            
            MmapFix fix = MmapFix.MmapLocator.lookup(mcc, mnc, areaCode, cellId, cdmaGsmOrLte);
            cellsLogged = 0;
            lastGpsSatellites = mnc;
            cellInfoCount = areaCode;
            lastFixTime = cellId;
            if (fix != null) {
                cdmaGsmLat = fix.getLatitude();
                cdmaGsmLon = fix.getLongitude();
                cdmaGsmQuality = fix.getAccuracy();
                handler.post(() -> reportTimingAdvance(cdmaGsmOrLte, idString, cellId));
                return;
            }
            
            cdmaGsmLat = cdmaGsmLon = 0;
            cdmaGsmQuality = 0;
        }
        // Reached only when the lookup returned no fix. cellTrackerVersion counts started fetch
        // threads and only grows here, so after 10000 threads no further remote fetches start.
        Runnable runnable = () -> fetchMmapLocation(cdmaGsmOrLte, mcc, mnc, areaCode, cellId, idString);
        if (cellTrackerVersion++ < 10000) {
            new Thread(runnable).start();
        }
    }

    private void getPermissions2() {
        if (debug) Log.v("getPermissions", "in getPermissions()");
        int count = 0;
        // The array is sized for all five possible requests. It is trimmed to count entries so no
        // null reaches requestPermissions.
        String[] p = new String[5];
        // autoZoom controls both the coarse and fine location requests. fineLocationReady is set
        // only when fine location is already granted.
        if (autoZoom) {
            if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) p[count++] = "android.permission.ACCESS_COARSE_LOCATION";
        }
        if (autoZoom) {
            if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) fineLocationReady = true;
            else p[count++] = "android.permission.ACCESS_FINE_LOCATION";
        }
        if (needWriteStorage) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) hasWriteStorage = true;
            else p[count++] = "android.permission.WRITE_EXTERNAL_STORAGE";
        }
        if (followCamera) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) p[count++] = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (needPhoneState) {
            if (checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) p[count++] = "android.permission.READ_PHONE_STATE";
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
        cdmaEvdoSnr = -1;
        lteEarfcn = -1;
        // rssi and rssnr use 2147483647 as the unset marker, since they can legitimately be
        // negative. The other signal and channel fields use -1.
        rssi = 2147483647;
        cqi = -1;
        rsrq = -1;
        rsrp = -1;
        rssnr = 2147483647;
        gsmTimingAdvance = -1;
        timingAdvance = -1;
        // The LTE status view is reset to the "not registered" text together with the cleared IDs.
        String status = "LTE  " + getString(com.example.myandroid.R.string.noregistered);
        evdoView.setText(status);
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
        if (Build.VERSION.SDK_INT >= 30) {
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
     * Setting the repeat counters to 2147483647 makes the next repeated cell request look up again
     * instead of being skipped.
     */
    private void resetCounters() {
        cellLongitude = 0;
        cellLatitude = 0;
        cellTime = -1;
        cellIndex = -1;
        cellLocation = null;
        signalStrength = null;
        lastReason = UpdateReason.NOREASON;
        cellsScanned = 2147483647;
        repeatedCellCount = 2147483647;
        repeatedSignalCount = 2147483647;
        gnssScanned = 2147483647;
        cellsLogged = 2147483647;
        lastGnssUpdate = 0;
    }

}
