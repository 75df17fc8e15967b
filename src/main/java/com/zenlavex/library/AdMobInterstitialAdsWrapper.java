/*
 * Manages an interstitial ad through the Google Mobile Ads SDK, using the shared
 * AdMobWrapper.activity. It loads with a fixed test unit id when AdMobWrapper.useAdUnitTest is
 * set, and skips loading while AdMobWrapper.appActive is false. Each request posts the load to the
 * UI thread with a fresh callback. That callback retries after 30 seconds on failure and starts a
 * new load after dismissal or a failed show. showInterstitialAds does nothing while
 * OfflineAdsActivity.nextAdTimer is positive unless forced. Otherwise it shows the ready ad or
 * opens OfflineAdsActivity. The native onInterstitialShown and onInterstitialDismissed hooks mark
 * the start and end of each ad.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobInterstitialAdsWrapper {

    /**
     * Sent as the "DRAWABLE" extra to OfflineAdsActivity; it stays 0 until init sets it.
     */
    public static int INTERSTITIAL_OFFLINE = 0;
    public static String PACKAGE_NAME;

    private static String UNIT_AD_ID;

    private static boolean interstitialShown;
    private static boolean isDirectedForKids;
    /**
     * Non-null only between a successful load and the moment the ad is shown or fails to show.
     */
    private static InterstitialAd mInterstitialAd;


    /**
     * The activity argument is not stored. Loads use AdMobWrapper.activity, which must be set
     * whenever AdMobWrapper.appActive is true, because the first request posts to it.
     */
    public static void init(Activity act, String key, int interstitialR, String offlinePackageName, boolean directedForKids) {
        isDirectedForKids = directedForKids;
        INTERSTITIAL_OFFLINE = interstitialR;
        PACKAGE_NAME = offlinePackageName;

        // In test mode the key argument is ignored and the fixed test unit id is used instead.
        if (AdMobWrapper.useAdUnitTest) {
            UNIT_AD_ID = "ca-app-pub-3940256099942544/1033173712";

            AdMobWrapper.debugLog("Interstitial using Test AD ID: " + UNIT_AD_ID);
        } else
            UNIT_AD_ID = key;

        requestNewInterstitial();
    }

    public static boolean isInterstitialReady() {
        return mInterstitialAd != null;
    }

    public static boolean isInterstitialShown() {
        return interstitialShown;
    }

    /**
     * Called from Java just before an ad is shown, and also by the other interstitial wrapper.
     */
    public static native void onInterstitialShown();

    /**
     * Called after each dismissal or failed show, so it pairs with an earlier onInterstitialShown.
     */
    public static native void onInterstitialDismissed();

    private static void requestNewInterstitial() {

        // An inactive app means no load and no retry timer. A retry that finds the app inactive
        // ends the retry chain, and loading resumes only on a later show or dismissal.
        if(AdMobWrapper.appActive == false)
            return;

        AdMobWrapper.debugLog("Interstitial.requestNewInterstitial");

        // Built on the calling thread and made final so the Runnable below can capture it.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // The load is posted to the UI thread because callers include Timer threads, such as the
        // retry task below.
        AdMobWrapper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.load(AdMobWrapper.activity, UNIT_AD_ID, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        AdMobWrapper.debugLog("Interstitial.onAdFailedToLoad" + loadAdError.getMessage());
                        mInterstitialAd = null;
                        // This retry calls requestNewInterstitial straight from the Timer thread;
                        // that is enough because the method posts its own work to the UI thread.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                AdMobWrapper.debugLog("Schedule.requestNewInterstitial");
                                requestNewInterstitial();
                            }
                        };

                        Timer timer = new Timer();
                        timer.schedule(task, 30000); // retry after 30 seconds
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // getResponseInfo gives the class name of the mediation adapter that
                        // served this ad, which is logged for debugging.
                        AdMobWrapper.debugLog("InterstitialAd adapter class name: " + interstitialAd.getResponseInfo().getMediationAdapterClassName());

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
                                onInterstitialDismissed();

                                // Restarts the gap before the next ad from the moment this one is
                                // closed.
                                OfflineAdsActivity.nextAdTimer = OfflineAdsActivity.preferedAdsFrequency;
                                interstitialShown = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                AdMobWrapper.debugLog("The ad failed to show: " + adError.getMessage());
                                mInterstitialAd = null;
                                requestNewInterstitial();
                                // Native code heard onInterstitialShown, so it hears the end too.
                                onInterstitialDismissed();
                                interstitialShown = false;

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                AdMobWrapper.debugLog("The ad was shown");
                                // The reference is cleared once the ad is on screen, so
                                // isInterstitialReady is false during display and this ad cannot
                                // be shown again.
                                mInterstitialAd = null;
                                interstitialShown = true;

                            }
                        });
                    }
                });

                // When the inspector flag is set, the inspector opens after every load request,
                // including each 30-second retry.
                if(AdMobWrapper.useAdsInspector) {
                    MobileAds.openAdInspector(AdMobWrapper.activity, new OnAdInspectorClosedListener() {
                        @Override
                        public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                            if (adInspectorError != null) {
                                AdMobWrapper.debugLog("MobileAds.openAdInspector ERROR" + adInspectorError.getMessage() + " with code " + adInspectorError.getCode());
                            } else {
                                AdMobWrapper.debugLog("MobileAds.openAdInspector NO ERROR ");
                            }

                        }
                    });
                }
            }
        });
    }

    public static void showInterstitialAds() {
        // Not forced, so the nextAdTimer check applies.
        showInterstitialAds(false);
    }

    /**
     * For example, with must false and nextAdTimer at 5, the call returns at once, with no load
     * and no timer reset. With nextAdTimer at 0 or must true, it goes on and sets the timer to
     * preferedAdsFrequency at the end.
     */
    public static void showInterstitialAds(boolean must) {

        if (!must && OfflineAdsActivity.nextAdTimer > 0)
            return;

        if (mInterstitialAd != null) {
            // The flag and the native onInterstitialShown fire before the ad is shown on the UI
            // thread. If showing then fails, the flag is cleared and the native dismissal is sent.
            // The ad is taken now, as the field may be cleared before the UI thread runs.
            final InterstitialAd ad = mInterstitialAd;
            interstitialShown = true;
            onInterstitialShown();
            AdMobWrapper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.show(AdMobWrapper.activity);
                }
            });
        } else {
            // With no ad ready, a load starts for later and the offline page is shown now.
            requestNewInterstitial();
            showOfflineInterstitial();
        }

        // Reset on both paths, but not on the early return above.
        OfflineAdsActivity.nextAdTimer = OfflineAdsActivity.preferedAdsFrequency;
    }

    public static void showOfflineInterstitial() {
        Intent intent = new Intent(AdMobWrapper.activity, OfflineAdsActivity.class);

        intent.putExtra("DRAWABLE", INTERSTITIAL_OFFLINE);
        intent.putExtra("PACKAGE", PACKAGE_NAME);

        // A failure to start the activity is caught and only logged.
        try {
            AdMobWrapper.activity.startActivity(intent);
        } catch (Exception e) {
            AdMobWrapper.debugLog("AdMobInterstitialAdsWrapper.showOfflineInterstitial : Browser tidak ditemukan");
        }
    }
}
