/*
 * Ads stand-in: no ad loads, so the stand-in never calls it; see MobileAds.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
