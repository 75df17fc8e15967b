/*
 * Keeps a shared countdown of seconds between interstitial ads and shows a dialog advertising
 * another app. initTimer sets the preferred gap from Remote Config or a caller fallback, then
 * starts a one-second tick that lowers nextAdTimer on the UI thread, stopping at zero. Closing the
 * dialog in any way restarts the countdown from the preferred gap, and tapping the ad opens the
 * other app's store page.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import zenlavex.com.libeducaadsv2.R;

import java.util.Timer;
import java.util.TimerTask;

public class OfflineAdsActivity extends Activity {
    private static String TAG = "OfflineAdsActivity";
    /**
     * Seconds left in the countdown; it reads 0 until resetNextAdTimer, setNextAdTimer or a dialog
     * exit sets it.
     */
    public static int nextAdTimer = 0;
    /**
     * The value the countdown restarts from; it stays 180 until initTimer replaces it.
     */
    public static int preferedAdsFrequency = 180;

    public static int getNextAdTimer() {
        return nextAdTimer;
    }

    /**
     * If the fetch has not yet succeeded, the fallback is used at once and the value is read again
     * ten seconds later. For example, a fallback of 120 gives 120 first, then after 10 s the
     * remote value, or 300 if the backend sets none, or still 120 if the fetch has still not
     * succeeded. Each call creates a new Timer whose repeating task never stops, so two calls
     * lower the counter by two each second.
     */
    public static void initTimer(final Activity activity, final int noRemoteConfigAdsFrequency) {
        final Timer timer = new Timer();

        if(!FirebaseWrapper.isRemoteConfigUpdated()) {
            Log.d(TAG,"remote config not updated (yet)");
            preferedAdsFrequency = noRemoteConfigAdsFrequency;
            timer.schedule(new TimerTask() {
                @Override public void run() {
                    preferedAdsFrequency = (int) FirebaseWrapper.getConfigLong(FirebaseWrapper.CONFIG_INTERSTITIAL_ADS_FREQUENCY,noRemoteConfigAdsFrequency);
                    if(!FirebaseWrapper.isRemoteConfigUpdated()) {
                        Log.d(TAG, "remote config not updated STILL 10s AFTER");
                    } else {
                        Log.d(TAG,"remote config UPDATED");
                    }
                }
            }, 10000);
        } else {
            preferedAdsFrequency = (int) FirebaseWrapper.getConfigLong(FirebaseWrapper.CONFIG_INTERSTITIAL_ADS_FREQUENCY,noRemoteConfigAdsFrequency);
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The decrement is posted to the activity's UI thread so the counter is always
                // changed from that thread, and the clamp holds it at zero once the gap has run
                // out.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextAdTimer--;
                        if (nextAdTimer < 0) nextAdTimer = 0;
                    }
                });
            }
        }, 1000, 1000);
    }

    public static void resetNextAdTimer() {
        nextAdTimer = preferedAdsFrequency;
    }
    public static void setNextAdTimer(int timer) {
        nextAdTimer = timer;
    }


    /**
     * Every exit path (the close button, a cancel through back, or a tap on the ad) comes here, so
     * the countdown restarts from preferedAdsFrequency and the activity finishes.
     */
    private void shutdown() {   //quelle que soit la façon dont on quitte la popup (même back button) -_-'
        nextAdTimer = preferedAdsFrequency;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_dialog_ads);
        // Back cancels the dialog and reaches onCancel, while touches outside it are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                shutdown();
            }
        });

        dialog.show();

        Button btnClose = dialog.findViewById(R.id.btnCloseAds);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shutdown();
            }
        });

        Intent i = getIntent();

        // The intent supplies the background drawable resource id, which is 0 if absent, and the
        // package name of the advertised app.
        final int draw = i.getIntExtra("DRAWABLE", 0);
        final String otherAppPackage = i.getStringExtra("PACKAGE");

        LinearLayout root = dialog.findViewById(R.id.layout_root);
        root.setBackgroundResource(draw);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //on lance l'appli du Play Store
                openOtherApp(otherAppPackage);

                shutdown();
            }
        });

    }

    /**
     * Tries the store app's market URI first and falls back to the web store page if starting it
     * throws; if both throw, the exception is swallowed and nothing opens.
     */
    public void openOtherApp (String otherAppPackage) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + otherAppPackage)));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + otherAppPackage)));
            } catch (Exception e1) {
            }
        }
    }
}
