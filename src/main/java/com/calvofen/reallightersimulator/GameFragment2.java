/*
 * Simulates a lighter lit by a downward drag on the touch area. Past the threshold it swaps to the
 * lit image, shows the animated flame and schedules delayed restarts on a Handler. Lifting the
 * finger restores the unlit image, cancels every pending restart and hides the flame. DOWN, MOVE
 * and UP events share the drag start y1 and the isSound flag. Codes go to the hosting activity
 * through onGameFragment: 0 on back, 1 once per drag, and 5 from each delayed restart.
 */
package com.calvofen.reallightersimulator;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GameFragment2 extends Fragment implements View.OnTouchListener {

    /**
     * Keeps code 1 to once per drag. Only a release on the touch area clears it, not a release on
     * the back button.
     */
    private boolean isSound=false;
    float y1=0;
    float y2=0;
    float mDistFire = 0;
    // Firebase instance variable
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game2, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GameScreen", null);
        // Activity implements the OnSelectedButtonListener interface
        OnSelectedButtonListener fbListener = (OnSelectedButtonListener) getActivity();
        fbListener.onAnalytics("GameScreen");

        layoutTouch = view.findViewById(R.id.layoutTouch);
        imageViewBack = view.findViewById(R.id.imageViewBack);
        imageView = view.findViewById(R.id.imageView);
        imageViewBack.setOnTouchListener(this);

        layoutTouch.setOnTouchListener(this);
        imageViewFire = view.findViewById(R.id.imageViewFire);

        // The fire image's drawable must be an AnimationDrawable, or this cast fails.
        mAnimationDrawable= (AnimationDrawable) imageViewFire.getDrawable();

        return view;
    }

    private ImageView imageViewFire;
    private ImageView imageViewBack;
    private ImageView imageView;

    private RelativeLayout layoutTouch;

    private AnimationDrawable mAnimationDrawable;
    /**
     * Bound to the looper of the thread that constructs the fragment. It holds every delayed
     * restart, and UP drops them all with removeCallbacksAndMessages(null).
     */
    private final Handler h = new Handler();

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Declared final so the delayed Runnable can capture it.
        final OnSelectedButtonListener buttonListener = (OnSelectedButtonListener)getActivity();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                switch(v.getId()){

                    case R.id.layoutTouch:
                        y1 = event.getY();

                        break;
                    case R.id.imageViewBack:
                        imageViewBack.setScaleX(1.1f);
                        imageViewBack.setScaleY(1.1f);
                        break;
                }

                break;

            case MotionEvent.ACTION_UP:

                switch(v.getId()){

                    case R.id.layoutTouch:
                        isSound=false;
                        // Release restores the unlit image, puts the flame out, drops the pending
                        // restarts and re-arms sound code 1 for the next drag.
                        imageView.setImageResource(R.drawable.lighter_1);
                        h.removeCallbacksAndMessages(null);
                        mAnimationDrawable.stop();
                        imageViewFire.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.imageViewBack:
                        imageViewBack.setScaleX(1f);
                        imageViewBack.setScaleY(1f);
                        buttonListener.onGameFragment(0);
                        break;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                switch(v.getId()){
                    case R.id.layoutTouch:
                        y2=event.getY();
                        // This is half the downward movement. The check against 20 therefore needs
                        // a drag of more than 40 px down, and upward drags never light.
                        mDistFire = 0.5f*(y2-y1);
                        if(mDistFire>20){

                            if(!isSound){
                                buttonListener.onGameFragment(1);
                                isSound=true;
                                }

                                imageView.setImageResource(R.drawable.lighter_2);
                                imageViewFire.setVisibility(View.VISIBLE);
                                mAnimationDrawable.start();

                                // Each move event past the threshold posts its own callback. So
                                // code 5 is sent, and the flame restarted, 100 ms after every such
                                // event, unless the finger has lifted by then.
                                final int delay = 100; //milliseconds

                                h.postDelayed(new Runnable(){
                                    public void run(){

                                        buttonListener.onGameFragment(5);

                                        imageViewFire.setVisibility(View.VISIBLE);
                                        mAnimationDrawable.start();
                                    }
                                }, delay);
                            }


                        break;
                }
                break;
        }
        return true;
    }
}
