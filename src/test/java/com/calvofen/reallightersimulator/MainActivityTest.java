/*
 * Robolectric tests that drive MainActivity through clicks, raw touch events and back presses.
 * They check which fragment sits in R.id.layout, which dialogs are added by tag, what is stored in
 * the app's SharedPreferences, which sounds the activity's soundPool played and what
 * FirebaseAnalytics wrote to the log. Robolectric gives each test a fresh application, so every
 * test seeds preferences and the camera permission first and only then calls start, because setup
 * runs the activity's creation against the state present at that moment. Timed effects are
 * advanced with ShadowLooper.idleMainLooper. noRewardedAd calls UnityAds.setReady(false) after
 * every test, so a test that set it true does not affect the next one.
 */
package com.calvofen.reallightersimulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String CAMERA = android.Manifest.permission.CAMERA;
    /**
     * The exact address that both the Rate button and the rating dialog's YES must open.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.calvofen.reallightersimulator";

    /**
     * Kept so a test can recreate, pause or stop the activity; after recreate the activity field
     * must be read again, because the controller then holds a new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void noRewardedAd() {
        UnityAds.setReady(false);
    }

    // The main screen.
    @Test
    public void mainScreenShowsTheStartScreenAndAsksForTheCamera() {
        // Without the camera granted, creation must request exactly that one permission. After
        // recreate the fragment manager must hold a single fragment, so restoring state must not
        // stack a second start screen on the restored one.
        start(false);
        assertTrue(shown() instanceof StartFragment);
        assertEquals("start_fragment", shown().getTag());
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        controller.recreate();
        activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    // The start screen.
    @Test
    public void playAsksAgainUntilTheCameraIsGrantedThenOpensTheSelection() {
        start(false);
        // The first request is kept so it can be compared by identity: Play while the camera is
        // still denied must play the hit sound, keep the start screen and make a new request.
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(activity).getLastRequestedPermission();
        click(R.id.buttonPlay);
        assertTrue(shown() instanceof StartFragment);
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.hit));

        // Granting is simulated by calling the result callback with the activity's own request
        // code; the shadow never grants the permission, so the test passes only if the activity
        // acts on the result it was handed.
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_CAMERA, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        click(R.id.buttonPlay);
        assertTrue(shown() instanceof SelectedFragment);
    }

    @Test
    public void moreAppsAndRateOpenTheStore() {
        // getNextStartedActivity removes each recorded intent as it returns it, so the two reads
        // match the two clicks in order: More apps opens R.string.appelsin and Rate opens
        // STORE_PAGE, both with ACTION_VIEW.
        start(false);
        click(R.id.buttonMoreApps);
        Intent moreApps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals(activity.getString(R.string.appelsin), moreApps.getDataString());

        click(R.id.buttonRate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());
    }

    // The mode selection.
    @Test
    public void freshInstallLocksModesOneAndTwo_backReturnsToTheStart() {
        // A fresh install has no lock keys stored, so both lock images must show, which means the
        // activity must treat a missing key as locked.
        start(true);
        click(R.id.buttonPlay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock2).getVisibility());

        click(R.id.imageViewBack);
        assertTrue(shown() instanceof StartFragment);
    }

    /**
     * mLock1 belongs to tile s2 and mLock2 to s3, as the dialog tests show.
     */
    @Test
    public void storedUnlocksHideTheLocks_okOpensTheChosenMode() {
        unlockAll();
        start(true);
        click(R.id.buttonPlay);
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewLock1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewLock2).getVisibility());

        // OK with no tile clicked must open GameFragment2; s2 then gives GameFragment and s3 gives
        // GameFragment3, with a back to the selection between them.
        click(R.id.imageViewOk);
        assertTrue(shown() instanceof GameFragment2);
        back();
        click(R.id.s2);
        click(R.id.imageViewOk);
        assertTrue(shown() instanceof GameFragment);
        back();
        click(R.id.s3);
        click(R.id.imageViewOk);
        assertTrue(shown() instanceof GameFragment3);
    }

    // The unlock dialog.
    @Test
    public void lockedTileOpensTheUnlockDialogAndHidesOk_noClosesIt() {
        // A locked tile must add the unlock dialog under the tag dialog_fragment into
        // R.id.dialogLayout and hide OK, so a locked mode cannot be opened from there.
        start(true);
        click(R.id.buttonPlay);
        click(R.id.s2);
        assertEquals(R.id.dialogLayout, fragment("dialog_fragment").getId());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewOk).getVisibility());

        click(R.id.textViewNO);
        assertFalse(added("dialog_fragment"));
    }

    @Test
    public void yesWithoutARewardedAdShowsWaitAndKeepsTheLock() {
        start(true);
        click(R.id.buttonPlay);
        click(R.id.s2);
        click(R.id.textViewYES);
        assertEquals(activity.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        assertTrue(settings().getBoolean("mLock1", true));
        assertTrue(added("dialog_fragment"));
    }

    @Test
    public void yesWithARewardedAdUnlocksThatModeForGood() {
        start(true);
        click(R.id.buttonPlay);
        click(R.id.s3);
        // Readiness is set after the tile click and before YES, so the ad is ready only when YES
        // runs. Tile s3 must clear mLock2 alone, and OK must then open GameFragment3, so the
        // unlock survives the dialog closing.
        UnityAds.setReady(true);
        click(R.id.textViewYES);
        assertFalse(added("dialog_fragment"));
        assertFalse(settings().getBoolean("mLock2", true));
        assertTrue(settings().getBoolean("mLock1", true));

        click(R.id.s3);
        click(R.id.imageViewOk);
        assertTrue(shown() instanceof GameFragment3);
    }

    @Test
    public void backClosesAnOpenUnlockDialog() {
        start(true);
        click(R.id.buttonPlay);
        click(R.id.s2);
        back();
        assertFalse(added("dialog_fragment"));
        assertTrue(shown() instanceof SelectedFragment);
    }

    // Mode 0, the lighter.
    @Test
    public void lighterStrikesOnADownwardDragOfMoreThanFortyPixels() {
        // Worked threshold: a drag from y 100 to 140, which is 40 px, must not strike, while 141,
        // which is 41 px, must.
        start(true);
        openMode(R.id.s1);
        View touch = activity.findViewById(R.id.layoutTouch);
        ImageView lighter = activity.findViewById(R.id.imageView);
        ImageView fire = activity.findViewById(R.id.imageViewFire);

        touch(touch, MotionEvent.ACTION_DOWN, 100, 100);
        touch(touch, MotionEvent.ACTION_MOVE, 100, 140);
        assertEquals(R.drawable.lighter_1, shadowOf(lighter.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, fire.getVisibility());

        // The strike switches to lighter_2, shows the flame and starts its animation, and plays
        // lighter_on; the fire sound follows only after 100 ms of looper time.
        touch(touch, MotionEvent.ACTION_MOVE, 100, 141);
        assertEquals(R.drawable.lighter_2, shadowOf(lighter.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, fire.getVisibility());
        assertTrue(((AnimationDrawable) fire.getDrawable()).isRunning());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.lighter_on));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.fire));

        // Lifting the finger and letting 100 ms pass must bring back lighter_1 and hide and stop
        // the flame.
        touch(touch, MotionEvent.ACTION_MOVE, 100, 150);
        touch(touch, MotionEvent.ACTION_UP, 100, 150);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.lighter_1, shadowOf(lighter.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, fire.getVisibility());
        assertFalse(((AnimationDrawable) fire.getDrawable()).isRunning());
    }

    // Mode 1, the lid lighter.
    @Test
    public void lidSnapsOpenPastMinusNinetyAndShutAboveIt() {
        // Both drags start at x 400; -356 and -364 differ by 8 px and land on either side of the
        // snap point the test name refers to. The shut case still plays zippo_open, and the lid
        // returns to 0 with the wheel area gone.
        unlockAll();
        start(true);
        openMode(R.id.s2);
        View lid = activity.findViewById(R.id.imageViewUp);
        View wheelArea = activity.findViewById(R.id.layoutTouchKoleso);

        dragLid(-356);
        assertEquals(0f, lid.getRotation(), 0.01f);
        assertEquals(View.GONE, wheelArea.getVisibility());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.zippo_open));

        dragLid(-364);
        assertEquals(-135f, lid.getRotation(), 0.01f);
        assertEquals(View.VISIBLE, wheelArea.getVisibility());
    }

    @Test
    public void wheelLightsTheFlameAndThrowsSparksOnlyOnADownwardDrag_closingPutsItOut() {
        // dragLid(-400) opens the lid first, since the wheel area is shown only when the lid is
        // open.
        unlockAll();
        start(true);
        openMode(R.id.s2);
        dragLid(-400);
        View wheelArea = activity.findViewById(R.id.layoutTouchKoleso);
        View fire = activity.findViewById(R.id.imageViewFire);
        ViewGroup sparksParent = (ViewGroup) activity.findViewById(R.id.imageViewKoleso).getParent();
        // The child count is read before touching so that exactly one new view in the wheel's
        // parent, which one ParticleSystem adding its drawing view would give, can be detected.
        int children = sparksParent.getChildCount();

        // Dragging up on the wheel, y 50 to 20, must only play zippo_koleso; dragging down, to 80,
        // must show the flame and add that one view.
        touch(wheelArea, MotionEvent.ACTION_DOWN, 30, 50);
        touch(wheelArea, MotionEvent.ACTION_MOVE, 30, 20);
        assertEquals(View.INVISIBLE, fire.getVisibility());
        assertEquals(children, sparksParent.getChildCount());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.zippo_koleso));

        touch(wheelArea, MotionEvent.ACTION_MOVE, 30, 80);
        assertEquals(View.VISIBLE, fire.getVisibility());
        assertEquals(children + 1, sparksParent.getChildCount());
        touch(wheelArea, MotionEvent.ACTION_UP, 30, 80);

        // A 200 px rightward drag on the main touch area closes the lid, which must hide the flame
        // and play zippo_close.
        View touch = activity.findViewById(R.id.layoutTouch);
        touch(touch, MotionEvent.ACTION_DOWN, 100, 100);
        touch(touch, MotionEvent.ACTION_MOVE, 300, 100);
        assertEquals(View.INVISIBLE, fire.getVisibility());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.zippo_close));
    }

    // Mode 2, sparks drawn where the finger is.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sparksFollowTheFingerWhileItIsDown() {
        unlockAll();
        start(true);
        openMode(R.id.s3);
        View screen = shown().getView();
        View touch = activity.findViewById(R.id.layoutTouch);

        // After 50 ms the finger's point must show sparks and the far point must not; after the
        // move and 100 ms the new point must. One second after lifting, neither point may show
        // any.
        touch(touch, MotionEvent.ACTION_DOWN, 80, 100);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(sparksNear(screen, 80, 100));
        assertFalse(sparksNear(screen, 240, 300));

        touch(touch, MotionEvent.ACTION_MOVE, 240, 300);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(sparksNear(screen, 240, 300));

        touch(touch, MotionEvent.ACTION_UP, 240, 300);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(sparksNear(screen, 80, 100));
        assertFalse(sparksNear(screen, 240, 300));
    }

    // The rating dialog.
    @Test
    public void ratingIsOfferedWhenAGameOpensOnceTheCounterPassedThree() {
        // Worked case: with the counter stored as 2, the first game opening must not offer a
        // rating, the second, reached by back and OK, must add the dialog to R.id.dialogLayout,
        // and the counter then reads 1.
        settings().edit().putInt("mCountShowRaiting", 2).commit();
        start(true);
        openMode(R.id.s1);
        assertFalse(added("dialog_RaitingFragment"));

        back();
        click(R.id.imageViewOk);
        assertEquals(R.id.dialogLayout, fragment("dialog_RaitingFragment").getId());
        assertEquals(1, settings().getInt("mCountShowRaiting", 0));
    }

    @Test
    public void ratingNoStopsItForGood() {
        // Starting from 4, the first opening shows the dialog; NO must store -1, and three more
        // openings must neither show it nor change that -1.
        settings().edit().putInt("mCountShowRaiting", 4).commit();
        start(true);
        openMode(R.id.s1);
        click(R.id.textViewNO);
        assertFalse(added("dialog_RaitingFragment"));
        assertEquals(-1, settings().getInt("mCountShowRaiting", 0));

        for (int i = 0; i < 3; i++) {
            back();
            click(R.id.imageViewOk);
        }
        assertFalse(added("dialog_RaitingFragment"));
        assertEquals(-1, settings().getInt("mCountShowRaiting", 0));
    }

    @Test
    public void ratingRemindOnlyClosesIt_yesOpensTheStoreAndStopsIt() {
        // REMIND must only close the dialog and set the counter to 1; two more openings bring it
        // back, and YES then opens STORE_PAGE and stores -1.
        settings().edit().putInt("mCountShowRaiting", 4).commit();
        start(true);
        openMode(R.id.s1);
        click(R.id.textViewREMIND);
        assertFalse(added("dialog_RaitingFragment"));
        assertEquals(1, settings().getInt("mCountShowRaiting", 0));

        back();
        click(R.id.imageViewOk);
        back();
        click(R.id.imageViewOk);
        click(R.id.textViewYES);
        assertFalse(added("dialog_RaitingFragment"));
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-1, settings().getInt("mCountShowRaiting", 0));
    }

    // Back and the pacing of interstitials.
    @Test
    public void backLeavesTheGameAndTheSelection_everySecondBackTakesAnAdTurn() {
        // activity.ads is read directly: it is 1 after opening a game.
        start(true);
        openMode(R.id.s1);
        assertEquals(1, activity.ads);

        // The back image is pressed with raw down and up events rather than performClick, so it
        // must react to touch; idling then runs the fragment change, and the count rises to 2.
        View back = activity.findViewById(R.id.imageViewBack);
        touch(back, MotionEvent.ACTION_DOWN, 5, 5);
        touch(back, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof SelectedFragment);
        assertEquals(2, activity.ads);

        // Back from the selection to the start screen must leave the count at 2, and the rating
        // counter reads 4 at that point.
        back();
        assertTrue(shown() instanceof StartFragment);
        assertEquals(2, activity.ads);
        assertEquals(4, settings().getInt("mCountShowRaiting", 0));
    }

    // Analytics.
    @Test
    public void screensReportTheirNames_stopLogsTheLastScreen() {
        // Each check matches a substring of a logged line: screen names from setCurrentScreen, the
        // chosen tile as item_name, and on stop an exit_app event naming the last screen, which is
        // still SelectScreen because a tile click does not leave the selection.
        start(true);
        assertTrue(logged("screen StartScreen"));
        click(R.id.buttonPlay);
        assertTrue(logged("screen SelectScreen"));
        click(R.id.s1);
        assertTrue(logged("item_name=button_mode_game_0"));

        controller.pause().stop();
        assertTrue(logged("event exit_app Bundle[{screen_name=SelectScreen}]"));
    }

    /**
     * The grant must come before setup, which runs creation, start and resume, because the
     * permission request is made during creation.
     */
    private void start(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Opens the same preferences file that MainActivity uses, so values written here before start
     * are the ones the activity loads.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * commit rather than apply, so the write has finished before start reads it.
     */
    private static void unlockAll() {
        settings().edit().putBoolean("mLock1", false).putBoolean("mLock2", false).commit();
    }

    /**
     * Needs the camera granted, or Play keeps the start screen; a locked tile opens the unlock
     * dialog instead of a game.
     */
    private void openMode(int tile) {
        click(R.id.buttonPlay);
        click(tile);
        click(R.id.imageViewOk);
    }

    /**
     * The fragment currently in the main container; dialogs are found by tag through fragment
     * instead.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * False both when no fragment has the tag and when the one found is no longer added.
     */
    private boolean added(String tag) {
        Fragment fragment = fragment(tag);
        return fragment != null && fragment.isAdded();
    }

    /**
     * performClick only runs the listener; idling then runs the work it posted, such as fragment
     * transactions, before the test checks anything.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A horizontal drag starting at x 400, where a negative distance moves left: -364 ends at x
     * 36. The 300 ms idle lets timed work posted by the drag finish before the rotation is read.
     */
    private void dragLid(int distance) {
        View touch = activity.findViewById(R.id.layoutTouch);
        touch(touch, MotionEvent.ACTION_DOWN, 400, 100);
        touch(touch, MotionEvent.ACTION_MOVE, 400 + distance, 100);
        touch(touch, MotionEvent.ACTION_UP, 400 + distance, 100);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, int action, float x, float y) {
        // obtain takes the event from a shared pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Searches the 41 by 41 pixel square centred on (x, y) for one pixel that is more than half
     * opaque, with red above 200, green above 150 and blue below 100. The point must lie at least
     * 20 px inside the view, because getPixel throws outside the bitmap.
     */
    private static boolean sparksNear(View screen, int x, int y) {
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        for (int i = x - 20; i <= x + 20; i++) {
            for (int j = y - 20; j <= y + 20; j++) {
                int color = picture.getPixel(i, j);
                if (Color.alpha(color) > 128 && Color.red(color) > 200 && Color.green(color) > 150 && Color.blue(color) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ShadowLog keeps every line from the whole test, so a report made earlier in the test also
     * matches.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
