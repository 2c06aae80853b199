package com.gardarel.celltracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.WifiRttManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import com.google.android.gms.maps.model.d;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CellTracker extends a.d.a.e
		implements com.google.android.gms.maps.e {

    private static final String[] statusMessages = { "OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT",
            "MALFORMED", "PROTOCOL", "EOF", "I/O EXP", "IDLE", "LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED", "USER RATE LIMIT EXCEEDED"};
    static boolean debug = false;
    private static boolean hasWriteStorage = false;
    private static boolean cellWriteEnabled = true;
    private static boolean gpsWriteEnabled = true;
    /**
     * Shared across instances and 0 until a fix arrives, so rows written before then carry zero
     * coordinates.
     */
    private static double latitude = 0;
    private static double longitude = 0;
    private static boolean hasLocation = false;
    public static File cacheFile = null;
    public static boolean writePermissionGranted = false;
    private static WifiManager wifiManager = null;
    private static WifiRttManager wifiRttManager = null;
    private int cdmaGsmQuality;
    Menu optionsMenu;
    private double altitudeMeters;
    private double accuracyMeters;
    private int cellIdentity;
    private int cellMask;
    private String cellFileName;
    private String gpsFileName;
    private File gpsFile;
    private double baseLatitude;
    private double baseLongitude;
    private boolean baseOnMap;
    private boolean running;
    private double cdmaGsmLat;
    private double cdmaGsmLon;
    private boolean centerOnLocation;
    private TelephonyManager telephonyManager;
    private int radioType;
    private String simOperator;
    private boolean hasGsmInfo;
    private boolean hasCdmaInfo;
    private boolean locationUpdating;
    private boolean hasLteInfo;
    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int cdmaLatitude;
    private int cdmaLongitude;
    private int cellRsrq;
    private int cdmaLatitude2;
    private int cdmaLongitude2;
    private int cdmaDbm;
    private int cdmaEcio;
    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;
    private int gsmSignal;
    private int bitErrorRate;
    private int evdoDbm;
    private int evdoEcio;
    private int evdoSnr;
    private int gsmArfcn;
    private int gsmBsic;
    private int uarfcn;
    private int cdmaEvdoSnr;
    private int lteEarfcn;
    private boolean gpsProvider;
    private boolean gnssStarted;
    private boolean callbacksRegistered;
    private boolean locationRequested;
    private boolean exporting;
    private long dimTime;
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
    private int voiceNetworkType;
    private String networkLocationType;
    private LocationManager locationManager;
    private double altitude;
    private float accuracy;
    private float lastHeading;  // used only by GPS listener
    private float avgAccuracy;  // used only by GPS listener
    private String gnssSource;
    private double lastFixLatitude;
    private double lastFixLongitude;
    private double deltaRange;
    private int cellsScanned;
    private long cellLogInterval;
    private long lastCellTime;
    private long gnssLogInterval;
    private long startTime;
    private long fixTime;
    private FileOutputStream cellLogStream;
    private FileOutputStream gpsStream;
    private int cellEntries;
    private int gpsLineCount;
    private int cellRecordCount;
    private int displayChangeCount;
    private int satelliteCount;
    private int altitudeCount;
    private String lastDataStateText;
    DecimalFormat latFormat;
    DecimalFormat decimalFormat;
    DecimalFormat accuracyFormat;
    DecimalFormat bearingFormat2;
    DecimalFormat accuracyFormat2;
    private Handler handler;
    private ToneGenerator toneGenerator;
    private Method evdoDbmMethod;
    com.google.android.gms.maps.model.c accuracyCircle5;
    d accuracyCircle;
    com.google.android.gms.maps.model.c accuracyOverlay;
    com.google.android.gms.maps.model.c[] baseMarkers;
    com.google.android.gms.maps.model.f accuracyPolyline;
    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private final Runnable dimmerRunnable;
    long lastRecordDate;
    int selectionIndex;
    Location lastLocation;
    private final Runnable updateRunnable;
    public int cellTrackerVersion;
    private final int defaultCellDbm;


    private boolean setupGpsFile2(String actionName) {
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


    private int guessCdmaSector(int cdmaSystem, int cdmaNetwork) {
        // Runs before the zero test, so it happens on every call.
        classifyCarrier(cdmaSystem);

        if (cdmaSystem == 0 || cdmaNetwork == 0) {
            return 0;
        }

        int digit;
        // The first true flag decides the rule, and bits 8-11 take precedence over the low digit.
        if (hasGsmInfo || hasCdmaInfo) {
            // e.g. network 0x0213 gives 2.
            digit = (cdmaNetwork >>> 8) & 0xF;
            cellMask = 0xF00;
        } else if (locationUpdating) {
            // e.g. network 0x0213 gives 3.
            digit = cdmaNetwork & 0xF;
            cellMask = 0xF;
        } else {
            cellMask = 0;
            digit = 0;
        }
        String out = "sectorDigit (CDMA) " + digit + " for " + cdmaNetwork
                + " (0x" + Integer.toHexString(cdmaNetwork).toUpperCase(Locale.US) + ") ";
        if (hasGsmInfo) {
            out += " (verizon)";
        }
        if (hasCdmaInfo ) {
            out += " (SPRINT)";
        }
        if (locationUpdating ) {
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
        int diffGpsLastFix;
        int diffSysTime = 0;
        int diffFirstFix = 0;

        if (lastCellTime > 0) {
            diffPrevCell = (int) (cellLogInterval - lastCellTime);
        }
        if (gnssLogInterval > 0) {
            diffGpsLastFix = (int) (cellLogInterval - gnssLogInterval);
        } else {
            diffGpsLastFix = 0;
        }
        if (startTime > 0) {
            diffSysTime = (int) (cellLogInterval - startTime);
        }
        if (fixTime > 0) {
            diffFirstFix = (int) (cellLogInterval - fixTime);
        }

        // Each alternative below that leaves values out appends exactly as many commas as the
        // values it replaces, so columns stay aligned across rows. A new field needs its comma in
        // every alternative.
        StringBuilder sb = new StringBuilder(300);
        sb.append(cellEntries).append(",");
        sb.append(reason.toString()).append(",");
        sb.append(cellLogInterval).append(",");
        // Only the first record gets a date; every later one gets an empty field.
        sb.append(formatRecordDate(cellLogInterval)).append(",");
        sb.append(formatTimeIfChanged(cellLogInterval)).append(",");
        sb.append(getPhoneTypeName(radioType)).append(",");

        sb.append(diffPrevCell).append(",");
        if (dataNetworkType > 0) {
            sb.append(dataNetworkType);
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

        sb.append(diffGpsLastFix).append(",");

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

        // Both branches test cdmaLatitude2 and cdmaLongitude2, so a position is written only when
        // those are not Integer.MAX_VALUE. On the map it is written in degrees, otherwise as the
        // raw integers.
        if (baseOnMap) {
            // avoid [0.000000]
            if (cdmaLatitude2 != Integer.MAX_VALUE) {
                sb.append(bearingFormat2.format(baseLatitude));
            }
            sb.append(",");
            if (cdmaLongitude2 != Integer.MAX_VALUE) {
                sb.append(bearingFormat2.format(baseLongitude));
            }
        } else {
            // avoid [2147483647]
            if (cdmaLatitude2 != Integer.MAX_VALUE) {
                sb.append(cdmaLatitude2);
            }
            sb.append(",");
            if (cdmaLongitude2 != Integer.MAX_VALUE) {
                sb.append(cdmaLongitude2);
            }
        }

        // CDMA / EVDO  || LTE

        sb.append(",");     // avoid [2147483647]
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
        if (evdoEcio > 0 &&  evdoEcio != Integer.MAX_VALUE) {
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
        if (hasLteInfo) {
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
        sb.append(decodeNetworkType(voiceNetworkType));
        sb.append(",");
        sb.append(diffFirstFix);

        sb.append(",");
        // handleLocation clears networkLocationType on every fix, so after a fix this column holds
        // the provider name.
        if (networkLocationType != null) {
            sb.append(networkLocationType);
        } else {
            sb.append(gnssSource);
        }

        sb.append(",");
        sb.append(bearingFormat2.format(latitude));
        sb.append(",");
        sb.append(accuracyFormat2.format(longitude));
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
        // lastHeading holds the speed in m/s set by handleLocation. 0 is written as "0" and the -1
        // marker leaves the field empty.
        if (lastHeading == 0) {
            sb.append("0");
        } else if (lastHeading > 0) {
            sb.append(lastHeading);
        }

        sb.append(",");
        // avgAccuracy holds the bearing in degrees; whole values are written without a fraction.
        if (avgAccuracy >= 0) {
            if (isWholeNumber(avgAccuracy)) {
                sb.append((int) avgAccuracy);
            } else {
                sb.append(avgAccuracy);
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
            sb.append( bearingFormat2.format(cdmaGsmLat));
            sb.append(",");
            sb.append(accuracyFormat2.format(cdmaGsmLon));
            sb.append(",").append(cdmaGsmQuality);
            sb.append(",");
        } else {
            sb.append(",,,");
        }
        if (altitudeMeters != 0 && accuracyMeters != 0) {
            sb.append( bearingFormat2.format(altitudeMeters));
            sb.append(",");
            sb.append(accuracyFormat2.format(accuracyMeters));
            sb.append(",").append(cellIdentity);
            sb.append(",");
        } else {
            sb.append(",,,");
        }

        // When all four channel numbers are 0, the five channel fields are left empty. gsmBsic is
        // not part of this test.
        if (gsmArfcn == 0 && uarfcn == 0
                && cdmaEvdoSnr == 0 && lteEarfcn == 0) {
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

                if (uarfcn >= 0) {
                    sb.append(uarfcn);
                }
                sb.append(",");

                if (cdmaEvdoSnr >= 0) {
                    sb.append(cdmaEvdoSnr);
                }
                sb.append(",");

                if (lteEarfcn >= 0) {
                    sb.append(lteEarfcn);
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
                setupCellFile2("cell");
            }
        }
        if (gpsWriteEnabled) {
            if (gpsStream == null) {
                setupGpsFile2("gps");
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
        gnssSource = location.getProvider();
        networkLocationType = null;
        // Providers are matched by exact name; "cell" is compared as a plain string.
        gpsProvider = gnssSource.compareTo(LocationManager.GPS_PROVIDER) == 0;
        gnssStarted = gnssSource.compareTo(LocationManager.NETWORK_PROVIDER) == 0;
        callbacksRegistered = gnssSource.compareTo("cell") == 0;

        // any other provider is treated as wifi
        locationRequested = !gpsProvider && !gnssStarted && !callbacksRegistered;

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The fix's own time, used for the GNSS line and for the first-fix gap in cell rows.
        fixTime = location.getTime();

        if (gpsProvider) {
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
            lastHeading = location.getSpeed();
        } else {
            lastHeading = -1;
        }  // m/s

        if (location.hasBearing()) {
            avgAccuracy = location.getBearing();
        } else {
            avgAccuracy = -1;
        } // degree

        if (debug) {
            String out = gnssSource + " " + latitude + " " + longitude +
                    " acc " + accuracy + " alt " + altitude +
                    " vel " + lastHeading + " bea " + avgAccuracy;
            Log.v(tag, out);
        }

        if (gpsProvider) {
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
            if (deltaRange >= (accuracy / 5.0f) || cellsScanned++ >= 8 || !exporting) {
                lastFixLatitude = latitude;
                lastFixLongitude = longitude;
                cellsScanned = 0;
                if (debug) {Log.w("Line 4", "GPS " + latitude + " " + longitude + " alt " + altitude);}
                updateLine12(true);
                if (accuracy >= 0 || lastHeading >= 0 || avgAccuracy != -1) {
                    if (debug) {Log.w("Line 5","acc " + accuracy + " vel " + lastHeading + " azi " + avgAccuracy);}
                    updateLine45(true);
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
                    if (isWholeNumber(lastHeading)) {
                        sb.append((int) lastHeading);
                    } else {
                        sb.append(lastHeading);
                    }
                    sb.append(" bearing ");
                    if (isWholeNumber(avgAccuracy)) {
                        sb.append((int) avgAccuracy);
                    } else {
                        sb.append(avgAccuracy);
                    }
                    writeGpsRow(sb.append("\n").toString());
                    lastLocation = location;
                }
            } else {
                if (debug) {
                    Log.w(tag, "Ignoring location update " +   Math.round((deltaRange) * 100.0)/100.0  + " < "
                            + accuracy + "/5 " + cellsScanned + " ("
                            + Math.round((latitude - lastFixLatitude) * 1e7) + ", "
                            + Math.round((longitude - lastFixLongitude) * 1e7) + ") * 1E-7 degrees");
                }
                return;
            }
        } else {
            if (debug) {
                StringBuilder sb = new StringBuilder(80);
                if (gnssStarted) {
                    sb.append("network");
                }
                else if (locationRequested) {
                    sb.append("wifi");
                }
                else if (callbacksRegistered) {
                    sb.append("cell");
                }
                else {
                    sb.append("UNKNOWN");
                }
                sb.append(" ").append(latitude).append(" ").append(longitude);
                sb.append(" acc ").append(accuracy).append(" deltaT ").append(fixTime - cellLogInterval);
                sb.append(" (").append("Location Listener").append(")");
                Log.v(tag, sb.toString());
            }
        }

        // Records whether the last processed fix came from GPS. Ignored GPS fixes return before
        // this point, so it stays true between them.
        exporting = gpsProvider;
        updateLine1(false);
        if (baseOnMap) {
            updateLine6(2);
        }
        // Every fix that reaches this point adds a cell row tagged with its source.
        if (cellWriteEnabled) {
            if (cellLogStream != null) {
                UpdateReason reason;
                if (gpsProvider) {
                    reason = UpdateReason.GPS;
                }
                else if (locationRequested) {
                    reason = UpdateReason.WIFI;
                }
                else if (gnssStarted) {
                reason = UpdateReason.NETWORK;
                }
                else if (callbacksRegistered) {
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
                decimalFormat.format(longitude);
    }


    /*
     * Sets the screen brightness, keeps the screen on and
     * (re)starts the 30 second dimmer timer
     */
    private void setScreenBrightness(int whichcolor) {
        long sysTime = System.currentTimeMillis();
        // dimTime 0 means no dimming has been scheduled yet. Otherwise, calls within one second
        // after dimTime change nothing.
        if (dimTime == 0 || sysTime > dimTime + 1000) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            if (whichcolor == 1) {
                lp.screenBrightness = 1f;
            } else if (whichcolor == -1) {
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

	
}
