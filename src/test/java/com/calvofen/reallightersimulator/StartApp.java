/*
 * Builds the activity that the launch intent names, lets five seconds of main-looper time pass so
 * that activity can start the next one, then builds that next activity from the intent it actually
 * sent. If nothing was started within those five seconds, getNextStartedActivity gives null and
 * the second startActivity fails.
 */
package com.calvofen.reallightersimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a phone would, with Robolectric as its host: the launcher activity named
 * by the manifest, its time, then the activity that it opened. Prints what is shown and writes a
 * picture of the screen to target/screen.png. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the first activity is
        // whichever one the manifest names there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = startActivity(launch);
        System.out.println("Started " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // Robolectric records started intents instead of launching them, so the next activity is
        // built here from the recorded intent, which keeps its extras.
        Activity activity = startActivity(shadowOf(splash).getNextStartedActivity());
        Fragment screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.layout);
        System.out.println("Shown: " + activity.getClass().getSimpleName() + " with "
                + screen.getClass().getSimpleName());

        // The decor view covers the whole window, so the picture also includes the views outside
        // the fragment.
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream does not create folders, so target must already exist or this throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; one with only an action has none, and the call fails
        // here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
