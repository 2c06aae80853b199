/*
 * Loads base-station antenna positions from a comma-separated file into an in-memory map and
 * answers position lookups by cell ids. load parses each line into a key made of four ids plus a
 * latitude/longitude pair. lookupLatLng rebuilds the key with the same private key method, so both
 * sides always agree on its format. Lookups made before load, or after a load that failed, find
 * nothing and give (0, 0).
 */
package com.gardarel.celltracker;

import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base-station antenna positions read from a text file, one antenna per line:
 * mcc,mnc,area,cell,latitude,longitude. CDMA antennas have mcc 0 and sid, nid, bid as the next
 * three ids. A line that does not parse is skipped.
 */
class BaseStationTable {
    /**
     * Used only in the log message when the file cannot be read; the file actually opened is the
     * one passed to load.
     */
    private final String baseFileName;
    /**
     * Keyed by the "mcc:mnc:area:cell" string from key(); each value holds {latitude, longitude}.
     */
    private final Map<String, double[]> antennas = new HashMap<>();

    BaseStationTable(String baseFileName) {
        this.baseFileName = baseFileName;
    }

    // A relative name is found in the app folder.
    void load(String fileName) {
        File file = new File(fileName);
        // A relative name is resolved against the static CellTracker.appDirPath, so that field
        // must be set before load is called.
        if (!file.isAbsolute()) {
            file = new File(CellTracker.appDirPath, fileName);
        }
        // Try-with-resources closes the reader on every path. A missing file is an IOException
        // too: it is logged and the map keeps whatever was read before the failure.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // String.split drops trailing empty strings, so a line ending in a comma has fewer
                // than six fields and is skipped. The coordinate fields are not trimmed here, but
                // Double.parseDouble ignores surrounding whitespace.
                String[] fields = line.trim().split(",");
                // Header or comment lines such as "# comment" (one field) and short lines such as
                // "274,1,2" (three fields) stop here.
                if (fields.length != 6) {
                    continue;
                }
                try {
                    // The cell id is parsed as a long so that ids beyond int range fit, e.g.
                    // 8589934593. A non-numeric id such as "x" throws and lands in the catch
                    // below.
                    String key = key(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                            Integer.parseInt(fields[2].trim()), Long.parseLong(fields[3].trim()));
                    // A later line with the same four ids replaces the earlier position, so size()
                    // counts distinct keys, not lines.
                    antennas.put(key, new double[] {Double.parseDouble(fields[4]), Double.parseDouble(fields[5])});
                } catch (NumberFormatException e) {
                    // not an antenna line
                }
            }
        } catch (IOException e) {
            Log.e("BaseStationTable", "Can't read " + baseFileName + " (" + file + ") " + e);
        }
    }

    int size() {
        return antennas.size();
    }

    // Never null: a cell that is not in the table gives (0, 0).
    Pair<Double, Double> lookupLatLng(int mcc, int mnc, int area, long cell) {
        double[] position = antennas.get(key(mcc, mnc, area, cell));
        // A fresh Pair is built on every call; the stored array is never handed out.
        return position == null ? new Pair<>(0.0, 0.0) : new Pair<>(position[0], position[1]);
    }

    /**
     * For example, (274, 1, 4200, 5678) gives "274:1:4200:5678". The colons keep (27, 41, …) and
     * (274, 1, …) apart.
     */
    private static String key(int mcc, int mnc, int area, long cell) {
        return mcc + ":" + mnc + ":" + area + ":" + cell;
    }
}
