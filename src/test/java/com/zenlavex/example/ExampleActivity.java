/*
 * Stands in for the game's activity. onCreate sets up CreativeWrapper and FirebaseWrapper before
 * AdMobWrapper.init, then the ad wrappers and the countdown, and shows the banner just after its
 * own init. The lifecycle overrides pass pause and resume to AdMobWrapper and the banner wrapper,
 * and pass destroy to the banner wrapper.
 */
package com.zenlavex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobNativeAdvancedWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;

/**
 * Plays the game's activity: the init calls its native side makes at start, and the lifecycle it
 * forwards. Framework resources stand where the game passes its own string and drawable ids.
 */
public class ExampleActivity extends Activity {
    /**
     * The package that the offline images open in the store; the tests build their expected store
     * links from it.
     */
    public static final String PROMO_PACKAGE = "com.zenlavex.promo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app name given here is what CreativeWrapperTest finds in the picture folder path and
        // the mail subject.
        CreativeWrapper.initWrapper(this, "Example Game", "1.0", getPackageName(), "Zenlavex", false);
        FirebaseWrapper.init(this);
        AdMobWrapper.init(this);
        AdMobBannerWrapper.init(this, android.R.string.ok, "banner-unit", android.R.drawable.btn_default,
                PROMO_PACKAGE, Gravity.BOTTOM, true, true);
        AdMobBannerWrapper.showBanner();
        AdMobInterstitialAdsWrapper.init(this, "interstitial-unit", android.R.drawable.btn_star, PROMO_PACKAGE, true);
        AdMobNativeAdvancedWrapper.init(this, "native-unit");
        OfflineAdsActivity.initTimer(this, 180);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdMobWrapper.onPause();
        AdMobBannerWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobWrapper.onResume();
        AdMobBannerWrapper.onResume();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown runs.
        AdMobBannerWrapper.onDestroy();
        super.onDestroy();
    }
}
