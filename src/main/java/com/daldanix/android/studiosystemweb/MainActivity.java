/*
 * Hosts a web view that shows web applications picked from a side drawer whose links are fetched
 * from a web service. onCreate may first launch a splash screen, then requests runtime permissions
 * and builds the toolbar, the drawer and the web view in that order. Two background tasks fetch
 * the drawer links and the home page, and their results are applied on the main thread. Drawer
 * clicks dispatch on item identifiers: links below 100, exit, the settings screen and three test
 * pages. Settings report back through onActivityResult, where result 1 rebuilds the drawer, and
 * the page's camera, microphone and location requests are answered through confirmation dialogs.
 */
package com.daldanix.android.studiosystemweb;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.daldanix.android.studiosystemweb.Helpers.WebService;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Stays true until the first drawer download completes; while it is true, pobierzWitryny adds
     * items but does not load the first one, leaving the page from pobierzStroneGlowna in place.
     */
    private boolean firstRun = true;

    private String[] PERMISSIONS;
    private static final int STORAGE_PERMISSION_CODE = 123;

    AdvancedWebView myWebView;
    private Drawer myDrawer = null;
    /**
     * Written by pobierzWitryny on its background thread and read in its onPostExecute; it is null
     * when the menu download failed.
     */
    private ArrayList<PrimaryDrawerItem> myDrawerItems;
    /**
     * Set by a first back press that has nothing to go back to, and cleared by a delayed runnable
     * 2 s later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @BindView(R.id.mainToolbar)
    Toolbar mainToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved address the default "demo" is used, so a fresh install counts as a first
        // run, and so does any saved address containing "demo".
        boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("WSDL", "demo").contains("demo");
        if (isFirstRun) {
            // Returning from this screen with request code 50 reaches the final branch of
            // onActivityResult, which opens the drawer.
            startActivityForResult(new Intent(MainActivity.this, SplashActivity.class), 50);
        }

        setContentView(R.layout.activity_main);
        // Binding must come before przygotujToolbar and przygotujDrawer, because both use
        // mainToolbar.
        ButterKnife.bind(this);

        CheckAndSetPermissions();

        przygotujToolbar();
        // The task started here uses myWebView in onPostExecute, and myWebView is only assigned on
        // the next line; this works because onPostExecute is posted to the main thread and cannot
        // run before onCreate returns.
        przygotujDrawer();
        przygotujWebView();
    }

    private void CheckAndSetPermissions() {
        PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        // The whole list is requested whenever any single permission is missing, with request code
        // 1.
        if (!HasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    /**
     * Returns false at the first permission not granted; a null context or array skips the loop
     * and returns true.
     */
    private boolean HasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed after the activity and paused before it, so it runs only while
        // the activity is active.
        myWebView.onResume();
    }

    @Override
    protected void onPause() {
        myWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        myWebView.onDestroy();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded first so the web view can handle results of its own requests before the codes
        // below are checked.
        myWebView.onActivityResult(requestCode, resultCode, intent);
        // 60 is the settings screen and 1 is its success result, which rebuilds the drawer. Any
        // other code except 51426, including a cancelled settings screen or the splash screen's
        // 50, opens the drawer instead.
        if (requestCode == 60 && resultCode == 1) {
            przygotujDrawer();
        } else if (requestCode != 51426) {
            myDrawer.openDrawer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then steps through the web view history, and only when
        // no history is left does the two-press exit apply.
        if (myDrawer != null && myDrawer.isDrawerOpen()) {
            myDrawer.closeDrawer();
        } else {
            if (!myWebView.canGoBack()) {
                if (doubleBackToExitPressedOnce) {
                    finish();
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, getString(R.string.wyjscie), Toast.LENGTH_SHORT).show();
                    // Trace: a press at t=0 sets the flag and shows the toast, and a second press
                    // at t=1.5 s finishes. Without a second press, the runnable clears the flag at
                    // t=2 s and the next press starts over.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else myWebView.goBack();
        }
    }

    private void przygotujDrawer() {

        // Each call builds a new Drawer and replaces the reference in myDrawer; the fixed entries
        // are appended only after the download finishes.
        myDrawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withToolbar(mainToolbar)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Identifiers below 100 are links whose tag holds the URL, for example
                        // "Kontakt" with identifier 99; the tag is cast to String.
                        if (drawerItem.getIdentifier() < 100) {
                            myWebView.loadUrl((String) drawerItem.getTag());
                        } else if (drawerItem.getIdentifier() == 100) {
                            finish();
                        } else if (drawerItem.getIdentifier() == 101) {
                            otworzConfig();
                        } else if (drawerItem.getIdentifier() == 997) {
                            new TestInputFile().execute();
                        } else if (drawerItem.getIdentifier() == 998) {
                            new TestGeolocation().execute();
                        } else if (drawerItem.getIdentifier() == 999) {
                            new TestQr().execute();
                        }

                        // Returning false leaves the click unconsumed, so the drawer library's
                        // default handling still runs.
                        return false;
                    }
                })
                .build();
        new pobierzWitryny().execute();
    }

    private void przygotujToolbar() {
        mainToolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.md_white_1000));
        mainToolbar.setTitle(getString(R.string.app_name));
        mainToolbar.setSubtitle(R.string.wybierz_witryne);
        mainToolbar.setSubtitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.md_white_1000));
        setSupportActionBar(mainToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The toolbar is hidden right after setup but is still passed to the drawer builder.
        mainToolbar.setVisibility(View.GONE);
    }

    private void przygotujWebView() {

        myWebView = 	findViewById(R.id.myWebView);
        myWebView.setListener(this, this);
        // JavaScript, DOM storage and geolocation are enabled so the loaded web applications can
        // run scripts, keep local storage and ask for location.
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setGeolocationEnabled(true);

        // Setting a plain WebViewClient keeps navigation inside this view instead of handing links
        // to another app.
        myWebView.setWebViewClient(new WebViewClient());

        myWebView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // PermissionRequest exists only from API 21, so older devices never reach the
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ResourcePermission(request);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                GeoPermission(origin, callback);
            }
        });

        new pobierzStroneGlowna().execute();
    }

    /**
     * A variant of przygotujWebView that leaves zoom controls on, has no geolocation prompt and
     * loads a fixed address through pobierzStroneGlownaTest.
     */
    private void przygotujWebViewTEST() {

        myWebView = 	findViewById(R.id.myWebView);
        myWebView.setListener(this, this);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setGeolocationEnabled(true);

        myWebView.setWebViewClient(new WebViewClient());

        myWebView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                ResourcePermission(request);
            }

        });

        new pobierzStroneGlownaTest().execute();
    }

    private void otworzConfig() {
        Intent intent = new Intent(this, ConfigActivity.class);
        startActivityForResult(intent, 60);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * The last argument of invoke, true, asks the web view to retain the answer for this origin.
     */
    private void GeoPermission(final String origin, final GeolocationPermissions.Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lokalizacja");
        builder.setMessage(origin + " Chcesz użyć swojej obecnej loaklizacji?").setCancelable(true)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.invoke(origin, true, true);
                    }
                })
                .setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.invoke(origin, false, true);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ResourcePermission(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Kamera i mikrofon");
        // The dialog is not cancelable, so the request is settled by either grant or deny; Allow
        // grants every resource the page asked for.
        builder.setMessage(request.getOrigin() + " Chcesz udostępnić kamerę lub mikrofon?").setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        request.deny();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private final static int FILECHOOSER_RESULTCODE=1;
    private Uri outputFileUri = null;

    private ValueCallback<Uri[]> mUploadMessage;
    String currentPhotoPath;

    /**
     * Downloads the drawer links in the background and fills the drawer on the main thread.
     */
    private class pobierzWitryny extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            myDrawerItems = WebService.getMenu(getBaseContext());
            if (myDrawerItems != null) {
                return myDrawerItems.size();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer elementCount) {
            // Both null (failed download) and 0 (empty list) take the fallback branch, which adds
            // a "no data" header and loads the default site.
            if (elementCount != null && elementCount > 0) {
                myDrawer.addItems(new SectionDrawerItem().withName("Aplikacje WEB"));
                for (PrimaryDrawerItem el : myDrawerItems) {
                    myDrawer.addItem(el);
                }
                // On later runs, for example after a rebuild from settings, the first link is
                // loaded, the item with identifier 0 is selected and the drawer is opened.
                if (!firstRun) {
                    myWebView.loadUrl(myDrawerItems.get(0).getTag().toString());
                    myDrawer.setSelection(0L);
                    myDrawer.openDrawer();
                }
            } else {
                myDrawer.addItems(new SectionDrawerItem().withName("Brak danych o witrynach"));
                myWebView.loadUrl("https://demo.vendor.example");
            }

            // The fixed entries are added after either branch, so settings, contact and exit stay
            // reachable even when the download fails.
            myDrawer.addItems(new DividerDrawerItem());
            myDrawer.addItem(new SecondaryDrawerItem().withName("Moja aplikacja").withIcon(FontAwesome.Icon.faw_globe).withIdentifier(101));
            myDrawer.addItem(new SecondaryDrawerItem().withName("Kontakt").withIcon(FontAwesome.Icon.faw_bullhorn).withIdentifier(99).withTag("https://www.vendor.example/kontakt/"));
            myDrawer.addItem(new SecondaryDrawerItem().withName("Zakończ").withIcon(FontAwesome.Icon.faw_window_close).withIdentifier(100));

            // Cleared only after the first completed download, so every later rebuild loads the
            // first link.
            if(firstRun) {
                firstRun = false;
            }
        }
    }

    private class pobierzStroneGlowna extends AsyncTask<String, Void, String> {

        String homePage;

        @Override
        protected String doInBackground(String... params) {
            // If the service returns no main page, the contact address is loaded instead.
            homePage = WebService.getMainPage(getBaseContext());
            if (homePage != null) {
                return homePage;
            } else {
                return "https://www.vendor.example/kontakt";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            myWebView.loadUrl(result);
        }
    }

    private class pobierzStroneGlownaTest extends AsyncTask<String, Void, String> {

        String homePage;

        @Override
        protected String doInBackground(String... params) {
            return "https://customer.example/";
        }

        @Override
        protected void onPostExecute(String result) {
            myWebView.loadUrl(result);
        }
    }

    private class TestQr extends AsyncTask<String, Void, String> {

        String homePage;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the page load and drawer close happen
            // before the delay starts.
            myWebView.loadUrl("https://test.vendor.example");
            myDrawer.closeDrawer();
        }

        @Override
        protected String doInBackground(String... params) {
            // Two one-second sleeps give the page about 2 s before the form is filled;
            // interruptions are ignored.
            for (int i =0; i <2; i++) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ignore) { }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // A javascript: URL runs the snippet in the page currently loaded, setting the value
            // of the field found by that element id.
            myWebView.loadUrl("javascript:(function(){document.getElementById('ctl00_ContentPlaceHolder1_login').value = 'Android';})()");
            myWebView.loadUrl("javascript:(function(){document.getElementById('ctl00_ContentPlaceHolder1_haslo').value = 'PASSWORD_PLACEHOLDER';})()");
        }
    }

    private class TestGeolocation extends AsyncTask<String, Void, String> {

        String homePage;

        @Override
        protected void onPreExecute() {
            // Opens a fixed geolocation example page; doInBackground does nothing, so the task
            // serves only to run this step on the main thread.
            myWebView.loadUrl("https://developer.mozilla.org/pl/docs/Web/API/Geolocation_API");
            myDrawer.closeDrawer();
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }

    private class TestInputFile extends AsyncTask<String, Void, String> {

        String homePage;

        @Override
        protected void onPreExecute() {
            // Same pattern: loads a fixed page with a media capture form and closes the drawer.
            myWebView.loadUrl("https://addpipe.com/html-media-capture-demo");
            myDrawer.closeDrawer();
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }
    }
}
