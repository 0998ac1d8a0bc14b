/*
 * Ads stand-in: the ad service can't be had here, so this package holds only the members the app
 * calls. No ad is ever fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
