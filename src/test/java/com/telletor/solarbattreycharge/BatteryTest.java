/*
 * Robolectric tests of the battery screen ActivityMain, its BetteryReceiver and
 * BatteryChargingStatus. Battery levels arrive as ACTION_BATTERY_CHANGED broadcasts carrying only
 * a "level" extra. The receiver stores "lightstatus" and "BatteryFull" in default preferences, and
 * the screen's background animation reads them on each step. Time is driven by idling the paused
 * main looper, so each timer step runs only when a test advances the clock.
 */
package com.telletor.solarbattreycharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.solarbattreycharge.Activity.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
    }

    static int tick(ActivityMain activity) {
        // Advances the clock 70 ms and returns the background's resource id; the test expects
        // exactly one animation step per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
        return shadowOf(activity.findViewById(R.id.rlMainActivity).getBackground()).getCreatedFromResId();
    }

    @Test
    public void batteryScreenShowsLevelAndAnimatesBackground() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        activity.sendBroadcast(battery(42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BATTERY : 42%", ((TextView) activity.findViewById(R.id.tvBettryInfo)).getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean("lightstatus", true).putBoolean("BatteryFull", false).commit();
        List<Integer> frames = List.of(R.drawable.bateria1_1, R.drawable.bateria1_2, R.drawable.bateria1_3, R.drawable.bateria1_4);
        // The starting frame is not fixed, so later frames are checked relative to it: with at = 2
        // the next five are frames 3, 0, 1, 2, 3.
        int at = frames.indexOf(tick(activity));
        for (int i = 1; i <= 5; i++) {
            assertEquals(frames.get((at + i) % 4).intValue(), tick(activity));
        }
        prefs.edit().putBoolean("BatteryFull", true).commit();
        // A full charge holds the last frame instead of cycling.
        assertEquals(R.drawable.bateria1_4, tick(activity));
        assertEquals(R.drawable.bateria1_4, tick(activity));
        prefs.edit().putBoolean("lightstatus", false).commit();
        // Without daylight the night scene replaces the battery frames.
        assertEquals(R.drawable.nightscen, tick(activity));

        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        prefs.edit().putBoolean("lightstatus", true).commit();
        // Turning the light back on after destroy must leave the night scene, which shows the
        // timer no longer changes the background.
        assertEquals("background still changes after destroy", R.drawable.nightscen, tick(activity));
    }

    @Test
    public void receiverStoresDaylightFrom8AmTo5PmAndFullChargeAt100() {
        ActivityMain context = Robolectric.buildActivity(ActivityMain.class).create().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // hour, AM_PM, daylight: 3 AM, 8 AM, noon, 5 PM, 6 PM.
        int[][] cases = {{3, 0, 0}, {8, 0, 1}, {0, 1, 1}, {5, 1, 1}, {6, 1, 0}};
        for (int[] c : cases) {
            ShadowToast.reset();
            BetteryReceiver.BatteryStatus(new TextView(context), c[0], c[1]).onReceive(context, battery(99));
            // The default is the opposite of the expected value, so an unset key fails the check.
            assertEquals("hour " + c[0] + " AM_PM " + c[1], c[2] == 1, prefs.getBoolean("lightstatus", c[2] != 1));
            // A toast appears only at night.
            assertEquals(c[2] == 1, ShadowToast.getTextOfLatestToast() == null);
            // Level 99 is not full, and no dialog may appear below 100.
            assertFalse(prefs.getBoolean("BatteryFull", true));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BroadcastReceiver receiver = BetteryReceiver.BatteryStatus(new TextView(context), 10, 0);
        receiver.onReceive(context, battery(100));
        receiver.onReceive(context, battery(100));
        // Two broadcasts at 100 must leave one shown dialog, not two.
        assertEquals("dialogs stack", 1, ShadowDialog.getShownDialogs().size());
        assertTrue(prefs.getBoolean("BatteryFull", false));
        assertEquals("Fully Charged", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chargingUpdateCyclesFromLevelFrame() {
        List<Integer> shown = new ArrayList<>();
        // Records each resource id instead of drawing it, so the sequence of frames can be
        // compared.
        ImageView view = new ImageView(Robolectric.buildActivity(ActivityMain.class).get()) {
            @Override
            public void setImageResource(int resId) {
                shown.add(resId);
            }
        };
        BatteryChargingStatus status = new BatteryChargingStatus();
        int[] images = {10, 11, 12, 13, 14, 15, 16, 17, 18};
        // A second call must not leave a second timer running.
        status.BatteryChargingUpdate(view, images, 60);
        status.BatteryChargingUpdate(view, images, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // 60/12 = 5: images 5 to 8, then back to 5, one every 500 ms.
        assertEquals(List.of(15, 16, 17, 18, 15, 16, 17), shown);
    }
}
