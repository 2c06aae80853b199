/*
 * Maps an LTE downlink channel number (EARFCN) to its operating band and to downlink and paired
 * uplink carrier frequencies. Band edges are stored in 100 kHz units, one unit per EARFCN step. A
 * carrier is the band's low edge plus the channel's offset from the band's first EARFCN, divided
 * by 10 to give MHz. Both frequency methods go through forChannel, so a channel outside every row
 * gives 0.
 */
package com.gardarel.celltracker;

/** LTE operating bands by downlink EARFCN (3GPP TS 36.101 table 5.7.3-1), with carrier frequencies in MHz. */
public final class LteBand {
    /**
     * Band label such as "B3", built from the band number.
     */
    public final String name;
    // Band edges in units of 100 kHz. TDD rows repeat the downlink edge as uplink; SDL rows have uplink 0.
    private final int dlLow, first, last, ulLow;

    private LteBand(int band, double dlLowMhz, int first, int last, double ulLowMhz) {
        this.name = "B" + band;
        // Multiplying by 10 and rounding turns decimal edges such as 1475.9 MHz into the exact
        // integer 14759, so the later sums stay exact.
        this.dlLow = (int) Math.round(dlLowMhz * 10);
        this.first = first;
        this.last = last;
        this.ulLow = (int) Math.round(ulLowMhz * 10);
    }

    // band, F_DL_low, N_Offs-DL (first DL EARFCN), last DL EARFCN, F_UL_low
    private static final LteBand[] BANDS = {
        new LteBand(1, 2110, 0, 599, 1920),
        new LteBand(2, 1930, 600, 1199, 1850),
        new LteBand(3, 1805, 1200, 1949, 1710),
        new LteBand(4, 2110, 1950, 2399, 1710),
        new LteBand(5, 869, 2400, 2649, 824),
        new LteBand(7, 2620, 2750, 3449, 2500),
        new LteBand(8, 925, 3450, 3799, 880),
        new LteBand(11, 1475.9, 4750, 4949, 1427.9),
        new LteBand(12, 729, 5010, 5179, 699),
        new LteBand(13, 746, 5180, 5279, 777),
        new LteBand(14, 758, 5280, 5379, 788),
        new LteBand(17, 734, 5730, 5849, 704),
        new LteBand(18, 860, 5850, 5999, 815),
        new LteBand(19, 875, 6000, 6149, 830),
        new LteBand(20, 791, 6150, 6449, 832),
        new LteBand(21, 1495.9, 6450, 6599, 1447.9),
        new LteBand(25, 1930, 8040, 8689, 1850),
        new LteBand(26, 859, 8690, 9039, 814),
        new LteBand(28, 758, 9210, 9659, 703),
        new LteBand(29, 717, 9660, 9769, 0),
        new LteBand(30, 2350, 9770, 9869, 2305),
        new LteBand(32, 1452, 9920, 10359, 0),
        new LteBand(34, 2010, 36200, 36349, 2010),
        new LteBand(38, 2570, 37750, 38249, 2570),
        new LteBand(39, 1880, 38250, 38649, 1880),
        new LteBand(40, 2300, 38650, 39649, 2300),
        new LteBand(41, 2496, 39650, 41589, 2496),
        new LteBand(42, 3400, 41590, 43589, 3400),
        new LteBand(43, 3600, 43590, 45589, 3600),
        new LteBand(46, 5150, 46790, 54539, 5150),
        new LteBand(48, 3550, 55240, 56739, 3550),
        new LteBand(66, 2110, 66436, 67335, 1710),
        new LteBand(71, 617, 68586, 68935, 663),
    };

    /** The band whose downlink EARFCN range holds the channel, or null. */
    public static LteBand forChannel(int earfcn) {
        // Linear scan in table order; the first row whose range holds the channel is returned.
        for (LteBand b : BANDS) {
            // Both ends are inclusive, e.g. 1949 is still B3 and 1950 is B4.
            if (earfcn >= b.first && earfcn <= b.last) return b;
        }
        return null;
    }

    /** Downlink carrier in MHz, 0 for an unknown channel. */
    public static double downlinkFrequency(int earfcn) {
        LteBand b = forChannel(earfcn);
        // Example: EARFCN 1300 falls in B3 (1200–1949, low edge 18050), giving (18050 + 1300 −
        // 1200) / 10 = 1815.0 MHz.
        return b == null ? 0 : (b.dlLow + earfcn - b.first) / 10.0;
    }

    /** Paired uplink carrier in MHz (TDD: the downlink one), 0 for SDL bands or an unknown channel. */
    public static double uplinkFrequency(int earfcn) {
        LteBand b = forChannel(earfcn);
        // For 1300 in B3: (17100 + 100) / 10 = 1720.0 MHz. TDD rows store ulLow equal to dlLow, so
        // B40 channel 38650 gives 2300.0 both ways. B29 and B32 store 0 and fall into the first
        // branch.
        return b == null || b.ulLow == 0 ? 0 : (b.ulLow + earfcn - b.first) / 10.0;
    }
}
