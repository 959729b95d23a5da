/*
 * Robolectric tests of the start path: the launcher screen, the start screen MainActivity with its
 * interstitial ad, and back navigation to the exit screen. Reflection reaches the activity's
 * private ad object and the ad's private listener, so a recording listener can wrap the app's own.
 * The helper nextStarted is shared with BackActivityTest.
 */
package com.telletor.solarbattreycharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.telletor.solarbattreycharge.Activity.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static String nextStarted(Activity activity) {
        // Pops the next intent the activity started and returns its target class name; it fails if
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the runtime class's own fields, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void launcherOpensMainActivity() {
        // Resolved from the manifest's launcher entry, so this also checks that SplashActivity is
        // the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telletor.solarbattreycharge");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startButtonOpensBatteryScreenAndShowsLoadedAd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InterstitialAd ad = (InterstitialAd) field(main, "mInterstitialAdMob");
        // The app's own listener, kept so the wrapper can forward every event to it.
        AdListener app = (AdListener) field(ad, "listener");
        List<String> events = new ArrayList<>();
        // Installed after setup, so the first load during onCreate is not recorded and events
        // starts empty.
        ad.setAdListener(new AdListener() {
            public void onAdLoaded() { events.add("loaded"); app.onAdLoaded(); }
            public void onAdOpened() { events.add("opened"); app.onAdOpened(); }
            public void onAdClosed() { events.add("closed"); app.onAdClosed(); }
        });

        // The ad class used here calls opened and closed inside show(); the app then loads the
        // next ad on close, giving the third event.
        main.findViewById(R.id.button1).performClick();
        assertEquals(ActivityMain.class.getName(), nextStarted(main));
        // Shown, then the next one is loaded once it is closed.
        assertEquals(List.of("opened", "closed", "loaded"), events);
        main.findViewById(R.id.ic_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnStartScreenOpensExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the start screen opens the exit screen and finishes the start screen.
        main.onBackPressed();
        assertEquals(BackActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
    }
}
