package com.gardarel.celltracker;

import a.c.b.a_2;
import a.d.a.e;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.MacAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.RangingRequest;
import android.net.wifi.rtt.WifiRttManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import com.google.android.gms.maps.model.d;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CellTracker extends e implements com.google.android.gms.maps.e
{
    /**
     * Exactly four frames, because every index into this array is masked with 3.
     */
    private static final String[] spinnerFrames = {" |", " /", " -", " \\"};
    private static int sampleLimit = 20;
    /**
     * Indexed by activeCellType from 0 to 3.
     */
    private static final String[] compassLabels = {"  ", "SW", "NW", "E "};
    /**
     * Indexed by cellSnr + 1 for cellSnr from -1 to 1.
     */
    private static final String[] sideLabels = {"R", " ", "L"};
    private static final String[] statusMessages = 
        {"OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT", "MALFORMED",
            "PROTOCOL", "EOF", "I/O EXP", "IDLE", "LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED",
            "USER RATE LIMIT EXCEEDED"};
    static boolean debug = false;
    private static boolean disabled = false;
    private static boolean enabled = false;
    private static boolean errorShown = false;
    public static File cellDataDir = null;
    private static WifiManager wifiManager = null;
    private static WifiRttManager wifiRttManager = null;

    private int cdmaGsmQuality;
    private int batteryPlugged;
    private int batteryPercent;
    private float accuracyMeters2;
    private float batteryTemperature;
    private String fileName;
    private int activeCellType;
    private String dataPrefix;
    private File logFile;
    private double baseLatitude;
    private double baseLongitude;
    private boolean rttActive;
    private double cdmaGsmLat;
    private double cdmaGsmLon;
    private boolean tracking = true;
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
    private TelephonyManager telephonyManager;
    private int phoneType;
    private int radioType;                              /** One of TelephonyManager.PHONE_TYPE_* */
    private int mcc;
    private int mnc;
    private int simMcc;
    private int simMnc;
    private boolean hasGsmInfo;
    private int cdmaSystemId;
    private int cdmaNetworkId;                          /** CDMA: Network ID. */
    private int cdmaBaseId;                             /** CDMA: Base station ID. */
    private int cdmaEntries;
    private int cellSnr;
    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;
    private int dataNetworkType;
    private int cellMnc;
    private long lteEci;
    private int lteTac;
    private int cellPci;
    private int rssi;
    private int cqi;
    private int cellDbm;
    private int cellCount;
    private long cellLogInterval;
    private FileOutputStream cellLogStream;
    private int cdmaCount2;
    private int cellRecordCount;
    private int gsmEntries;
    private int cellInfoCount;
    private int gsmCount;
    private int lastNetworkState;
    private boolean powerSaveMode;
    private String cellHeader;
    private String cachedLabel;
    private String lastDataStateText;
    private String bandText;
    DecimalFormat bearingFormat2;
    DecimalFormat accuracyFormat2;
    private Method reflectedMethod;
    private Method reflectedMethodAlt;
    com.google.android.gms.maps.model.c accuracyCircle5;
    com.google.android.gms.maps.model.e accuracyCircle2;
    d towerOverlay;
    com.google.android.gms.maps.model.c blueCircleOverlay;
    int mapState;
    private SignalStrength signalStrength;
    private CellLocation cellLocation;
    private final Thread.UncaughtExceptionHandler crashHandler;
    double lastAccuracy;
    long gnssTimestamp;
    boolean dimmed;
    String[] macAddresses;
    int extraDelaySec;
    int maxRetries2;
    int backoffMs;
    int scanIndex;
    boolean scanPending;
    private final int maxRetries;

    @TargetApi(Build.VERSION_CODES.M)
    private void analyzeWiFiScanResults(boolean warn)
    {
        int numNodes = 0;
        // Both counters are reset per call, so they describe only this scan.
        extraDelaySec = 0;
        maxRetries2 = 0;                               /** Number of access points offering RTT */
        
        StringBuilder messageBuf = new StringBuilder(256);

        if (wifiManager == null) {
            setBandText("Can't get WifiManager!", true);
        } else {
            ScanResult closestResult = null;
            ScanResult strongestResult = null;
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                messageBuf.append(bandText + " RTT ScanResults null");
                statusView.setText(messageBuf.toString());
            } 
            else {
                // From here on this field holds the number of scan results.
                extraDelaySec = results.size();
                Log.w("analyzeWiFiScanResults", "ScanResults " + extraDelaySec + " WiFi APs " + (warn ? "(after) " : "(before) "));
                if (extraDelaySec == 0) {
                    messageBuf.append(bandText + " RTT no WiFi APs found");
                    statusView.setText(messageBuf.toString());
                } 
                else {
                    // Any real signal level beats the -140 start. On equal levels the first AP
                    // seen is kept.
                    int maxRssi = -140;
                    int minRange = -140;
                    for (ScanResult result : results) {
                        // The buffer is cleared at the start of each AP so every log line
                        // describes one result.
                        messageBuf.setLength(0);
                        if (result.is80211mcResponder()) {
                            ++maxRetries2;
                            if (result.level > maxRssi) {
                                closestResult = result;
                                maxRssi = result.level;
                            }
                        } 
                        // The strongest AP is tracked over all results, responders or not, as the
                        // fallback for the summary.
                        if (result.level > minRange) {
                            strongestResult = result;
                            minRange = result.level;
                        }
                        /** ScanResult.timestamp is microseconds since boot */
                        long resultTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                                            + result.timestamp / 1000;
                        messageBuf.append(backoffMs);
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
                        messageBuf.append(" sampling: " + sampleLimit + " sec");
                        if (result.is80211mcResponder()) {
                            Log.e("analyzeWiFiScanResults", backoffMs + " " + result);
                        } else {
                            Log.v("analyzeWiFiScanResults", backoffMs + " " + result);
                        }
                        // Per-AP lines go into the cell file only while tracking.
                        if (tracking) {
                            writeCellString("// analyzeWiFiScanResults " + messageBuf.toString() + "\n");
                        }
                        messageBuf.setLength(0);
                        try {
                            Log.e("analyzeWiFiScanResults", messageBuf.toString());
                        } catch (Exception e) {
                            Log.e("analyzeWiFiScanResults", "ScanResult exception " + result, e);
                        }
                    }
                    /** Summary of all ScanResults */
                    messageBuf.setLength(0);
                    messageBuf.append(extraDelaySec);
                    messageBuf.append(" AP ");
                    if (maxRetries2 > 0) {
                        messageBuf.append(maxRetries2 + " RTT ");
                    }
                    
                    /** Prefer the strongest RTT responder, else the strongest AP */
                    if (closestResult != null) {
                        messageBuf.append("rtt " + closestResult.level);
                        messageBuf.append(" " + closestResult.BSSID);
                        messageBuf.append(" " + closestResult.SSID);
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
                    if (enabled) {
                        if (wifiRttManager == null) {
                            setBandText("Can't get WifiRttManager!", true);
                        } 
                        else if (Build.VERSION.SDK_INT >= 28) {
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
                                if (dimmed) {
                                    Log.e("analyzeWiFiScanResults", "Will ignore the above list of ranging results");
                                    for (String mac : macAddresses) {
                                        try {
                                            MacAddress macaddr = MacAddress.fromString(mac);
                                            builder.addWifiAwarePeer(macaddr);
                                            Log.w("analyzeWiFiScanResults", numNodes + " adding " + macaddr);
                                            if (++numNodes >= maxPeers) { break; }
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
                                    numNodes = extraDelaySec;
                                    if (numNodes > maxPeers) {
                                        numNodes = 0;
                                        /** Too many APs: take RTT responders (or any AP if there are none) up to maxPeers */
                                        for (ScanResult result : results) {
                                            if ((maxRetries2 == 0) || result.is80211mcResponder()) {
                                                builder.addAccessPoint(result);
                                                ++numNodes;      
                                            }
                                            if (numNodes >= maxPeers) {
                                                break;
                                            }
                                        }
                                    } 
                                    else if (numNodes > 0) {
                                        builder.addAccessPoints(results);
                                    }
                                }
                                // Ranging starts only with at least one peer and fine location
                                // permission granted. Otherwise the method ends without a status
                                // message.
                                if (numNodes > 0 && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
        
        latitudeView = (TextView)findViewById(com.example.myandroid.R.id.txt_message_1);
        cellIdText = (TextView)findViewById(com.example.myandroid.R.id.txt_message_2);
        cellIdView = (TextView)findViewById(com.example.myandroid.R.id.txt_message_3);
        line1View = (TextView)findViewById(com.example.myandroid.R.id.txt_message_4);
        line45View = (TextView)findViewById(com.example.myandroid.R.id.txt_message_5);
        bitErrorView = (TextView)findViewById(com.example.myandroid.R.id.txt_message_6);
        cdmaGsmStatusView = (TextView)findViewById(com.example.myandroid.R.id.txt_message_7);
        evdoView = (TextView)findViewById(com.example.myandroid.R.id.txt_message_8);
        accuracyText = (TextView)findViewById(com.example.myandroid.R.id.txt_message_9);
        messageView10 = (TextView)findViewById(com.example.myandroid.R.id.txt_message_10);
        bearingText = (TextView)findViewById(com.example.myandroid.R.id.txt_message_11);
        lteLine = (TextView)findViewById(com.example.myandroid.R.id.txt_message_12);
        statusView = (TextView)findViewById(com.example.myandroid.R.id.txt_message_13);
    }

    /**
     * Formats latitude and longitude
     *
     * @param lat latitude in decimal degrees
     * @param lon longitude in decimal degrees
     * @return String containing latitude and longitude
     */
    
    private String formatLatLon2(double lat, double lon)
    {
        // Both formatters must be set before this is called. Latitude uses bearingFormat2 and
        // longitude uses accuracyFormat2.
        return bearingFormat2.format(lat) + " " + accuracyFormat2.format(lon);
    }

    /**
     * Shows the CDMA base station marker, or removes it
     *
     * @param ready flag indicating if data are valid
     */

    private void showCdmaBaseOnMap(boolean ready, int resource, String message)
    {
        if (ready) {
            // A null ID is only logged. The marker is still shown with it.
            if (message == null) {
                Log.e("showCdmaBaseOnMap", "null ID ");
            }
            showRedMarker(baseLatitude, baseLongitude, message, resource);
        } else {
            removeCircle();
        }
    }

    /**
     * Returns the index of key in the first length entries of a sorted int array, or -1
     */
    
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

    /**
     * Checks for a 2G network type
     *
     * @param networkClass
     * @return Boolean (true for 2G cell technology)
     */
    
    private boolean isLegacyNetworkType(int networkClass) {
        // When isZero holds for the network type and READ_PHONE_STATE is not granted, this returns
        // false without checking the type, so a zero type is never reported as 2G.
        boolean isLegacy = ((isZero(networkClass) && (a_2.a(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))) ? false
                : ((networkClass == TelephonyManager.NETWORK_TYPE_GPRS) || (networkClass == TelephonyManager.NETWORK_TYPE_EDGE) ||
                (networkClass == TelephonyManager.NETWORK_TYPE_CDMA) || (networkClass == TelephonyManager.NETWORK_TYPE_1xRTT) ||
                (networkClass == TelephonyManager.NETWORK_TYPE_IDEN) || (networkClass == TelephonyManager.NETWORK_TYPE_GSM));
        return isLegacy;
    }

    private String formatDateTime(long millis)
    {
        // A new SimpleDateFormat per call, since that class is not thread-safe and must not be
        // shared across threads. It uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Long.valueOf(millis));
    }

    /**
     * Shows the CDMA/GSM tower marker with its accuracy, or clears it
     *
     * @param ready boolean indicating if a cell tower has been correlated with valid location info
     * @param resource direction
     * @param message cell ID text
     * @param messageId numeric cell ID
     */

    private void showCdmaGsmOnMap(boolean ready, int resource, String message, long messageId)
    {
        if (debug) Log.v("showCdmaGsmMmap", "known: " + ready + " direction: " + resource + " ID: " + message + " CID: " + messageId);
        if (ready) {
            accuracyMarkerBC(cdmaGsmLat, cdmaGsmLon, message, resource, cdmaGsmQuality);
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
    private String carrierName(String message)
    {
        // The key is the MCC followed by the MNC, such as "310260". message must not be null,
        // because a switch on a null String throws NullPointerException. Unlisted codes are
        // returned as text rather than null.
        switch (message) {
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
                return "unknown (" + message + ")";
        }
    }
    
    /** Checks for a 3G network type. */
    private boolean isUmtsNetworkType(int networkClass) {
        // Same rule as the 2G check: a zero type without READ_PHONE_STATE permission is never
        // reported as 3G.
        boolean isUmts = ((isZero(networkClass) && (a_2.a(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))) ? false
                :  (networkClass == TelephonyManager.NETWORK_TYPE_UMTS) || (networkClass == TelephonyManager.NETWORK_TYPE_EVDO_0) ||
                (networkClass == TelephonyManager.NETWORK_TYPE_EVDO_A) || (networkClass == TelephonyManager.NETWORK_TYPE_HSDPA) ||
                (networkClass == TelephonyManager.NETWORK_TYPE_HSUPA) || (networkClass == TelephonyManager.NETWORK_TYPE_HSPA) ||
                (networkClass == TelephonyManager.NETWORK_TYPE_EVDO_B) || (networkClass == TelephonyManager.NETWORK_TYPE_EHRPD) ||
                (networkClass == TelephonyManager.NETWORK_TYPE_HSPAP) || (networkClass == TelephonyManager.NETWORK_TYPE_TD_SCDMA);
        return isUmts;
    }

    /** Stores the current time and returns it as a file timestamp. */
    
    private String currentTimeString()
    {
        // Side effect: the same instant is kept in cellLogInterval, so the file name and that
        // field agree.
        long currentTimeMillis = System.currentTimeMillis();
        cellLogInterval = currentTimeMillis;
        return formatFileTimestamp(currentTimeMillis);
    }

    /**
     * Shows the GSM base station marker, or removes it
     *
     * @param ready boolean indicating if a cell tower has been correlated with valid location info
     * @param resource direction
     * @param message cell ID text
     */
    
    private void showGsmBaseOnMap(boolean ready, int resource, String message)
    {
        if (ready) {
            // A null ID is only logged. The marker is still shown with it.
            if (message == null) {
                Log.e("showGsmBaseOnMap", "null ID ");
            }
            showRedMarker(baseLatitude, baseLongitude, message, resource);
        } else {
            removeCircle();
        }
    }

    /**
     * Checks if Google Play services are available, offering the error dialog if the user can resolve it
     *
     * @return boolean specifying if valid service is available
     */
    
    private boolean checkGooglePlayServices()
    { 
        boolean ready = false;
        b.a.a.a.b.d apiClient = b.a.a.a.b.d.l();
        int status = apiClient.e(getBaseContext());
        // Any nonzero status returns false, whether or not a dialog is shown.
        if (status != 0) {
            Log.e("checkGooglePlayServices", "status " + status + " (expecting 0)");
            Log.e("checkGooglePlayServices", apiClient.d(status));
            if (apiClient.g(status)) {
                Dialog dialog = apiClient.i(this, status, 9000); 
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
  private boolean isLteNetworkType(int networkClass)
  {
      // Same rule as the 2G check. IWLAN also counts as LTE here.
      boolean isLteNetwork = ((isZero(networkClass) && (a_2.a(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))) ? false
              : (networkClass == TelephonyManager.NETWORK_TYPE_LTE) || (networkClass == TelephonyManager.NETWORK_TYPE_IWLAN) ||
              (networkClass == 19);
      return isLteNetwork;
  }

    private String formatFileTimestamp(long millis)
    {
        // The pattern has no colons or spaces, so the result can go into a file name: eight
        // digits, an underscore, then six digits.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Long.valueOf(millis));
    }

    private void updateLine1(boolean reset)
    {
        long cellId = -1;
        if (disabled) {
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
                // compassLabels is indexed 0 to 3 and sideLabels by cellSnr + 1, so -1 gives "R",
                // 0 a blank and 1 "L".
                if ((activeCellType >= 0) && (activeCellType <= 3)) {
                    messageBuf.append(compassLabels[activeCellType]);
                } 
                else {
                    messageBuf.append("  ");
                }
                messageBuf.append(" ");
                if ((cellSnr >= -1) && (cellSnr <= 1)) {
                    messageBuf.append(sideLabels[cellSnr + 1]);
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
        messageBuf.append(cdmaCount2);
        messageBuf.append(")");
        // Masking with 3 always gives an index from 0 to 3, even after the counter wraps to
        // negative, so the four spinner frames cycle without a bounds check. This holds only while
        // spinnerFrames keeps exactly four entries.
        messageBuf.append(spinnerFrames[3 & cellRecordCount++]);
        message = messageBuf.toString();
        latitudeView.setText(message);
        if (reset && debug) Log.d("Line 1", message);
    }

    /** Reads sys.isolated_storage_snapshot; defaults to true from Android Q on. */
    
    private boolean isIsolatedStorage()
    {
        // The default comes from the SDK level. A readable property overrides it either way: any
        // non-null value other than "true" turns the flag off, even on Q and later. Any reflection
        // failure keeps the default.
        boolean databaseV3 =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        {
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method miniCtor = systemPropertiesClass.getDeclaredMethod("get", String.class);
                String value = (String)miniCtor.invoke(null, "sys.isolated_storage_snapshot");
                if (value != null) {
                    databaseV3 = value.equals("true");
                    String message = "sys.isolated_storage_snapshot " + value + " (bSandBoxFlag)";
                    if (databaseV3) {
                        Log.w("checkIsolatedStorage", message);
                    } else {
                        if (debug) Log.v("checkIsolatedStorage", message);
                    }
                }
            } catch (Exception e) {
                Log.e("checkIsolatedStorage", "Exception " + e);
            }
        }
        return databaseV3;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private boolean canReadPhoneState(int networkClass) {
        boolean canRead = ((isZero(networkClass)) && (a_2.a(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) ? errorShown
                : errorShown;
        return canRead;
    }

    /** Returns the time of day, or an empty string if the timestamp is unchanged. */

    private String formatTimeIfChanged(long timestamp)
    {
        // Returns an empty string for a repeated timestamp, including a first call with 0, since
        // gnssTimestamp starts at 0. A new timestamp is stored before formatting.
        if (timestamp == gnssTimestamp) {
            return "";
        } else {
            gnssTimestamp = timestamp;
            return new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Long.valueOf(timestamp));
        }
    }

    private void updateBatteryLine()
    {
        if (disabled) {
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
        messageBuf.append(accuracyMeters2);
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
        messageBuf.append(spinnerFrames[gsmEntries++ & 3]);
        message = messageBuf.toString();
        messageView10.setText(message);
        if (debug) Log.d("Line 10", message);
    }

    /**
     * Closes the cell info FileOutputStream and has the file scanned.
     */

    private boolean closeCellFile()
    {
        boolean canScan = false;
        if (cellLogStream == null) {
            return false;
        } else {
            String filePath = cellDataDir + File.separator + fileName;
            try {
                cellLogStream.close();
                if (debug) Log.d("closeCellFile", "Closed: " + filePath + " with " + cdmaCount2 + " rows");
                canScan = true;
            } catch (IOException e) {
                Log.e("closeCellFile", "Cell data file close failed", e);
                cellLogStream = null;
                return false;
            }
            cellLogStream = null;
        }
        scanMediaFile(logFile);
        return canScan;
    }

    private static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, so airplane mode counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private void updateLteLine()
    {
        if (disabled) {
            return;
        }
        StringBuilder messageBuf = new StringBuilder(64);
        String message = null;

        // Integer.MAX_VALUE means no RSSI was reported. The LTE form is used only when TAC, ECI
        // and RSSI are all available.
        if ((lteTac > 0) && (lteEci > 0) && (rssi != Integer.MAX_VALUE)) {
            messageBuf.append("LTE ");
            messageBuf.append(dataNetworkType);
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
            classifyCarrier(cdmaSystemId);
            // The value from decodeEnbId is appended only when hasGsmInfo is set and the value is
            // positive.
            if (hasGsmInfo) {
                int localBid = decodeEnbId(lteEci);
                if (localBid > 0) {
                    messageBuf.append(" (");
                    messageBuf.append(localBid);
                    messageBuf.append(")");
                }
            }
        } else {
            messageBuf.append(getNetworkClass(cellDbm));
            messageBuf.append("G ");
            // When the network codes are not both positive, the SIM's MCC:MNC is shown instead and
            // marked "(SIM)".
            if ((dataNetworkType > 0) && (cellMnc > 0)) {
                messageBuf.append(dataNetworkType);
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
        bearingText.setText(message);
        // The line text is kept only in debug mode.
        if (debug) lastDataStateText = message;
    }
}
