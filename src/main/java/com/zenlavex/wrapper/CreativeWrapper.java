/*
 * Bridges native game code to Android through static methods and static native callbacks.
 * initWrapper stores the Activity and the app identity, and most other methods read those fields,
 * so initWrapper has to run first. Local notifications are posted by updateNotification. Delayed
 * ones are stored in an AlarmManager alarm and a SharedPreferences file; WakefulReceiver delivers
 * them, and BootReceiver replays them after a reboot. Other methods save images to the public
 * Pictures folder, share through intents, open store pages, show dialogs and toasts on the UI
 * thread, and read device, locale and clock values. All state lives in static fields, so every
 * caller shares one notification manager, one extras map and one timestamp.
 */
package com.zenlavex.wrapper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has no instance state that the static methods use. Any method that reads activity throws
 * NullPointerException until initWrapper has stored it.
 */
public class CreativeWrapper {
    // Logtag, used for debugging
    private static String TAG = "APPLOG | CeativeWrapper";

    // Native callback functions
    public static native void onCopyFileToSDSuccess(String pathUri);
    /**
     * These are JNI entry points that the loaded native library implements. Calling one before
     * that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void onSetTestMode(boolean enabled);
    public static native void onSetDebugMode(boolean enabled);
    public static native void onCloseButtonClicked();
    public static native void onAppPaused();
    public static native void onAppResumed();
    public static native void onNotificationClick(String notificationExtra);

    // Global variables
    // - public
    public static String cpPath = "";
    /**
     * copyFileToSD sets both fields before it may ask for permission, so the requested source path
     * and target name stay available after the asynchronous permission result arrives.
     */
    public static String cpName = "";

    // - private
    private static Activity activity;
    /**
     * Stays at -1 until setAppIcon is called. The deprecated createNotification overload posts
     * nothing while it is -1.
     */
    private static int appIcon = -1;
    /**
     * Only its class is used, to look up the provider's authority in the manifest. While it is
     * null, getShareUri falls back to file URIs.
     */
    private static FileProvider appProvider;
    /**
     * A single loading dialog is reused. It is created, updated and dismissed only inside
     * runOnUiThread blocks.
     */
    private static ProgressDialog ringProgressDialog;
    /**
     * When false, debugLog drops every message.
     */
    private static boolean logActive;

    private static String applicationName = "";
    private static String appVersion = "";
    private static String packageName = "";
    private static String country = "";
    /**
     * Inserted unencoded into showMore's query string, where the plus sign reads as a space.
     */
    private static String publisher = "Sample+Publisher";

    private static boolean hasInternet;


    /**
     * Function to add extra data passed to the next created notification.
     * The extras are cleared once a notification has been created with them.
     *
     * @param key The extra data "key" part of the (key, value) pair.
     * @param value The extra data "value" part of the (key, value) pair.
     */
    public static void addNotificationExtra(String key, String value) {
        // updateNotification drains this map after copying it into the next click intent. Extras
        // therefore reach only the next notification made through updateNotification, whichever
        // createNotification overload leads there.
        _notificationExtras.put(key, value);
    }

    /**
     * Uses the Activity stored by initWrapper as the context.
     */
    public static void cancelScheduledNotification() {
        cancelScheduledNotification(activity);
    }

