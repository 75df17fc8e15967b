/*
 * Shows one AdMob banner over a single Activity's content, with a cross-promotion fallback image
 * and a translucent backdrop, all held in static state. init must run first. It stores the
 * Activity, picks banner or leaderboard size from the screen, adds the views hidden, and starts a
 * timer that checks every 2 seconds which views should stay visible. showBanner shows an already
 * loaded AdView, or else shows the fallback and sends a load request. A later onAdLoaded swaps in
 * the AdView through refresh, and load outcomes reach native code through onBannerLoaded and
 * onBannerNotLoaded.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobBannerWrapper {
	/**
	 * Drawable resource ID of the fallback image; init sets it and showOfflineBannerAds reapplies
	 * it each time the fallback appears.
	 */
	public static int BANNER_OFFLINE;
	private static FrameLayout.LayoutParams bannerOfflineParams;
	private static FrameLayout.LayoutParams bannerBackdropParams;
	private static AdView adView;
	private static Activity activity;
	private static Bundle extras;
	private static int adHeight = 95;
	private static boolean isUsed = false;
	/**
	 * When true, the backdrop is sized to the current banner and shown behind it;
	 * setBackdropVisibility changes it.
	 */
	private static boolean useBackdrop = true;
	private static ImageButton bannerOffline;
	private static ImageButton bannerBackdrop;
	/**
	 * The caller's wish to see a banner. Only showOfflineBannerAds sets it true and only
	 * hideBannerAds clears it; refresh and the timer check read it.
	 */
	public static boolean isBannerShouldShow;
	private static boolean isShowingOnlineAds;
	/**
	 * Set true by refresh only while a banner is wanted, and false on a load failure; it decides
	 * whether showOfflineBannerAds shows the AdView at once or shows the fallback and requests
	 * again.
	 */
	private static boolean isLoaded;
	private static String BANNER_KEY="";
	/**
	 * Placement shared by the AdView, fallback and backdrop; init ORs CENTER into the caller's
	 * gravity, and the change methods overwrite it whole.
	 */
	private static int BANNER_GRAVITY=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	private static boolean isPhone=true;
	private static boolean isDirectedForKids = false;
	private static Timer checkTimer;


	/**
	 * Native callbacks, posted to the UI thread, that report each load success or failure to the
	 * native side.
	 */
	public static native void onBannerLoaded();
	public static native void onBannerNotLoaded();



	/**
	 * Builds the AdView with a size chosen by isPhone and the key chosen by init, so it must run
	 * after init has set both; the view is added hidden.
	 */
	private static void createBanner()
	{
		adView = new AdView(activity);

		if(isPhone)
		{
			adView.setAdSize(AdSize.BANNER);
		}else{
			adView.setAdSize(AdSize.LEADERBOARD);
		}
		adView.setAdUnitId(BANNER_KEY);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				AdMobWrapper.debugLog("onAdFailedToLoad: ");

				// On failure the native side is told, and isLoaded is cleared, but the fallback
				// stays as it was.
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onBannerNotLoaded();
						}
					});
				}
				isLoaded = false;
			}

			@Override
			public void onAdLoaded() {
				AdMobWrapper.debugLog("onAdLoaded: ");
				AdMobWrapper.debugLog("Banner adapter class name: " + adView.getResponseInfo().getMediationAdapterClassName());
				// refresh reports success and, only if a banner is wanted, replaces the fallback
				// with the AdView.
				refresh();
			}

			@Override
			public void onAdClicked() {
				AdMobWrapper.debugLog("onAdClicked: ");
				super.onAdClicked();
			}

			@Override
			public void onAdOpened() {
				AdMobWrapper.debugLog("onAdOpened:");
			}

			@Override
			public void onAdClosed() {
				AdMobWrapper.debugLog("onAdClosed: ");
				// Re-running refresh after the ad's overlay closes reports the banner as loaded
				// again and re-shows it if it is still wanted.
				if(activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
							refresh();
					}
				});
			}
		});


		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		params.gravity = Gravity.CENTER | BANNER_GRAVITY;
		activity.addContentView(adView, params);

		// Starts hidden; showOnlineBannerAds is the only place that makes it visible.
		adView.setVisibility(View.GONE);
		isUsed = false;
	}

	/**
	 * Scales by vertical dpi over the 160 baseline, e.g. ydpi 320 turns 10 dp into 20 px.
	 */
	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int px = Math.round( dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT) );
		return px;
	}

	/**
	 * Needs init to have set activity. Example: 1920 px at density 3.0 gives 640 dp.
	 */
	public static int getScreenHeightInDP()
	{
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		return Math.round(displayMetrics.heightPixels / displayMetrics.density);
	}

	public static int getScreenWidthInDP()
	{
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		return Math.round(displayMetrics.widthPixels / displayMetrics.density);
	}

	public static void hideBanner()
	{
		if(activity == null) return;
		hideBannerAds();
	}

	/**
	 * Flags are cleared before the views are hidden, so a load that finishes later or the next
	 * timer tick will not show the banner again.
	 */
	private static void hideBannerAds()
	{
		if(activity == null) return;
		isBannerShouldShow = false;
		isShowingOnlineAds = false;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(adView != null)
				{
					adView.setVisibility(View.GONE);
				}

				if(bannerOffline != null)
				{
					bannerOffline.setVisibility(View.GONE);
				}

				if(bannerBackdrop != null)
				{
					bannerBackdrop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The fallback is always hidden, but the backdrop only when the AdView is not visible, because
	 * the backdrop also sits behind the online banner.
	 */
	private static void hideOfflineBannerAds()
	{
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(bannerOffline != null)
				{
					bannerOffline.setVisibility(View.GONE);
				}

				if(bannerBackdrop !=null)
				{
					if(adView.getVisibility() != View.VISIBLE)
					{
						bannerBackdrop.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * display_size is a string resource ID whose value "phone" selects the small banner; gravity
	 * gets CENTER ORed in before use.
	 */
	public static void init(Activity _activity, int display_size, String bannerKey, int bannerOfflineDrawableID, final String crossPromoPackageName, int gravity, boolean isKids, boolean isPortrait)
	{
		activity = _activity;

		BANNER_KEY=bannerKey;
		// With the test flag set, the caller's key is replaced by a fixed test unit ID.
		if(AdMobWrapper.useAdUnitTest)
		{
			BANNER_KEY = "ca-app-pub-3940256099942544/6300978111";
		}
		BANNER_GRAVITY = Gravity.CENTER | gravity;
		isDirectedForKids = isKids;

		if(AdMobWrapper.useAdUnitTest)
		{
			AdMobWrapper.debugLog("Banner using Test AD ID: BANNER_KEY");
		}

		// Phones and long phones get the 320x50 banner, other screens the 728x90 leaderboard,
		// which createBanner and the backdrop sizing both follow.
		if(activity.getResources().getString(display_size).equals("phone") || isLongPhone())
		{
			isPhone =true;
			adHeight = pxToDp(50);
		}else{
			isPhone=false;
			adHeight = pxToDp(90);
		}

		BANNER_OFFLINE = bannerOfflineDrawableID;
		bannerOfflineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
		bannerBackdropParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
		bannerOfflineParams.gravity = BANNER_GRAVITY;
		bannerBackdropParams.gravity = BANNER_GRAVITY;


		// Translucent black strip (alpha 150 of 255) at full width, created hidden; it is added
		// first so the fallback and AdView added later draw above it.
		bannerBackdrop = new ImageButton(activity);
		bannerBackdrop.setBackgroundColor(Color.argb( 150, 0, 0, 0));
		bannerBackdrop.setVisibility(View.GONE);
		bannerBackdrop.invalidate();
		activity.addContentView(bannerBackdrop, bannerBackdropParams);

		bannerOffline = new ImageButton(activity);
		bannerOffline.setBackgroundResource(BANNER_OFFLINE);
		bannerOffline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				openOtherApp(crossPromoPackageName);
			}
		});
		activity.addContentView(bannerOffline, bannerOfflineParams);
		bannerOffline.setVisibility(View.GONE);

		// These extras cap the ad content rating and are attached to every load request.
		extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");

		// Called after the backdrop and fallback are added, so the AdView is the topmost of the
		// three.
		createBanner();

		//set timer; a repeated init replaces the previous one, and onDestroy stops it
		if(checkTimer != null) checkTimer.cancel();
		// The check starts at once and repeats every 2000 ms on the timer's thread;
		// scheduleCheckDoubleBanner posts its work to the UI thread.
		checkTimer = new Timer();
		checkTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				scheduleCheckDoubleBanner();
			} }, 0, 2000);
	}

	/**
	 * Uses the ratio of the longer to the shorter side in dp. Example: 412x915 dp gives 2.22 and
	 * 915 > 720, so true; in landscape, 915x412 has height 412 and gives false.
	 */
	public static boolean isLongPhone()
	{

		int deviceHeight = getScreenHeightInDP();
		int deviceWidth = getScreenWidthInDP();
		float deviceRatio = 0;

		if(deviceWidth > deviceHeight)
		{
			deviceRatio = (float) deviceWidth / (float) deviceHeight;
		}else{
			deviceRatio = (float) deviceHeight / (float) deviceWidth;
		}
		AdMobWrapper.debugLog("PHONE SIZE : "+ deviceWidth + ", "+ deviceHeight);
		if(deviceRatio > 1.75f && deviceHeight > 720)
		{
			return true;
		}else{
			return false;
		}
	}


	/**
	 * These forward Activity lifecycle events to the AdView on the UI thread, and onDestroy also
	 * stops the timer that init starts. They are no-ops before init or when no AdView exists.
	 */
	public static void onDestroy()
	{
		AdMobWrapper.debugLog("onDestroy: A");
		// The timer is cancelled before the activity check, even though the timer and activity are
		// both set only by init.
		if(checkTimer != null) checkTimer.cancel();
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (adView != null) {
					AdMobWrapper.debugLog("onDestroy: B");
					adView.destroy();
				}
			}
		});
	}

	public static void onPause()
	{
		AdMobWrapper.debugLog("onPause: A");
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (adView != null) {
					AdMobWrapper.debugLog("onPause: B");
					adView.pause();
				}
			}
		});
	}

	public static void onResume()
	{
		AdMobWrapper.debugLog("onResume: A");
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (adView != null) {
					AdMobWrapper.debugLog("onResume: B");
					adView.resume();
				}
			}
		});
	}

	// Intent
	private static void openOtherApp(String packagename) {
        // The market URI opens the store app. If startActivity throws, the web URL is tried
        // instead, and a failure there is ignored.
        try {
        	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (Exception anfe) {
            try {
            	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
            } catch (Exception e2) {
            }
        }
	}



	/**
	 * Inverse of the dpi scaling, e.g. 50 px at ydpi 480 is 50 / 3 = 16.67, rounded to 17.
	 */
	private static int pxToDp(int px)
	{
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int dp = Math.round(px / (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}


	/**
	 * Always reports a load to native code. Only while a banner is wanted does it mark the ad
	 * loaded, hide the fallback, show the AdView and size the backdrop to the ad's pixel height,
	 * so a load that arrives while hidden leaves isLoaded unchanged.
	 */
	private static void refresh()
	{
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					onBannerLoaded();
				}
			});
		}
		if(isBannerShouldShow)
		{
			isLoaded = true;
			hideOfflineBannerAds();
			showOnlineBannerAds();
			if(useBackdrop)
			{
				if(bannerBackdrop!=null)
				{
					bannerBackdrop.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = bannerBackdrop.getLayoutParams();
					if(isPhone)
					{
						// AdSize converts its fixed dp height to pixels for this activity's
						// density.
						params.height = AdSize.BANNER.getHeightInPixels(activity);
					}else{
						params.height = AdSize.LEADERBOARD.getHeightInPixels(activity);
					}
					bannerBackdrop.setLayoutParams(params);
					bannerBackdrop.invalidate();
				}
			}
		}
	}

	/**
	 * The gravity is stored even before init, but init overwrites it; the new value drops the
	 * CENTER that init added.
	 */
	public static void changeBannerToTop()
	{
		BANNER_GRAVITY = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	
            	// Guards calls made before init created the layout params and views.
            	if(bannerOfflineParams != null && bannerBackdropParams != null)
            	{
            		bannerOfflineParams.gravity = BANNER_GRAVITY;
            		bannerBackdropParams.gravity = BANNER_GRAVITY;
                    bannerOffline.setLayoutParams(bannerOfflineParams);
                    bannerBackdrop.setLayoutParams(bannerBackdropParams);
                    bannerOffline.invalidate();
                    bannerBackdrop.invalidate();
            	}

                if(adView != null)
                {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)adView.getLayoutParams();
                    params.gravity = BANNER_GRAVITY;
                    adView.setLayoutParams(params);
                    adView.invalidate();
                }

            }
        });
	}

	/**
	 * Same steps as changeBannerToTop with bottom gravity.
	 */
	public static void changeBannerToBottom()
	{
		BANNER_GRAVITY = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	
            	if(bannerOfflineParams != null && bannerBackdropParams != null)
            	{
	                bannerOfflineParams.gravity = BANNER_GRAVITY;
	                bannerBackdropParams.gravity = BANNER_GRAVITY;
	                bannerOffline.setLayoutParams(bannerOfflineParams);
	                bannerBackdrop.setLayoutParams(bannerBackdropParams);
	                bannerOffline.invalidate();
	                bannerBackdrop.invalidate();
            	}

                if(adView != null)
                {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)adView.getLayoutParams();
                    params.gravity = BANNER_GRAVITY;
                    adView.setLayoutParams(params);
                    adView.invalidate();
                }

            }
        });
	}

	// Keeps the offline banner hidden while the online banner is visible or no banner is wanted
	private static void scheduleCheckDoubleBanner()
	{
		// Ticks do nothing while AdMobWrapper reports the app as inactive.
		if(!AdMobWrapper.appActive) return;
		AdMobWrapper.debugLog("scheduleCheckDoubleBanner: ");
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// If a banner is wanted and the AdView is already showing, the fallback is removed
				// so the two never overlap. If no banner is wanted, the AdView, fallback and
				// backdrop are all hidden.
				if(isBannerShouldShow)
				{
					if(adView.getVisibility()==View.VISIBLE)
					{
						hideOfflineBannerAds();
					}
				}else{
					if(adView!=null)
					{
						adView.setVisibility(View.GONE);
					}
					hideOfflineBannerAds();
				}
			}
		});
	}

	/**
	 * Only stores the flag and hides a visible backdrop; a backdrop is shown again only by the
	 * next show or load.
	 */
	public static void setBackdropVisibility(boolean visible)
	{
		if(activity == null) return;
		useBackdrop = visible;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(bannerBackdrop!=null && bannerBackdrop.getVisibility()==View.VISIBLE)
				{
					bannerBackdrop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * All show logic runs on the UI thread because it touches views.
	 */
	public static void showBanner()
	{
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showBannerAds();
			}
		});
	}

	private static void showBannerAds()
	{
		showOfflineBannerAds();
	}

	/**
	 * Does nothing once a banner is already wanted, so repeated showBanner calls are ignored until
	 * hideBanner. A loaded ad is shown directly; otherwise the fallback appears and a new request
	 * is sent.
	 */
	private static void showOfflineBannerAds()
	{
		AdMobWrapper.debugLog("showOfflineBannerAds: ");

		if(!isBannerShouldShow)
		{
			isBannerShouldShow = true;
			if(isLoaded)
			{
				hideOfflineBannerAds();
				showOnlineBannerAds();

				if(useBackdrop)
				{
					if(bannerBackdrop!=null)
					{
						bannerBackdrop.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params = bannerBackdrop.getLayoutParams();
						if(isPhone)
						{
							params.height = AdSize.BANNER.getHeightInPixels(activity);
						}else{
							params.height = AdSize.LEADERBOARD.getHeightInPixels(activity);
						}
						bannerBackdrop.setLayoutParams(params);
						bannerBackdrop.invalidate();
					}
				}
			}else{
				isShowingOnlineAds =false;
				if(bannerOffline != null)
				{
					bannerOffline.setBackgroundResource(BANNER_OFFLINE);
					bannerOffline.setVisibility(View.VISIBLE);
					bannerOffline.invalidate();
				}

				if(useBackdrop)
				{
					// The 100 ms delay lets the fallback be laid out first, since getHeight
					// returns 0 before layout, so the backdrop takes the fallback's height.
					new Timer().schedule(new TimerTask() {

						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									if(bannerBackdrop!=null)
									{
										bannerBackdrop.setVisibility(View.VISIBLE);
										ViewGroup.LayoutParams params = bannerBackdrop.getLayoutParams();
										params.height = bannerOffline.getHeight();
										bannerBackdrop.setLayoutParams(params);
										bannerBackdrop.invalidate();
									}
								}
							});
						} }, 100);
				}

				AdRequest.Builder builder = new AdRequest.Builder();
				// The request carries the G rating extras, and ads are tagged with the kids setting.
				builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
				// MobileAds request configuration is process-wide, so the child-directed tag set
				// here applies to later requests as well.
				MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
						.setTagForChildDirectedTreatment(isDirectedForKids ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build());
				AdRequest adRequest = builder.build();
				adView.loadAd(adRequest);
			}
		}
	}

	private static void showOnlineBannerAds()
	{
		AdMobWrapper.debugLog("showOnlineBannerAds: " );
		if(activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Acts only when the AdView is not yet visible, so repeated calls from refresh do
				// not redo layout; BANNER_GRAVITY is reapplied so earlier top or bottom changes
				// take effect.
				if(adView != null && adView.getVisibility() != View.VISIBLE)
				{
					hideOfflineBannerAds();
					isShowingOnlineAds =true;
					isUsed = true;

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)adView.getLayoutParams();
						params.gravity = BANNER_GRAVITY;
						adView.setLayoutParams(params);
						adView.setVisibility(View.VISIBLE);
						adView.invalidate();

						// This already runs on the UI thread, so runOnUiThread executes the
						// backdrop sizing immediately, matching it to the banner's pixel height.
						activity.runOnUiThread(new Runnable() {
							public void run() {
									if(useBackdrop)
									{
										if(bannerBackdrop!=null)
										{
											ViewGroup.LayoutParams params = bannerBackdrop.getLayoutParams();
											if(isPhone)
											{
												params.height = AdSize.BANNER.getHeightInPixels(activity);
											}else{
												params.height = AdSize.LEADERBOARD.getHeightInPixels(activity);
											}
											bannerBackdrop.setLayoutParams(params);
											bannerBackdrop.setVisibility(View.VISIBLE);
											bannerBackdrop.invalidate();
										}
									}
							}
						});
				}

			}
		});
	}
}
