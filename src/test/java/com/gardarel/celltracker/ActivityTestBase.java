/*
 * Base for Robolectric tests that drive the CellTracker activity through its real lifecycle.
 * Before each test it restores CellTracker's mutable statics to the values first seen and empties
 * the shared geolocation cache. After each test it destroys the activity and drops the crash
 * handler. Subclasses call create and resume (or start, which does both) in that order, feed radio
 * data through phone(), then read the screen lines and the newest cell file. The static helpers
 * build fake cells, parse the cell file, run the looper and catch attempts to exit the JVM.
 */
package com.gardarel.celltracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import com.google.android.gms.maps.SupportMapFragment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Starts the real activity as a user would; each test begins with the class's first static state and
 * an empty geolocation cache, as a new process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
    private static Map<Field, Object> firstStatics;
    ActivityController<CellTracker> controller;
    CellTracker activity;

    @Before
    public void restoreStatics() throws Exception {
        if (firstStatics == null) {
            firstStatics = new HashMap<>();
            for (Field field : CellTracker.class.getDeclaredFields()) {
                // Only static non-final fields are captured, since final ones cannot be reset. The
                // saved values are references: setting them back restores which object a field
                // points to, not the contents of an object a test has mutated.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    firstStatics.put(field, field.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> entry : firstStatics.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // The cache's map is private, so it is cleared through reflection on its field name
        // "fixes"; renaming that field breaks every test here.
        Field answers = MmapCache.class.getDeclaredField("fixes");
        answers.setAccessible(true);
        ((Map<?, ?>) answers.get(MmapCache.cache)).clear();
    }

    @After
    public void finish() {
        // Skips tests that never created the activity and tests where the activity already
        // destroyed itself, such as the exit path.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The activity may install a default uncaught-exception handler; clearing it keeps one
        // test's handler from firing in the next.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    CellTracker start() {
        create();
        return resume();
    }

    /**
     * Only creates the activity, so a test can set phone state or copy files before the activity
     * is shown.
     */
    CellTracker create() {
        controller = Robolectric.buildActivity(CellTracker.class).create();
        activity = controller.get();
        return activity;
    }

    /**
     * Shows the activity, then grants what it asks for as the permission dialog does: the activity
     * is paused while the dialog shows, gets the result and resumes.
     */
    CellTracker resume() {
        controller.start().postCreate(null).resume().visible();
        // Only the last permission request is answered, and every permission in it is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // The pause before and the resume after reproduce the lifecycle a real permission
            // dialog causes, so code that runs on resume sees the permissions.
            controller.pause();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            controller.resume();
        }
        // Lets main-looper work posted during startup run before the test continues.
        idle();
        return activity;
    }

    /** Opens the options menu as the action bar does and taps the item. */
    void clickMenu(int itemId) {
        // A fresh menu is built and prepared on each call, so the item's enabled or checked state
        // reflects the activity at that moment.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(itemId)).click();
    }

    com.google.android.gms.maps.GoogleMap map() {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(com.example.myandroid.R.id.map)).map;
    }

    /** Starts with the sample base-station file in the app folder, loaded before the first cell arrives. */
    void startWithSampleTable() throws IOException {
        // Makes AsyncTask work run inline on the calling thread, so the table load finishes inside
        // resume() before any cell is fed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        create();
        // The copy happens between create and resume so the file is already in place when loading
        // starts; Files.copy fails if the target file already exists.
        Files.copy(Paths.get("data/BaseStations.csv"), new File(CellTracker.appDirPath, "BaseStations.csv").toPath());
        resume();
    }

    /** Closes the open file under the activity, so that its next write fails as on a removed card. */
    void closeUnderneath(String streamField) throws Exception {
        // Reflects on a private stream field named by the caller, so the string must match the
        // field name in CellTracker.
        Field field = CellTracker.class.getDeclaredField(streamField);
        field.setAccessible(true);
        ((Closeable) field.get(activity)).close();
    }

    void touch() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10), with an event time 5 seconds after its down time.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 5000, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    ShadowTelephonyManager phone() {
        return shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    /**
     * All LTE cells use MCC "274" and MNC "01", bandwidth 20000, RSSI −70, RSRQ −10, RSSNR 12 and
     * CQI 9; only the arguments vary.
     */
    static CellInfoLte lteCell(int tac, int ci, int pci, int earfcn, int rsrp, int timingAdvance) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("274").setMnc("01").setTac(tac).setCi(ci)
                        .setPci(pci).setEarfcn(earfcn).setBandwidth(20000).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(rsrp)
                        .setRsrq(-10).setRssnr(12).setCqi(9).setTimingAdvance(timingAdvance).build())
                .build();
    }

    /**
     * GSM cells share MCC/MNC 274/01, ARFCN 10, BSIC 5, RSSI −75 and BER 0.
     */
    static CellInfoGsm gsmCell(int lac, int cid, int timingAdvance) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("274").setMnc("01").setLac(lac).setCid(cid)
                        .setArfcn(10).setBsic(5).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).setBer(0)
                        .setTimingAdvance(timingAdvance).build())
                .build();
    }

    /** The rows of the open cell file, each column under its header name. */
    static List<Map<String, String>> cellRows() throws IOException {
        // The newest file is taken as the last one in sorted path order.
        File[] files = CellTracker.cellDataDir.listFiles();
        Arrays.sort(files);
        List<String> lines = Files.readAllLines(files[files.length - 1].toPath());
        // The limit −1 keeps trailing empty fields, so an empty last column still maps to "".
        String[] header = lines.get(0).split(",", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // Lines starting with "//" are note lines written into the file, not data rows.
            if (line.startsWith("//")) continue;
            String[] values = line.split(",", -1);
            Map<String, String> row = new HashMap<>();
            // Each data row must have at least as many fields as the header, otherwise indexing
            // fails.
            for (int i = 0; i < header.length; i++) row.put(header[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Returns the last row whose source column matches, or null if none does.
     */
    static Map<String, String> lastRow(String source) throws IOException {
        Map<String, String> found = null;
        for (Map<String, String> row : cellRows()) {
            if (row.get("source").equals(source)) found = row;
        }
        return found;
    }

    /** Runs the task with the JVM's exit refused, and tells whether it tried to exit. */
    static boolean triesToExit(Runnable task) {
        // The manager allows everything except exiting, which it turns into a SecurityException,
        // so a System.exit call inside the task does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            task.run();
            return false;
        } catch (RuntimeException e) {
            // The refusal may arrive wrapped, e.g. by the looper or a handler, so the whole cause
            // chain is searched; any other exception is rethrown unchanged.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof SecurityException) return true;
            }
            throw e;
        } finally {
            // The manager is removed on every path so that later tests can exit normally.
            System.setSecurityManager(null);
        }
    }

    /** Lets the main looper run until the condition holds, for work that ends on another thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, with the looper drained each round so
        // main-thread callbacks from the other thread run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running everything that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    String line(int number) {
        // The view id is looked up by name, e.g. line(6) finds txt_message_6.
        int id = activity.getResources().getIdentifier("txt_message_" + number, "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
