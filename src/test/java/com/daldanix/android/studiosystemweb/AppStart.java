/*
 * Drives MainActivity through Robolectric as a person would, borrowing ServiceTestBase's static
 * helpers without extending it, so no local service starts and the app uses whatever address the
 * wsdl property gives. AsyncTasks wait on a paused executor until finishBackgroundWork runs them,
 * and the swipe must be followed by settle before the drawer state or the picture is read.
 */
package com.daldanix.android.studiosystemweb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README), not a test: run only by name, with -Dtest=AppStart -Dwsdl=ADDRESS. Stores the
 * address in the WSDL preference, starts MainActivity as the launcher would, lets its background tasks
 * finish, prints the page loaded and the drawer's items, opens the drawer with a swipe from the left edge
 * and saves a picture of the window as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Installed before the activity is built, so every AsyncTask it starts waits in this queue
        // instead of running on its own.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the address is in place before MainActivity reads it;
        // with no wsdl property the value is null, which SharedPreferences treats as removing the
        // key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WSDL", System.getProperty("wsdl")).commit();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ServiceTestBase.finishBackgroundWork(background);

        Drawer drawer = ServiceTestBase.drawerOf(main);
        System.out.println("Page loaded: " + shadowOf(main.myWebView).getLastLoadedUrl());
        System.out.println("Drawer: " + ServiceTestBase.drawerNames(drawer));

        View layout = drawer.getDrawerLayout();
        long down = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        // The swipe starts at x=2, inside the left edge, halfway down; w360dp at xhdpi's 2x
        // density makes the screen 720 pixels wide.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 60 pixels, 16 ms apart: step 10 lands at x=602 at down+160 ms.
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, 2 + step * 60, y, 0));
        }
        // Lifting at x=602 and down+176 ms, one frame after the last move, ends the gesture where
        // the moves left it.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, 602, y, 0));
        ServiceTestBase.settle(drawer);
        System.out.println("Drawer open after a swipe: " + drawer.isDrawerOpen());

        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes draw
        // put real pixels into it.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path, so the file lands in the target folder under the working directory,
        // which must exist or FileOutputStream throws.
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + file.getAbsolutePath());
    }
}
