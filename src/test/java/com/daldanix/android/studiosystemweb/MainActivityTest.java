/*
 * Checks MainActivity's loading, drawer, back button and WebView chrome callbacks against the
 * seeded local service. startMain leaves every queued AsyncTask finished, so most tests begin from
 * the fully loaded screen, while the no-service test steps the tasks by hand to see the state in
 * between. Drawer taps go through click, and drawer state is read only after settle has run its
 * animation.
 */
package com.daldanix.android.studiosystemweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainActivityTest extends ServiceTestBase {

    @Test
    public void loadsTheHomePageThatTheServiceNames() {
        MainActivity main = startMain();

        assertEquals("https://apps.test/start", shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void drawerListsTheSitesInOrderThenItsOwnItems() throws Exception {
        MainActivity main = startMain();

        // Header, the service's sites in its order, then the three fixed items; a drawer started
        // with sites stays closed.
        assertEquals(Arrays.asList("Aplikacje WEB", "Pierwszy", "Drugi", "Moja aplikacja", "Kontakt", "Zakończ"),
                drawerNames(drawerOf(main)));
        assertFalse(drawerOf(main).isDrawerOpen());
    }

    @Test
    public void withoutServiceTheDrawerSaysSoAndTheContactPageLoads() throws Exception {
        storeAddress(NO_SERVICE);
        // Built without startMain so the queued tasks can be run one at a time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Runs only the first queued task and delivers its result; the demo page and the no-sites
        // drawer are expected by then, and the contact page only after all remaining tasks.
        background.runNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://demo.vendor.example", shadowOf(main.myWebView).getLastLoadedUrl());
        assertEquals(Arrays.asList("Brak danych o witrynach", "Moja aplikacja", "Kontakt", "Zakończ"), drawerNames(drawerOf(main)));

        finishBackgroundWork();
        assertEquals("https://www.vendor.example/kontakt", shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void drawerClicksLoadSitesOpenSettingsAndFinish() throws Exception {
        MainActivity main = startMain();
        Drawer drawer = drawerOf(main);

        click(drawer, "Drugi");
        assertEquals("https://apps.test/drugi", shadowOf(main.myWebView).getLastLoadedUrl());
        click(drawer, "Kontakt");
        // Here the contact address ends with a slash, unlike the one loaded when no service
        // answers.
        assertEquals("https://www.vendor.example/kontakt/", shadowOf(main.myWebView).getLastLoadedUrl());
        click(drawer, "Moja aplikacja");
        // The settings screen is started under request code 60 and MainActivity stays open; only
        // "Zakończ" finishes it.
        Intent config = startedForResult(main, 60);
        assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
        assertFalse(main.isFinishing());
        click(drawer, "Zakończ");
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenAsksTwiceToLeave() throws Exception {
        MainActivity main = startMain();
        Drawer drawer = drawerOf(main);

        drawer.openDrawer();
        settle(drawer);
        // With the drawer open, back only closes it and must not touch the WebView history.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen());
        assertEquals(0, shadowOf(main.myWebView).getGoBackInvocations());

        // Two history entries make canGoBack true, so the next back goes back once and leaves a
        // single entry.
        shadowOf(main.myWebView).pushEntryToHistory("https://apps.test/start");
        shadowOf(main.myWebView).pushEntryToHistory("https://apps.test/start/dalej");
        main.onBackPressed();
        assertEquals(1, shadowOf(main.myWebView).getGoBackInvocations());
        assertFalse(main.myWebView.canGoBack());

        // With no history and a closed drawer, the first back only shows the wyjscie toast and the
        // second finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.wyjscie), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pagesGetThePermissionsTheUserAllowsAndTheFileTheyAskFor() throws Exception {
        MainActivity main = startMain();
        WebChromeClient chrome = main.myWebView.getWebChromeClient();

        // One-element arrays let the anonymous callbacks hand values back, since inner classes can
        // only capture effectively final locals.
        final String[][] granted = new String[1][];
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("https://apps.test");
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = resources;
            }

            @Override
            public void deny() {
            }
        });
        // Nothing is granted until the user answers the dialog MainActivity shows.
        assertNull(granted[0]);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}, granted[0]);

        final Boolean[] allowed = new Boolean[1];
        chrome.onGeolocationPermissionsShowPrompt("https://apps.test", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        assertNull(allowed[0]);
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        // The negative button must reach the callback as allow=false, not as a missing call.
        assertFalse(allowed[0]);

        final Uri[][] picked = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(main.myWebView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null));
        // 51426 is AdvancedWebView.REQUEST_CODE_FILE_PICKER, the code under which the picker is
        // started.
        Intent picker = startedForResult(main, 51426);
        assertNotNull(picker);
        assertNull(picked[0]);
        Uri file = Uri.parse("content://files/zdjecie.jpg");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        settle(drawerOf(main));
        assertArrayEquals(new Uri[]{file}, picked[0]);
        // Unlike the settings results, a picker result must leave the drawer closed.
        assertFalse(drawerOf(main).isDrawerOpen());
    }

    /**
     * Clicks a button of the most recent AlertDialog and idles the main looper so the click
     * handling the dialog posts has run before the test checks the callback.
     */
    private static void answerLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
