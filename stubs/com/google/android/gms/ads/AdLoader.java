/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): only the members this library calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/** Loads one native ad at a time: isLoading() is true from loadAd until the listener is called. */
public class AdLoader {
    private final Context context;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private volatile boolean loading;

    private AdLoader(Builder builder) {
        context = builder.context;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        final boolean online = StandIn.online(context);
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (online) {
                    if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd());
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(StandIn.noNetwork());
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
