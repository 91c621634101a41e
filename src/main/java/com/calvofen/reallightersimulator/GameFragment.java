/*
 * Simulates a flip-top lighter. A sideways drag on one area rotates the lid, and on release the
 * lid snaps open or shut. While the lid is open, a vertical drag on the wheel area spins the
 * wheel, shows the animated flame and sprays spark particles. onTouch serves the lid area, the
 * wheel area and the back button, and DOWN, MOVE and UP events share the drag start points, isOpen
 * and isSound fields. Codes go to the activity through onGameFragment: 0 on back, 2 and 4 for lid
 * drags, and 3 for wheel drags.
 */
package com.calvofen.reallightersimulator;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.plattysoft.leonids.ParticleSystem;

public class GameFragment extends Fragment implements View.OnTouchListener {

    /**
     * Set once a code has been sent in the current drag so it is not repeated. Every ACTION_UP
     * clears it.
     */
    private boolean isSound=false;
    /**
     * Fully open lid rotation in degrees. start_angle is the closed rotation.
     */
    int max_angle=-135;
    int start_angle=0;
    float x1=0,y1=0;
    float y2=0,x2=0;
    /**
     * mDist is the lid drag converted to degrees, and mDistFire is the wheel's.
     */
    float mDist = 0, mDistFire=0;
    private DisplayMetrics metricsB;
    /**
     * Set only on lid release. It selects which clamp range the next lid drag uses.
     */
    boolean isOpen=false;
    /**
     * Pixel offset from the margin_fire_l dimension. Lid drags use it to place the rotation pivot.
     */
    private float pivot;
    // Firebase instance variable
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GameScreen", null);
        // Activity implements the OnSelectedButtonListener interface
        OnSelectedButtonListener fbListener = (OnSelectedButtonListener) getActivity();
        fbListener.onAnalytics("GameScreen");

        imageViewUp = view.findViewById(R.id.imageViewUp);
        layoutTouch = view.findViewById(R.id.layoutTouch);
        layoutTouchKoleso = view.findViewById(R.id.layoutTouchKoleso);
        imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnTouchListener(this);

        layoutTouch.setOnTouchListener(this);
        imageViewFire = view.findViewById(R.id.imageViewFire);
        imageViewKoleso = view.findViewById(R.id.imageViewKoleso);

        imageViewUp.setPivotX(0);
        // Before layout the height reads as 0. Each lid MOVE sets the pivot again from the pivot
        // field.
        imageViewUp.setPivotY(imageViewUp.getHeight());
        pivot = getResources().getDimension(R.dimen.margin_fire_l);

        // The fire image's drawable must be an AnimationDrawable, or this cast fails.
        mAnimationDrawable= (AnimationDrawable) imageViewFire.getDrawable();

        layoutTouchKoleso.setOnTouchListener(this);

