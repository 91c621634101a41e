package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's MobileAds: an ad service is not rebuilt here, and no network is reached.
 */
public class MobileAds {

    /**
     * Does nothing here, unlike AdMob's SDK setup.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
