/*
 * Holds geolocation answers in one process-wide map, so a cell is resolved once and then found
 * again by lookup. Fetch threads write with add while the main thread reads with lookup. A
 * ConcurrentHashMap lets both happen without extra locking. Both calls build the same string key
 * from the cell type and ids, and a repeated add for the same cell replaces the earlier fix.
 */
package com.gardarel.celltracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The geolocation (MMAP) answers got so far, for the life of the process, keyed by cell type and
 * ids. The fetch threads add to it and the main thread looks cells up in it.
 */
class MmapCache {
    /**
     * The single shared instance; the tests reach its private map through reflection and clear it
     * before each test.
     */
    static final MmapCache cache = new MmapCache();

    private final Map<String, Fix> fixes = new ConcurrentHashMap<>();

    void add(int mcc, int mnc, int lac, long cellId, int type, double latitude, double longitude, int accuracy) {
        fixes.put(key(mcc, mnc, lac, cellId, type), new Fix(latitude, longitude, accuracy));
    }

    // null when the cell was never answered
    Fix lookup(int mcc, int mnc, int lac, long cellId, int type) {
        return fixes.get(key(mcc, mnc, lac, cellId, type));
    }

    /**
     * The type comes first, so the same ids under a different cell type never collide, e.g. type 3
     * with (274, 1, 4200, 5678) gives "3:274:1:4200:5678".
     */
    private static String key(int mcc, int mnc, int lac, long cellId, int type) {
        return type + ":" + mcc + ":" + mnc + ":" + lac + ":" + cellId;
    }

    /**
     * Immutable value holding one answer: position in degrees and an accuracy figure.
     */
    static class Fix {
        private final double latitude;
        private final double longitude;
        private final int accuracy;

        Fix(double latitude, double longitude, int accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        double getLatitude() {
            return latitude;
        }

        double getLongitude() {
            return longitude;
        }

        int getAccuracy() {
            return accuracy;
        }
    }
}
