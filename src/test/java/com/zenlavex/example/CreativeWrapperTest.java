/*
 * Robolectric tests call CreativeWrapper's static methods after ExampleActivity has run its
 * startup. They check started intents, dialogs, toasts, media inserts, logs and the callback names
 * collected in NativeCalls.CALLS. Intents are read back one at a time with started(); shares
 * arrive wrapped in a chooser, so their payload is in EXTRA_INTENT. onlyABrowser makes app links
 * fail as they would on a device, so the tests can see the web fallbacks. The network and time
 * tests use a local HTTP server and TimestampServer.
 */
package com.zenlavex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import app.example.TimestampServer;
import com.sun.net.httpserver.HttpServer;
import com.zenlavex.wrapper.CreativeWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Only the creative wrapper's NativeCalls shadow is installed for this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Creative.class)
public class CreativeWrapperTest {
    private ExampleActivity activity;

    /**
     * Building ExampleActivity runs its onCreate, which gives CreativeWrapper the activity and the
     * name "Example Game" that later tests see in folder paths and mail subjects.
     */
    @Before
    public void startFresh() {
        NativeCalls.CALLS.clear();
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /**
     * Each call takes the next started intent off the queue, so the calls in a test must follow
     * the order in which activities were started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Only a browser is installed: apps without an activity for a link throw, as on a device. */
    private void onlyABrowser() {
        // With activity checking on, startActivity throws when no activity matches the intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter accepts only http and https views, so market links and app packages still
        // find no activity.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /**
     * initWrapper keeps the name and package, and a true last argument adds FLAG_SECURE to the
     * window.
     */
    @Test
    public void initWrapperStoresTheAppAndSecuresTheWindow() {
        CreativeWrapper.initWrapper(activity, "Word Game", "2.0", "com.word.game", "Word+Studio", true);
        assertEquals("Word Game", CreativeWrapper.getAppName());
        assertEquals("com.word.game", CreativeWrapper.getPackageName());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /**
     * A real 4 by 4 PNG is written because the copy inserts it into the media store. The row lands
     * under Pictures and the app name, and the success callback carries the new media path.
     */
    @Test
    public void copyFileToSDInsertsTheImageUnderPicturesAndReportsItsPath() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        CreativeWrapper.copyFileToSD(png.getPath(), "shot.png");
        assertEquals("Pictures/Example Game", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("relative_path"));
        assertTrue(NativeCalls.CALLS.get(0).startsWith("onCopyFileToSDSuccess /external/images/media/"));
    }

    @Test
    public void sharesGoToTheirAppsOrFallBackToTheWeb() {
        CreativeWrapper.shareText("Play with me");
        assertEquals("Play with me", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        CreativeWrapper.shareImage("/sdcard/score.png");
        Intent image = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", image.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/score.png")), image.getParcelableExtra(Intent.EXTRA_STREAM));
        CreativeWrapper.shareImageToInstagram("/sdcard/score.png");
        assertEquals(null, started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        CreativeWrapper.shareVideoToInstagram("/sdcard/run.mp4");
        Intent video = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", video.getPackage());
        assertEquals("video/*", video.getType());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        ProviderInfo files = new ProviderInfo();
        files.authority = "com.zenlavex.example.files";
        files.name = FileProvider.class.getName();
        files.packageName = activity.getPackageName();
        files.metaData = new Bundle();
        files.metaData.putInt("android.support.FILE_PROVIDER_PATHS", zenlavex.com.libeducaadsv2.R.xml.share_paths);
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(files);
        CreativeWrapper.setAppProvider(new FileProvider());
        CreativeWrapper.shareVideoToInstagram(new File(activity.getCacheDir(), "run.mp4").getPath());
        // The provider and policy are reset so the shares that follow, and later tests, go back to
        // file URIs.
        CreativeWrapper.setAppProvider(null);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals("content://com.zenlavex.example.files/cache/run.mp4", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM).toString());

        onlyABrowser();
        CreativeWrapper.shareToWhatsapp("hi");
        assertEquals("https://wa.me/?text=hi", started().getDataString());
        CreativeWrapper.shareToLine("hi");
        assertEquals("https://line.me/R/msg/text/?hi", started().getDataString());
        CreativeWrapper.shareToGPlus("hi", "u");
        assertEquals("https://plus.google.com/share?text=hi&url=u", started().getDataString());
    }

