package com.gardarel.celltracker;
import a.d.a.e;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class CellTracker extends e implements com.google.android.gms.maps.e {
    /**
     * Four frames, indexed with a counter masked by 3. The mask keeps the index in 0..3 even after
     * the int counter wraps negative, so the array must stay exactly four entries long.
     */
    private static final String[] SPINNER_ANIMATION = { " |", " /", " -", " \\" };
    private static final String[] STATUS_MESSAGES =
            { "OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT", "MALFORMED", "PROTOCOL", "EOF",
              "I/O EXP", "IDLE", "LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED", "USER RATE LIMIT EXCEEDED" };

    static boolean debug = false;
    private static boolean disabled = false;
    private static boolean soundEnabled = false;
    private static boolean locationEnabled = true;
    public static File cacheFile = null;
    public static File crashOutputDir = null;
    private static int cellCount = 0;
    private static int debugIdxB = 0;
    private static int debugIdxC = 0;
    private static int debugIdxD = 0;
    private static int debugValA = 0;
    private static int cdmaCount = 0;
    private static int debugValC = 0;
    private static int debugValD = 0;
    int altitudeCount;
    private int updateCount;
    private String cachedLabel;
    private String gpsFileName;
    private File crashFile;
    private File cellFile;
    private File gpsFile;
    private double baseLatitude;
    private double baseLongitude;
    private boolean baseOnMap;
    private boolean running;
    private TextView cellIdText;
    private TextView cellConnectionText;
    private TextView lteLine;
    private TextView statusView;
    private boolean delayedTaskPending;
    private int phoneType;
    private int radioType;
    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int cdmaBaseId;
    private int cdmaLatitude;
    private int cdmaLongitude;
    private int cdmaSignalLevel;
    private int cdmaDbm;
    private int cdmaEcio;
    private int gsmLac;
    private int gsmCid;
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
    private String currentIp;
    private long lteEci;
    private int lteTac;
    private int rssi;
    private int rsrp;
    private int rsrq;
    private int rssnr;
    private int cqi;
    private int timingAdvance;
    private int gsmTimingAdvance;
    private int cellDbm;
    private float lastHeading;
    private long startTime;
    private FileOutputStream gpsStream;
    private FileOutputStream crashLogStream;
    private int eventCount;
    private int gpsLineCount;
    private int initCount;
    private int gsmErrorCount;
    private int displayChangeCount;
    private int allCellCount;
    private int lteCellCount;
    private int wcdmaCellCount;
    private boolean hasCrashData;
    private String mostRecentLine_;
    private String gpsFileStem;
    private String dataPrefix;
    private String bandText;
    private Handler handler;
    private Method distanceMethod;
    private Method getCellInfoMethod;
    double cellLongitude;
    private final Runnable pollRunnable;
    int bandwidth;
    boolean cellUpdateEnabled;
    boolean cellFileEnabled;

    /**
     * Closes the crash log and hands the file to the media scanner. Returns false if no stream was
     * open or the close failed.
     */
    private boolean closeCrashFile() {
        String crashFileFullName;

        if (crashLogStream == null)
            return false;

        crashFileFullName = crashOutputDir + File.separator + cachedLabel;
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

    private void showToast(CharSequence paramCharSequence, int duration, int soundLength) {
        // Sound plays only when it is enabled and soundLength is positive.
        setScreenBrightness(1);
        if (soundEnabled && soundLength > 0) {
            playTone(soundLength, 500);
        }
        Toast.makeText(this, paramCharSequence, duration).show();
    }

    private void updateLteLine(boolean debugPrint, boolean colorConnectionText) {
        if (disabled) {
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
            usedLine.append(getNetworkClass(cellDbm)).append("G ").append(decodeNetworkType(cellDbm));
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
        usedLine.append(SPINNER_ANIMATION[displayChangeCount++ & 3]);
        String usedString = usedLine.toString();
        lteLine.setText(usedString);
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
            if (Build.VERSION.SDK_INT >= 29) {
                if (debug) {
                    Log.w(label, "Calling updateCellInfo from " + label);
                }
                if (locationEnabled) {
                    writeCellString("// makeUpdateCalls from " + label + "\n");
                }
                this.updateCellInfo();
            } else {
                if (paramInt == 0) {
                    // A delay of 0 means choose one: 10 s when lastHeading exceeds 2, otherwise 30
                    // s.
                    paramInt = lastHeading > 2 ? 10 : 30;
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

    private void setBandText(String newBandText, boolean updateTextView) {
        // The status view is always updated. bandText keeps the text only when the flag is set,
        // otherwise it is cleared.
        statusView.setText(newBandText);
        if (updateTextView) {
            bandText = newBandText;
        } else {
            bandText = "";
        }
    }

    /**
     * Validates the base station coordinates and converts them; returns false if they are
     * unavailable or out of range.
     */
    private boolean setLocation(int latitude, int longitude) {
        // State is cleared first, so every false return leaves baseOnMap false and the base at
        // 0,0.
        baseOnMap = false;
        running = false;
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

        baseLatitude = normalizeCount(latitude);
        baseLongitude = normalizeCount(longitude);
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
        if (disabled) {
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
        usedLine.append(SPINNER_ANIMATION[initCount++ & 3]);
        String usedString = usedLine.toString();
        cellIdText.setText(usedString);
        if (debug) {
            mostRecentLine_ = usedString;
        }

    }

    private void updateDataLine(boolean debugPrint) {
        if (disabled) {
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
        } else if (cdmaEvdoSnr >= 0) {
            usedLine
                .append("WCDMA UARFCN ").append(cdmaEvdoSnr).append(" ");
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
        usedLine.append(decodeNetworkType(cellDbm));
        if (debug)
            usedLine
                .append(" ").append(debugValA).append(cellCount)
                .append(" ").append(cdmaCount).append(debugIdxB)
                .append(" ").append(debugValC).append(debugIdxC)
                .append(" ").append(debugValD).append(debugIdxD)
                ;
        usedLine.append(SPINNER_ANIMATION[gsmErrorCount++ & 3]);
        String usedString = usedLine.toString();
        cellConnectionText.setText(usedString);
        if (debugPrint && debug)
            Log.d("Line 2 & 3", mostRecentLine_ + " " + usedString);
        // Cleared so the next paired debug log does not repeat an old voice line.
        mostRecentLine_ = "";
    }

}
