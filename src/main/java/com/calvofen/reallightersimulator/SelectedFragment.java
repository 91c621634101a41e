/*
 * Shows three game modes, lets the user pick one and passes the choice to the host activity
 * through OnSelectedButtonListener. Tapping a mode tile stores its index in mMode. Mode 0 is
 * always playable, while modes 1 and 2 are blocked while mLock1 or mLock2 is true; in that case
 * the tap asks the activity for the unlock dialog instead of showing the Ok button. Ok turns the
 * stored mode into a game screen index and Back sends index 0. The host has to call setLock before
 * the fragment resumes, because onResume is the only place the lock icons are updated.
 */
package com.calvofen.reallightersimulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SelectedFragment extends Fragment implements View.OnClickListener {


    /**
     * The tile index doubles as the mode number sent to the activity.
     */
    private RelativeLayout[] s = new RelativeLayout[3];
    private ImageView imageViewLock1, imageViewLock2, imageViewOk, imageViewBack;
    /**
     * Starts at 0, so Ok pressed before any tile is tapped opens mode 0's game.
     */
    private int mMode;
    Animation animationScale, animationAlpha;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * true means locked; both stay false if setLock is never called, so every mode then looks
     * open.
     */
    private boolean mLock1, mLock2;


    /**
     * Only stores the flags; the icons follow on the next onResume.
     */
    public void setLock(boolean mLock1, boolean mLock2) {
        this.mLock1 = mLock1;
        this.mLock2 = mLock2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selected, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The same screen name goes to the activity so its exit_app event can record it.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "SelectScreen", null);
        ((OnSelectedButtonListener) getActivity()).onAnalytics("SelectScreen");


        s[0] = rootView.findViewById(R.id.s1);
        s[1] = rootView.findViewById(R.id.s2);
        s[2] = rootView.findViewById(R.id.s3);
        imageViewOk = rootView.findViewById(R.id.imageViewOk);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewLock1 = rootView.findViewById(R.id.imageViewLock1);
        imageViewLock2 = rootView.findViewById(R.id.imageViewLock2);
        imageViewOk.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        for (RelativeLayout r : s) {
            r.setOnClickListener(this);
        }

        // Loaded once and shared; startAnimation restarts them on each tap.
        animationScale = AnimationUtils.loadAnimation(getContext(), R.anim.fire);
        animationAlpha = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A lock icon is hidden when its mode is open and shown while it is locked.
        if (!mLock1) {
            imageViewLock1.setVisibility(View.GONE);
        } else {
            imageViewLock1.setVisibility(View.VISIBLE);
        }

        if (!mLock2) {
            imageViewLock2.setVisibility(View.GONE);
        } else {
            imageViewLock2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();

        // Ok sends 2, 3 or 4 for modes 0, 1 or 2, which the activity maps to its three game
        // screens; Back sends 0 with the current mode.
        switch (v.getId()) {
            case R.id.imageViewBack:
                listener.onSelectedFragment(0, mMode);
                break;
            case R.id.imageViewOk:
                if (mMode == 0) {
                    listener.onSelectedFragment(2, mMode);
                } else if (mMode == 1) {
                    listener.onSelectedFragment(3, mMode);
                } else if (mMode == 2) {
                    listener.onSelectedFragment(4, mMode);
                }
                break;
        }

        // Ok and Back match no tile, so this loop does nothing for them.
        for (int i = 0; i < 3; i++) {
            if (v == s[i]) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_mode_game_" + i);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // The mode is stored even when it is locked, so the activity's unlock dialog
                // targets this mode.
                mMode = i;
                if (i == 0) {
                    // All tile animations are cleared so only the tapped tile pulses.
                    for (int a = 0; a < 3; a++) {
                        s[a].clearAnimation();
                    }
                    s[0].startAnimation(animationAlpha);
                    imageViewOk.setVisibility(View.VISIBLE);
                    imageViewOk.startAnimation(animationScale);
                }
                if (i == 1) {
                    for (int a = 0; a < 3; a++) {
                        s[a].clearAnimation();
                    }
                    // A locked mode is highlighted, the unlock dialog is requested (index 1) and
                    // Ok is hidden so the mode can't be started; an open mode only reveals Ok.
                    if (mLock1) {
                        s[1].startAnimation(animationAlpha);
                        listener.onSelectedFragment(1, mMode);
                        imageViewOk.clearAnimation();
                        imageViewOk.setVisibility(View.GONE);
                    } else {
                        imageViewOk.setVisibility(View.VISIBLE);
                        imageViewOk.startAnimation(animationScale);
                    }
                }
                if (i == 2) {
                    for (int a = 0; a < 3; a++) {
                        s[a].clearAnimation();
                    }
                    if (mLock2) {
                        s[2].startAnimation(animationAlpha);
                        listener.onSelectedFragment(1, mMode);
                        imageViewOk.clearAnimation();
                        imageViewOk.setVisibility(View.GONE);
                    } else {
                        imageViewOk.setVisibility(View.VISIBLE);
                        imageViewOk.startAnimation(animationScale);
                    }


                }
            }
        }
    }


}
