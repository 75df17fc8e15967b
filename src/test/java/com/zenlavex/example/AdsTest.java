/*
 * Robolectric tests drive the interstitial, video interstitial and native ad wrappers and the
 * offline ad screen through their static entry points. They check what the game hears through
 * NativeCalls.CALLS, what is logged, and which activities start. Every test begins from
 * startFresh, which clears the wrappers' loaded ads, flags and countdown and hands AdMobWrapper a
 * new activity. Loads and dismisses arrive on the main looper, so tests move it on with deliver,
 * and native loads also need a real sleep first. Cutting the network with offline makes loads
 * fail, which sends shows to OfflineAdsActivity instead.
 */
package com.zenlavex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenlavex.library.AdMobInterstitiaVideoAdsWrapper;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobNativeAdvancedWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.OfflineAdsActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The NativeCalls classes named in the config are installed as Robolectric shadows of the
 * interstitial and native ad classes for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Interstitial.class, NativeCalls.NativeAd.class})
public class AdsTest {
    private Activity activity;

    // The wrappers keep their state in static fields that outlive a test, so each one is reset
    // before the new activity is built; without this an ad loaded in one test would be shown in
    // the next. The icon and image links are set again because one test sets them to null.
    @Before
    public void startFresh() throws Exception {
        Fields.set(AdMobInterstitialAdsWrapper.class, "mInterstitialAd", null);
        Fields.set(AdMobNativeAdvancedWrapper.class, "_ad", null);
        Fields.set(AdMobNativeAdvancedWrapper.class, "_loadingAds", false);
        AdMobWrapper.useAdUnitTest = false;
        AdMobWrapper.useAdsInspector = false;
        // A zero countdown lets the first unforced show go through, and the tests read it back
        // afterwards to see that it restarted.
        OfflineAdsActivity.nextAdTimer = 0;
        NativeAd.iconUri = NativeAd.imageUri = "https://app.example/creative.png";
        NativeCalls.CALLS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init must follow the new activity so the wrappers use it and not the activity left from
        // the previous test.
        AdMobWrapper.init(activity);
    }

    // Clearing the active network makes the loads that follow fail, as on a device with no
    // connection.
    private void offline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void deliver() {
        // One second of main-looper time is enough for queued load, dismiss and reload callbacks
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }


    // Traces one interstitial cycle. The forced show reports onInterstitialShown and restarts the
    // countdown, the dismiss arrives on the next idle, and a further idle loads a fresh ad. An
    // unforced show while the countdown is running does nothing and keeps that ad ready. Once the
    // activity is finishing, even a forced show reports only onInterstitialDismissed, as the
    // fourth call, and nothing counts as shown.
    @Test
    public void interstitialShowsReportsReloadsAndRespectsTheCountdown() {
        AdMobInterstitialAdsWrapper.init(activity, "interstitial-unit", android.R.drawable.btn_star, "com.promo", false);
        deliver();
        assertTrue(AdMobInterstitialAdsWrapper.isInterstitialReady());

        AdMobInterstitialAdsWrapper.showInterstitialAds(true);
        assertEquals(List.of("onInterstitialShown"), NativeCalls.CALLS);
        // A show sets nextAdTimer to the full frequency, so the next unforced show has to wait for
        // it to run down.
        assertEquals(OfflineAdsActivity.preferedAdsFrequency, OfflineAdsActivity.nextAdTimer);
        deliver();
        assertEquals(List.of("onInterstitialShown", "onInterstitialDismissed"), NativeCalls.CALLS);
        // A second idle is needed before the reload that follows the dismiss has delivered its ad.
        deliver();
        assertTrue(AdMobInterstitialAdsWrapper.isInterstitialReady());

        AdMobInterstitialAdsWrapper.showInterstitialAds();
        // Still two calls: the countdown set by the previous show blocks this unforced one.
        assertEquals(2, NativeCalls.CALLS.size());
        assertTrue(AdMobInterstitialAdsWrapper.isInterstitialReady());

        activity.finish();
        AdMobInterstitialAdsWrapper.showInterstitialAds(true);
        assertEquals("onInterstitialDismissed", NativeCalls.CALLS.get(3));
        assertFalse(AdMobInterstitialAdsWrapper.isInterstitialShown());
    }

