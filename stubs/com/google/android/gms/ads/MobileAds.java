/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): only the members this library calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** The stand-in has no inspector screen: it reports at once, on the main looper, that it closed with no error. */
    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        Log.d("MobileAds", "ad inspector opened");
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                listener.onAdInspectorClosed(null);
            }
        });
    }
}
