package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener: the callbacks the app overrides. No ad fills, so neither is
 * called by the stand-ins.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
