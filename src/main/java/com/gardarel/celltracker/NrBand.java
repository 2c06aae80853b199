/*
 * Maps a 5G NR channel number (NR-ARFCN) to its operating band and to downlink and uplink
 * frequencies. forChannel picks a band by scanning the table in order. kHz converts the channel
 * through the global raster, independent of band. Uplink is the downlink minus the band's duplex
 * offset, with two sentinel offsets marking TDD and SDL bands.
 */
package com.gardarel.celltracker;

/** NR operating bands by downlink NR-ARFCN (3GPP TS 38.104), with frequencies from the global raster in MHz. */
public final class NrBand {
    /**
     * TDD is 0, so the uplink formula returns the downlink unchanged; SDL is a value no real
     * offset takes, and uplinkFrequency tests for it explicitly.
     */
    private static final int TDD = 0, SDL = Integer.MIN_VALUE;

    public final String name;
    private final int first, last, duplexKhz; // downlink NR-ARFCN range; FDD duplex = DL - UL in kHz

    private NrBand(String name, int first, int last, int duplexKhz) {
        this.name = name;
        this.first = first;
        this.last = last;
        this.duplexKhz = duplexKhz;
    }

    // Searched in order, so where bands overlap the row listed first wins (n78 over n77, n1 over n66 ...).
    private static final NrBand[] BANDS = {
        new NrBand("n1", 422000, 434000, 190000),
        new NrBand("n2", 386000, 398000, 80000),
        new NrBand("n3", 361000, 376000, 95000),
        new NrBand("n5", 173800, 178800, 45000),
        new NrBand("n8", 185000, 192000, 45000),
        new NrBand("n12", 145800, 149200, 30000),
        new NrBand("n13", 149200, 151200, -31000),
        new NrBand("n28", 151600, 160600, 55000),
        new NrBand("n20", 158200, 164200, -41000),
        new NrBand("n25", 386000, 399000, 80000),
        new NrBand("n26", 171800, 178800, 45000),
        new NrBand("n29", 143400, 145600, SDL),
        new NrBand("n39", 376000, 384000, TDD),
        new NrBand("n40", 460000, 480000, TDD),
        new NrBand("n41", 499200, 537999, TDD),
        new NrBand("n7", 524000, 538000, 120000),
        new NrBand("n46", 743334, 795000, TDD),
        new NrBand("n66", 422000, 440000, 400000),
        new NrBand("n70", 399000, 404000, 300000),
        new NrBand("n71", 123400, 130400, -46000),
        new NrBand("n75", 286400, 303400, SDL),
        new NrBand("n76", 285400, 286400, SDL),
        new NrBand("n78", 620000, 653333, TDD),
        new NrBand("n77", 620000, 680000, TDD),
        new NrBand("n79", 693334, 733333, TDD),
        new NrBand("n96", 795000, 875000, TDD),
        new NrBand("n258", 2016667, 2070832, TDD),
        new NrBand("n261", 2070833, 2084999, TDD),
        new NrBand("n257", 2054166, 2104165, TDD),
        new NrBand("n260", 2229166, 2279165, TDD),
        new NrBand("n259", 2270833, 2337499, TDD),
    };

    /** The first band whose downlink NR-ARFCN range holds the channel, or null. */
    public static NrBand forChannel(int arfcn) {
        // Because overlaps resolve to the earlier row, reordering this table changes which band a
        // channel reports.
        for (NrBand b : BANDS) {
            if (arfcn >= b.first && arfcn <= b.last) return b;
        }
        return null;
    }

    /** Downlink frequency in MHz, 0 for an unknown channel. */
    public static double downlinkFrequency(int arfcn) {
        // The raster would give a frequency for any channel, but a channel outside every band
        // still yields 0.
        return forChannel(arfcn) == null ? 0 : kHz(arfcn) / 1000.0;
    }

    /** Uplink frequency in MHz (TDD: the downlink one), 0 for SDL bands or an unknown channel. */
    public static double uplinkFrequency(int arfcn) {
        NrBand b = forChannel(arfcn);
        // Negative offsets put the uplink above the downlink, e.g. n71 channel 126000: 630000 kHz
        // down, (630000 + 46000) / 1000 = 676.0 MHz up. For n1 channel 428000: 2140.0 down, 1950.0
        // up.
        return b == null || b.duplexKhz == SDL ? 0 : (kHz(arfcn) - b.duplexKhz) / 1000.0;
    }

    // Global frequency raster (TS 38.104 5.4.2.1), in kHz.
    private static int kHz(int n) {
        // Three raster segments with 5, 15 and 60 kHz steps, each continuing from the last.
        // Example: 632628 gives 3000000 + 15 × 32628 = 3489420 kHz, i.e. 3489.42 MHz. The top of
        // the table, 2337499, gives 43500000 kHz, well within int range.
        if (n < 600000) return 5 * n;
        if (n < 2016667) return 3000000 + 15 * (n - 600000);
        return 24250080 + 60 * (n - 2016667);
    }
}
