/*
 * Robolectric tests drive AdMobBannerWrapper against a plain activity through the three views its
 * init adds to the content frame: a backdrop, the offline image and the ad view, in that child
 * order. startFresh resets the wrapper's static flags, and each test calls init itself so it can
 * set screen qualifiers first. A banner load needs real time as well as a looper idle, so settle
 * sleeps and then idles. The game's callbacks are read from NativeCalls.CALLS.
 */
package com.zenlavex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.AdMobWrapper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Banner.class)
public class BannerTest {
    private Activity activity;
    private View backdrop;
    private View offline;
    private View adView;

    @Before
    public void startFresh() throws Exception {
        // These static flags outlive a test; without the reset, a banner from an earlier test
        // would count as shown or loaded. useBackdrop goes back to true because one test turns it
        // off.
        Fields.set(AdMobBannerWrapper.class, "isBannerShouldShow", false);
        Fields.set(AdMobBannerWrapper.class, "isLoaded", false);
        Fields.set(AdMobBannerWrapper.class, "useBackdrop", true);
        NativeCalls.CALLS.clear();
    }

    /**
     * The fields below take children 0 to 2 of the content frame, so they depend on the order in
     * which the wrapper's init adds the backdrop, offline and ad views.
     */
    private void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobWrapper.init(activity);
        AdMobBannerWrapper.init(activity, android.R.string.ok, "banner-unit", android.R.drawable.btn_default,
                ExampleActivity.PROMO_PACKAGE, Gravity.BOTTOM, false, true);
        FrameLayout content = activity.findViewById(android.R.id.content);
        backdrop = content.getChildAt(0);
        offline = content.getChildAt(1);
        adView = content.getChildAt(2);
    }

    private void settle() throws InterruptedException {
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Right after showBanner the offline image stands in and the ad view stays gone. A short wait
     * brings up the backdrop, and once the load settles the ad view replaces the offline image and
     * the game hears onBannerLoaded. The logged request carries content rating G and
     * child-directed 0. hideBanner then hides all three views.
     */
    @Test
    public void showBannerShowsOfflineImageUntilTheAdLoadsAndHideBannerHidesAll() throws Exception {
        init();
        AdMobBannerWrapper.showBanner();
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, adView.getVisibility());
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertEquals(View.GONE, adView.getVisibility());

        settle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(NativeCalls.CALLS.contains("onBannerLoaded"));
        assertTrue(Fields.logs("AdView").contains("request Bundle[{max_ad_content_rating=G}], child-directed 0"));

        AdMobBannerWrapper.hideBanner();
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    /**
     * A failed load leaves the offline image up and reports onBannerNotLoaded without
     * onBannerLoaded.
     */
    @Test
    public void withoutNetworkTheOfflineImageStaysAndTheGameHearsNotLoaded() throws Exception {
        init();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdMobBannerWrapper.showBanner();
        settle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, adView.getVisibility());
        assertTrue(NativeCalls.CALLS.contains("onBannerNotLoaded"));
        assertTrue(!NativeCalls.CALLS.contains("onBannerLoaded"));
    }

    /**
     * On the default screen the backdrop takes the leaderboard height; on a 411 by 869 dp screen,
     * about 2.1 times as tall as it is wide, it takes the phone banner height. startFresh runs
     * again because init runs twice in this test.
     */
    @Test
    public void longScreenTakesThePhoneBannerAndOthersTheLeaderboard() throws Exception {
        init();
        AdMobBannerWrapper.showBanner();
        settle();
        assertEquals(AdSize.LEADERBOARD.getHeightInPixels(activity), backdrop.getLayoutParams().height);

        startFresh();
        RuntimeEnvironment.setQualifiers("w411dp-h869dp");
        init();
        AdMobBannerWrapper.showBanner();
        settle();
        assertEquals(AdSize.BANNER.getHeightInPixels(activity), backdrop.getLayoutParams().height);
    }

    /**
     * Both position calls set top or bottom, centred horizontally, on all three views, so the
     * backdrop and offline image stay under the ad.
     */
    @Test
    public void changeBannerPositionMovesAllThreeViews() throws Exception {
        init();
        AdMobBannerWrapper.changeBannerToTop();
        for (View view : new View[] {backdrop, offline, adView}) {
            assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        }
        AdMobBannerWrapper.changeBannerToBottom();
        for (View view : new View[] {backdrop, offline, adView}) {
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        }
    }

    /**
     * setBackdropVisibility(false) hides the backdrop at once, and the setting is kept, so the
     * next showBanner leaves it gone while the ad shows.
     */
    @Test
    public void backdropOffHidesItNowAndOnTheNextShow() throws Exception {
        init();
        AdMobBannerWrapper.showBanner();
        settle();
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        AdMobBannerWrapper.setBackdropVisibility(false);
        assertEquals(View.GONE, backdrop.getVisibility());
        AdMobBannerWrapper.hideBanner();
        AdMobBannerWrapper.showBanner();
        settle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    /**
     * Tapping the offline image opens the store page of the package passed to init.
     */
    @Test
    public void tappingTheOfflineImageOpensThePromotedAppInTheStore() throws Exception {
        init();
        AdMobBannerWrapper.showBanner();
        offline.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + ExampleActivity.PROMO_PACKAGE, started.getDataString());
    }

    /**
     * Pause, resume and destroy reach the ad view in the order they are called.
     */
    @Test
    public void lifecycleReachesTheAdView() throws Exception {
        init();
        AdMobBannerWrapper.onPause();
        AdMobBannerWrapper.onResume();
        AdMobBannerWrapper.onDestroy();
        assertEquals(List.of("pause", "resume", "destroy"), Fields.logs("AdView"));
    }
}
