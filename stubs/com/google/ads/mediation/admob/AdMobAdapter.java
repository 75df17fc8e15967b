/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): only the members this library calls. */
package com.google.ads.mediation.admob;

/** The AdMob network: the key under which a request carries its extras bundle. */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
