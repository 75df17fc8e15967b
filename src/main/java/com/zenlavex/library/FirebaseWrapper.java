/*
 * Keeps process-wide Firebase state in static fields: an Analytics instance, a pending
 * custom-parameter bundle, the FCM registration token, and a Remote Config instance whose fetch
 * progress is tracked by a three-state flag. init must run first. It creates the bundle and the
 * Analytics instance, requests the token, registers an in-code default for the interstitial
 * frequency and starts one fetch. The typed getConfig readers return remote values only after that
 * fetch has succeeded; otherwise they return the caller's default. As a FirebaseMessagingService
 * subclass, the class also receives token-refresh callbacks from the messaging service.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class FirebaseWrapper extends FirebaseMessagingService {
    /**
     * The getters and isRemoteConfigUpdated read this flag, and only the value 2 lets remote
     * values through.
     */
    private static int remoteConfigStatus = 0; //0 pas encore lancé le fetch, 1 pas réussi encore, 2 réussi
    private static Activity activity;
    private static final String TAG = "EDUCALOG";

    /**
     * Starts empty and is overwritten asynchronously once the token request started in init
     * succeeds, so a caller may read an empty string before then.
     */
    public static String messagingToken = "";

    public static String CONFIG_INTERSTITIAL_ADS_FREQUENCY = "interstitial_ads_frequency";  //celui là faut pouvoir overrider je pense

    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Collects parameters from the addParameter overloads until the custom logEvent sends and
     * clears them; it stays null until init has run, so adding a parameter earlier throws
     * NullPointerException.
     */
    private static Bundle CustomBundle;

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean DEBUG_MODE = false;


    public static void addParameter(String param, float value) {
        CustomBundle.putFloat(param, value);
    }
    public static void addParameter(String param, int value) {
        CustomBundle.putInt(param, value);
    }
    public static void addParameter(String param, String value) {
        CustomBundle.putString(param, value);
    }

    public static String getToken() {
        return messagingToken;
    }

    /**
     * Starts a fetch only while the status is 0, and sets the status to 1 before the request so
     * that a second call during the fetch does nothing. A failed fetch sets 1, not 0, so this
     * method will not run it again. Success sets 2 whether or not new values were activated.
     */
    public static void fetchRemoteConfig() {
        if(remoteConfigStatus == 0 && mFirebaseRemoteConfig != null) {
            remoteConfigStatus = 1;
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            remoteConfigStatus = 2;
                        } else {
                            remoteConfigStatus = 1;
                        }
                    }
                });
        }
    }

    /**
     * A key whose string value is empty counts as absent and the default wins. For example,
     * getConfigLong(CONFIG_INTERSTITIAL_ADS_FREQUENCY, 180) returns 180 while the status is 0 or
     * 1, and after a successful fetch it returns the remote value or, if the backend sets none,
     * the in-code default 300.
     */
    public static boolean getConfigBoolean(String key, boolean defaultValue) {
        if(remoteConfigStatus == 2) {
            if(mFirebaseRemoteConfig != null)
                if(!mFirebaseRemoteConfig.getString(key).isEmpty())
                    return mFirebaseRemoteConfig.getBoolean(key);
        }
        return defaultValue;
    }
    public static double getConfigDouble(String key, double defaultValue) {
        if(remoteConfigStatus == 2) {
            if(mFirebaseRemoteConfig != null)
                if(!mFirebaseRemoteConfig.getString(key).isEmpty())
                    return mFirebaseRemoteConfig.getDouble(key);
        }
        return defaultValue;
    }
    public static long getConfigLong(String key, long defaultValue) {
        if(remoteConfigStatus == 2) {
            if(mFirebaseRemoteConfig != null)
                if(!mFirebaseRemoteConfig.getString(key).isEmpty())
                    return mFirebaseRemoteConfig.getLong(key);
        }
        return defaultValue;
    }
    /**
     * Follows the same rule as the other readers, but reads the string once and returns it
     * directly.
     */
    public static String getConfigString(String key, String defaultValue) {
        if(remoteConfigStatus == 2) {
            if(mFirebaseRemoteConfig != null) {
                String value = mFirebaseRemoteConfig.getString(key);
                if(!value.isEmpty())
                    return value;
            }
        }
        return defaultValue;
    }

    /**
     * True only after a fetch has completed successfully; after a failed fetch it stays false for
     * the rest of the process.
     */
    public static boolean isRemoteConfigUpdated() {
        if(remoteConfigStatus == 2)
            return true;
        return false;
    }


    /**
     * Stores the first non-null activity, then delegates to the two-argument init with debug
     * turned off.
     */
    public static void init(Activity _activity) {
        if(activity == null) {
            if(_activity != null) {
                activity = _activity;
            }
        }
        init(_activity,false);
    }

    /**
     * Each call creates a new custom bundle, dropping any parameters not yet logged, and requests
     * the token again, while the activity field keeps only the first non-null value. _activity is
     * passed straight to FirebaseAnalytics.getInstance.
     */
    public static void init(Activity _activity, boolean _debug) {
        if(activity == null) {
            if(_activity != null) {
                activity = _activity;
            }
        }

        CustomBundle = new Bundle();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(_activity);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "FirebaseWrapper.Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                messagingToken = task.getResult();
            }
        });


        DEBUG_MODE = _debug; //on devrait faire un getDebugMode et c'est lui qui envoie DEBUG_MODE !

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // In debug mode the minimum fetch interval is set to 300 seconds, so repeated launches can
        // fetch new values sooner.
        if (DEBUG_MODE) {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(300) //en seconde
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        }


        // Gives the frequency key a non-empty in-code value, so after a successful fetch it reads
        // as 300 when the backend sets nothing.
        final Map<String, Object> defaultConfig = new HashMap<>();
        defaultConfig.put(CONFIG_INTERSTITIAL_ADS_FREQUENCY, 300);

        mFirebaseRemoteConfig.setDefaultsAsync(defaultConfig); //on laisse en dur mais c'est on pourra override les defautls on verra comment faire ça va se proposer tout seul ailleurs je sens

        // Only the first init starts a fetch, because later calls find the status already at 1 or
        // 2.
        fetchRemoteConfig();
    }

    /**
     * The screen, game and action loggers all use their name argument as the Analytics event name
     * and tag the event with a fixed item_category. They skip logging when init has not run.
     */
    private static void logScreen(String screenName) {
        if(mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "screen");
        mFirebaseAnalytics.logEvent(screenName, bundle);
    }
    private static void logGame(String gameName,String gameInfo) {
        if(mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "game");
        bundle.putString("item_name", gameInfo);
        mFirebaseAnalytics.logEvent(gameName, bundle);
    }
    private static void logAction(String actionName,String actionInfo) {
        if(mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "action");
        bundle.putString("item_name", actionInfo);
        mFirebaseAnalytics.logEvent(actionName, bundle);
    }

    /**
     * Sends everything added with addParameter as one event, then clears the shared bundle so the
     * next custom event starts empty. Unlike the other loggers it has no null check, so init must
     * have run first.
     */
    private static void logEvent(String eventName) {   //pour le custom
        mFirebaseAnalytics.logEvent(eventName, CustomBundle);
        CustomBundle.clear();
    }



    /**
     * Called by the messaging service when the registration token changes; the new token is passed
     * to sendRegistrationToServer and is not stored in messagingToken.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "FirebaseIDService.onNewToken.Refreshed token");

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }


}
