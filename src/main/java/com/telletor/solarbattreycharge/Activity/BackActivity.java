/*
 * Shows a grid of other apps read from a JSON list cached in preferences under "exit_json", and
 * asks for confirmation on back press. setAppInList judges the cache by the hours since the stored
 * fetch time. A cache under 6 hours old, or any cache when offline, goes straight to showMoreApps.
 * Otherwise callApiForApplist fetches on a background thread. A successful fetch stores the body
 * and the time, then calls setAppInList again, which now sees a fresh cache and fills the grid.
 * The three static lists are filled in parallel by showMoreApps and read by the grid's click
 * handler.
 */
package com.telletor.solarbattreycharge.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.telletor.solarbattreycharge.Adapter.AppList_Adapter_back;
import com.telletor.solarbattreycharge.R;
import com.telletor.solarbattreycharge.Utility.CallAPI;
import com.telletor.solarbattreycharge.Utility.Glob;
import com.telletor.solarbattreycharge.gcm_notification.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity {

    private InterstitialAd interstitialAd;
    private Context contex;
    GridView appGrid;
    private InterstitialAd interstitial, nativeAd;
    private AdView mAdView;
    private LinearLayout adView, bannerLayout;
    private LinearLayout nativeAdContainer;
    private AdView adViewfb;
    private AdChoicesView adChoicesView;
    private PreferencesUtils pref;
    /**
     * listUrl, listName and listIcon are parallel by index; the click handler reads listUrl at the
     * clicked position, so all three must stay the same length and order. They are static, so they
     * are shared across instances and cleared before each refill.
     */
    public static ArrayList<String> listUrl = new ArrayList<String>();
    public static ArrayList<String> listName = new ArrayList<String>();
    public static ArrayList<String> listIcon = new ArrayList<String>();
    /**
     * Whole hours since the last stored fetch, or 0 when the stored time cannot be parsed.
     */
    private int totalHours;
    /**
     * Limits an empty or unparsable-to-list cache to one fetch per screen instance, so
     * showMoreApps and a successful fetch cannot call each other in a loop.
     */
    private boolean isAlreadyCall = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);

        pref = PreferencesUtils.getInstance(this);


        // When opened with this extra, the exit confirmation area is hidden; the grid still loads.
        if(getIntent().hasExtra("fromNotification")){

            findViewById(R.id.llConfirmExit).setVisibility(View.GONE);
        }

        appGrid = findViewById(R.id.gvAppList);
        setAppInList();
    }

    /**
     * The callback's onSuccess can run off the main thread. That is why showMoreApps hands the
     * adapter to runOnUiThread rather than setting it directly.
     */
    private void callApiForApplist() {
        Thread thread = new Thread(new Runnable() {

            public void run() {

                // On failure or cancel nothing happens, so the grid keeps whatever was already
                // shown and the old fetch time stays, which makes the next visit try again.
                CallAPI.callGet("", "exit_6/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFailure(int responseCode, String failuerMessage) {

                    }

                    @Override
                    public void onSuccess(int responseCode, String response) {
                        // Set before parsing. Because of this, an empty body or an empty "data"
                        // array in the new response does not start another fetch.
                        isAlreadyCall = true;

                        System.out.println("Response-"+response);
                        System.out.println("Code-"+responseCode);

                        // The raw body is cached as is; if it is not valid JSON, showMoreApps
                        // catches the JSONException and shows nothing.
                        pref.setPrefString("exit_json", response);
                        saveFetchTime();
                        setAppInList();

                    }
                });
            }
        });

        thread.start();
    }


    /**
     * Compares the current time with the saved fetch time, both in the format used by
     * saveFetchTime. For example, 5 h 55 min since the last fetch gives 5 after integer division,
     * so the cache is used; 6 h 0 min gives 6 and triggers a fetch when online.
     */
    private void setAppInList() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = dateFormat.format(cal.getTime());
        String prevTime =pref.getPrefString("time_of_get_app_EXIT");

        // If the stored time cannot be parsed, the catch sets totalHours to 0, so the cache path
        // is taken and an empty cache then leads to a fetch inside showMoreApps.
        try {
            Date d1 = dateFormat.parse(currentTime);
            Date d2 = dateFormat.parse(prevTime);

            // Formatting and parsing the current time drops milliseconds, so both values have
            // whole-second precision before subtracting.
            long diff = d1.getTime() - d2.getTime();
            totalHours = (int) (diff / (1000* 60 * 60));//is in hours
        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }
        // A negative difference, as when the device clock moved back past the stored time, fails
        // the first test and is treated like a stale cache.
        if (totalHours >= 0 && totalHours < 6) {

            showMoreApps();
        }else {

             // Offline, the cache is shown whatever its age.
             if (isOnline()) {
                 callApiForApplist();
            }else{

                 showMoreApps();
            }
        }

    }

    private void showMoreApps() {

        final String oldData=pref.getPrefString("exit_json");

        // An empty cache leads to a fetch unless this screen has fetched already. After the fetch
        // succeeds, the result comes back here through setAppInList.
        if(!TextUtils.isEmpty(oldData)) {

            try {
                JSONObject jsonObject = new JSONObject(oldData);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // A response with an empty "data" array leaves the previous lists and grid
                // untouched.
                if (jsonArray.length()>0) {

                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // A missing key throws JSONException and ends the loop; the lists were
                        // already cleared, so they keep only the entries read so far, and no new
                        // adapter is set.
                        JSONObject jsonObjEntry = jsonArray.getJSONObject(i);
                        String appName = jsonObjEntry.getString("application_name");
                        String appLink = jsonObjEntry.getString("application_link");
                        String appIcon = jsonObjEntry.getString("icon");

                        System.out.println("appName -" + appName);
                        System.out.println("appLink -" + appLink);
                        System.out.println("appIcon -" + appIcon);

                        // Icon file names from the response become full image addresses by
                        // prefixing a fixed base path.
                        listIcon.add("http://appserver.example/webix/images/" + appIcon);
                        listName.add(appName);
                        listUrl.add(appLink);
                    }
                    // The adapter is built on the calling thread but attached on the UI thread,
                    // since this method may run from the fetch thread.
                    final AppList_Adapter_back adapter = new AppList_Adapter_back(this, listUrl, listIcon, listName);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            appGrid.setAdapter(adapter);
                        }
                    });
                }else{

                    if(!isAlreadyCall){

                        callApiForApplist();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(!isAlreadyCall){

            callApiForApplist();
        }

            // Registered on every call, even when no data was loaded; it reads listUrl at click
            // time, so it follows the latest refill.
            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String app_link = listUrl.get(position);
                    Uri uri = Uri.parse(app_link);
                    Intent gotoLink = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(gotoLink);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can open the link.
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });

    }


    /**
     * The format here must match the one setAppInList parses, or every comparison falls into the
     * catch and yields 0.
     */
    void saveFetchTime(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = dateFormat.format(cal.getTime());
        pref.setPrefString("time_of_get_app_EXIT", currentTime);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onBackPressed() {


        // Cancelling by touching outside only closes the dialog and keeps this screen open.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.backdlg);
        dialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        Button yes = dialog.findViewById(R.id.btn_yes);
        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "No" returns to SplashActivity and closes this screen, while "Yes" only finishes
                // this screen.
                dialog.cancel();
                Intent in = new Intent(BackActivity.this,
                        SplashActivity.class);

                startActivity(in);
                finish();

            }
        });

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }
}
