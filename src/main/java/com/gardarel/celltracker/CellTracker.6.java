package com.gardarel.celltracker;
import a.d.a.e;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.media.ToneGenerator;
import android.net.MacAddress;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.model.d;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class CellTracker extends e
        implements com.google.android.gms.maps.e {
    // Spinner frames appended to each status line (counter & 3)
    private static final String[] spinnerFrames = new String[] {
            " |", " /", " -", " \\"
    };

    /**
     * Indexed by MMAP status code in updateLine78, which displays codes 1 to 13 from here.
     */
    private static final String[] statusMessages = new String[] {
            "OK",  // 0
            "NOT FOUND",  // 1
            "ERROR",  // 2
            "SEARCHING",  // 3
            "TIMEOUT",
            "MALFORMED",
            "PROTOCOL",
            "EOF",
            "I/O EXP",
            "IDLE",
            "LTE  N/A",
            "KEY INVALID",
            "DAILY LIMIT EXCEEDED",
            "USER RATE LIMIT EXCEEDED"  // 13
    };

    static boolean debug = false;
    private static boolean disabled = false;
    private static int crashCount = 0;
    private static boolean mmapEnabled = true;
    private static boolean cellWriteEnabled = true;
    private static boolean soundEnabled = false;
    private static boolean cellInfoLogEnabled = true;
    private static double latitude = 0.0;
    private static double longitude = 0.0;
    private static boolean hasLocation = false;

    private int cdmaGsmQuality;
    private boolean cdmaGsmRegistered;
    private boolean cdmaGsmLocal;
    private double lteLatitude;
    private double lteLongitude;
    private int lteQuality;
    private boolean lteRegistered;
    private boolean lteLocal;
    private ActionBar actionBar;
    int requestCount;
    private int cellIndex;
    private String cachedLabel;
    private File logFile;
    private double baseLatitude;
    private double baseLongitude;
    private boolean baseOnMap;
    private boolean baseFromTable;
    private double cdmaGsmLatitude;
    private double cdmaGsmLongitude;
    private boolean tracking = true;
    private TextView line4View;
    private TextView line5View;
    private TextView line6View;
    private TextView line7View;
    private TextView line8View;
    private boolean cellInfoPending;
    private TelephonyManager telephonyManager;
    private int activeCellType;
    private String networkOperator;
    private String operatorName;
    private int mcc;
    private int mnc;
    private int simMcc;
    private int simMnc;
    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int cdmaDbm;
    private int cdmaEcio;
    /**
     * Stored in quarter seconds of arc, with Integer.MAX_VALUE marking an unavailable position.
     */
    private int cdmaLatitude;
    private int cdmaLongitude;
    private int gsmLac;
    private int gsmCid;
    private int gsmPsc;
    private int gsmArfcn;
    private int gsmBsic;
    private int gsmTimingAdvance;
    private boolean gpsProvider;
    private String macVendors;
    private long lteEci;
    private int lteTac;
    private int ltePci;
    private int lteEarfcn;
    private int lteBandwidth;
    private int emptyCellCount;
    private String networkLocationType;
    private int lteRsrp;
    private double altitude;
    private float accuracy;
    private float speed;
    private float bearing;
    private String gnssSource;
    private double deltaRange;
    private long startTime;
    private FileOutputStream cellLogStream;
    private int logLineCount;
    private int line4Count;
    private int line6Count;
    private int line5Count;
    private int line78Count;
    private int satellitesUsed;
    private int satellitesInView;
    private int gnssFixCount;
    private String cellHeader;
    private String cellConnectionText;
    private String lastLine4Text;
    private String dataPrefix;
    DecimalFormat latFormat;
    DecimalFormat lonFormat;
    DecimalFormat speedFormat;
    private Handler handler;
    private ToneGenerator toneGenerator;
    private Method getCellInfoMethod;
    private Method distanceMethod;
    d accuracyCircle;
    int markerCount;
    @TargetApi(29)
    TelephonyManager.CellInfoCallback cellInfoCallback;
    private final View.OnLongClickListener longClickListener;
    boolean mapReady;
    boolean cameraMoved;
    private final PhoneStateListener phoneStateListener;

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
            if (tracking) {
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
        if (disabled) {
            return;
        }

        StringBuilder line4Buffer = new StringBuilder(64);

        // A network location type takes precedence. Otherwise gnssSource is used, and it must not
        // be null.
        if (networkLocationType != null) {
            line4Buffer.append(networkLocationType.toUpperCase(Locale.US));
        } else {
            line4Buffer.append(gnssSource.toUpperCase(Locale.US));
        }

        line4Buffer.append(gpsProvider ? " " : "");
        line4Buffer.append(" ");
        line4Buffer.append(latFormat.format(latitude));
        line4Buffer.append(" ");
        line4Buffer.append(lonFormat.format(longitude));
        // Altitude is shown only for GPS fixes and is rounded to a whole number. Negative values
        // are left out.
        if (gpsProvider && altitude >= 0) {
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
        if (disabled) {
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

            if (gpsProvider) {
                line5Buffer.append( " vel ");
                line5Buffer.append(speedFormat.format(speed));
                accInt = (int)bearing;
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

        if (satellitesInView > 0 || satellitesUsed > 0) {
            line5Buffer.append("Sat ");
            line5Buffer.append(satellitesUsed);
            line5Buffer.append("/");
            line5Buffer.append(satellitesInView);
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
                writeCellString("// Uncaught Exception " + throwable + " wrote to " + cachedLabel + "\n");
            }
        } catch (Exception exp) {
            Log.e(TAG, "writeCellString exception " + exp);
        }

        exitApp(null, UpdateReason.EXIT);
        System.exit(0);
    }

     private void updateLine6(int type) {
         if (disabled) {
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
                     if (hasLocation && gpsProvider) {
                         int distance = (int) distanceMeters(latitude, longitude,
                                 baseLatitude, baseLongitude);
                         String direction = compassDirection(latitude, longitude,
                                 baseLatitude, baseLongitude);
                         line6Buffer.append(" d ");
                         line6Buffer.append(distance);
                         line6Buffer.append(" ");
                         line6Buffer.append(direction);
                     }
                     if (baseFromTable) {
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
        if (Build.VERSION.SDK_INT >= 28) {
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
                activeCellType = 2;
                refreshCellViews(true);
                if (infoIndex == 0 && mmapEnabled) {
                    cdmaGsmRegistered = registered;
                    cdmaGsmLocal = false;
                    // This call uses the cdma fields assigned just above, so those assignments
                    // must stay before it. The lookup runs only for the first CellInfo entry.
                    requestMmapLocation(mcc, cdmaSystemId, cdmaNetworkId, cdmaBaseId, 2);
                }
                baseOnMap = setBaseFromCdma(cdmaLatitude, cdmaLongitude);
                // A table match puts the base on the map even when the reported coordinates were
                // unusable.
                if (findCdmaBaseInTable(systemId, networkId, basestationId)) {
                    baseOnMap = true;
                }
                cellIndex = getBaseIndex(cdmaSystemId, cdmaBaseId);
                // Stays null when the base is off the map, and is passed to updateBaseMarker that
                // way together with baseOnMap false.
                String cellId = null;
                if (baseOnMap) {
                    cellId = makeCellId(2);
                    if (debug) {
                        Log.d(TAG, "Putting CDMA base on map from processCellIdentity() " + cellId + " " + cellIndex);
                    }
                } else if (debug) {
                    Log.d(TAG, "Removing CDMA base from map from processCellIndentity() " + cellId + " " + cellIndex);
                }
                updateBaseMarker(baseOnMap, cellIndex, cellId);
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
        if (disabled) {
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
                if (cdmaGsmLatitude == 0.0 && cdmaGsmLongitude == 0.0) {
                    return;
                }
                line78Buffer.append(latFormat.format(cdmaGsmLatitude));
                line78Buffer.append(" ");
                line78Buffer.append(lonFormat.format(cdmaGsmLongitude));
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
        if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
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
                        refreshDisplay(true);
                    }
                }
            } catch (SecurityException exp) {
                Log.e(TAG, "Unexpected SecurityException " + exp);
            }
            // Cleared after the attempt even when getAllCellInfo threw SecurityException.
            cellInfoPending = false;
        }
    }

}
