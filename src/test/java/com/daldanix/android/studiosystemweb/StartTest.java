/*
 * Checks the first start, with its permission request and intro, and the intro screen itself. The
 * intro is walked by looking only at the views the window currently shows, so slides that have
 * been replaced are not counted.
 */
package com.daldanix.android.studiosystemweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends ServiceTestBase {

    @Test
    public void withoutOwnAddressTheIntroOpensFirstAndThenTheDrawer() throws Exception {
        // With this address MainActivity is expected to ask for permissions under request code 1
        // and to start SplashActivity under 50.
        storeAddress(NO_SERVICE + "/demo");
        MainActivity main = startMain();

        // Looked up before the intro because startedForResult drops the intents it skips;
        // requestPermissions starts an intent carrying the asked names, which Robolectric records
        // like any other.
        Intent permissions = startedForResult(main, 1);
        assertNotNull(permissions);
        Intent intro = startedForResult(main, 50);
        assertEquals(SplashActivity.class.getName(), intro.getComponent().getClassName());
        List<String> asked = Arrays.asList(permissions.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)));
        // Every permission asked for must also be declared in the app's manifest.
        assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(asked));
        assertFalse(drawerOf(main).isDrawerOpen());

        // A cancelled intro is still expected to leave the drawer open once it has settled.
        shadowOf(main).receiveResult(intro, Activity.RESULT_CANCELED, null);
        settle(drawerOf(main));
        assertTrue(drawerOf(main).isDrawerOpen());
    }

    @Test
    public void introShowsItsFourSlidesAndFinishesAfterTheLast() {
        SplashActivity intro = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] titles = {"Witaj w Studio System!", "Orientacja pozioma", "Połączenie internetowe", "Ukryte menu"};
        View window = intro.getWindow().getDecorView();
        for (String title : titles) {
            List<String> texts = new ArrayList<String>();
            for (TextView text : shown(window, TextView.class)) {
                texts.add(text.getText().toString());
            }
            assertTrue(texts.contains(title));
            assertFalse(intro.isFinishing());
            // Clicks the first shown button, which is expected to move on to the next slide.
            shown(window, Button.class).get(0).performClick();
        }
        // Four clicks for four slides: the last one finishes the intro.
        assertTrue(intro.isFinishing());
    }

    /** The views of that type that the window shows. */
    private static <T extends View> List<T> shown(View view, Class<T> type) {
        List<T> views = new ArrayList<T>();
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        if (type.isInstance(view) && view.isShown()) {
            views.add(type.cast(view));
        }
        // Depth-first over the children, so results follow the layout's tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(shown(((ViewGroup) view).getChildAt(i), type));
        }
        return views;
    }
}
