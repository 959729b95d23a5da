/*
 * Robolectric tests of BackActivity, the exit screen. An HTTP proxy setting sends the app's
 * requests to a local AppServer that serves apps from a data file written into a temporary folder.
 * The tests check the fetch, the cached copy in the "exit_json" and "time_of_get_app_EXIT"
 * preferences, the six-hour cache rule, taps on apps, the exit dialog, the notification extra, and
 * empty or failing answers. The helpers poll the main looper so that posted callbacks run.
 */
package com.telletor.solarbattreycharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.telletor.solarbattreycharge.Activity.*;
import com.telletor.solarbattreycharge.Utility.Glob;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by proxyTo and stopped after each test.
     */
    HttpServer server;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Points the app at the app server's replacement, serving the given data file's lines. */
    void serve(String data) throws Exception {
        Path dir = tmp.getRoot().toPath();
        Files.createDirectory(dir.resolve("images"));
        Files.copy(Paths.get("stubs/appserver/images/icon.png"), dir.resolve("images/icon.png"));
        if (data != null) {
            Files.writeString(dir.resolve("apps.txt"), data);
        }
        // Port 0 lets the system pick a free port.
        proxyTo(AppServer.start(0, dir.resolve("apps.txt")));
    }

    void proxyTo(HttpServer server) {
        this.server = server;
        // With these properties HttpURLConnection sends requests for any http host through the
        // local server, which routes them by path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls at most 500 times, 10 ms apart (about 5 s), running due main-looper tasks each round
     * so posted results land; the final assert fails if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Null until the activity has set an adapter on the grid.
     */
    static ListAdapter apps(BackActivity activity) {
        return ((GridView) activity.findViewById(R.id.gvAppList)).getAdapter();
    }

    static String name(BackActivity activity, int position) {
        // A null convertView makes the adapter inflate a fresh cell for the position.
        return ((TextView) apps(activity).getView(position, null, null).findViewById(R.id.tvAppName)).getText().toString();
    }

    static BackActivity start() {
        return Robolectric.buildActivity(BackActivity.class).setup().get();
    }

    /**
     * Stores a one-app list and a fetch time that many hours back, in the dd-MM-yyyy HH:mm:ss
     * format; for 5 hours that is now minus 18,000,000 ms.
     */
    void cache(int hoursAgo) {
        prefs.edit().putString("exit_json", "{\"data\":[{\"application_name\":\"Cached\",\"application_link\":"
                + "\"market://details?id=cached\",\"icon\":\"icon.png\"}]}").putString("time_of_get_app_EXIT",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L))).commit();
    }

    @Test
    public void fetchesListAndShowsNamesAndIcons() throws Exception {
        // Only lines whose first field equals Glob.appID are served, so "Moon" is filtered out and
        // two apps remain in file order.
        serve(Glob.appID + "\tSolar Torch\thttp://apps.example/torch\ticon.png\n"
                + "other\tMoon\thttp://apps.example/moon\ticon.png\n"
                + Glob.appID + "\tSun Clock\thttp://apps.example/clock\ticon.png\n");
        BackActivity activity = start();
        waitFor(() -> apps(activity) != null);
        assertTrue(prefs.getString("exit_json", "").contains("\"Sun Clock\""));
        assertNotEquals("", prefs.getString("time_of_get_app_EXIT", ""));
        assertEquals(2, apps(activity).getCount());
        assertEquals("Solar Torch", name(activity, 0));
        assertEquals("Sun Clock", name(activity, 1));

        ImageView icon = apps(activity).getView(0, null, null).findViewById(R.id.ivAppIcon);
        // The placeholder shows until the download thread posts the decoded bitmap.
        assertEquals(R.drawable.app_icon_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The replacement's icon is 16 pixels wide, the placeholder 64.
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test
    public void usesCacheForSixHoursThenFetchesWhenOnline() throws Exception {
        serve(Glob.appID + "\tFresh\thttp://apps.example/fresh\ticon.png\n");
        // A 5-hour-old list is fresh enough: "Cached" shows even though the server would give
        // "Fresh".
        cache(5);
        assertEquals("Cached", name(start(), 0));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, even a 7-hour-old list is shown instead of fetching.
        shadowOf(cm).setActiveNetworkInfo(null);
        cache(7);
        assertEquals("Cached", name(start(), 0));

        // Online again with the stale cache, the activity fetches and replaces the cached list.
        shadowOf(cm).setActiveNetworkInfo(network);
        BackActivity online = start();
        waitFor(() -> apps(online) != null && "Fresh".equals(name(online, 0)));
        assertTrue(prefs.getString("exit_json", "").contains("Fresh"));
    }

    @Test
    public void tappingAnAppOpensItsLinkOrToastsWithoutHandler() {
        cache(0);
        BackActivity activity = start();
        // Makes startActivity throw when no activity resolves the intent, so the first tap takes
        // the toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        GridView grid = activity.findViewById(R.id.gvAppList);
        grid.performItemClick(null, 0, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cached"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        // Now an activity resolves the market link, so the same tap starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, store);
        grid.performItemClick(null, 0, 0);
        // filterEquals compares action, data, type, class and categories, not extras.
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void backAsksToExitYesFinishesNoRestarts() {
        cache(0);
        BackActivity activity = start();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());

        BackActivity other = start();
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        // "No" restarts the app from the launcher screen and still finishes this one.
        assertEquals(SplashActivity.class.getName(), StartTest.nextStarted(other));
        assertTrue(other.isFinishing());
    }

    @Test
    public void fromNotificationHidesExitConfirmation() {
        cache(0);
        Intent intent = new Intent().putExtra("fromNotification", true);
        BackActivity activity = Robolectric.buildActivity(BackActivity.class, intent).setup().get();
        // Started from a notification, the confirmation panel is gone; the plain start below keeps
        // it visible.
        assertEquals(View.GONE, activity.findViewById(R.id.llConfirmExit).getVisibility());
        assertEquals(View.VISIBLE, start().findViewById(R.id.llConfirmExit).getVisibility());
    }

    @Test
    public void emptyBodyIsFetchedOnlyOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends 200 with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        proxyTo(empty);
        start();
        // A fixed wait, then exactly one request: an empty answer must not trigger a retry.
        Thread.sleep(500);
        assertEquals(1, requests.get());
    }

    @Test
    public void serverErrorLeavesCacheAndGridEmpty() throws Exception {
        // The 500 from a missing data file must leave both the cache and the grid untouched.
        serve(null); // no data file: the replacement answers 500
        BackActivity activity = start();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("exit_json", ""));
        assertNull(apps(activity));
    }
}
