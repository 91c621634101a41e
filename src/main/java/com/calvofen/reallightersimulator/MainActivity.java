/*
 * Hosts the app's screens as fragments in one container and serves as the OnSelectedButtonListener
 * they call back into, so navigation, sounds and ad decisions all happen here. onCreate reads
 * saved settings, starts the banner, interstitial and Unity ads, loads the sound samples, adds the
 * start screen and asks for the camera permission. Fragment callbacks then move from the start
 * screen to mode selection and on to one of three game screens, and each of those pushes goes on
 * the back stack. The counters countADS and mCountShowRaiting, the persisted locks mLock1/mLock2
 * and the last chosen mode tie ad pacing, the rating prompt and mode unlocking together.
 */
package com.calvofen.reallightersimulator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnSelectedButtonListener {

    /**
     * Used for the screen pushes; onDialogSelected, onDialogRatingSelected and onBackPressed fetch
     * the manager again locally.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    public SoundPool soundPool;
    /**
     * onGameFragment passes these to soundPool.play for button indexes 1 to 5, and playSound
     * passes HIT_SOUND_ID for every other tap.
     */
    public final static int HIT_SOUND_ID = 1;
    public final static int LIGHTER_ON_SOUND_ID = 2;
    public final static int ZIPPO_OPEN_SOUND_ID = 3;
    public final static int ZIPPO_KOLESO_SOUND_ID = 4;
    public final static int ZIPPO_CLOSE_SOUND_ID = 5;
    public final static int FIRE_SOUND_ID = 6;
    public Map<Integer, Integer> soundMap;
    /**
     * Read once from the music stream in initializeSoundEffects and never refreshed, so later
     * volume changes are not picked up here.
     */
    public int volume;
    /**
     * Set only when the camera permission is granted and never reset to false; it gates start
     * button 1.
     */
    boolean isPermission = false;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    /**
     * Parity picks the network in showADS: odd means AppAche and even means AdMob, so starting at
     * 1 makes the first ad an AppAche one.
     */
    int ads = 1;
    /**
     * Ad pacing counter: a show method acts only when it is above 1, then resets it to 0 and the
     * trailing increment brings it to 1. Other taps (external links, unlock dialog, game start)
     * also bump it, so the next ad comes sooner.
     */
    int countADS = 1;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String page;
    /**
     * The mode passed with the last onSelectedFragment call; onDialogSelected reads it to know
     * which lock to clear.
     */
    private int mMode;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences mSettings;
    /**
     * Persisted count of ad calls since the last rating prompt; -1 means the user answered the
     * prompt, which stops both counting (the >= 0 checks) and prompting (the > 3 checks).
     */
    private int mCountShowRaiting;
    /**
     * true means the matching mode is locked; both default to true when nothing is saved yet.
     */
    private boolean mLock1;
    private boolean mLock2;
    public static final String APP_PREFERENCES = "mysettings";
    AdsDialog appacheADS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before the window and views are
        // built.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // No listener is passed, so readiness is polled later through UnityAds.isReady in
        // onDialogSelected.
        UnityAds.initialize(this, getString(R.string.Unity_ID), null);


        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults on first run: rating counter 0, both modes locked.
        mCountShowRaiting = mSettings.getInt("mCountShowRaiting", 0);
        mLock1 = mSettings.getBoolean("mLock1", true);
        mLock2 = mSettings.getBoolean("mLock2", true);

        MobileAds.initialize(getApplicationContext(), getString(R.string.AdMob_banner_bottom));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        // Reloading on close keeps an interstitial ready, so the next isLoaded check in showADS or
        // showGoogleADS can succeed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


        appacheADS = new AdsDialog();
        // Only onAdClosed triggers a reload; the load and failure callbacks do nothing.
        appacheADS.setListener(new AppAcheAdsListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                requestNewAppacheADS();
            }

            @Override
            public void onFailed() {

            }
        });

        requestNewAppacheADS();

        initializeSoundEffects(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // A recreated activity gets its screens back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            StartFragment startFragment = new StartFragment();

            fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
            fragmentTransaction.commit();
        }
        // The result arrives in onRequestPermissionsResult; until then isPermission stays false.
        CheckPermissionsAndStart();

    }

    private void requestNewAppacheADS() {
        appacheADS.LoadAd("YOUR_APPACHE_AD_ID", getApplicationContext());
    }

    /**
     * Counts toward the rating prompt, then shows an ad on every second call, alternating
     * networks. Trace from countADS 1 and ads 1: the first call only raises countADS to 2; the
     * second shows AppAche (ads odd), resets to 0, ads 2, countADS 1; the fourth shows AdMob. If
     * the chosen ad isn't loaded the turn is still used up.
     */
    public void showADS() {
        // A value of -1 means the rating prompt was answered, so counting stops.
        if (mCountShowRaiting >= 0) {
            mCountShowRaiting++;
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("mCountShowRaiting", mCountShowRaiting);
            editor.apply();
        }
        // Alternate between AdMob and AppAche interstitials
        if (countADS > 1) {
            if ((ads % 2) == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            } else {
                if (appacheADS.isLoaded()) {
                    appacheADS.show(getSupportFragmentManager(), "tag");
                }
            }
            countADS = 0;
            ads++;
        }
        countADS++;
    }

    /**
     * AdMob only; unlike showADS the counter is reset only when an ad is loaded. Example: countADS
     * 2 with nothing loaded becomes 3, and the next call with an ad loaded shows it and leaves
     * countADS at 1.
     */
    public void showGoogleADS() {
        if (mCountShowRaiting >= 0) {
            mCountShowRaiting++;
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("mCountShowRaiting", mCountShowRaiting);
            editor.apply();
        }
        if (mInterstitialAd.isLoaded()) {
            if (countADS > 1) {
                mInterstitialAd.show();
                countADS = 0;
            }
        }
        countADS++;
    }


    /**
     * Asks for the camera permission if it is missing, otherwise records that it is already
     * granted.
     */
    public void CheckPermissionsAndStart() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            isPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the camera request is handled; a denial leaves isPermission false, so start button
        // 1 asks again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    isPermission = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the samples loaded in initializeSoundEffects; soundPool is created in onCreate, so
        // it is non-null here.
        soundPool.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logged on every stop, not only on exit, with the screen name last reported through
        // onAnalytics; page is null until some fragment reports one.
        Bundle params = new Bundle();
        params.putString("screen_name", page);
        mFirebaseAnalytics.logEvent("exit_app", params);
    }


    private void requestNewInterstitial() {
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();

        mInterstitialAd.loadAd(adRequestI);
    }


    private void initializeSoundEffects(Context context) {
        // Allows up to 5 sounds to play at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        final AudioManager manager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundMap = new HashMap<>();
        // Keys are the *_SOUND_ID constants and values are the sample ids returned by SoundPool.
        soundMap.put(HIT_SOUND_ID, soundPool.load(context, R.raw.hit, 1));
        soundMap.put(LIGHTER_ON_SOUND_ID, soundPool.load(context, R.raw.lighter_on, 1));
        soundMap.put(ZIPPO_OPEN_SOUND_ID, soundPool.load(context, R.raw.zippo_open, 1));
        soundMap.put(ZIPPO_KOLESO_SOUND_ID, soundPool.load(context, R.raw.zippo_koleso, 1));
        soundMap.put(ZIPPO_CLOSE_SOUND_ID, soundPool.load(context, R.raw.zippo_close, 1));
        soundMap.put(FIRE_SOUND_ID, soundPool.load(context, R.raw.fire, 1));
    }

    /**
     * Tap feedback used by the navigation callbacks; the null check guards against calls with no
     * pool.
     */
    private void playSound() {
        if (soundPool != null) {
            soundPool.play(HIT_SOUND_ID, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Button 1 opens mode selection once the camera permission is granted, button 2 opens the link
     * from a string resource, and button 3 opens this app's store page.
     */
    @Override
    public void onStartFragmentSelected(int buttonIndex) {
        playSound();

        switch (buttonIndex) {
            case 1:
                if (isPermission) {
                    showGoogleADS();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    SelectedFragment selectedFragment = new SelectedFragment();
                    // Locks are set before the commit so the new fragment's onResume shows the
                    // current lock icons.
                    selectedFragment.setLock(mLock1, mLock2);
                    fragmentTransaction.replace(R.id.layout, selectedFragment, "selected_fragment");
                    // On the back stack, so Back returns to the start screen and onBackPressed
                    // counts an ad call.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    // Without the permission the tap just asks again and stays on the start
                    // screen.
                    CheckPermissionsAndStart();
                }
                break;
            case 2:
                // Leaving for an external page also advances ad pacing.
                countADS++;
                Intent intentAps = new Intent(Intent.ACTION_VIEW);
                intentAps.setData(Uri.parse(getString(R.string.appelsin)));
                startActivity(intentAps);
                break;
            case 3:
                countADS++;
                Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                intentMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intentMarket);
                break;
        }

    }


    /**
     * Index 0 goes back, 1 opens the unlock dialog for a locked mode, and 2, 3 and 4 open the game
     * screens that SelectedFragment sends for modes 0, 1 and 2.
     */
    @Override
    public void onSelectedFragment(int buttonIndex, int mode) {
        playSound();
        mMode = mode;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = new DialogFragment();

        switch (buttonIndex) {
            case 1:
                countADS++;
                // Added over dialogLayout without the back stack; onDialogSelected or
                // onBackPressed removes it by its tag.
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 2:
                // The prompt appears once more than three ad calls have been counted, e.g. at 4,
                // and the count restarts at 0. The check runs before showGoogleADS increments.
                // Because it shares the game transaction, popping that back stack entry removes it
                // too.
                if (mCountShowRaiting > 3) {
                    mCountShowRaiting = 0;
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putInt("mCountShowRaiting", mCountShowRaiting);
                    editor.apply();
                    DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
                    fragmentTransaction.add(R.id.dialogLayout, dialogRaitingFragment, "dialog_RaitingFragment");
                }
                // Bumping first means a counter at 1 reaches 2, so showGoogleADS shows an ad if
                // one is loaded.
                countADS++;
                showGoogleADS();
                GameFragment2 gameFragment2 = new GameFragment2();
                fragmentTransaction.replace(R.id.layout, gameFragment2, "game_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 3:
                if (mCountShowRaiting > 3) {
                    mCountShowRaiting = 0;
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putInt("mCountShowRaiting", mCountShowRaiting);
                    editor.apply();
                    DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
                    fragmentTransaction.add(R.id.dialogLayout, dialogRaitingFragment, "dialog_RaitingFragment");
                }
                countADS++;
                showGoogleADS();
                GameFragment gameFragment = new GameFragment();
                fragmentTransaction.replace(R.id.layout, gameFragment, "game_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 4:
                if (mCountShowRaiting > 3) {
                    mCountShowRaiting = 0;
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putInt("mCountShowRaiting", mCountShowRaiting);
                    editor.apply();
                    DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
                    fragmentTransaction.add(R.id.dialogLayout, dialogRaitingFragment, "dialog_RaitingFragment");
                }
                countADS++;
                showGoogleADS();
                GameFragment3 gameFragment3 = new GameFragment3();
                fragmentTransaction.replace(R.id.layout, gameFragment3, "game_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 0:
                onBackPressed();
                break;
        }
    }

    /**
     * Index 0 goes back, 1 to 5 play the matching lighter sound, and any other index plays the tap
     * sound.
     */
    @Override
    public void onGameFragment(int buttonIndex) {
        switch (buttonIndex) {
            case 0:
                playSound();
                onBackPressed();
                break;
            case 1:
                if (soundPool != null) {
                    soundPool.play(LIGHTER_ON_SOUND_ID, volume, volume, 1, 0, 1f);
                }
                break;
            case 2:
                if (soundPool != null) {
                    soundPool.play(ZIPPO_OPEN_SOUND_ID, volume, volume, 1, 0, 1f);
                }
                break;
            case 3:
                if (soundPool != null) {
                    soundPool.play(ZIPPO_KOLESO_SOUND_ID, volume, volume, 1, 0, 1f);
                }
                break;
            case 4:
                if (soundPool != null) {
                    soundPool.play(ZIPPO_CLOSE_SOUND_ID, volume, volume, 1, 0, 1f);
                }
                break;
            case 5:
                if (soundPool != null) {
                    soundPool.play(FIRE_SOUND_ID, volume, volume, 1, 0, 1f);
                }
                break;
            default:
                playSound();
                break;
        }
    }

    /**
     * Index 1 closes the unlock dialog; index 2 shows a Unity video ad and unlocks the mode stored
     * in mMode.
     */
    @Override
    public void onDialogSelected(int buttonIndex) {
        playSound();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (buttonIndex) {
            case 1:
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                break;
            case 2:
                if (UnityAds.isInitialized() & UnityAds.isReady()) {
                    UnityAds.show(this);
                    // Mode 1 clears mLock1 and mode 2 clears mLock2, and the change is saved right
                    // after UnityAds.show is called; mode 0 has no lock.
                    if (mMode == 1) {
                        mLock1 = false;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putBoolean("mLock1", mLock1);
                        editor.apply();
                    }
                    if (mMode == 2) {
                        mLock2 = false;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putBoolean("mLock2", mLock2);
                        editor.apply();
                    }
                    // Pushes the new locks into the selection screen; its icons change on its next
                    // onResume.
                    SelectedFragment selectedFragment = (SelectedFragment) fragmentManager.findFragmentByTag("selected_fragment");
                    selectedFragment.setLock(mLock1, mLock2);
                    fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                    fragmentTransaction.commit();
                } else {
                    // With no ad ready the dialog stays open and only a short toast appears.
                    Toast toast = Toast.makeText(this,
                            getString(R.string.wait), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }

    }

    /**
     * Both answers set the counter to -1 for good: index 1 declines and index 2 also opens the
     * store page. Any other index only closes the dialog.
     */
    @Override
    public void onDialogRatingSelected(int buttonIndex) {
        playSound();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        switch (buttonIndex) {
            case 1:
                mCountShowRaiting = -1;
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt("mCountShowRaiting", mCountShowRaiting);
                editor.apply();
                break;
            case 2:

                Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                intentMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intentMarket);
                mCountShowRaiting = -1;
                SharedPreferences.Editor editor1 = mSettings.edit();
                editor1.putInt("mCountShowRaiting", mCountShowRaiting);
                editor1.apply();
                break;
        }
        // Runs for every index, so the prompt always closes.
        fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_RaitingFragment"));
        fragmentTransaction.commit();
    }

    /**
     * Stored for the exit_app event logged in onStop.
     */
    @Override
    public void onAnalytics(String page) {
        this.page = page;
    }

    /**
     * An open unlock dialog is closed first. Otherwise, if a pushed screen is showing, an ad call
     * is counted before the normal pop, and leaving from the start screen shows no ad. A dialog
     * that exists but isn't visible makes Back do nothing.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("dialog_fragment");

        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                showADS();
            }
            super.onBackPressed();
        }
    }
}
