package com.appache.appacheads;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the AppAche full-screen ad, a support DialogFragment. An ad service is not rebuilt
 * here and no network is reached: a load fails at once, so isLoaded stays false.
 */
public class AdsDialog extends DialogFragment {

    private AppAcheAdsListener listener;

    public void setListener(AppAcheAdsListener listener) {
        this.listener = listener;
    }

    public void LoadAd(String adId, Context context) {
        if (listener != null) {
            listener.onFailed();
        }
    }

    public boolean isLoaded() {
        return false;
    }
}
