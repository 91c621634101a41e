package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for Unity Ads. A rewarded ad unlocks a mode, so it counts as a payment: the stand-in
 * answers not ready, and only a test's own call to setReady makes it ready. No ad is shown.
 */
public class UnityAds {

    private static boolean initialized;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, Object listener) {
        // Ignores gameId and listener; real Unity Ads loads ads and reports back through that
        // listener.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return ready;
    }

    /** For tests only: the app never calls it. */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static void show(Activity activity) {
        ready = false;
    }
}
