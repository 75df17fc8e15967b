/*
 * Checks the Firebase wrapper's remote-config getters, debug fetch interval, analytics event
 * logging and messaging token against the Firebase classes' logs and SERVER map. Each test starts
 * from a zeroed remoteConfigStatus, an empty token and an empty SERVER. Main-looper tasks stay
 * queued until a test idles the looper, so a test can observe state both before and after a fetch
 * or token request completes.
 */
package com.zenlavex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenlavex.library.FirebaseWrapper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseWrapperTest {
    private static final String FREQUENCY = FirebaseWrapper.CONFIG_INTERSTITIAL_ADS_FREQUENCY;
    private Activity activity;

    @Before
    public void startFresh() throws Exception {
        Fields.set(FirebaseWrapper.class, "remoteConfigStatus", 0);
        FirebaseWrapper.messagingToken = "";
        FirebaseRemoteConfig.SERVER.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }


    @Test
    public void remoteConfigGivesServerValuesThenDefaultsOnceFetched() throws Exception {
        FirebaseRemoteConfig.SERVER.put("sound_on", true);
        FirebaseRemoteConfig.SERVER.put("speed", 1.5);
        FirebaseRemoteConfig.SERVER.put("greeting", "hello");
        FirebaseWrapper.init(activity);
        // Before the queued fetch runs, every getter returns the caller's default, even for the
        // frequency key.
        assertFalse(FirebaseWrapper.isRemoteConfigUpdated());
        assertEquals("none", FirebaseWrapper.getConfigString("greeting", "none"));
        assertEquals(180, FirebaseWrapper.getConfigLong(FREQUENCY, 180));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseWrapper.isRemoteConfigUpdated());
        // After idle, the frequency key reads 300 although SERVER lacks it, so that value comes
        // from the wrapper's own defaults. Keys absent from both still give the caller's default,
        // 7 or "none".
        assertEquals(300, FirebaseWrapper.getConfigLong(FREQUENCY, 180));
        assertTrue(FirebaseWrapper.getConfigBoolean("sound_on", false));
        assertEquals(1.5, FirebaseWrapper.getConfigDouble("speed", 0), 0);
        assertEquals("hello", FirebaseWrapper.getConfigString("greeting", "none"));
        assertEquals(7, FirebaseWrapper.getConfigLong("missing", 7));
        assertEquals("none", FirebaseWrapper.getConfigString("missing", "none"));

        // Zeroing the status marks config as unfetched again, and the refetch then lets the
        // server's 45 override the 300 default.
        FirebaseRemoteConfig.SERVER.put(FREQUENCY, 45);
        Fields.set(FirebaseWrapper.class, "remoteConfigStatus", 0);
        FirebaseWrapper.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, FirebaseWrapper.getConfigLong(FREQUENCY, 180));
    }

    @Test
    public void fetchCompletesAfterTheFirstActivityStops() throws Exception {
        // With the static activity cleared, init takes this first controller's activity. Pausing
        // and stopping it before the looper runs checks that the fetch result is still recorded.
        Fields.set(FirebaseWrapper.class, "activity", null);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        FirebaseWrapper.init(first.get());
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseWrapper.isRemoteConfigUpdated());
    }

    @Test
    public void debugInitSetsTheFiveMinuteFetchInterval() {
        FirebaseWrapper.init(activity, true);
        // Debug mode logs exactly one line: a minimum fetch interval of 300 s, which is five
        // minutes.
        assertEquals(List.of("minimum fetch interval 300 s"), Fields.logs("FirebaseRemoteConfig"));
    }

    @Test
    public void eventsCarryTheirParametersOnce() throws Exception {
        FirebaseWrapper.init(activity);
        FirebaseWrapper.addParameter("score", 2.5f);
        FirebaseWrapper.addParameter("level", 3);
        FirebaseWrapper.addParameter("hero", "cat");
        // Fields.call reaches these methods by reflection, matching on name and argument count.
        // Parameters added beforehand go only with the next event, hence "quit {}", and the
        // expected log lists them in key order. The screen, game and action calls add
        // item_category, and item_name when given a second argument.
        Fields.call(FirebaseWrapper.class, "logEvent", "level_done");
        Fields.call(FirebaseWrapper.class, "logEvent", "quit");
        Fields.call(FirebaseWrapper.class, "logScreen", "menu");
        Fields.call(FirebaseWrapper.class, "logGame", "puzzle", "round 2");
        Fields.call(FirebaseWrapper.class, "logAction", "tap", "start");
        assertEquals(List.of("level_done {hero=cat, level=3, score=2.5}", "quit {}", "menu {item_category=screen}",
                "puzzle {item_category=game, item_name=round 2}", "tap {item_category=action, item_name=start}"),
                Fields.logs("FirebaseAnalytics"));
    }

    @Test
    public void tokenArrivesAfterInitAndTheServiceTakesNewTokens() {
        FirebaseWrapper.init(activity);
        assertEquals("", FirebaseWrapper.getToken());
        shadowOf(Looper.getMainLooper()).idle();
        // The token stays empty until the looper runs the request that init queued.
        assertFalse(FirebaseWrapper.getToken().isEmpty());

        // The first service resolving the messaging-event intent must be FirebaseWrapper itself,
        // and onNewToken on a created instance logs the refresh under EDUCALOG.
        Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(messagingEvent, 0);
        assertEquals(FirebaseWrapper.class.getName(), services.get(0).serviceInfo.name);
        Robolectric.buildService(FirebaseWrapper.class).create().get().onNewToken("rotated");
        assertTrue(Fields.logs("EDUCALOG").contains("FirebaseIDService.onNewToken.Refreshed token"));
    }
}
