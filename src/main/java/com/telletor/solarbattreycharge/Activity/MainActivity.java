/*
 * Start screen that offers the charging screen and shows an AdMob interstitial over it. onCreate
 * creates and loads the ad before wiring the start button. The start button opens ActivityMain and
 * then shows the ad only if it has finished loading. Closing an ad loads the next one, so a later
 * tap can show another. Back press opens BackActivity.
 */
package com.telletor.solarbattreycharge.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telletor.solarbattreycharge.R;

public class MainActivity extends Activity {

	Button startButton;
	private InterstitialAd mInterstitialAdMob;
    Boolean adsReady=true;
    /**
     * Needs mInterstitialAdMob to exist; onCreate creates it before the first call.
     */
    private void loadAdmobAd() {

		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());

	}private InterstitialAd createAdmobFullAd() {
		InterstitialAd admobAd = new InterstitialAd(this);
		admobAd.setAdUnitId(getString(R.string.interstitial_full_screen));

		admobAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				// Reloading after each close keeps an ad ready for the next tap on the start
				// button.
				loadAdmobAd();

			}

			@Override
			public void onAdOpened() {

			}
		});
		return admobAd;
	}private void showAdmobInterstitial() {
		// If the ad has not loaded, nothing is shown and the tap only opens the charging screen.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();

		  startButton = findViewById(R.id.button1);
	        startButton.setOnClickListener(new InterstitialOpenListener());
	    adsReady = false;

		findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to BackActivity instead of leaving directly, and this screen is finished.
		startActivity(new Intent(this, BackActivity.class));
		finish();
	}

	class InterstitialOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {

            // The charging screen is started first, so the interstitial, when loaded, is shown
            // over it.
            startActivity(new Intent(MainActivity.this, ActivityMain.class));
			showAdmobInterstitial();
        }
    }


}