        return view;
    }

    private ImageView imageViewUp;
    private ImageView imageViewFire;
    private ImageView imageViewBack;
    private ImageView imageViewKoleso;

    private RelativeLayout layoutTouch;
    private RelativeLayout layoutTouchKoleso;

    private ParticleSystem ps;
    private AnimationDrawable mAnimationDrawable;

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {

        super.onResume();

        // Display metrics are read into metricsB again on every resume.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        metricsB = new DisplayMetrics();
        display.getMetrics(metricsB);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        OnSelectedButtonListener buttonListener = (OnSelectedButtonListener)getActivity();

        // ACTION_MASK strips the pointer index. Secondary-pointer actions therefore match none of
        // the cases and are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                switch(v.getId()){

                    case R.id.layoutTouch:
                        x1 = event.getX();
                        break;

                    case R.id.layoutTouchKoleso:
                        y1 = event.getY();

                        break;

                    case R.id.imageViewBack:
                        imageViewBack.setScaleX(1.1f);
                        imageViewBack.setScaleY(1.1f);
                        break;
                }

                break;

            case MotionEvent.ACTION_UP:

                isSound=false;

                switch(v.getId()){

                    case R.id.layoutTouch:

                        // On release the lid snaps shut or open. Any rotation above -90 closes it,
                        // puts the flame out and hides the wheel area. Otherwise it opens fully to
                        // max_angle.
                        if(imageViewUp.getRotation()>-90){
                            imageViewUp.animate().rotation(start_angle).setDuration(200).start();
                            isOpen=false;
                            mAnimationDrawable.stop();
                            imageViewFire.setVisibility(View.INVISIBLE);
                            // GONE hides the wheel area, so wheel drags are only possible while
                            // the lid is open.
                            layoutTouchKoleso.setVisibility(View.GONE);
                        }
                        else{
                            imageViewUp.animate().rotation(max_angle).setDuration(200).start();
                            isOpen=true;
                            layoutTouchKoleso.setVisibility(View.VISIBLE);
                        }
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
                        imageViewUp.setPivotX(pivot);
                        imageViewUp.setPivotY(imageViewUp.getHeight()-pivot);
                        x2=event.getX();
                        // Example with the mouse integer at 4: a drag 100 px to the right gives
                        // 0.25*100*4/4 = 25. A leftward drag gives a negative value.
                        mDist = 0.25f* (x2-x1)*getResources().getInteger(R.integer.mouse)/4.0f;

                        // With the lid closed, the value is clamped to [-135, 0], so only leftward
                        // drags turn it. After that clamp mDist<=10 always holds, so code 2 goes
                        // out on the first move of the drag.
                        if(!isOpen){
                            if(mDist>=start_angle)mDist=start_angle;
                            if(mDist<=max_angle)mDist=max_angle;
                            imageViewUp.setRotation(mDist);
                            if(mDist<=10&&!isSound){
                                buttonListener.onGameFragment(2);
                                isSound=true;
                            }

                        }else{
                            // With the lid open, the value is clamped to [0, 135] and the lid is
                            // drawn at mDist-135. For example, mDist 25 shows -110.
                            if(mDist<=start_angle)mDist=start_angle;
                            if(mDist>=-max_angle)mDist=-max_angle;
                            // Past 50 the lid is forced to 135, which is rotation 0, and the flame
                            // goes out. isOpen stays true until release, where rotation 0 > -90
                            // closes the lid.
                            if(mDist>=50.0f){
                                mDist=-max_angle;
                                mAnimationDrawable.stop();
                                imageViewFire.setVisibility(View.INVISIBLE);
                            }
                            if(mDist>=10&&!isSound){
                                buttonListener.onGameFragment(4);
                                isSound=true;
                            }

                            imageViewUp.setRotation(mDist+max_angle);
                        }
                        break;
                    case R.id.layoutTouchKoleso:
                        // The wheel turns about its own centre.
                        imageViewKoleso.setPivotX(imageViewKoleso.getWidth()/2);
                        imageViewKoleso.setPivotY(imageViewKoleso.getHeight()/2);
                        y2=event.getY();
                        // This uses twice the lid's factor. With mouse at 4, a 100 px downward
                        // drag gives 0.5*100*4/4 = 50 degrees.
                        mDistFire = 0.5f*(y2-y1)*getResources().getInteger(R.integer.mouse)/4.0f;
                        // Code 3 is sent on the first move of every wheel drag, whichever way it
                        // goes.
                        if(!isSound){
                            buttonListener.onGameFragment(3);
                            isSound=true;
                        }

                        // Only downward drags light the flame. Each such MOVE builds a new
                        // ParticleSystem and replaces ps.
                        if(mDistFire>0){
                            imageViewKoleso.setRotation(mDistFire);
                            imageViewFire.setVisibility(View.VISIBLE);
                            mAnimationDrawable.start();

                            ps = new ParticleSystem((ViewGroup) imageViewKoleso.getParent(), 300, getResources().getDrawable(R.drawable.spark), 150);
                            ps.setScaleRange(2.4f/getResources().getInteger(R.integer.mouse),4f/getResources().getInteger(R.integer.mouse));
                            ps.setSpeedRange(0.05f,0.025f);
                            ps.setAcceleration(0.008f, -180);
                            ps.setRotationSpeedRange(90, 180);
                            ps.setFadeOut(200, new AccelerateInterpolator());
                            // Emits from the wheel's bottom centre in parent coordinates, at 100
                            // particles per second for 300 ms.
                            ps.emit((int) imageViewKoleso.getX()+imageViewKoleso.getWidth()/2, (int)imageViewKoleso.getY()+imageViewKoleso.getHeight(), 100, 300);

                        }else{
                            imageViewKoleso.setRotation(mDistFire);
                        }
                        break;
                }
                break;
        }
        // Returning true consumes the event, so later MOVE and UP events keep coming to this view.
        return true;
    }
}
