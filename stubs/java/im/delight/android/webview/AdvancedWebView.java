/*
 * Stand-in for im.delight.android.webview.AdvancedWebView (not served by any registry here): a WebView with
 * the members the app calls. A page's file input opens a picker (request REQUEST_CODE_FILE_PICKER) from the
 * activity given to setListener, and onActivityResult hands the picked file to the page; the other
 * WebChromeClient calls go to the client the app sets. Page events are not reported to the Listener.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private WebChromeClient customClient = new WebChromeClient();
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only permission and geolocation prompts reach the client set by setWebChromeClient in
        // this stub, whereas the library also forwards its other chrome calls, such as progress
        // and titles.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                customClient.onPermissionRequest(request);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                customClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = callback;
                Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                activity.startActivityForResult(Intent.createChooser(picker, null), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        customClient = client;
    }

    /**
     * Only destroys the WebView in this stub, whereas the library's onDestroy first removes the
     * view from its parent and removes its child views.
     */
    public void onDestroy() {
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) {
            return;
        }
        Uri picked = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        fileCallback = null;
    }
}
