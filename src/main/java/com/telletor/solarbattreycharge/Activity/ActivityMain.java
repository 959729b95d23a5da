/*
 * Shows the battery charging screen, whose background is driven by two flags in the default shared
 * preferences. The receiver from BetteryReceiver writes those flags on each battery broadcast and
 * puts the level into the text view. A repeating CountDownTimer reads the flags every 70 ms to
 * pick the background: a fixed full image, a four-frame cycle, or a night scene. The hour and
 * AM/PM are read once in Initilization and passed to the receiver, so day or night is judged by
 * the time this screen was created. onDestroy stops the timer and unregisters the receiver.
 */
package com.telletor.solarbattreycharge.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.solarbattreycharge.R;

import java.util.Calendar;

public class ActivityMain extends Activity {
    private BatteryChargingStatus _objectBattery;
    /**
     * Snapshot of Calendar.HOUR (0-11) and AM_PM taken at creation; it is not refreshed while the
     * screen stays open.
     */
    private int _timeHour, _timeAmPm;
    private TextView _txtViewInfo;

    private RelativeLayout rlmain;
    /**
     * Frames shown in this order while charging in daylight; the last one is also the fixed image
     * once the battery is full.
     */
    private int[] _imgViewBackgroundIds = {R.drawable.bateria1_1, R.drawable.bateria1_2, R.drawable.bateria1_3, R.drawable.bateria1_4};

    /**
     * Index of the next frame to show, from 0 to the array length; the tick logic wraps it.
     */
    int backgroundIndex;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private CountDownTimer timer;
    private BroadcastReceiver batteryReceiver;

    /**
     * Looks up views by id, so it must run after setContentView.
     */
    private void Initilization() {
        _txtViewInfo = findViewById(R.id.tvBettryInfo);
        rlmain = findViewById(R.id.rlMainActivity);
        _objectBattery = new BatteryChargingStatus();
        Calendar cal = Calendar.getInstance();
        // HOUR is on the 12-hour clock, so noon and midnight both give 0 and only AM_PM tells them
        // apart.
        _timeHour = cal.get(Calendar.HOUR);
        _timeAmPm = cal.get(Calendar.AM_PM);
        backgroundIndex = 0;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Initilization();

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // The receiver keeps the hour snapshot and the text view for as long as it is registered.
        batteryReceiver = BetteryReceiver.BatteryStatus(_txtViewInfo, _timeHour, _timeAmPm);
        registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // Changes the background every 70 ms. onFinish restarts the timer after 44 s, so it keeps
        // running until onDestroy cancels it.
        timer = new CountDownTimer(44000, 70) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The default of true means the daylight branch is taken until the receiver has
                // stored a value.
                if (prefs.getBoolean("lightstatus", true)) {
                    if (prefs.getBoolean("BatteryFull", false)) {
                        rlmain.setBackgroundResource(R.drawable.bateria1_4);

                    } else {

                        // Trace: indices 0, 1, 2 and 3 show frames in turn; at 4 the else branch
                        // resets to 0, shows frame 0 and leaves the index at 1, so one full cycle
                        // takes four ticks, or 280 ms.
                        if (backgroundIndex < _imgViewBackgroundIds.length) {
                            rlmain.setBackgroundResource(_imgViewBackgroundIds[backgroundIndex]);
                            backgroundIndex++;
                        } else {
                            backgroundIndex = 0;
                            rlmain.setBackgroundResource(_imgViewBackgroundIds[backgroundIndex++]);

                        }
                    }

                } else {
                    if (!prefs.getBoolean("lightstatus", false)) {
                        rlmain.setBackgroundResource(R.drawable.nightscen);

                    }
                }
            }

            @Override
            public void onFinish() {
                timer.start();

            }
        }.start();


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling matters because onFinish would otherwise restart the timer forever.
        timer.cancel();
        // Unregistering stops broadcasts from reaching a text view of a destroyed screen.
        unregisterReceiver(batteryReceiver);
    }


}
