/*
 * Keeps one native ad from the Google Mobile Ads AdLoader in static fields and gives its text and
 * image URIs to native code as strings. It also passes clicks and impressions back to the ad. init
 * builds the loader and a Timer that loads 500 ms later, then every ten minutes. Each new ad
 * destroys the one it replaces and calls the native onAdLoaded. While a load is in progress,
 * isAdLoaded is false, so the getters return "" and performClick and registerImpression do
 * nothing.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobNativeAdvancedWrapper {

    private static final String TAG = "EDUCALOG.AdMobNativeAd";
    public static final String TEST_KEY = "ca-app-pub-3940256099942544/2247696110";

    private static String KEY;

    private static AdLoader adLoader;
    /**
     * The current ad. It is destroyed before being replaced, and cleared to null after a failed
     * load.
     */
    private static NativeAd _ad;
    /**
     * Set to true right after loadAd is called, and cleared by the loaded and failed callbacks.
     */
    private static boolean _loadingAds = false;

    public static String getBody() {
        // Limits the body to 90 characters; a 100-character body becomes its first 87 characters
        // plus "...".
        return (isAdLoaded()) ? truncate(_ad.getBody(), 90) : "";
    }

    public static String getCallToAction() {
        // Limits the call to action to 15 characters, so a longer one keeps its first 12
        // characters plus "...".
        return (isAdLoaded()) ? truncate(_ad.getCallToAction(), 15) : "";
    }

    public static String getHeadline() {
        return (isAdLoaded()) ? truncate(_ad.getHeadline(), 25) : "";
    }

    public static String getIconURI() {
        // Returns "" when the ad has no icon.
        return (isAdLoaded() && _ad.getIcon() != null) ? _ad.getIcon().getUri().toString() : "";
    }

    public static String getImageURI() {
        // Only the first image is used; an ad without images gives "".
        return (isAdLoaded() && !_ad.getImages().isEmpty()) ? _ad.getImages().get(0).getUri().toString() : "";
    }

    public static void init(Activity act, String id) {
        KEY = id;

        adLoader = new AdLoader.Builder(act, KEY)
                .forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // The ad is taken only when the loader reports no load in
                                // progress; otherwise this call leaves every field unchanged.
                                if (!adLoader.isLoading()) {
                                    if (_ad != null)
                                        _ad.destroy();

                                    Log.d(TAG, "loadNativeAd: COMPLETE");
                                    Log.d(TAG, "icon: " + (nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null));
                                    _ad = nativeAd;
                                    _loadingAds = false;

                                    // Called after _ad and _loadingAds are updated, so native code
                                    // reading the getters sees the new ad.
                                    onAdLoaded();
                                }


                            }
                        })
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                _loadingAds = false;
                                // After a failure the held ad is destroyed and _ad is null, so
                                // isAdLoaded stays false until the next successful load.
                                if (_ad != null)
                                    _ad.destroy();
                                _ad = null;

                                Log.e(TAG, "onAdFailedToLoad: " + adError);
                            }
                        })
                .build();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                loadNativeAd();
            }
        };

        Timer timer = new Timer();
        // The first load runs after 500 ms and then every 600000 ms. Ticks that come during a load
        // are skipped by the guard in loadNativeAd.
        timer.schedule(task, 500, 10 * 60 * 1000); // reload every ten minutes
    }

    public static boolean isAdLoaded() {
        return _ad != null && !_loadingAds;
    }

    private static void loadNativeAd() {
        // Only one load runs at a time; a call made during a load returns without doing anything.
        if (_loadingAds)
            return;

        Log.d(TAG, "loadNativeAd");
        adLoader.loadAd(new AdRequest.Builder().build());
        _loadingAds = true;
    }

    public static native void onAdLoaded();

    public static void performClick() {
        if (isAdLoaded()) {
            Log.d(TAG, "performClick");
            // The click is sent with an empty Bundle of extras.
            _ad.performClick(new Bundle());
        }
    }

    public static void registerImpression() {
        if (isAdLoaded()) {
            Log.d(TAG, "registerImpression");
            // recordImpression returns false when the impression is not recorded; that result is
            // only logged.
            if (!_ad.recordImpression(new Bundle())) {
                Log.e(TAG, "registerImpression failed");
            }
        }
    }

    private static String truncate(String text, int size) {
        if (text == null)
            return "";
        if (text.length() > size) {
            // Result is exactly size characters. For example, size 25 with a 30-character headline
            // gives its first 22 characters plus "...". A missing text gives "". Expects size of at
            // least 3.
            return text.substring(0, size - 3) + "...";
        }
        return text;
    }
}
