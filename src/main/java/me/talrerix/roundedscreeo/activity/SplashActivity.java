/*
 * Shows a splash layout while an interstitial ad loads, then opens MainActivity. Two delayed
 * checks on the same Handler run 2000 ms and then 3000 ms later. Each one shows the ad if it has
 * loaded, and otherwise the last check opens MainActivity directly. If the ad is shown, closing it
 * is what opens MainActivity. interstitialAdInit must run before the checks so that the
 * interstitialAd field is set when they fire.
 */
package me.talrerix.roundedscreeo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import me.talrerix.roundedscreeo.MainActivity;
import me.talrerix.roundedscreeo.R;
import me.talrerix.roundedscreeo.util.AppConfig;
import me.talrerix.roundedscreeo.util.DLog;

public class SplashActivity extends AppCompatActivity{
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so posted checks run on the UI thread.
     */
    private Handler handler = new Handler();
    private InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_layout);

        try{
            interstitialAdInit();
            // Example timeline: if the ad loads at 3.5 s, the 2 s check misses it and the 5 s
            // check shows it. If the ad never loads, MainActivity opens at 5 s.
            waitForAdFirstTime();
        }catch(Exception ex){
            DLog.e(TAG, "on create error", ex);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash drops the pending checks, so MainActivity is not opened afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    private void waitForAdFirstTime(){
        try{
            DLog.d(TAG, "wait for first time");
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if(interstitialAd != null && interstitialAd.isLoaded() == true){
                        interstitialAd.show();
                    }else{
                        // Chains a second, longer wait instead of giving up after the first miss.
                        waitForAdSecondTime();
                    }
                }
            }, 2000);
        }catch(Exception ex){
            DLog.e(TAG, "wait for ad error", ex);
        }
    }

    private void waitForAdSecondTime(){
        try{
            DLog.d(TAG, "wait for second time");
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if(interstitialAd != null && interstitialAd.isLoaded() == true){
                        interstitialAd.show();
                    }else{
                        // Runs once the ad still has not loaded after about 5 s in total, so the
                        // splash never waits longer than that on the ad.
                        openMainActivity();
                    }
                }
            }, 3000);
        }catch(Exception ex){
            DLog.e(TAG, "wait for ad error", ex);
        }
    }

    private void interstitialAdInit(){
        try{
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));
            // Only onAdClosed is overridden, so a failed load triggers no navigation and the
            // delayed checks decide when to move on.
            interstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdClosed() {
                    try{
                        openMainActivity();
                    }catch(Exception ex){
                        DLog.e(TAG, "finish error", ex);
                    }
                }

            });
            loadNextInterstitialAd();
        }catch(Exception ex){
            DLog.e(TAG, "interstitial ad init error", ex);
        }
    }

    private void loadNextInterstitialAd(){
        try{
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            if(AppConfig.TEST_MODE){
                adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            }

            if(interstitialAd != null){
                AdRequest adRequest = adRequestBuilder.build();
                interstitialAd.loadAd(adRequest);
            }
        }catch(Exception ex){
            DLog.e(TAG, "load next interstitial ad error", ex);
        }
    }

    private void openMainActivity(){
        try{
            DLog.d(TAG, "open main activity");

            Intent intent = new Intent(this, MainActivity.class);

            startActivity(intent);

            // Finishing the splash means pressing back in MainActivity does not return here.
            finish();
        }catch(Exception ex){
            DLog.e(TAG, "open main activity error", ex);
        }
    }
}
