/*
 * Checks ConfigActivity's handling of a typed, demo or cancelled address and its hand-back to
 * MainActivity, each test starting from a freshly seeded local service whose address the base
 * class has stored. Clicks that check an address start AsyncTasks, so finishBackgroundWork must
 * run before toasts, preferences or finishing state are asserted.
 */
package com.daldanix.android.studiosystemweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ConfigActivityTest extends ServiceTestBase {

    @Test
    public void showsTheStoredOrTheDemoAddressAndTheVersion() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals(storedAddress(), config.inputUrl.getText().toString());
        assertEquals("3.2.7", config.versionView.getText().toString());

        // Clearing every preference leaves no WSDL value, and the field is then expected to show
        // the demo address resource.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals(config.getString(R.string.wsdl_demo), config.inputUrl.getText().toString());
    }

    @Test
    public void saveRejectsTextThatIsNoAddress() {
        String stored = storedAddress();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        // This text has no scheme, so it is expected to be rejected with the niepoprany_url toast,
        // leaving the stored address untouched and the screen open.
        config.inputUrl.setText("127.0.0.1/serwis");
        config.buttonZapisz.performClick();
        finishBackgroundWork();

        assertEquals(config.getString(R.string.niepoprany_url), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, storedAddress());
        assertFalse(config.isFinishing());
    }

    @Test
    public void saveStoresACheckedAddressAndTheMainScreenOpensItsFirstSite() throws Exception {
        String service = storedAddress();
        // Pointing at an address where nothing answers first, so MainActivity starts without sites
        // and the later result is what brings them in.
        storeAddress(NO_SERVICE);
        MainActivity main = startMain();
        Intent request = openSettings(main);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, request).setup().get();

        config.inputUrl.setText(service);
        config.buttonZapisz.performClick();
        finishBackgroundWork();
        assertEquals(service, storedAddress());
        // 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); MainActivity is handed the same 1
        // below.
        assertEquals(1, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());

        // Robolectric does not pass results between activities on its own, so the result is
        // delivered to MainActivity here with the very intent it started.
        shadowOf(main).receiveResult(request, 1, null);
        finishBackgroundWork();
        Drawer drawer = drawerOf(main);
        settle(drawer);
        assertEquals("https://apps.test/pierwszy", shadowOf(main.myWebView).getLastLoadedUrl());
        assertTrue(drawer.isDrawerOpen());
        // Index 1 because the header item "Aplikacje WEB" comes first among the drawer's names.
        assertEquals("Pierwszy", drawerNames(drawer).get(1));
    }

    @Test
    public void saveWithAnAddressWhereNoServiceAnswersSaysSo() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        config.inputUrl.setText(NO_SERVICE);
        config.buttonZapisz.performClick();
        finishBackgroundWork();

        assertEquals("Nie udało się pobrać danych z podanej witryny...", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
    }

    @Test
    public void demoStoresTheDemoAddressAndCancelReturnsToTheOpenDrawer() throws Exception {
        MainActivity main = startMain();
        Intent request = openSettings(main);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, request).setup().get();
        config.buttonAnuluj.performClick();
        // 0 is RESULT_CANCELED; after it MainActivity is expected to show the drawer open again.
        assertEquals(0, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        shadowOf(main).receiveResult(request, 0, null);
        settle(drawerOf(main));
        assertTrue(drawerOf(main).isDrawerOpen());

        // Built without a request intent, so the demo button is checked apart from MainActivity.
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.buttonDemo.performClick();
        assertEquals(config.getString(R.string.wsdl_demo), storedAddress());
        assertEquals(1, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
    }

    /**
     * Taps "Moja aplikacja" and returns the intent started under request code 60, or null if there
     * is none; other started intents are dropped from the queue on the way.
     */
    private static Intent openSettings(MainActivity main) throws Exception {
        click(drawerOf(main), "Moja aplikacja");
        return startedForResult(main, 60);
    }
}
