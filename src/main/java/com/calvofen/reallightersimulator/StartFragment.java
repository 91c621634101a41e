/*
 * Shows the start screen and hands each button press to the host activity as an index, so the host
 * must implement OnSelectedButtonListener. Both the screen report in onCreateView and every click
 * cast getActivity() to that interface. translateIdToIndex turns the clicked view's id into the
 * index, and onClick forwards whatever it returns, including -1.
 */
package com.calvofen.reallightersimulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Start screen. Play, More apps and Rate report buttons 1, 2 and 3 to the host activity through
 * OnSelectedButtonListener.onStartFragmentSelected.
 */
public class StartFragment extends Fragment implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        // The screen is reported twice: straight to analytics here, and to the activity through
        // onAnalytics on the next line.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "StartScreen", null);
        ((OnSelectedButtonListener) getActivity()).onAnalytics("StartScreen");

        // The fragment is the one listener for all three buttons, so onClick has to tell them
        // apart by view id.
        rootView.findViewById(R.id.buttonPlay).setOnClickListener(this);
        rootView.findViewById(R.id.buttonMoreApps).setOnClickListener(this);
        rootView.findViewById(R.id.buttonRate).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        int index = translateIdToIndex(v.getId());
        // If the host activity does not implement OnSelectedButtonListener, this cast throws
        // ClassCastException on the first click.
        OnSelectedButtonListener buttonListener = (OnSelectedButtonListener) getActivity();
        buttonListener.onStartFragmentSelected(index);

    }


    /**
     * Play = 1, More apps = 2, Rate = 3.
     */
    int translateIdToIndex(int id) {

        // Stays -1 for any id other than the three buttons, and onClick still passes that value
        // on.
        int index = -1;

        switch (id) {
            case R.id.buttonPlay:
                index = 1;
                break;
            case R.id.buttonMoreApps:
                index = 2;
                break;
            case R.id.buttonRate:
                index = 3;
                break;
        }
        return index;
    }

}
