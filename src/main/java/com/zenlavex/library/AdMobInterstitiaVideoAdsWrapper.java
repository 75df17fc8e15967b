/*
 * Loads one interstitial ad at a time through the Google Mobile Ads SDK and shows it on request,
 * or opens OfflineAdsActivity when no ad is ready. init must run first: it stores the activity, ad
 * unit id and offline values, builds one load callback that every request reuses, and starts the
 * first load. A failed load is retried after 30 seconds, and a new load starts as soon as an ad is
 * dismissed or fails to show. Show and dismissal events go to the native hooks declared in
 * AdMobInterstitialAdsWrapper. Each show attempt resets OfflineAdsActivity.nextAdTimer to
 * preferedAdsFrequency.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class AdMobInterstitiaVideoAdsWrapper {

    /**
     * Sent as the "DRAWABLE" extra to OfflineAdsActivity; it stays 0 until init sets it.
     */
    public static int INTERSTITIAL_OFFLINE = 0;
    public static String PACKAGE_NAME;

    private static String UNIT_AD_ID;

    /**
     * True from the moment a show starts until the ad is dismissed or fails to show; a newly
     * loaded ad sets it back to false.
     */
    private static boolean interstitialShown;
    private static boolean isDirectedForKids;

    private static Activity activity;
    /**
     * Null before the first load, after a failed load, and as soon as an ad goes on screen, so a
     * loaded ad can be shown at most once.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Built once in init and passed to every load request, so all loads share the same handlers
     * and the same retry logic.
     */
    private static InterstitialAdLoadCallback loadCb;

    public static void init(Activity act, String key, int interstitialR, String offlinePackageName, boolean directedForKids) {
        activity = act;

        isDirectedForKids = directedForKids;
        INTERSTITIAL_OFFLINE = interstitialR;
        PACKAGE_NAME = offlinePackageName;
        UNIT_AD_ID = key;

        loadCb = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                AdMobWrapper.debugLog("Interstitial.onAdFailedToLoad" + loadAdError.getMessage());

                mInterstitialAd = null;
                // The TimerTask runs on the Timer's own thread, so the retry is posted back to the
                // UI thread before the load starts.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdMobWrapper.debugLog("Schedule.requestNewInterstitial");
                                requestNewInterstitial();
                            }
                        });
                    }
                };

                // Each failure creates its own Timer, so every failed load schedules exactly one
                // retry.
                Timer timer = new Timer();
                timer.schedule(task, 30000); // retry after 30 seconds
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AdMobWrapper.debugLog("Interstitial.onAdLoaded");

                interstitialShown = false;
                mInterstitialAd = interstitialAd;

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdMobWrapper.debugLog("The ad was dismissed");
                        mInterstitialAd = null;
                        requestNewInterstitial();
                        AdMobInterstitialAdsWrapper.onInterstitialDismissed();

                        // Setting the timer again here makes the gap before the next ad count from
                        // when the user closes this one, not from when it opened.
                        OfflineAdsActivity.nextAdTimer = OfflineAdsActivity.preferedAdsFrequency;
                        interstitialShown = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdMobWrapper.debugLog("The ad failed to show");
                        mInterstitialAd = null;
                        requestNewInterstitial();
                        AdMobInterstitialAdsWrapper.onInterstitialDismissed();
                        interstitialShown = false;

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        AdMobWrapper.debugLog("The ad was shown");
                        // The reference is dropped when the ad appears, not when it closes, so
                        // isInterstitialReady is false while the ad is on screen.
                        mInterstitialAd = null;
                        interstitialShown = true;

                    }
                });
            }
        };

        // Starts the first load; it needs the activity and unit id stored just above.
        requestNewInterstitial();
    }

    public static boolean isInterstitialReady() {
        return mInterstitialAd != null;
    }

    public static boolean isInterstitialShown() {
        return interstitialShown;
    }

    /**
     * Reads activity, UNIT_AD_ID and loadCb set by init, so it only works after init. The result
     * arrives asynchronously in loadCb.
     */
    private static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, UNIT_AD_ID, adRequest, loadCb);
    }

    public static void showInterstitialAds() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    // Set before show so isInterstitialShown is already true before the SDK calls
                    // onAdShowedFullScreenContent.
                    interstitialShown = true;
                    AdMobInterstitialAdsWrapper.onInterstitialShown();
                    mInterstitialAd.show(activity);
                } else {
                    // With no ad ready, a load starts for the next call and the offline page is
                    // shown right away.
                    requestNewInterstitial();
                    showOfflineInterstitial();
                }

                // Reset in both branches, so a fallback to the offline page also restarts the gap.
                OfflineAdsActivity.nextAdTimer = OfflineAdsActivity.preferedAdsFrequency;
            }
        });
    }

    public static void showOfflineInterstitial() {
        Intent intent = new Intent(activity, OfflineAdsActivity.class);

        intent.putExtra("DRAWABLE", INTERSTITIAL_OFFLINE);
        intent.putExtra("PACKAGE", PACKAGE_NAME);

        // If no activity can be started, the exception is caught and only logged, and nothing is
        // shown.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.d("EDUCALOG", "AdMobInterstitiaVideoAdsWrapper.showOfflineInterstitial : Browser tidak ditemukan");
        }
    }
}
