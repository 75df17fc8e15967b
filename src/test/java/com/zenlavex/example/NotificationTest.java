/*
 * Exercises CreativeWrapper's notification helpers: immediate notifications with extras, channels,
 * icons and sounds; legacy id-based posting; and scheduled notifications. A scheduled notification
 * is stored in the scheduled_notification_prefs file with a wake-up alarm, and the wakeful or boot
 * receiver posts it later. Setup nulls the wrapper's static manager and builders, restarts
 * numbering at 0 and empties its extras. It then builds a fresh activity and registers it as
 * launcher, the activity each notification's tap intent is expected to open.
 */
package com.zenlavex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenlavex.wrapper.CreativeWrapper;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private ExampleActivity activity;
    private ShadowNotificationManager notifications;
    private SharedPreferences prefs;
    private ComponentName bootReceiver;

    @Before
    public void startFresh() throws Exception {
        Fields.set(CreativeWrapper.class, "mNotificationManager", null);
        Fields.set(CreativeWrapper.class, "mBuilders", null);
        Fields.set(CreativeWrapper.class, "_notificationId", 0);
        // -1 leaves no app icon, which the legacy test relies on.
        Fields.set(CreativeWrapper.class, "appIcon", -1);
        Fields.set(CreativeWrapper.class, "_notificationExtras", new HashMap<String, String>());
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = activity.getSharedPreferences("scheduled_notification_prefs", 0);
        bootReceiver = new ComponentName(activity, CreativeWrapper.BootReceiver.class);
        Fields.registerLauncher(activity);
    }

    /**
     * Reads the Intent saved inside the notification's PendingIntent. The id must belong to a
     * posted notification, or getNotification gives null.
     */
    private Intent contentIntent(int id) {
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void createNotificationPostsInTurnWithExtrasOnTheNextOneOnly() {
        // Clearing an id that was never posted must not fail. An extra added now rides on the next
        // notification only: id 0 carries reward=coins, and id 1 does not.
        CreativeWrapper.clearNotification(0);
        CreativeWrapper.addNotificationExtra("reward", "coins");
        assertEquals(0, CreativeWrapper.createNotification("Hello", "First"));
        assertEquals(1, CreativeWrapper.createNotification("Hello", "Second"));
        Notification first = notifications.getNotification(0);
        assertEquals("First", text(first));
        assertEquals("educa_default_channel", first.getChannelId());
        assertEquals("coins", contentIntent(0).getStringExtra("reward"));
        assertEquals(ExampleActivity.class.getName(), contentIntent(0).getComponent().getClassName());
        assertNull(contentIntent(1).getStringExtra("reward"));

        // An activity class name that does not resolve yields -1 and posts nothing, so the count
        // stays at 2.
        assertEquals(-1, CreativeWrapper.createNotification(activity, "com.zenlavex.NoSuchActivity", "ic_launcher", "T", "M"));
        assertEquals(2, notifications.size());

        CreativeWrapper.setChannelId("news");
        // The icon name takes a package prefix, here resolving to
        // android.R.mipmap.sym_def_app_icon. The sound name becomes the new channel's res/raw URI.
        CreativeWrapper.setNotificationIcon("android:mipmap/sym_def_app_icon");
        CreativeWrapper.setNotificationSound("chime");
        int id = CreativeWrapper.createNotification("Hello", "Third");
        Notification third = notifications.getNotification(id);
        assertEquals("news", third.getChannelId());
        assertEquals(android.R.mipmap.sym_def_app_icon, third.getSmallIcon().getResId());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("android.resource://" + activity.getPackageName() + "/res/raw/chime", manager.getNotificationChannel("news").getSound().toString());
        // These setters are static and startFresh does not reset them, so the defaults are
        // restored for the tests that follow. The schedule test expects ic_launcher and marbel.
        CreativeWrapper.setChannelId("educa_default_channel");
        CreativeWrapper.setNotificationIcon("ic_launcher");
        CreativeWrapper.setNotificationSound("marbel");

        CreativeWrapper.clearNotification(0);
        assertNull(notifications.getNotification(0));
        CreativeWrapper.clearAllNotification();
        assertEquals(0, notifications.size());
    }

    @Test
    public void legacyNotificationNeedsTheAppIconAndUpdatesBySameId() {
        // With appIcon at -1 from setup, the legacy form posts nothing. Once an icon is set, a
        // second post to id 7 replaces the first rather than adding one.
        CreativeWrapper.createNotification(7, "Daily", "Come back", "daily");
        assertEquals(0, notifications.size());
        CreativeWrapper.setAppIcon(android.R.drawable.sym_def_app_icon);
        CreativeWrapper.createNotification(7, "Daily", "Come back", "daily");
        assertEquals("Come back", text(notifications.getNotification(7)));
        CreativeWrapper.createNotification(7, "Daily", "Your prize waits", "daily");
        assertEquals(1, notifications.size());
        assertEquals("Your prize waits", text(notifications.getNotification(7)));
    }

    @Test
    public void scheduleSetsOneWakeupAlarmAndCancelUndoesAll() {
        long now = ShadowSystem.currentTimeMillis();
        // Scheduling 60 s ahead sets one RTC_WAKEUP alarm near now + 60000 ms, allowing 2000 ms
        // for elapsed time. The same trigger time is stored as date beside the text, icon and
        // sound, and the boot receiver is enabled so a reboot can restore the notification.
        CreativeWrapper.scheduleNotification("Play", "Time to play", 60);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        assertEquals(now + 60000, alarms.get(0).getTriggerAtMs(), 2000);
        assertEquals(alarms.get(0).getTriggerAtMs(), prefs.getLong("date", 0));
        assertEquals("Time to play", prefs.getString("text", ""));
        assertEquals("ic_launcher", prefs.getString("notificationIcon", ""));
        assertEquals("marbel", prefs.getString("notificationSound", ""));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager().getComponentEnabledSetting(bootReceiver));

        // Cancelling undoes each part: no alarm, empty prefs and the boot receiver disabled.
        CreativeWrapper.cancelScheduledNotification();
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void wakefulReceiverPostsTheStoredNotificationOnce() {
        CreativeWrapper.scheduleNotification("Play", "Time to play", 60);
        // The receiver builds the notification from the stored prefs and then clears them, so a
        // second delivery finds nothing and the count stays at 1.
        new CreativeWrapper.WakefulReceiver().onReceive(activity, new Intent());
        assertEquals(1, notifications.size());
        assertEquals("Time to play", text(notifications.getAllNotifications().get(0)));
        assertEquals(ExampleActivity.class.getName(), contentIntent(0).getComponent().getClassName());
        assertTrue(prefs.getAll().isEmpty());

        new CreativeWrapper.WakefulReceiver().onReceive(activity, new Intent());
        assertEquals(1, notifications.size());
    }

    @Test
    public void bootReceiverPostsMissedOrReschedulesFutureNotifications() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // 2592000 s is 30 days ahead. A non-boot action leaves the stored text in place. On boot,
        // a future date posts nothing, keeps the prefs and leaves one alarm set.
        CreativeWrapper.scheduleNotification("Play", "Later", 2592000);
        new CreativeWrapper.BootReceiver().onReceive(activity, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Later", prefs.getString("text", ""));
        new CreativeWrapper.BootReceiver().onReceive(activity, boot);
        assertEquals(0, notifications.size());
        assertEquals("Later", prefs.getString("text", ""));
        assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // A date 30 s in the past counts as missed: boot posts it at once and clears the prefs.
        CreativeWrapper.scheduleNotification("Play", "Missed", -30);
        new CreativeWrapper.BootReceiver().onReceive(activity, boot);
        assertEquals("Missed", text(notifications.getAllNotifications().get(0)));
        assertTrue(prefs.getAll().isEmpty());
    }
}
