/*
 * Replaces the native callbacks of the banner, interstitial, native-ad and creative wrappers with
 * Robolectric shadows. Instead of entering native code, each shadow appends the callback's name,
 * and any argument, to one shared list. A test names the shadow classes it wants in @Config.
 */
package com.zenlavex.example;

import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobNativeAdvancedWrapper;
import com.zenlavex.wrapper.CreativeWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's native side: shadows of the wrappers' native methods that record each call. */
public final class NativeCalls {
    /**
     * A copy-on-write list, so appends from any thread never interfere with a test reading it.
     * Nothing in this class clears it.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private NativeCalls() {
    }

    @Implements(AdMobBannerWrapper.class)
    public static class Banner {
        @Implementation
        protected static void onBannerLoaded() {
            CALLS.add("onBannerLoaded");
        }

        @Implementation
        protected static void onBannerNotLoaded() {
            CALLS.add("onBannerNotLoaded");
        }
    }

    @Implements(AdMobInterstitialAdsWrapper.class)
    public static class Interstitial {
        @Implementation
        protected static void onInterstitialShown() {
            CALLS.add("onInterstitialShown");
        }

        @Implementation
        protected static void onInterstitialDismissed() {
            CALLS.add("onInterstitialDismissed");
        }
    }

    @Implements(AdMobNativeAdvancedWrapper.class)
    public static class NativeAd {
        @Implementation
        protected static void onAdLoaded() {
            CALLS.add("onAdLoaded");
        }
    }

    @Implements(CreativeWrapper.class)
    public static class Creative {
        /**
         * Creative entries append their argument after a space: onSetTestMode(true) records
         * "onSetTestMode true".
         */
        @Implementation
        protected static void onCopyFileToSDSuccess(String pathUri) {
            CALLS.add("onCopyFileToSDSuccess " + pathUri);
        }

        @Implementation
        protected static void onSetTestMode(boolean enabled) {
            CALLS.add("onSetTestMode " + enabled);
        }

        @Implementation
        protected static void onSetDebugMode(boolean enabled) {
            CALLS.add("onSetDebugMode " + enabled);
        }
    }
}
