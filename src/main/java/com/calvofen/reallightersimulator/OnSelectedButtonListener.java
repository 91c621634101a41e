/*
 * Callbacks through which fragments report button taps, chosen modes and the current screen name
 * to their host activity.
 */
package com.calvofen.reallightersimulator;

public interface OnSelectedButtonListener {
    void onStartFragmentSelected(int buttonIndex);

    void onSelectedFragment(int buttonIndex, int mode);

    void onGameFragment(int buttonIndex);

    void onDialogSelected(int buttonIndex);

    void onDialogRatingSelected(int buttonIndex);

    void onAnalytics(String page);
}