    /**
     * The referrer link repeats the campaign in utm_source, utm_medium, utm_content and
     * utm_campaign. Rate opens this app's own store page, more uses the last initWrapper argument
     * as the developer id, and mail puts the app name in its subject. With only a browser, the
     * store link for another app falls back to the web page. restartApp starts the launcher
     * activity and finishes this one.
     */
    @Test
    public void storeLinksAndRestartStartTheRightIntents() {
        CreativeWrapper.openOtherAppWithReferrer("com.other", "game");
        assertEquals("market://details?id=com.other&referrer=utm_source=game&utm_medium=game&utm_content=game&utm_campaign=game",
                started().getDataString());
        CreativeWrapper.showRate();
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
        CreativeWrapper.showMore();
        assertEquals("https://play.google.com/store/apps/developer?id=Zenlavex", started().getDataString());
        CreativeWrapper.showMail();
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My Feedback to Example Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        CreativeWrapper.openURL("https://app.example/help");
        assertEquals("https://app.example/help", started().getDataString());

        onlyABrowser();
        CreativeWrapper.openOtherApp("com.other");
        assertEquals("http://play.google.com/store/apps/details?id=com.other", started().getDataString());

        // The component returned here is the one restartApp is expected to start.
        ComponentName launcher = Fields.registerLauncher(activity);
        CreativeWrapper.restartApp();
        assertEquals(launcher, started().getComponent());
        assertTrue(activity.isFinishing());
    }

    /**
     * The wait of over six seconds lets any delayed update dialog show before two are counted. A
     * second loading dialog reuses the first and only changes its message, and hideLoadingDialog
     * dismisses it.
     */
    @Test
    public void dialogsAndToastsShow() throws Exception {
        CreativeWrapper.showDialogUpdate(false);
        CreativeWrapper.showDialogUpdate(true);
        Thread.sleep(6300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        CreativeWrapper.showLoadingDialog("Loading", "Words");
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        CreativeWrapper.showLoadingDialog("Loading", "Pictures");
        assertEquals(loading, ShadowDialog.getLatestDialog());
        assertEquals("Pictures", shadowOf(loading).getMessage());
        CreativeWrapper.hideLoadingDialog();
        assertFalse(loading.isShowing());

        CreativeWrapper.showToast("Saved", 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A 400 by 730 dp screen counts as both a long phone and a tablet, while a 320 by 470 normal
     * screen is not a tablet. TV mode comes from the UI mode service, and 1.5 GB of total memory
     * gives capability code 2. Sound duration is the metadata duration in milliseconds divided by
     * 1000, so 75000 gives 75.
     */
    @Test
    @Config(qualifiers = "w400dp-h730dp")
    public void deviceFactsComeFromTheDevice() {
        assertEquals(400, CreativeWrapper.getScreenWidthInDP());
        assertEquals(730, CreativeWrapper.getScreenHeightInDP());
        assertTrue(CreativeWrapper.isLongPhone());
        assertTrue(CreativeWrapper.isTablet());
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-normal");
        assertFalse(CreativeWrapper.isTablet());

        assertFalse(CreativeWrapper.isAndroidTV());
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(CreativeWrapper.isAndroidTV());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1_500_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(2, CreativeWrapper.getDeviceCapabilityCode());

        assertTrue(CreativeWrapper.isAppInstalled(activity.getPackageName()));
        assertFalse(CreativeWrapper.isAppInstalled("com.not.there"));
        assertFalse(CreativeWrapper.isBrowserInstalled());
        onlyABrowser();
        assertTrue(CreativeWrapper.isBrowserInstalled());
        assertEquals(35, CreativeWrapper.getVersionSDK());
        assertTrue(CreativeWrapper.getAppDirectory().endsWith("/" + activity.getPackageName() + "/"));

        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.parse("file:///sound.ogg")),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        assertEquals(75f, CreativeWrapper.getSoundDuration("file:///sound.ogg"), 0);
    }

    /**
     * setLanguage keeps the code it is given. isEqualLanguageCode compares against the default
     * locale in several spellings: with the default set to in_ID, "id", "in-rID" and "in_id"
     * match, while "id-ID" and "en" do not.
     */
    @Test
    public void languageIsKeptAndCodesCompare() {
        CreativeWrapper.setLanguage("fr", false);
        assertEquals("fr", CreativeWrapper.getLanguage());
        assertEquals("fr", CreativeWrapper.getLanguageCode());
        Locale.setDefault(new Locale("in", "ID"));
        assertTrue(CreativeWrapper.isEqualLanguageCode("id"));
        assertTrue(CreativeWrapper.isEqualLanguageCode("in-rID"));
        assertTrue(CreativeWrapper.isEqualLanguageCode("in_id"));
        assertFalse(CreativeWrapper.isEqualLanguageCode("id-ID"));
        assertFalse(CreativeWrapper.isEqualLanguageCode("en"));
    }

    /**
     * The local server answers with CRLF line ends, and the result joins the lines with \n and
     * ends with one. Without an active network the same call returns an empty string.
     */
    @Test
    public void getStringFromURLReadsLinesAndNeedsANetwork() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "one\r\ntwo".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("one\ntwo\n", CreativeWrapper.getStringFromURL(url));
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals("", CreativeWrapper.getStringFromURL(url));
        } finally {
            server.stop(0);
        }
    }

