package com.zenlavex.library;

import android.app.Activity;
import android.util.Log;

/**
 * Shared state of the ad wrappers: the game's activity, whether the app is in the foreground, and
 * the test unit and ad inspector switches.
 */
public class AdMobWrapper {
    private static final String TAG = "EDUCALOG";

    public static Activity activity;
    /**
     * Cleared by onPause and set again by onResume; the wrappers skip loads and banner checks while
     * it is false.
     */
    public static boolean appActive = false;
    public static boolean useAdUnitTest = false;
    public static boolean useAdsInspector = false;

    public static void init(Activity _activity) {
        activity = _activity;
        appActive = true;
    }

    public static void onPause() {
        appActive = false;
    }

    public static void onResume() {
        appActive = true;
    }

    public static void debugLog(String str) {
        Log.d(TAG, str);
    }
}
