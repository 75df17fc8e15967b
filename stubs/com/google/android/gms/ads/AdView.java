/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): only the members this library calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;

/** A real View of the banner's size; it logs what a request asks for, and a load answers on the main looper with an ad, or a failure when offline. */
public class AdView extends View {
    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "request " + request.getNetworkExtrasBundle(AdMobAdapter.class) + ", child-directed "
                + MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        final boolean online = StandIn.online(getContext());
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                if (online) {
                    responseInfo = new ResponseInfo();
                    Log.d(TAG, "loaded " + adUnitId);
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(StandIn.noNetwork());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
        }
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        adListener = null;
    }
}
