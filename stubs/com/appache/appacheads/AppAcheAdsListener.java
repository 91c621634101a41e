package com.appache.appacheads;

/**
 * Stand-in for the AppAche ads callbacks that the app implements.
 */
public interface AppAcheAdsListener {
    void onAdLoaded();

    void onAdClosed();

    void onFailed();
}
