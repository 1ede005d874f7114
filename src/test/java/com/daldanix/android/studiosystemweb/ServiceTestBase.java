/*
 * Gives each test its own seeded service, upload folder and paused executor, all fresh because
 * JUnit builds a new instance per test, and stops them afterwards. The static helpers drive
 * MainActivity and its drawer: finishing queued work, finding drawer items by name, stepping the
 * drawer animation and pulling started intents by request code.
 */
package com.daldanix.android.studiosystemweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import studiosystem.StudioSystemWebService;

/** Starts the web service stand-in on 127.0.0.1 with the test seed, points the WSDL preference at it and
 *  holds the app's AsyncTasks until finishBackgroundWork(). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    /**
     * Port 1 on the local host, where the tests expect no service to answer.
     */
    protected static final String NO_SERVICE = "http://127.0.0.1:1";

    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();

    protected final PausedExecutorService background = new PausedExecutorService();
    /**
     * Every service a test starts, so stopServices stops them all and not only the default one.
     */
    private final List<StudioSystemWebService> services = new ArrayList<StudioSystemWebService>();

    @Before
    public void startService() throws Exception {
        // Must come before any activity is built, or its AsyncTasks would not be held in
        // background.
        ShadowPausedAsyncTask.overrideExecutor(background);
        storeAddress(startService("SERVICE_LOGIN", "SERVICE_PASSWORD").address());
    }

    @After
    public void stopServices() throws Exception {
        for (StudioSystemWebService service : services) {
            service.stop();
        }
        // Drops any tasks the test left queued.
        background.shutdownNow();
    }

    protected StudioSystemWebService startService(String login, String password) throws Exception {
        // Paths.get on the resource URI needs the seed to be a plain file on disk, not inside a
        // jar.
        StudioSystemWebService service = new StudioSystemWebService(0, login, password,
                Paths.get(getClass().getResource("/test-seed.sql").toURI()), uploads.getRoot().toPath());
        service.start();
        services.add(service);
        return service;
    }

    protected static void storeAddress(String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("WSDL", address).commit();
    }

    protected static String storedAddress() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("WSDL", null);
    }

    protected void finishBackgroundWork() {
        finishBackgroundWork(background);
    }

    /** Runs the queued AsyncTasks and delivers their results, until none is left. */
    static void finishBackgroundWork(PausedExecutorService background) {
        // runAll returns how many tasks it ran; idling delivers their results on the main thread,
        // and those may queue new tasks, so the loop repeats until a pass runs none.
        while (background.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle for main-thread messages, needed also when the queue was empty and the loop
        // body never ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
        return main;
    }

    protected static Drawer drawerOf(MainActivity main) throws Exception {
        // Read by reflection, so renaming MainActivity's myDrawer field breaks these helpers with
        // NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("myDrawer");
        field.setAccessible(true);
        return (Drawer) field.get(main);
    }

    protected static List<String> drawerNames(Drawer drawer) {
        List<String> names = new ArrayList<String>();
        for (IDrawerItem item : drawer.getDrawerItems()) {
            // Items without a name are left out, so list indexes count named items only.
            if (item instanceof Nameable) {
                names.add(nameOf(item));
            }
        }
        return names;
    }

    private static String nameOf(IDrawerItem item) {
        return ((Nameable<?>) item).getName().getText().toString();
    }

    /** Clicks the drawer's item of that name, as a tap would. */
    protected static void click(Drawer drawer, String name) {
        for (IDrawerItem item : drawer.getDrawerItems()) {
            if (item instanceof Nameable && name.equals(nameOf(item))) {
                // The true flag fires the drawer's item click listener, which a bare selection
                // would not.
                drawer.setSelection(item, true);
                return;
            }
        }
        throw new AssertionError("No drawer item " + name);
    }

    /** DrawerLayout moves only when drawn: steps its animation until it rests. */
    protected static void settle(Drawer drawer) {
        // 60 steps of 16 ms advance the looper clock by 960 ms in all, each followed by
        // computeScroll to move the drawer one frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.getDrawerLayout().computeScroll();
        }
    }

    /** The intent the activity started for the request code, skipping the others. */
    protected static Intent startedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        // getNextStartedActivityForResult removes each intent it returns, so skipped ones are gone
        // for later calls and the order of lookups matters.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == requestCode) {
                return started.intent;
            }
        }
        return null;
    }
}