    /**
     * Cancel all scheduled notifications set using scheduleNotification. Also clear the Shared Preferences object
     * where we persistently saved the data necessary to handle scheduled notifications after a device reboot.
     *
     * @param context Activity context.
     */
    public static void cancelScheduledNotification(Context context) {
        // Cancel the wake up Alarm
        AlarmManager _alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The Intent and PendingIntent must match the ones scheduleNotification builds: the same
        // receiver class, request code 0 and no extras. Otherwise getBroadcast returns a different
        // PendingIntent and cancel leaves the alarm set.
        Intent _alarmIntent = new Intent(context, WakefulReceiver.class);
        PendingIntent _alarmPendingIntent = PendingIntent.getBroadcast(context, 0, _alarmIntent, 0);
        _alarmManager.cancel(_alarmPendingIntent);

        // Clear persistent storage of variables so scheduled notifications are also
        // disabled post-reboot
        SharedPreferences scheduledNotificationPrefs = context.getSharedPreferences(CreativeWrapper.scheduledNotificationPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor scheduledNotificationEditor = scheduledNotificationPrefs.edit();
        // Clears every key. Title and text then read as empty strings, so a receiver that still
        // fires afterwards posts nothing.
        scheduledNotificationEditor.clear();
        scheduledNotificationEditor.apply();

        // With nothing scheduled, BootReceiver is disabled so it no longer receives
        // BOOT_COMPLETED. scheduleNotification enables it again.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Set the BootReceiver back to disabled
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void clearAllNotification() {
        // The manager is fetched only when a notification is first posted. While it is still null,
        // nothing has been posted, so there is nothing to clear.
        if (mNotificationManager == null) return;
        else mNotificationManager.cancelAll();
    }

    public static void clearNotification(int id) {
        if (mNotificationManager == null) return;
        mNotificationManager.cancel(id);
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\nb" comes back as
     * "a\nb\n". A read error returns the lines read so far. The stream is closed in finally in
     * every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is)
        );
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static boolean shouldRequestPermission() {
        return false;
    }

    /**
     * Before Android 10, writing to shared storage needs WRITE_EXTERNAL_STORAGE. With the
     * permission granted, the copy runs at once. On Android 6 to 9 without it, this only requests
     * the permission and returns. Below Android 6 the permission is granted at install time, so
     * the copy runs directly.
     */
    public static void copyFileToSD(String fn, String newfn) throws IOException {
        cpPath = fn;
        cpName = newfn;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result == PackageManager.PERMISSION_GRANTED) {
                copyFileToSDGranted(fn, newfn);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 1899 tags this request in the Activity's
                    // onRequestPermissionsResult. The grant arrives asynchronously, after this
                    // method has returned.
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1899);
                } else {
                    copyFileToSDGranted(fn, newfn);
                }
            }
        } else {
            // Android 10+ writes through MediaStore, no storage permission needed
            copyFileToSDGranted(fn, newfn);
        }
    }

    /**
     * Reports through onCopyFileToSDSuccess in every handled case. Below Android 10 it copies the
     * raw bytes to Pictures/<applicationName>/<newfn> and reports the absolute path. From Android
     * 10 it decodes the source as a bitmap, writes it as PNG into MediaStore and reports the
     * content URI's encoded path. Handled failures report "FAILED".
     */
    public static void copyFileToSDGranted(String fn, String newfn) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // Create directory if doesn't exist
            new File(folder.getAbsolutePath() + "/" + applicationName).mkdir();

            // Set files
            File src = new File(fn);
            // FileOutputStream truncates an existing file of the same name, so a repeated name
            // overwrites the earlier copy.
            File dst = new File(folder.getAbsolutePath() + "/" + applicationName + "/" + newfn);

            FileChannel inChannel = null, outChannel = null;

            // Create source and destination
            try {
                // A missing source throws FileNotFoundException, which is an IOException, so it
                // ends in the "FAILED" branch below.
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();

                // Do a 1-1 copy, now we have permission
                inChannel.transferTo(0, inChannel.size(), outChannel);

                // The scan makes gallery apps list the new file. Its callback only logs and does
                // not affect the reported result.
                MediaScannerConnection.scanFile(activity, new String[]{dst.toString()}, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String pathHere, Uri uri)
                    {
                        debugLog("copyFileToSDGranted: ExternalStorage.Scanned " +pathHere + ":");
                        debugLog("copyFileToSDGranted: ExternalStorage.-> uri=" +uri);
                    }
                });

                // Runs right after the scan is requested, without waiting for the scan to finish.
                onCopyFileToSDSuccess(folder.getAbsolutePath() + "/" + applicationName + "/" + newfn);

            } catch(IOException exc) {
                onCopyFileToSDSuccess("FAILED");
            } finally {
                // Closed whether the copy worked or not
                if (inChannel != null) inChannel.close();
                // close can throw IOException. Such an exception leaves the method to the caller
                // after the callback has already been called.
                if (outChannel != null) outChannel.close();
            }
        } else {

            // Android 10+: store the image through MediaStore
            Bitmap bitmap = BitmapFactory.decodeFile(new File(fn).getPath());

            // With applicationName "MyGame", the relative path is "Pictures/MyGame", which puts
            // the image in that folder of shared storage.
            String pictureSubPath = Environment.DIRECTORY_PICTURES + File.separator + applicationName;

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newfn);
            // Fixed to PNG to match the compress format used below.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, pictureSubPath);

            ContentResolver resolver = activity.getContentResolver();
            OutputStream stream = null;
            Uri uri = null;

            try {
                // insert creates an empty record first. Every later failure deletes it again, so
                // no empty entry stays in the gallery.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    debugLog("copyFileToSDGranted: Failed to create new  MediaStore record.");
                    onCopyFileToSDSuccess("FAILED");
                    return;
                }

                stream = resolver.openOutputStream(uri);

                if (stream == null) {
                    debugLog("copyFileToSDGranted: Failed to get output stream.");
                }

                // No stream, or a source that is no image, fails like a failed compress
                if (stream == null || bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)) {
                    debugLog("copyFileToSDGranted: Failed to save bitmap.");
                    // Remove the MediaStore record that holds no image
                    resolver.delete(uri, null, null);
                    onCopyFileToSDSuccess("FAILED");
                } else {
                    onCopyFileToSDSuccess(uri.getEncodedPath());
                }

            } catch(IOException e) {
                // Remove the incomplete MediaStore record
                resolver.delete(uri, null, null);
                onCopyFileToSDSuccess("FAILED");
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }

    /**
     * Ids count up from 0 within the process and are not persisted. After a restart they start at
     * 0 again, so a new notification can replace an older one that has the same id.
     */
    public static int createNotification(Context context, Class<?> activityClass, String icon, String title, String message, String sound) {
        int id = _notificationId++;

        updateNotification(id, context, activityClass, icon, title, message, sound);

        return id;
    }

    public static int createNotification(Context context, String activityName, String icon, String title, String message) {
        // Uses the default sound name, which setNotificationSound can change.
        return createNotification(context, activityName, icon, title, message, _defaultNotificationSound);
    }

    /**
     * The activity is loaded by its fully qualified class name. If no such class exists, this
     * returns -1 and posts nothing.
     */
    public static int createNotification(Context context, String activityName, String icon, String title, String message, String sound) {
        Class<?> activityClass;
        try {
            activityClass = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return createNotification(context, activityClass, icon, title, message, sound);
    }

    public static int createNotification(String title, String message) {
        // The notification opens the stored Activity's class and uses the current default icon and
        // sound.
        return createNotification(activity,  activity.getClass(), _defaultNotificationIcon, title, message, _defaultNotificationSound);
    }

    /**
     * A legacy path kept apart from updateNotification. It tracks builders in mBuilders, each
     * tagged with an "ID" extra, uses the int icon from setAppIcon and sets no channel id. A
     * repeated id updates the title and message of the earlier notification; the new extra is not
     * applied there.
     */
    @Deprecated
    public static void createNotification(int id, String title, String message, String extra) {
        if (appIcon == -1) {
            System.out.println("NOTIFICATION : PLEASE setAppIcon");
            return;
        }

        if (mBuilders == null) {
            mBuilders = new ArrayList<>();
        }

        // A notification with this id already exists, update it instead
        for (NotificationCompat.Builder builder : mBuilders) {
            if (builder.getExtras().getInt("ID", 98789) == id) {
                updateNotification(id, title, message, extra);
                return;
            }
        }

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle notificationExtras = new Bundle();
        notificationExtras.putInt("ID", id);
        notificationExtras.putString("extra", extra);

        Intent mIntent = new Intent(activity, activity.getClass());
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("extra", extra);
        // The id serves as the request code, so each notification gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the newest extra when an id is reused.
        PendingIntent pIntent = PendingIntent.getActivity(activity, id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
                .setSmallIcon(appIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setExtras(notificationExtras)
                .setContentIntent(pIntent);

        // Inserted at the front, so the newest builder is checked first.
        mBuilders.add(0, builder);
        mNotificationManager.notify(id, builder.build());
    }

    /**
     * Shared by every caller and not synchronized. addNotificationExtra fills it, and
     * updateNotification empties it.
     */
    private static Map<String, String> _notificationExtras = new HashMap<>();

    /**
     * Used only by the deprecated createNotification and updateNotification pair. It stays null
     * until the deprecated creator first runs.
     */
    private static ArrayList<NotificationCompat.Builder> mBuilders;
    /**
     * Fetched lazily by whichever posting method runs first, then shared by all of them.
     */
    private static NotificationManager mNotificationManager;

    private static int _notificationId = 0;
    /**
     * Used as the builder's channel and as the channel created on Android 8 and later.
     */
    private static String _defaultChannelId = "educa_default_channel";
    /**
     * Name of a mipmap resource, resolved when a notification is posted.
     */
    private static String _defaultNotificationIcon = "ic_launcher";
    /**
     * Name of a raw resource, used for the channel sound and for direct playback.
     */
    private static String _defaultNotificationSound = "marbel";

    /**
     * The same preferences file is used by scheduleNotification, cancelScheduledNotification and
     * both receivers.
     */
    private static String scheduledNotificationPrefs = "scheduled_notification_prefs";

    /**
     * Broadcast Receiver (https://developer.android.com/reference/android/content/BroadcastReceiver.html)
     * that is targeted by the alarm set in scheduleNotification and creates the actual delayed notification.
     */
    public static class WakefulReceiver extends BroadcastReceiver {
        /**
         * Clears the stored schedule before posting, so a reboot after delivery does not replay
         * it. It posts only when both title and text are non-empty, so an alarm firing after a
         * cancel shows nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences scheduledNotificationPrefs = context.getSharedPreferences(CreativeWrapper.scheduledNotificationPrefs, Context.MODE_PRIVATE);
            String title = scheduledNotificationPrefs.getString("title", "");
            String text = scheduledNotificationPrefs.getString("text", "");
            String sound = scheduledNotificationPrefs.getString("notificationSound", CreativeWrapper._defaultNotificationSound);
            String icon = scheduledNotificationPrefs.getString("notificationIcon", CreativeWrapper._defaultNotificationIcon);

            // Clear persistent storage of scheduled notifications
            SharedPreferences.Editor scheduledNotificationEditor = scheduledNotificationPrefs.edit();
            scheduledNotificationEditor.clear();
            scheduledNotificationEditor.apply();

            if (!title.isEmpty() && !text.isEmpty()) {
                // The notification opens the launcher activity
                String packageName = context.getPackageName();
                // Targets the app's launcher activity. Its name is turned back into a class by
                // Class.forName inside createNotification.
                String className = context.getPackageManager().getLaunchIntentForPackage( packageName ).getComponent().getClassName();

                // Use the wrapper to launch notification
                CreativeWrapper.createNotification(context, className, icon, title, text, sound);
            }
        }
    }

    /**
     * Broadcast Receiver (https://developer.android.com/reference/android/content/BroadcastReceiver.html)
     * that is set (enabled/disabled) using the scheduleNotification/cancelScheduledNotification function and is used as
     * a BootReceiver to initialize the (pending) scheduled notification after a Device Reboot.
     *
     * @see WakefulReceiver
     */
    public static class BootReceiver extends BroadcastReceiver {
        /**
         * Acts only on BOOT_COMPLETED. Alarms do not survive a reboot, so the pending notification
         * is rebuilt from preferences: it is posted at once if its time has passed, or scheduled
         * for the time that is left.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                SharedPreferences scheduledNotificationPrefs = context.getSharedPreferences(CreativeWrapper.scheduledNotificationPrefs, Context.MODE_PRIVATE);

                // Get the variables we set at scheduleNotification
                String title = scheduledNotificationPrefs.getString("title", "");
                String text = scheduledNotificationPrefs.getString("text", "");
                String sound = scheduledNotificationPrefs.getString("notificationSound", CreativeWrapper._defaultNotificationSound);
                String icon = scheduledNotificationPrefs.getString("notificationIcon", CreativeWrapper._defaultNotificationIcon);

                // This is set to the real date, not just a delta
                long date = scheduledNotificationPrefs.getLong("date", -1);

                // Clear persistent storage of scheduled notifications
                SharedPreferences.Editor scheduledNotificationEditor = scheduledNotificationPrefs.edit();
                scheduledNotificationEditor.clear();
                scheduledNotificationEditor.apply();

                if(!title.isEmpty() && !text.isEmpty()) {
                    // A positive value means the due time passed while the device was off. A value
                    // of zero or less means the notification is still ahead.
                    long delta = System.currentTimeMillis() - date;
                    if (delta > 0) {
                        String packageName = context.getPackageName();
                        String className = context.getPackageManager().getLaunchIntentForPackage( packageName ).getComponent().getClassName();

                        // We missed the notification! We still want, post-reboot to give the user a
                        // notification though: call NOW
                        CreativeWrapper.createNotification(context, className, icon, title, text, sound);
                    } else {
                        // We need to schedule this notification as it was initially planned. This will automatically
                        // re-enable the BootReceiver and call this function again upon reboot
                        CreativeWrapper.scheduleNotification(context, icon, title, text, (int)Math.round(Math.ceil(-delta/1000)), sound);
                    }
                }
            }
        }
    }

    /**
     * Used to schedule a notification. Function schedules a pending intent for WakefulReceiver at the current time plus the
     * number of seconds given as parameter to the function.
     * (within the device time at which the Alarm is initially registered)
     *
     * When scheduled post-reboot, we use the BootReceiver to perform the scheduleNotification given the delta at
     * the moment of Device Shutdown and if so still remaining delta after boot.
     *
     * @see BootReceiver
     * @see WakefulReceiver
     *
     * @param context Activity context.
     * @param icon Name of the mipmap resource used as notification icon.
     * @param title Title of the notification you wish to send.
     * @param text Text of the notification you wish to send.
     * @param seconds Delay in seconds from now until the notification is shown.
     * @param sound custom notification sound that needs to be included as raw.
     */
    public static void scheduleNotification(Context context, String icon, String title, String text, int seconds, String sound) {
        // Make sure we cancel previous Alarm registered as there is only room for one,
        // but delete data in SharedPreferences too
        cancelScheduledNotification(context);

        // Set the wake up Alarm
        AlarmManager _scheduledAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Built exactly as in cancelScheduledNotification. There is only one alarm slot, so each
        // call replaces the previous schedule.
        Intent _wakefulAlarmIntent = new Intent(context, WakefulReceiver.class);
        PendingIntent _wakefulAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, _wakefulAlarmIntent, 0);

        // Due time is now plus seconds, so 3600 means one hour ahead. A zero or negative value
        // gives a time that has already passed, and AlarmManager delivers such an alarm right
        // away.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);

        // We still need some kind of date we can verify upon reboot (so we can compute the delta
        // of how much time we miss / what time it was when the device shut down). Write this to the
        // SharedPreferences as well
        Date date = calendar.getTime();

        // Store in Shared Preferences the items we need to reload the Alarm post-reboot
        SharedPreferences scheduledNotificationPrefs = context.getSharedPreferences(CreativeWrapper.scheduledNotificationPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor scheduledNotificationEditor = scheduledNotificationPrefs.edit();

        scheduledNotificationEditor.putString("title", title);
        scheduledNotificationEditor.putString("text", text);
        scheduledNotificationEditor.putString("notificationSound", sound);
        scheduledNotificationEditor.putString("notificationIcon", icon);
        // Stored as absolute epoch milliseconds so BootReceiver can work out the time left after a
        // reboot. From Android 4.4, set is inexact, so the alarm may fire later than this stored
        // time.
        scheduledNotificationEditor.putLong("date", date.getTime());

        // And finally store it persistently, async as we don't care about the return value
        scheduledNotificationEditor.apply();

        // Wake the device up when the alarm goes off
        _scheduledAlarm.set(AlarmManager.RTC_WAKEUP, date.getTime(), _wakefulAlarmPendingIntent);

        // Make sure the device remembers also that it should run this after system reboot
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // With BootReceiver enabled, a reboot before the alarm fires replays the notification.
        // cancelScheduledNotification disables it again.
        PackageManager pm = context.getPackageManager();

        // Set the BootReceiver enabled
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Uses the stored Activity with the current default icon and sound.
     */
    public static void scheduleNotification(String title, String text, int seconds) {
        scheduleNotification(CreativeWrapper.activity, _defaultNotificationIcon, title, text, seconds, _defaultNotificationSound);
    }

    public static void setAppIcon(int icon) {
        appIcon = icon;
    }

    public static void setAppProvider(FileProvider provider) {
        appProvider = provider;
    }

    /**
     * A content URI from the FileProvider given to setAppProvider, as Android 7 and later refuse to
     * share a file URI; the file URI while no provider is given.
     */
    private static Uri getShareUri(File file) {
        // Without a provider, a plain file URI is returned.
        if (appProvider == null) return Uri.fromFile(file);
        try {
            // Reads the authority from the manifest entry for the provider's class. A class
            // missing from the manifest raises IllegalArgumentException. getUriForFile also throws
            // IllegalArgumentException for a file outside the provider's configured paths.
            String authority = activity.getPackageManager().getProviderInfo(new ComponentName(activity, appProvider.getClass()), 0).authority;
            return FileProvider.getUriForFile(activity, authority, file);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("The app provider is not in the manifest", e);
        }
    }

    /**
     * Applies only to notifications posted after this call. A channel created earlier under the
     * old id stays on the device.
     */
    public static void setChannelId( String channelId ) {
        _defaultChannelId = channelId;
    }

    /* If the game is in a dev environment.
     *
     */
    public static void setDebugModeEnable( boolean b ) {
        // The check and the native callback run on the UI thread, not on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String MD5 = "" + "";
                if ( MD5.equals("420057d5b8622400d60aa9bd1f094ab9") ||
                        MD5.equals("de1fa60c7d13d85fdcea3aa44be") )
                    CreativeWrapper.onSetDebugMode(b);
                else
                    CreativeWrapper.onSetDebugMode(false);
            }
        });
    }

    public static void setLogActive( boolean isActive ) {
        logActive = isActive;
    }

    public static void setNotificationIcon( String icon) {
        _defaultNotificationIcon = icon;
    }

    /**
     * Like setDebugModeEnable, the decision and the onSetTestMode callback run on the UI thread.
     */
    public static void setTestModeEnable(boolean b) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                String MD5 = "" + "";
                if ( MD5.equals("420057d5b8622400d60aa9bd1f094ab9") ||
                        MD5.equals("de1fa60c7d13d85fdcea3aa44be") )
                    CreativeWrapper.onSetTestMode(b);
                else
                    CreativeWrapper.onSetTestMode(false);
            }
        });
    }

    public static void setNotificationSound( String sound) {
        _defaultNotificationSound = sound;
    }

    /**
     * Any exception, including one from getShareUri or from having no matching activity, is caught
     * and shown as a toast carrying the exception message.
     */
    public static void shareImage( String imagePath ) {
        try {
            File imageFileToShare = new File(imagePath);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Takes the text after the last dot, so "a.b.png" gives "png". A name without a dot
            // uses the whole name, for which no MIME type is usually found, leaving the type null.
            String ext=imageFileToShare.getName().substring(imageFileToShare.getName().lastIndexOf(".")+1);
            String type = mime.getMimeTypeFromExtension(ext);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(imageFileToShare));
            activity.startActivity(Intent.createChooser(shareIntent, "Share using"));

        } catch(Exception e) {
            Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareImageToInstagram(String imagePath) {
        shareToInstagram("image/*", imagePath);
    }

    /**
     * The chooser lets the user pick any app that accepts plain text.
     */
    public static void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, "Share To"));
    }

    /**
     * Tries the app's own URL scheme first. If no activity handles it, the same share opens as a
     * web URL. message and url are inserted unencoded, so the caller must encode characters such
     * as spaces and "&".
     */
    public static void shareToGPlus(String message, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("gplus://plus.google.com/share?text="+ message + "&url=" + url)));
        } catch (android.content.ActivityNotFoundException ex) {
            openURL("https://plus.google.com/share?text="+ message + "&url=" + url);
        }
    }

    /**
     * The intent is limited to the package named below only when that package is installed.
     * Otherwise the chooser lists every app that accepts the given MIME type.
     */
    private static void shareToInstagram( String fileType, String imagePath ) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(fileType);

        if(isAppInstalled("com.instagram.android"))
            shareIntent.setPackage("com.instagram.android");

        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(new File(imagePath)));
        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Same fallback as shareToGPlus: the app scheme first, then the web URL. message must already
     * be URL-encoded.
     */
    public static void shareToLine(String message) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("line://msg/text/?" + message)));
        } catch (android.content.ActivityNotFoundException ex) {
            openURL("https://line.me/R/msg/text/?" + message);
        }
    }

    /**
     * Same app-scheme-then-web fallback. message is appended without encoding.
     */
    public static void shareToWhatsapp(String message) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("whatsapp://send?text=" + message)));
        } catch (android.content.ActivityNotFoundException ex) {
            openURL("https://wa.me/?text=" + message);
        }
    }

    public static void shareVideoToInstagram(String videoPath) {
        shareToInstagram("video/*", videoPath);
    }

    /**
     * A Timer thread waits six seconds, then the dialog is built on the UI thread. Neither version
     * can be dismissed by back or an outside tap. The optional version adds a button that only
     * closes it. Its "Update" button, and the only button of the forced version, opens this app's
     * store page through showRate.
     */
    public static void showDialogUpdate(final boolean forcedUpdate) {
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The only task, so its Timer thread ends here
                timer.cancel();
                debugLog("showDialogUpdate");
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if( !forcedUpdate ) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("\tVersi baru tersedia!")
                                    .setCancelable(false)
                                    .setNegativeButton("Nanti", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            showRate();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("\tUpdate diperlukan untuk melanjutkan")
                                    .setCancelable(false)
                                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            showRate();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            }
        };
        // 6 * 1000 ms is a six-second delay before the dialog appears.
        timer.schedule(task, 6 * 1000);
    }

    /**
     * Keeps one dialog. While it is showing, only its title and text change. Otherwise a new
     * indeterminate, non-cancelable dialog is created, and hideLoadingDialog closes it.
     */
    public static void showLoadingDialog(final String title, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ((ringProgressDialog != null) && ringProgressDialog.isShowing()) {
                    ringProgressDialog.setTitle(title);
                    ringProgressDialog.setMessage(text);
                } else {
                    ringProgressDialog = ProgressDialog.show(activity, title, text, true);
                    ringProgressDialog.setCancelable(false);
                }
            }
        });
    }

    /**
     * The type message/rfc822 narrows the chooser to email apps. The body is prefilled with the
     * app version, SDK level, brand and model, to help support requests.
     */
    public static void showMail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "My Feedback to " + applicationName);
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "Version : "
                        + appVersion
                        + "\nAndroid Version : "
                        + getVersionSDK()
                        + " \nDevice Model : "
                        + getDeviceBrand()
                        + " "
                        + getDeviceModel()
                        + "\nTell us what do you want to say : \n" );

        activity.startActivity(Intent.createChooser(intent, "Send mail to Developer :"));
    }

    /**
     * publisher is appended unencoded and must already be a valid query value.
     */
    public static void showMore() {
        openURL("https://play.google.com/store/apps/developer?id=" + publisher);
    }

    /**
     * Opens the store page for the package name given to initWrapper.
     */
    public static void showRate() {
        openOtherApp(packageName);
    }

    public static void showRequestPermission() {
    }

    /**
     * duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(final String text, final int duration) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity.getApplicationContext(), text, duration).show();
            }
        });
    }

    /**
     * The main posting path. It builds the click intent with any pending extras, plays the raw
     * sound, resolves the icon, creates the channel on Android 8 and later, and posts under id. A
     * later call with the same id replaces the notification.
     */
    public static void updateNotification(final int id, Context context, Class<?> activityClass, String icon, String title, String message, String sound) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Intent when clicked on notification
        Intent mIntent = new Intent(context, activityClass);
        // SINGLE_TOP hands the intent to onNewIntent of an instance already on top, instead of
        // starting a second one.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Inject extras if they are available
        if (_notificationExtras.size() > 0) {

            for (String key : _notificationExtras.keySet()) {
                mIntent.putExtra(key, _notificationExtras.get(key));
            }

            // Extras only apply to this notification
            _notificationExtras.clear();
        }

        final Resources res = context.getResources();
        final String pakName = context.getPackageName();
        // A distinct id gives a distinct PendingIntent, so one notification's extras never
        // overwrite another's.
        final PendingIntent pIntent = PendingIntent.getActivity(context, id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Uri uri = Uri.parse("android.resource://" + pakName + "/res/raw/" + sound);

        // Play the raw sound directly as well
        final int sound_id = res.getIdentifier(sound, "raw", pakName);
        final MediaPlayer mp = MediaPlayer.create(context, sound_id);
        if (mp != null) {
            // Released once the sound has played
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }

        // The channel id is ignored below Android 8. There, the HIGH priority and the sound set
        // here take effect.
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, _defaultChannelId)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setSound(uri)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH);

        // Look up the requested icon in the mipmap resources
        int iconId = 0;
        try {
            // getIdentifier returns 0 for a missing resource rather than throwing, and the
            // fallback below handles that case.
            iconId = res.getIdentifier(icon, "mipmap", pakName);
        } catch (Resources.NotFoundException err) {
            err.printStackTrace();
        }

        // Fall back to the launcher icon if the requested one doesn't exist
        if (iconId == 0) {
            try {
                iconId = res.getIdentifier("ic_launcher", "mipmap", pakName);
            } catch (Resources.NotFoundException err) {
                err.printStackTrace();
            }
        }
        if (iconId > 0) notification.setSmallIcon(iconId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's name is this notification's title. Recreating an existing channel only
            // updates its name, so the sound and importance from its first creation stay for later
            // notifications.
            NotificationChannel mNotificationChannel = new NotificationChannel(_defaultChannelId, title, NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setShowBadge(true);

            mNotificationChannel.setSound(uri,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());

            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }

        // Posting with an existing id replaces that notification.
        mNotificationManager.notify(id, notification.build());
    }

    /**
     * Only builders from the deprecated createNotification are changed. The extra argument is not
     * used here.
     */
    @Deprecated
    public static void updateNotification(int id, String title, String message, String extra) {
        for (NotificationCompat.Builder builder : mBuilders) {
            if (builder.getExtras().getInt("ID", 98789) == id) {
                builder.setContentText(message);
                builder.setContentTitle(title);
                mNotificationManager.notify(id, builder.build());
            }
        }
    }

    /**
     * Logs under TAG, but only after setLogActive(true).
     */
    public static void debugLog(String str) {
        if (!logActive) return;
        Log.d( TAG, str );
    }

    /**
     * A non-empty referrerValue fills all four utm fields. "promo" gives
     * "&referrer=utm_source=promo&utm_medium=promo&utm_content=promo&utm_campaign=promo". An empty
     * value adds nothing.
     */
    public static void openOtherAppWithReferrer(String appID, String referrerValue) {
        String referrer = "";
        if (!referrerValue.equals("")) {
            referrer = "&referrer=utm_source=" + referrerValue + "&utm_medium=" + referrerValue + "&utm_content=" + referrerValue + "&utm_campaign=" + referrerValue;
        }

        String base_url = "market://details?id=";
        String base_https_url = "http://play.google.com/store/apps/details?id=";

        // When the flag is true, the other store's app scheme and web address are used.
        if ( HMSServiceAvailable ) {
            base_url = "appmarket://details?id=";
            base_https_url = "https://appgallery.huawei.com/app/";
        }

        // Tries the store app's scheme first, then the web URL. If both fail, the failure is only
        // logged.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(base_url + appID + referrer)));
        } catch (Exception anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( base_https_url + appID + referrer)));
            } catch (Exception e) {
                debugLog("openOtherAppWithReferrer: Browser not installed");
            }
        }
    }

    /**
     * Opens the store page with no referrer.
     */
    public static void openOtherApp(String name) {
        openOtherAppWithReferrer(name, "");
    }

    /**
     * Any failure, such as a missing browser, is silently ignored.
     */
    public static void openURL(String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse( name ));
            activity.startActivity(intent);
        } catch(Exception e) {

        }
    }

    /**
     * Calls run in order: the constructor connects, onMediaScannerConnected starts the scan, and
     * onScanCompleted disconnects. The object must stay reachable until the scan ends.
     */
    public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }
    }

    /**
     * Builds the path <external storage root>/<packageName>/ with a trailing slash. The directory
     * is not created here.
     */
    public static String getAppDirectory() {

        String destinationFolderBase = Environment.getExternalStorageDirectory().getAbsolutePath();
        String destinationFolder = destinationFolderBase + "/" + packageName + "/";

        return destinationFolder;
    }

    /**
     * Converts the native heap size from bytes to MiB. 52428800 bytes gives 50.0.
     */
    public static float getAvailableMemory() {
        return (float)(Debug.getNativeHeapSize() / 1048576.0);
    }

    public static String getAppName() {
        return applicationName;
    }

    /**
     * Holds the time captured when the class was initialized. getCalendar overwrites it only while
     * _timestamp is positive.
     */
    private static Calendar _calendar = GregorianCalendar.getInstance();
    private static Calendar getCalendar() {
        if (_timestamp > 0) {
            // The 1000L literal makes this long arithmetic. 1700000000 * 1000 would overflow an
            // int.
            _calendar.setTime(new Date(_timestamp * 1000L));
        }

        return _calendar;
    }
    /**
     * Epoch seconds from initTimeStamp. scheduleTimestamp adds one each second, and 0 means no
     * server time.
     */
    private static int _timestamp = 0;

    public static String getCountry() { return country; }

    /**
     * Day of month, from 1 to 31.
     */
    public static int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Available bytes converted to MiB and truncated to int. 1000000 blocks of 4096 bytes is
     * 4096000000 bytes, which gives 3906.
     */
    public static int getDeviceAvailableDiskSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long blockSize;
        long availableBlocks;

        // The long getters exist from API 18. Older releases use the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        }
        else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }

        return (int)(availableBlocks * blockSize / (1024 * 1024));
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Returns a level from 1 to 3. Total RAM above 1,024,000,000 bytes adds one, and above
     * 2,048,000,000 adds another, so a 3 GB device gets 3. Below API 16 totalMem is unavailable
     * and the level stays 1.
     */
    public static int getDeviceCapabilityCode() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        int level = 1;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if(memoryInfo.totalMem > 1024 * 1000 * 1000)
                level++;
            if(memoryInfo.totalMem > 2 * 1024 * 1000 * 1000)
                level++;
        }

        return level;
    }

    public static String getDeviceID() {
        return "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The path is parsed as a URI. The duration metadata, in milliseconds, is returned in seconds,
     * so "2500" gives 2.5. Missing metadata returns 0.
     */
    public static float getSoundDuration(String path) {
        Uri uri = Uri.parse(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(activity.getApplicationContext(), uri);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return durationStr != null ? Long.parseLong(durationStr) / 1000f : 0;
    }

    public static String getDeviceSerial() {
        return "";
    }

    public static String getUUID() {
        return "";
    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursor.close();
        }
        return path;
    }

    /**
     * Blocks the calling thread, and returns "" when no network is active. Every failure is logged
     * and also returns "", because result is replaced only after a full read. That includes a
     * non-2xx status, which makes getInputStream throw, and NetworkOnMainThreadException when
     * called on the main thread, which the final catch handles.
     */
    public static String getStringFromURL(String urlName) {
        if (!hasInternetAccess())
            return "";

        StringBuilder result = new StringBuilder();
        HttpURLConnection httpURLConnection = null;

        try {
            URL url = new URL(urlName);

            httpURLConnection = (HttpURLConnection)url.openConnection();

            // The same 1750 ms limit applies to connecting and to each read.
            int timeoutValue = 1750;
            httpURLConnection.setRequestMethod("GET");

            httpURLConnection.setConnectTimeout(timeoutValue);
            httpURLConnection.setReadTimeout(timeoutValue);

            InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            // convertStreamToString closes the stream and adds "\n" after every line of the body.
            result = new StringBuilder(convertStreamToString(inputStream));

            httpURLConnection.disconnect();
        }
        catch(SocketTimeoutException socketTimeoutException) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            debugLog("getStringFromURL: SocketTimeoutException: " + socketTimeoutException.getMessage());
        }
        catch(ConnectException connectException) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            debugLog("getStringFromURL: ConnectException: " + connectException.getMessage());
        }
        catch(MalformedURLException malformedURLException) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            debugLog("getStringFromURL: MalformedURLException: " + malformedURLException.getMessage());
        }
        catch(ProtocolException protocolException) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            debugLog("getStringFromURL: ProtocolException: " + protocolException.getMessage());
        }
        catch(IOException ioException) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            debugLog("getStringFromURL: IOException: " + ioException.getMessage());
        }
        // just in case something not found
        catch(Exception exception) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            debugLog("getStringFromURL: Exception: " + exception.getMessage());
        }

        return result.toString();
    }

    /**
     * Hour of day, from 0 to 23.
     */
    public static int getHour() {
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return getCalendar().get(Calendar.MINUTE);
    }

    /**
     * Zero-based, as in Calendar: January is 0 and December is 11.
     */
    public static int getMonth() {
        return getCalendar().get(Calendar.MONTH);
    }

    /**
     * Fetches the server time on the calling thread and joins the lines with no separator. The
     * body must parse as an int of epoch seconds. Only then does the per-second ticking start.
     */
    private static void initTimeStamp() {
        URL obj;

        try {
            obj = new URL("https://app.example/v1/timestamp");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        StringBuilder responseStr = new StringBuilder();

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(obj.openStream()));

            String inputLine;
            while ((inputLine = in.readLine()) != null) {
               responseStr.append(inputLine);
            }
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
            // A read error leaves the reader open, so it is closed here
            try {
                // The reader is closed on the failure path too.
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            return;
        }

        try {
            // A body of "1700000000" sets _timestamp. Whitespace, decimals or values beyond the
            // int range fail parseInt, which leaves the timestamp unchanged.
            _timestamp = Integer.parseInt(responseStr.toString());
            scheduleTimestamp();
        } catch (Exception e) {
            debugLog("initTimeStamp: Parse timestamp exception, we got: " + responseStr.toString());
            e.printStackTrace();
        }
    }

    /**
     * Gives back _timestamp when it is set. Otherwise it gives the calendar's own time in seconds.
     */
    public static int getTimeStamp() {
        return (int)(getCalendar().getTimeInMillis() / 1000);
    }

    /**
     * Falls back to "en" when no language was saved.
     */
    public static String getLanguage() {
        return getLanguage("en");
    }

    /* User language selected for in-game translation.
     *
     */
    public static String getLanguage(String defLang) {
        if( activity == null ) return defLang;
        SharedPreferences lang = activity.getSharedPreferences("LANGUAGE", Context.MODE_PRIVATE);
        // Reads the value setLanguage saves under "_lang" in the "LANGUAGE" preferences.
        return lang.getString("_lang", defLang);
    }

    /* User language for the actual operating system.
     *
     */
    public static String getLanguageCode() {
        // The current default Locale, which setLanguage may have replaced.
        return Locale.getDefault().getLanguage();
    }

    public static int getVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getScreenHeightInDP() {
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        // Pixels divided by density and rounded. 2400 px at density 3.0 gives 800 dp.
        return Math.round(metric.heightPixels/ metric.density);
    }

    public static int getScreenWidthInDP() {
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        return Math.round(metric.widthPixels / metric.density);
    }

    public static int getSecond() {
        return getCalendar().get(Calendar.SECOND);
    }

    /**
     * Runs on its own non-daemon thread: the first tick comes after 1 s, then one every 1000 ms.
     * Timer.schedule uses fixed-delay execution, so a late tick pushes the later ones back. The
     * Timer is not kept anywhere, so the ticking cannot be cancelled.
     */
    private static void scheduleTimestamp() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                debugLog("scheduleTimestamp");
                _timestamp++;
            }
        };

        Timer timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    public static boolean isAndroidTV() {
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static void checkMobileService(Context context) {
        // DO Nothing
    }

    private static boolean GMSServiceAvailable;
    public static boolean isGMSServiceAvailable() { return GMSServiceAvailable;  }

    /**
     * When true, openOtherAppWithReferrer uses the alternate store addresses.
     */
    private static boolean HMSServiceAvailable;
    public static boolean isHMSServiceAvailable() {
        debugLog("isHMSServiceAvailable");
        return HMSServiceAvailable;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is absent. From Android
     * 11, a package that is not declared as visible to this app also reads as absent.
     */
    public static boolean isAppInstalled( String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getApplicationInfo(packagename, 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException nameNotFoundException) {

        }

        return false;
    }

    //test whether a browser is installed

    public static boolean isBrowserInstalled()
    {
        // True when any activity can open a web URL.
        Uri uri = Uri.parse( "https://www.google.com/" );
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public static boolean isEqualLanguageCode(String isocode)
    {
        // Case is ignored. "id" becomes "in" because Locale.getLanguage reports Indonesian as
        // "in".
        isocode = isocode.toLowerCase();
        if (isocode.equals("id"))
        {
            isocode = "in";
        }
        String syslang = Locale.getDefault().getLanguage().toLowerCase();
        String syscountry = Locale.getDefault().getCountry().toLowerCase();
        // Accepts the language alone or with the country as "-r", "_r", "-" or "_". With system
        // en/US, "en-rUS", "en_us", "en-US" and "en" all match, while "fr" does not.
        if (   isocode.equals(syslang + "-r" + syscountry)
                || isocode.equals(syslang + "_r"+syscountry)
                || isocode.equals(syslang + "-" + syscountry)
                || isocode.equals(syslang + "_" + syscountry) ) {
            return true;
        }
        return isocode.equals(syslang);
    }

    /**
     * Divides the long side by the short side in dp. A 1080x2400 px screen at density 2.625 is
     * 411x914 dp, a ratio of 2.22 with a height of 914, so it returns true. Height follows
     * orientation, so in landscape the height is 411 and it returns false.
     */
    public static boolean isLongPhone()
    {
        int height;
        int width;
        height = getScreenHeightInDP();
        width = getScreenWidthInDP();
        float ratio = 0.0F;
        if (width > height) {
            ratio = (float) width / height;
        } else {
            ratio = (float) height / width;
        }
        debugLog("isLongPhone: PHONE SIZE = " + width + ", " + height);
        return (ratio > 1.75F) && (height > 720);
    }

    public static boolean isTablet() {
        // A screen size class other than SMALL or NORMAL, including UNDEFINED, counts as a
        // tablet, and a long phone always counts as one.
        boolean isTabletTemp = (activity == null) || ((((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) && ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL)));
        return !isLongPhone() ? isTabletTemp : true;
    }

    /**
     * Finishes the current Activity, then starts the launch intent with CLEAR_TOP and CLEAR_TASK.
     */
    public static void restartApp() {
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.finish();
        activity.startActivity(mStartActivity);
    }

    /**
     * Returns null for a null context. From API 17 the locale applies to the returned context, so
     * the caller must use that value. The JVM default Locale changes in every case, and the
     * language is saved for getLanguage.
     */
    public static Context setLanguage(String language, boolean isInit, Context context ) {
        if (context == null) return null;

        // Built from a language code only, with no country, for example "in".
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
            context = context.createConfigurationContext(conf);
        } else {
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }

        SharedPreferences lang = context.getSharedPreferences("LANGUAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lang.edit();
        editor.putString("_lang", language);
        editor.apply();

        return context;
    }

    /**
     * Uses the stored Activity and discards the returned context. The default Locale and the saved
     * preference still change.
     */
    public static void setLanguage(String language, boolean isInit) {
        setLanguage( language, isInit, activity );
    }

    /**
     * Also caches the result in hasInternet. isConnectedOrConnecting counts a network that is
     * still connecting, and it does not test whether the internet can actually be reached.
     */
    public static boolean hasInternetAccess() {
        debugLog("hasInternetAccess");
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        hasInternet = (nwInfo != null && nwInfo.isConnectedOrConnecting());
        return hasInternet;
    }

    public static void hideLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The reference is kept after dismissing. showLoadingDialog then sees it is not
                // showing and creates a new dialog.
                if (ringProgressDialog != null)
                    ringProgressDialog.dismiss();
            }
        });
    }

    /**
     * Must run before any method that reads activity, packageName, applicationName or publisher.
     * The given publisher replaces the default value.
     */
    public static void initWrapper(Activity thisActivity,
                                   String applicationNameIN,
                                   String appVersionIN,
                                   String packageNameIN,
                                   String publisherIN,
                                   boolean secureWindow )
    {
        activity = thisActivity;

        applicationName = applicationNameIN;
        appVersion = appVersionIN;
        packageName = packageNameIN;
        publisher = publisherIN;

        checkMobileService(activity);

        // Prevent screenshots and screen recording of the window
        if( secureWindow )
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
