/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): only the members this library calls. */
package com.google.android.gms.ads.nativead;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/** A native ad carrying the creative held in the static fields below, which the example and tests set as a campaign would; a null asset is one the ad lacks. */
public class NativeAd {
    public static String headline = "Learn the alphabet";
    public static String body = "Letters, sounds and songs for young learners.";
    public static String callToAction = "Install";
    public static String iconUri = "https://app.example/creative/icon.png";
    public static String imageUri = "https://app.example/creative/image.png";

    private final String adHeadline = headline;
    private final String adBody = body;
    private final String adCallToAction = callToAction;
    private final Image icon = iconUri == null ? null : new Image(Uri.parse(iconUri));
    private final List<Image> images = imageUri == null ? Collections.<Image>emptyList() : Collections.singletonList(new Image(Uri.parse(imageUri)));

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public String getHeadline() {
        return adHeadline;
    }

    public String getBody() {
        return adBody;
    }

    public String getCallToAction() {
        return adCallToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public void performClick(Bundle clickData) {
        Log.d("NativeAd", "click " + adHeadline);
    }

    public boolean recordImpression(Bundle impressionData) {
        Log.d("NativeAd", "impression " + adHeadline);
        return true;
    }

    public void destroy() {
    }
}
