/*
 * Sprays spark particles that follow the finger on the touch area. Each touch starts a new
 * particle system at the touch point, moves shift its emitter, and lifting stops emission. Event
 * coordinates are local to layoutTouch, so its x and y offsets are added to place them in the
 * parent ViewGroup the particles are drawn in. The back button scales up while pressed and sends
 * code 0 to the hosting activity on release.
 */
package com.calvofen.reallightersimulator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.plattysoft.leonids.ParticleSystem;

public class GameFragment3 extends Fragment implements View.OnTouchListener {

    // Firebase instance variable
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game3, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GameScreen", null);
        // Activity implements the OnSelectedButtonListener interface
        OnSelectedButtonListener fbListener = (OnSelectedButtonListener) getActivity();
        fbListener.onAnalytics("GameScreen");

        layoutTouch = view.findViewById(R.id.layoutTouch);
        imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnTouchListener(this);

        layoutTouch.setOnTouchListener(this);

        return view;
    }

    private RelativeLayout layoutTouch;
    private ImageView imageViewBack;
    private ParticleSystem ps;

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

        OnSelectedButtonListener buttonListener = (OnSelectedButtonListener)getActivity();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                switch(v.getId()){

                    case R.id.layoutTouch:

                        // A fresh system is built on every DOWN, with at most 300 particles each
                        // living 800 ms, and it replaces the previous ps.
                        ps = new ParticleSystem((ViewGroup) layoutTouch.getParent(), 300, getResources().getDrawable(R.drawable.spark), 800);
                        // The scale range shrinks as the mouse integer grows. At 4 particles scale
                        // between 0.6 and 1.0.
                        ps.setScaleRange(2.4f/getResources().getInteger(R.integer.mouse),4f/getResources().getInteger(R.integer.mouse));
                        ps.setSpeedRange(0.05f,0.025f);
                        ps.setAcceleration(0.0008f, 90);
                        ps.setRotationSpeedRange(90, 180);
                        ps.setFadeOut(200, new AccelerateInterpolator());
                        // Emits 100 particles per second for 300 ms, starting at the touch point
                        // in parent coordinates.
                        ps.emit((int) (event.getX()+layoutTouch.getX()), (int) (event.getY()+layoutTouch.getY()), 100, 300);
                    break;
                    case R.id.imageViewBack:
                        imageViewBack.setScaleX(1.1f);
                        imageViewBack.setScaleY(1.1f);
                        break;
                }

                break;

            case MotionEvent.ACTION_UP:

                switch(v.getId()){

                    case R.id.imageViewBack:
                        imageViewBack.setScaleX(1f);
                        imageViewBack.setScaleY(1f);
                        buttonListener.onGameFragment(0);
                        break;

                    case R.id.layoutTouch:
                        // ps comes from the DOWN that started this gesture on the same view.
                        ps.stopEmitting();
                        break;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                switch(v.getId()){
                    case R.id.layoutTouch:
                        // Moves the emitter to follow the finger, with the same local-to-parent
                        // offset used at DOWN.
                        ps.updateEmitPoint((int) (event.getX()+layoutTouch.getX()), (int) (event.getY()+layoutTouch.getY()));
                    break;
                }
                break;
        }
        return true;
    }


}