    /**
     * initTimeStamp reads the time from TimestampServer. A server time in a later year is not
     * taken, since getYear stays below it. An accepted time becomes the timestamp, and the wrapper
     * then counts up from it by itself, so two seconds later it reads at least two more.
     */
    @Test
    public void serverTimeStartsFromTheTimeServerAndAdvances() throws Exception {
        TimestampServer.install();
        TimestampServer.clock = Clock.fixed(Instant.parse("2040-01-01T00:00:00Z"), ZoneOffset.UTC);
        Fields.call(CreativeWrapper.class, "initTimeStamp");
        assertTrue(CreativeWrapper.getYear() < 2040);

        TimestampServer.clock = Clock.fixed(Instant.ofEpochSecond(1_700_000_000), ZoneOffset.UTC);
        Fields.call(CreativeWrapper.class, "initTimeStamp");
        TimestampServer.clock = Clock.systemUTC();
        assertEquals(1_700_000_000, CreativeWrapper.getTimeStamp());
        assertEquals(2023, CreativeWrapper.getYear());
        assertEquals(10, CreativeWrapper.getMonth());
        Thread.sleep(2100);
        assertTrue(CreativeWrapper.getTimeStamp() >= 1_700_000_002);
    }

    /**
     * Asking for test or debug mode reports false back to the game in both cases. debugLog writes
     * only while setLogActive is true, and logging is turned off again afterwards for later tests.
     */
    @Test
    public void testAndDebugModeStayClosedAndLogActiveGatesTheLog() {
        CreativeWrapper.setTestModeEnable(true);
        CreativeWrapper.setDebugModeEnable(true);
        assertEquals(java.util.List.of("onSetTestMode false", "onSetDebugMode false"), NativeCalls.CALLS);

        CreativeWrapper.setLogActive(false);
        CreativeWrapper.debugLog("hidden");
        CreativeWrapper.setLogActive(true);
        CreativeWrapper.debugLog("shown");
        CreativeWrapper.setLogActive(false);
        assertEquals(java.util.List.of("shown"), Fields.logs("APPLOG | CeativeWrapper"));
    }
}