    // With no network the load fails, so a show starts OfflineAdsActivity and passes the drawable
    // and package given to init as the DRAWABLE and PACKAGE extras; the game hears no callback.
    @Test
    public void withoutALoadedAdTheOfflineScreenShows() {
        offline();
        AdMobInterstitialAdsWrapper.init(activity, "interstitial-unit", android.R.drawable.btn_star, "com.promo", false);
        deliver();
        AdMobInterstitialAdsWrapper.showInterstitialAds();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineAdsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(android.R.drawable.btn_star, started.getIntExtra("DRAWABLE", 0));
        assertEquals("com.promo", started.getStringExtra("PACKAGE"));
        assertTrue(NativeCalls.CALLS.isEmpty());
    }

    // With useAdUnitTest set, the load logs a fixed unit id in place of the one passed to init,
    // and useAdsInspector opens the ad inspector. After onPause a second init adds no load, so the
    // log still holds a single entry.
    @Test
    public void testUnitInspectorAndPauseRuleTheLoads() {
        AdMobWrapper.useAdUnitTest = true;
        AdMobWrapper.useAdsInspector = true;
        AdMobInterstitialAdsWrapper.init(activity, "interstitial-unit", 0, "com.promo", false);
        assertEquals(List.of("load ca-app-pub-3940256099942544/1033173712"), Fields.logs("InterstitialAd"));
        assertEquals(List.of("ad inspector opened"), Fields.logs("MobileAds"));

        AdMobWrapper.onPause();
        AdMobInterstitialAdsWrapper.init(activity, "interstitial-unit", 0, "com.promo", false);
        assertEquals(1, Fields.logs("InterstitialAd").size());
        AdMobWrapper.onResume();
    }

    // The video wrapper shows and reports like the plain interstitial. The network is cut before
    // the dismiss is delivered, so the reload fails and the next show starts OfflineAdsActivity
    // with the promoted package.
    @Test
    public void videoInterstitialShowsThroughItsOwnActivity() {
        AdMobInterstitiaVideoAdsWrapper.init(activity, "video-unit", android.R.drawable.btn_star, "com.promo", false);
        deliver();
        AdMobInterstitiaVideoAdsWrapper.showInterstitialAds();
        offline();
        deliver();
        assertEquals(List.of("onInterstitialShown", "onInterstitialDismissed"), NativeCalls.CALLS);

        AdMobInterstitiaVideoAdsWrapper.showInterstitialAds();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineAdsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.promo", started.getStringExtra("PACKAGE"));
    }

    // Builds the offline screen from the same extras the wrappers send. The countdown is zeroed
    // before setup so each exit check sees the value the screen itself set, not one left by the
    // previous screen.
    private OfflineAdsActivity offlineScreen() {
        Intent intent = new Intent(activity, OfflineAdsActivity.class)
                .putExtra("DRAWABLE", android.R.drawable.btn_star).putExtra("PACKAGE", "com.promo");
        ActivityController<OfflineAdsActivity> controller = Robolectric.buildActivity(OfflineAdsActivity.class, intent);
        OfflineAdsActivity.nextAdTimer = 0;
        return controller.setup().get();
    }

    // Each of the three exits, the close button, a tap on the image and cancelling the dialog,
    // finishes the screen and restarts the countdown at preferedAdsFrequency. The image tap also
    // opens the promoted package's store page. The dialog's root view carries the DRAWABLE extra
    // as its background.
    @Test
    public void offlineScreenShowsTheImageAndEveryExitRestartsTheCountdown() {
        OfflineAdsActivity screen = offlineScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.findViewById(zenlavex.com.libeducaadsv2.R.id.layout_root);
        assertEquals(android.R.drawable.btn_star, shadowOf(root.getBackground()).getCreatedFromResId());
        dialog.findViewById(zenlavex.com.libeducaadsv2.R.id.btnCloseAds).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(OfflineAdsActivity.preferedAdsFrequency, OfflineAdsActivity.nextAdTimer);

        screen = offlineScreen();
        ShadowDialog.getLatestDialog().findViewById(zenlavex.com.libeducaadsv2.R.id.layout_root).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.promo", store.getDataString());
        assertTrue(screen.isFinishing());
        assertEquals(OfflineAdsActivity.preferedAdsFrequency, OfflineAdsActivity.nextAdTimer);

        screen = offlineScreen();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel posts the cancel listener through the main looper, so the looper must be
        // idled before the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(OfflineAdsActivity.preferedAdsFrequency, OfflineAdsActivity.nextAdTimer);
    }

