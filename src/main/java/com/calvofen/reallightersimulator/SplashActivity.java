/*
 * Shows a full-screen interstitial ad at launch and then opens MainActivity, waiting at most five
 * seconds for the ad to load. The Started flag decides whether the ad-load callback or the delayed
 * runnable acts first, and the other then does nothing. If the ad is shown, MainActivity starts
 * when it is closed; if the timer wins, MainActivity starts at once and an ad that loads later is
 * never shown.
 */
package com.calvofen.reallightersimulator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by whichever of the ad callback or the timer runs first.
     */
    boolean Started;
    InterstitialAd mInterstitialAd;
    Handler DelayedStart;
    Runnable r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate; no layout is set, so only the window itself shows while
        // waiting.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown only if the timer hasn't already moved on.
                if(!Started) {
                    Started = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // finish() keeps Back from returning to the splash.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // Fall back to the main screen if no ad has been shown within 5 seconds
        DelayedStart = new Handler();
        r = new Runnable() {
            public void run() {
                if(!Started) {
                    Started = true;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                }
            }
        };

        // 5000 ms is the longest wait for the ad before continuing.
        DelayedStart.postDelayed(r, 5000);


    }

    @Override
    protected void onDestroy() {
        // A splash left with Back, or recreated, starts nothing afterwards.
        DelayedStart.removeCallbacks(r);
        super.onDestroy();
    }
}
