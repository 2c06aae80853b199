/*
 * Checks the cell file the activity writes: one row per event, each matching the header; the Cell
 * menu closing and reopening the file; recovery after a failed write; the Save menu; the Exit
 * menu; and the crash handler's report file. Files are read in sorted order, so cellFiles()[0] is
 * the first file written. Exits are caught with triesToExit so the test JVM keeps running.
 */
package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import com.example.myandroid.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 14: the cell file, its menus, the exit path and the crash file. */
public class CellLogTest extends ActivityTestBase {

    private static List<String> fileLines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    private static File[] cellFiles() {
        File[] files = CellTracker.cellDataDir.listFiles();
        Arrays.sort(files);
        return files;
    }

    @Test
    public void everyEventWritesOneRowThatLinesUpWithTheHeader() throws Exception {
        start();
        phone().getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        idle();

        // Every non-note line must split into exactly as many fields as the header, empty ones
        // included.
        List<String> lines = fileLines(cellFiles()[0]);
        int columns = lines.get(0).split(",", -1).length;
        for (String line : lines) {
            if (!line.startsWith("//")) assertEquals(line, columns, line.split(",", -1).length);
        }
        List<Map<String, String>> rows = cellRows();
        // Only the first row, written on resume, carries a date; later rows leave that column
        // empty.
        assertEquals("Resume", rows.get(0).get("source"));
        assertFalse(rows.get(0).get("date").isEmpty());
        assertEquals("", rows.get(1).get("date"));
        Map<String, String> data = lastRow("Data");
        assertEquals("LTE", data.get("NetworkType"));
        Map<String, String> cell = lastRow("CellInfo");
        assertEquals("0", cell.get("c_dt"));
        // The CellInfo row follows the Data row, so its mTime cannot be smaller.
        assertTrue(Long.parseLong(cell.get("mTime")) >= Long.parseLong(data.get("mTime")));
        assertTrue(Integer.parseInt(cell.get("n_dt")) > 0);
    }

    @Test
    public void menuCellClosesTheFileAndOpensANewOne() throws Exception {
        start();
        clickMenu(R.id.menuCell);
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        // After the first Cell click the file is closed, so the new cell writes no CellInfo row to
        // the newest file.
        assertEquals(null, lastRow("CellInfo"));
        // Waits over one second before reopening; the test then expects a second file to exist.
        Thread.sleep(1100);
        clickMenu(R.id.menuCell);
        phone().setAllCellInfo(List.of(gsmCell(4200, 5679, 3)));
        assertEquals(2, cellFiles().length);
        assertEquals("5679", lastRow("CellInfo").get("CID"));
    }

    @Test
    public void aFailedRowWriteLeavesTheNextCellFileWritable() throws Exception {
        start();
        // The stream is closed under the activity, so the write for the data change fails.
        closeUnderneath("cellLogStream");
        phone().getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        Thread.sleep(1100);
        // Two clicks close and then reopen the cell file; the new file must accept the next row
        // despite the earlier failure.
        clickMenu(R.id.menuCell);
        clickMenu(R.id.menuCell);
        phone().setAllCellInfo(List.of(gsmCell(4200, 5679, 3)));
        assertEquals(2, cellFiles().length);
        assertEquals("5679", lastRow("CellInfo").get("CID"));
    }

    @Test
    public void saveEndsTheFilesWithASaveRowAndOpensNewOnes() throws Exception {
        start();
        Thread.sleep(1100);
        clickMenu(R.id.menuSave);
        File[] files = cellFiles();
        assertEquals(2, files.length);
        List<String> saved = fileLines(files[0]);
        // The saved file ends with a Save row, and the new file holds only its header line.
        assertTrue(saved.get(saved.size() - 1), saved.get(saved.size() - 1).contains(",Save,"));
        assertEquals(1, fileLines(files[1]).size());
        assertEquals(2, CellTracker.cacheFile.listFiles().length);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Saved: "));
    }

    @Test
    public void exitWritesTheExitRowClosesTheFilesAndEndsTheProcess() throws Exception {
        start();
        clickMenu(R.id.menuExit);
        // A cell arriving after Exit must not add rows, so the Exit row stays last.
        phone().setAllCellInfo(List.of(gsmCell(4200, 5678, 3)));
        List<String> lines = fileLines(cellFiles()[0]);
        assertTrue(lines.get(lines.size() - 1).contains(",Exit,"));
        // The exit itself is posted to the main looper, so idling runs it and triesToExit catches
        // it.
        assertTrue(triesToExit(ActivityTestBase::idle));
    }

    @Test
    public void uncaughtExceptionLeavesACrashFileWithItsStackTrace() throws Exception {
        start();
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the handler the activity installed, as the runtime would for a crash on this
        // thread; it must try to end the process.
        assertTrue(triesToExit(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash)));
        File[] crashFiles = CellTracker.crashOutputDir.listFiles();
        assertEquals(1, crashFiles.length);
        String report = new String(Files.readAllBytes(crashFiles[0].toPath()));
        assertTrue(report, report.contains("Exception: java.lang.IllegalStateException: boom"));
        // The stack trace must include this test's frames, so the report reaches back to where the
        // exception was created.
        assertTrue(report, report.contains("CellLogTest.java:"));
        List<String> lines = fileLines(cellFiles()[0]);
        assertTrue(lines.get(lines.size() - 1).contains(",Exit,"));
        // Besides the Exit row, the cell file must contain a "//" note line naming the exception.
        assertNotEquals(-1, String.join("\n", lines).indexOf("// Uncaught Exception java.lang.IllegalStateException: boom"));
    }
}
