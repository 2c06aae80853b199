/*
 * Drives the running activity through broadcasts, long clicks, options-menu items and a
 * save-and-recreate cycle. It then checks the text lines, toasts, window brightness, action bar,
 * menu state and map that the activity exposes. Each test calls start() first. Broadcasts and most
 * clicks are followed by running the main looper, so queued handlers have finished before the
 * asserts. The dimmer test mixes real sleeps with virtual looper time, so its steps must stay in
 * order.
 */
package com.gardarel.celltracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import com.example.myandroid.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13 and 15: broadcasts, menus, long clicks, the dimmer and the saved state. */
public class InteractionTest extends ActivityTestBase {

    /**
     * Sends a battery broadcast with scale 100, so the percent passes unchanged as the level.
     * Voltage is in millivolts and temperature in tenths of a degree, and plugged 0 means
     * unplugged. It idles the main looper so the receiver has run before the method returns.
     */
    private void battery(int percent) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 3850);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the window's screenBrightness: 0.3 when dimmed and 1 at full, as the dimmer test
     * asserts.
     */
    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void batteryBroadcastsShowOnLineTenAndALowBatteryExits() throws Exception {
        start();
        battery(80);
        // 3850 mV shows as 3.85 V and 312 tenths as 31.2 C.
        assertTrue(line(10), line(10).startsWith("BAT 80% 3.85 V 31.2 C"));
        // At 5% the activity tries to exit; the toast and the last cell row tagged "Blow" are left
        // behind by that exit.
        assertTrue(triesToExit(() -> battery(5)));
        assertEquals("Battery low (5% 3.85 V)", ShadowToast.getTextOfLatestToast());
        assertTrue(cellRows().get(cellRows().size() - 1).get("source").equals("Blow"));
    }

    @Test
    public void airplaneModeBroadcastToastsAndResetsTheCellLines() {
        start();
        phone().setAllCellInfo(List.of(lteCell(99, 1234, 7, 1300, -95, 5)));
        activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AIRPLANE_MODE ON", ShadowToast.getTextOfLatestToast());
        assertTrue(line(8), line(8).startsWith("LTE  not registered"));
        assertTrue(line(3), line(3).startsWith("EVDo N/A"));
    }

    @Test
    public void longClicksToggleTheActionBarAndDimTheScreenAndTheDimmerDimsLater() throws Exception {
        start();
        View line1 = activity.findViewById(R.id.txt_message_1);
        line1.performLongClick();
        idle();
        assertFalse(activity.getActionBar().isShowing());
        line1.performLongClick();
        idle();
        assertTrue(activity.getActionBar().isShowing());

        activity.findViewById(R.id.txt_message_12).performLongClick();
        assertEquals(0.3f, brightness(), 0);

        // Waits over a second of wall-clock time before the data-connection callback, which then
        // restores full brightness.
        Thread.sleep(1100);
        // 2 is TelephonyManager.DATA_CONNECTED and 13 is NETWORK_TYPE_LTE.
        phone().getListener().onDataConnectionStateChanged(2, 13);
        assertEquals(1f, brightness(), 0);
        // Still bright after 29 s of looper time but dim after 31 s, so the dimmer fires between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1f, brightness(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.3f, brightness(), 0);
    }

    @Test
    public void menuItemsReachTheirHandlers() {
        start();
        // The first Version click only toasts, and the debug item stays hidden; three more clicks
        // set CellTracker.debug, and the toast gains "(DBG)".
        clickMenu(R.id.menuVersion);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Version "));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuDebug).isVisible());
        clickMenu(R.id.menuVersion);
        clickMenu(R.id.menuVersion);
        clickMenu(R.id.menuVersion);
        assertTrue(CellTracker.debug);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("(DBG)"));
        // Toggling the debug item checks it; onPrepareOptionsMenu must run again before the menu
        // reflects it.
        clickMenu(R.id.menuDebug);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuDebug).isVisible());
        assertTrue(menu.findItem(R.id.menuDebug).isChecked());

        clickMenu(R.id.menuAirplane);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Flushing hides the action bar once the looper has run.
        clickMenu(R.id.menuFlush);
        idle();
        assertFalse(activity.getActionBar().isShowing());

        clickMenu(R.id.menuAllowBackground);
        // The background toast only appears when the activity is paused.
        controller.pause();
        assertEquals("CellTracker will continue to run in the background", ShadowToast.getTextOfLatestToast());
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuAllowBackground).isChecked());
    }

    @Test
    public void satelliteAndMmapStayOffWhenTheActivityIsRecreated() {
        start();
        clickMenu(R.id.menuSatellite);
        clickMenu(R.id.menuMmap);
        map().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(15f));
        Bundle saved = new Bundle();
        // The zoom is saved under the "Zoom" key, 15 here.
        activity.onSaveInstanceState(saved);
        assertEquals(15f, saved.getFloat("Zoom"), 0);

        controller.recreate();
        // recreate() builds a new activity, so the field must be reassigned before anything else
        // is read from it.
        activity = controller.get();
        idle();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuSatellite).isChecked());
        assertFalse(menu.findItem(R.id.menuMmap).isChecked());
        // In GoogleMap's constants, 1 is normal, 2 satellite, 3 terrain and 4 hybrid; the restored
        // satellite setting gives 4 and the zoom of 15 is reapplied.
        assertEquals(4, map().mapType);
        assertEquals(15f, map().zoom, 0);
    }
}
