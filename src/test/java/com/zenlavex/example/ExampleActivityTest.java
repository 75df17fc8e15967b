/*
 * Launches the example activity under Robolectric and checks that, once pending work has run, its
 * layout holds a banner, an interstitial and a native ad are loaded, and remote config is fetched.
 * The helper contains searches the view tree for the banner.
 */
package com.zenlavex.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobNativeAdvancedWrapper;
import com.zenlavex.library.FirebaseWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Banner.class, NativeCalls.Interstitial.class, NativeCalls.NativeAd.class})
public class ExampleActivityTest {
    @Test
    public void exampleComesUpWithItsAdsAndRemoteConfig() throws Exception {
        // A native load or a fetch that an earlier test left undelivered would hold its wrapper.
        Fields.set(AdMobNativeAdvancedWrapper.class, "_loadingAds", false);
        Fields.set(FirebaseWrapper.class, "remoteConfigStatus", 0);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The real-time pause lets work on other threads post its results first. idleFor then runs
        // every main-looper task due within one simulated second, which is where the ad and fetch
        // callbacks arrive.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(contains(activity.findViewById(android.R.id.content), AdView.class));
        assertTrue(AdMobInterstitialAdsWrapper.isInterstitialReady());
        assertTrue(AdMobNativeAdvancedWrapper.isAdLoaded());
        assertTrue(FirebaseWrapper.isRemoteConfigUpdated());
    }

    // Depth-first search: a view of the type matches itself, and a ViewGroup recurses into each
    // child and stops at the first match. Any other view ends that branch with false.
    static boolean contains(View view, Class<?> type) {
        if (type.isInstance(view)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), type)) return true;
            }
        }
        return false;
    }
}
