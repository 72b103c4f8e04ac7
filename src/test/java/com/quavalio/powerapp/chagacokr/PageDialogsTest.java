/*
 * Drives the main screen's WebView callbacks directly, as the WebView itself would, and checks
 * what the app does with them. Each test opens the screen through MainScreen and takes the chrome
 * client, view client, long-press listener or download listener from the WebView's shadow. It then
 * checks the dialogs shown, the activities started for a result, the DownloadManager requests
 * queued or the JavaScript evaluated back into the page. The upload test and the Gallery provider
 * share the static Gallery.image, so the test must set it before the picker result is delivered
 * and the provider is queried.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import org.robolectric.Robolectric;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Windows the page opens, its alert/confirm, file choosers, image save and downloads. */
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {

    /**
     * Builds a real JsResult whose receiver copies the final answer into answer[0]: confirm()
     * leaves TRUE and cancel() leaves FALSE, so a slot still null means the app never answered.
     */
    static JsResult result(final Boolean[] answer) {
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = r.getResult();
            }
        });
    }

    /**
     * Scans ids 0 to 99 on the shadow DownloadManager and keeps the request with the highest id
     * found, which is the latest one queued while ids stay below 100; returns null when nothing
     * was queued.
     */
    static DownloadManager.Request lastRequest(DownloadManager dm) {
        DownloadManager.Request last = null;
        for (long id = 0; id < 100; id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                last = shadowOf(dm).getRequest(id);
            }
        }
        return last;
    }

    @Test
    public void pageAlertAndConfirmShowTheAppsDialogs() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        Boolean[] alert = new Boolean[1];
        // Returning true means the app handles the alert itself, so the message must appear in the
        // app's common alert layout rather than the WebView's default dialog.
        assertTrue(chrome.onJsAlert(web, AppConfig.baseUrl + "m/", "품절된 상품입니다", result(alert)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("품절된 상품입니다", ((TextView) dialog.findViewById(R.id.commonAlertDialog_messageTv)).getText().toString());
        // Tapping OK must do two things: confirm the JsResult, so alert[0] becomes TRUE, and
        // dismiss the dialog.
        dialog.findViewById(R.id.commonAlertDialog_okLayout).performClick();
        assertEquals(Boolean.TRUE, alert[0]);
        assertFalse(dialog.isShowing());

        // The answer array is thrown away here; the cancel is read from the ShadowJsResult
        // instead.
        JsResult confirm = result(new Boolean[1]);
        assertTrue(chrome.onJsConfirm(web, AppConfig.baseUrl + "m/", "삭제하시겠습니까?", confirm));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("삭제하시겠습니까?", ((TextView) dialog.findViewById(R.id.commonConfirmDialog_messageTv)).getText().toString());
        dialog.findViewById(R.id.commonConfirmDialog_cancelLayout).performClick();
        // The cancel layout must cancel the JsResult, which the page sees as false, not just close
        // the dialog.
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void childWindowsOpenOverTheShopPageAndClose() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        FrameLayout children = main.findViewById(R.id.fl_activity_child_container2);
        Handler handler = new Handler(Looper.getMainLooper());

        // onCreateWindow expects a Message whose obj is a WebViewTransport; the app puts its new
        // WebView into it, and the test reads the WebView back from that same object.
        Message open = handler.obtainMessage();
        open.obj = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open));
        WebView popup = ((WebView.WebViewTransport) open.obj).getWebView();
        // The new window is appended as the last child of the child container, and the main
        // WebView is hidden behind it.
        assertEquals(popup, children.getChildAt(children.getChildCount() - 1));
        assertEquals(View.GONE, web.getVisibility());
        // The lowercase "android" bridge is registered on every new window, which is what
        // MainScreen.js calls below.
        assertNotNull(shadowOf(popup).getJavascriptInterface("android"));
        // with one window open, the page's bridge closes that window
        MainScreen.js(popup, "closeWindow");
        // With one window open, closeWindow asks the page to run window.close() instead of
        // removing the view itself.
        assertEquals("window.close();", shadowOf(popup).getLastEvaluatedJavascript());

        Message open2 = handler.obtainMessage();
        open2.obj = popup.new WebViewTransport();
        // A window opened from the popup is nested through the popup's own chrome client and
        // stacked on top in the same container.
        assertTrue(shadowOf(popup).getWebChromeClient().onCreateWindow(popup, false, true, open2));
        WebView child = ((WebView.WebViewTransport) open2.obj).getWebView();
        assertEquals(child, children.getChildAt(children.getChildCount() - 1));

        // the second window's page closes itself through the bridge
        MainScreen.js(child, "closeWindow");
        assertEquals("window.close();", shadowOf(child).getLastEvaluatedJavascript());
        // onCloseWindow is what removes the view, so after it the child is no longer in the
        // container.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertEquals(-1, children.indexOfChild(child));

        // the popup page's popup_close link is rewritten to the window's close call
        shadowOf(popup).getWebViewClient().onPageFinished(popup, AppConfig.baseUrl + "m/popup.html");
        assertTrue(shadowOf(popup).getLastEvaluatedJavascript().contains("window.Android.closeWindow();"));
        // The capitalised "Android" interface is a separate object from the "android" bridge. The
        // test only holds it as an Object, so it finds closeWindow by reflection, and
        // setAccessible lets the call through even when the class is not public.
        Object closer = shadowOf(popup).getJavascriptInterface("Android");
        Method close = closer.getClass().getMethod("closeWindow");
        close.setAccessible(true);
        close.invoke(closer);
        // Idling the main looper runs any work closeWindow posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, children.indexOfChild(popup));
        // Closing the last popup shows the main WebView again.
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        // A one-slot holder lets the anonymous callback store the array the page receives,
        // including a null answer.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };

        // FileChooserParams is null here; the app still starts a chooser for a result, with
        // request code 10004.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10004, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/12");
        // The data Uri of the result intent goes back to the page as a one-element array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, got[0].length);
        assertEquals(picked, got[0][0]);

        // a cancelled pick answers the page with nothing
        got[0] = new Uri[0];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        // a late result with no chooser waiting is dropped
        main.onActivityResult(10004, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void longPressedImageAndPageDownloadsGoToDownloads() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // ShopStub.start() gives the stub server's base address, so the image URL points at
        // something the test controls.
        String image = ShopStub.start() + "/shopimages/chagacokr/product_1001.jpg";

        // An IMAGE_TYPE hit test with the image's URL makes the long press offer the save menu.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.imageLongClickSave_txt), menu.getListView().getAdapter().getItem(0));
        // Item 0 is the save entry. Tapping it queues exactly one DownloadManager request for the
        // image URL and shows the downloading toast.
        shadowOf(menu.getListView()).performItemClick(0);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(image), shadowOf(lastRequest(dm)).getUri());
        assertEquals(main.getString(R.string.downloading_txt), ShadowToast.getTextOfLatestToast());

        String file = ShopStub.start() + "/files/catalog.pdf";
        // The download title comes from the filename in Content-Disposition: the quotes are
        // stripped and the space inside the name is kept.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "UA", "attachment; filename=\"catalog 2024.pdf\"",
                "application/pdf", 1000);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(file), shadowOf(lastRequest(dm)).getUri());
        assertEquals("catalog 2024.pdf", shadowOf(lastRequest(dm)).getTitle().toString());

        // the server's own name for the file wins over the address
        String named = ShopStub.start() + "/files/get?name=price%20list.pdf";
        shadowOf(web).getDownloadListener().onDownloadStart(named, "UA", "", "application/pdf", 1000);
        assertEquals("price list.pdf", shadowOf(lastRequest(dm)).getTitle().toString());
    }

    /** The gallery the picker returns from: one JPEG with orientation 0. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test writes the
         * file here before the provider is used.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A caller asking for specific columns gets 0, which is the orientation the class
            // comment gives. A null projection gets the DATA column holding the image's path. The
            // row has a single value, so a projection must name exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{projection != null ? 0 : image.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same JPEG read-only; the mode argument is ignored.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not needed by the tests, so insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void baroTalkImageIsUploadedAndItsNameHandedToThePage() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        // A real 40x30 JPEG is written to the cache dir, so the upload has decodable image bytes
        // and a real path.
        Gallery.image = new File(main.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");

        // The upload URL is percent-encoded as EUC-KR before being passed to barotalkUpload. The
        // last argument, "55", later shows up as the prefix of the uploaded file's name.
        MainScreen.js(web, "barotalkUpload", URLEncoder.encode(AppConfig.baseUrl + "api/barotalk_upload.html", "EUC-KR"),
                "photo", "talk", "auth1", "7", "55");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // 10002 is the request code the picker is started with; a different code would not reach
        // the upload path.
        assertEquals(10002, pick.requestCode);
        // a file manager's address names the file's own path
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery" + Gallery.image.getPath())));

        // The upload finishes off the main thread. The loop polls up to 100 times at 50 ms each
        // (about 5 s), idling the main looper every time so the posted callback can run.
        // String.valueOf covers the case where nothing has been evaluated yet.
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("return_app_path"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page receives the field name "photo" and the stored name, which is "55_" followed by
        // the picked file's name: 55 + "_" + pic.jpg.
        assertEquals("return_app_path(\"photo\",\"55_pic.jpg\")", shadowOf(web).getLastEvaluatedJavascript());
        // The picked file is left in place after the upload.
        assertTrue(Gallery.image.exists());
    }
}