    // initTimer uses the value passed in until remote config has been fetched, and the fetched
    // interstitial frequency after that. Resetting copies the frequency into the countdown, which
    // then falls with real time and stops at zero rather than going negative.
    @Test
    public void countdownTakesRemoteConfigOnceFetchedAndStopsAtZero() throws Exception {
        // Clearing FirebaseWrapper's status and instance makes the first initTimer see a config
        // that was never fetched, so 180 is used.
        Fields.set(FirebaseWrapper.class, "remoteConfigStatus", 0);
        Fields.set(FirebaseWrapper.class, "mFirebaseRemoteConfig", null);
        OfflineAdsActivity.initTimer(activity, 180);
        assertEquals(180, OfflineAdsActivity.preferedAdsFrequency);

        FirebaseRemoteConfig.SERVER.put(FirebaseWrapper.CONFIG_INTERSTITIAL_ADS_FREQUENCY, 45);
        FirebaseWrapper.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        OfflineAdsActivity.initTimer(activity, 180);
        // The server map is cleared so later tests fetch no frequency.
        FirebaseRemoteConfig.SERVER.clear();
        assertEquals(45, OfflineAdsActivity.preferedAdsFrequency);
        OfflineAdsActivity.resetNextAdTimer();
        assertEquals(45, OfflineAdsActivity.getNextAdTimer());

        OfflineAdsActivity.setNextAdTimer(30);
        // The countdown only moves after real time passes, so the test sleeps before idling the
        // main looper.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OfflineAdsActivity.getNextAdTimer() < 30);
        OfflineAdsActivity.setNextAdTimer(1);
        // Starting from 1, more than two seconds would take the count below zero, so reading 0
        // shows that it stops there.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, OfflineAdsActivity.getNextAdTimer());
    }

    // The native load starts about half a second after init, so the test sleeps 700 ms before
    // delivering. Long texts are cut and end in three dots: the 29-character headline becomes 25
    // characters, the 100-character body 90 and the 20-character call to action 15, dots included.
    // Click and impression reach the loaded ad, which logs them with its headline.
    @Test
    public void nativeAdLoadsAfterHalfASecondWithTruncatedTexts() throws Exception {
        NativeAd.headline = "A headline of thirty letters.";
        NativeAd.body = "b".repeat(100);
        NativeAd.callToAction = "Install it right now";
        AdMobNativeAdvancedWrapper.init(activity, "native-unit");
        Thread.sleep(700);
        deliver();
        assertEquals(List.of("onAdLoaded"), NativeCalls.CALLS);
        assertEquals("A headline of thirty l...", AdMobNativeAdvancedWrapper.getHeadline());
        assertEquals("b".repeat(87) + "...", AdMobNativeAdvancedWrapper.getBody());
        assertEquals("Install it r...", AdMobNativeAdvancedWrapper.getCallToAction());
        assertEquals(NativeAd.iconUri, AdMobNativeAdvancedWrapper.getIconURI());
        assertEquals(NativeAd.imageUri, AdMobNativeAdvancedWrapper.getImageURI());
        AdMobNativeAdvancedWrapper.performClick();
        AdMobNativeAdvancedWrapper.registerImpression();
        assertEquals(List.of("click " + NativeAd.headline, "impression " + NativeAd.headline), Fields.logs("NativeAd"));
    }

    // Missing icon, image, body and call to action come back as empty strings, not null; had any
    // been null, the joined string would contain "null".
    @Test
    public void nativeAdWithoutIconImageBodyOrCallToActionGivesEmptyTexts() throws Exception {
        NativeAd.iconUri = NativeAd.imageUri = NativeAd.body = NativeAd.callToAction = null;
        AdMobNativeAdvancedWrapper.init(activity, "native-unit");
        Thread.sleep(700);
        deliver();
        assertEquals(List.of("onAdLoaded"), NativeCalls.CALLS);
        assertEquals("", AdMobNativeAdvancedWrapper.getIconURI() + AdMobNativeAdvancedWrapper.getImageURI()
                + AdMobNativeAdvancedWrapper.getBody() + AdMobNativeAdvancedWrapper.getCallToAction());
    }

    // A failed load leaves no ad. The getters return empty strings, performClick logs nothing, and
    // the game gets no onAdLoaded.
    @Test
    public void failedNativeLoadLeavesNoAdAndEmptyTexts() throws Exception {
        offline();
        AdMobNativeAdvancedWrapper.init(activity, "native-unit");
        Thread.sleep(700);
        deliver();
        assertFalse(AdMobNativeAdvancedWrapper.isAdLoaded());
        assertEquals("", AdMobNativeAdvancedWrapper.getHeadline());
        assertEquals("", AdMobNativeAdvancedWrapper.getIconURI());
        AdMobNativeAdvancedWrapper.performClick();
        assertTrue(Fields.logs("NativeAd").isEmpty());
        assertTrue(NativeCalls.CALLS.isEmpty());
    }
}
