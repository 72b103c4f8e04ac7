/*
 * Checks how MainActivity handles the back key at each of its layers: the main WebView's history,
 * the right drawer, the exit warning or exit popup, and page windows opened by the WebView. Each
 * test opens a fresh main screen through MainScreen.open and sends a full down and up key pair. It
 * then reads the WebView URL, the drawer, the last toast, the started activity or isFinishing. The
 * order inside each test matters, because each press depends on the state the previous one left.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The back key. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    private static void back(MainActivity main) {
        // Both down and up are sent, so the test holds whichever of the two events the activity
        // acts on.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backWalksThePagesThenClosesTheDrawerThenExitsOnTheSecondPress() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = main.findViewById(R.id.web_view);
        // Three entries leave the WebView on basket.html with two pages behind it, so the first
        // two presses step back and a later press finds no page left.
        shadowOf(web).pushEntryToHistory(AppConfig.DOMAIN + "m/");
        shadowOf(web).pushEntryToHistory(AppConfig.DOMAIN + "m/category.html");
        shadowOf(web).pushEntryToHistory(AppConfig.DOMAIN + "m/basket.html");

        back(main);
        assertEquals(AppConfig.DOMAIN + "m/category.html", web.getUrl());
        back(main);
        assertEquals(AppConfig.DOMAIN + "m/", web.getUrl());

        DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_drawer);
        drawer.openDrawer(Gravity.RIGHT, false);
        back(main);
        // The drawer closes with an animation, so it is settled before its state is read.
        MainScreen.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(main.isFinishing());

        // No page left: the first press warns, a press more than 2 s later warns again, the next
        // one within 2 s closes the app.
        ShadowToast.reset();
        back(main);
        assertEquals(AppUtils.getString(main, R.string.appExit_txt), ShadowToast.getTextOfLatestToast());
        // A little over 2 s, so the second press is sure to fall outside the first press's window.
        Thread.sleep(2100); // the press time is the wall clock's
        ShadowToast.reset();
        back(main);
        assertEquals(AppUtils.getString(main, R.string.appExit_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPopupDecidesWhenTheShopUsesIt() throws Exception {
        MainActivity main = MainScreen.open();
        // Set after the screen has opened, so the setting takes effect at the press, not only at
        // startup.
        AppConfig.settings.put(AppConfig.exitPopupKey, "Y");

        ShadowToast.reset();
        back(main);
        // With the popup setting Y the first press shows no toast. By the second press,
        // PopupActivity has been started for a result with request code 30005.
        assertNull(ShadowToast.getLatestToast());
        back(main);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(30005, asked.requestCode);

        // "Cancel" keeps the app, "exit" closes it.
        for (int button : new int[]{R.id.popup_cancelBtn, R.id.popup_exitBtn}) {
            // A new popup is built from the same intent for each button, and the same main
            // receives both results. Cancel comes first, so main is still open when exit is tried.
            PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, asked.intent).setup().get();
            popup.findViewById(button).performClick();
            Intent result = shadowOf(popup).getResultIntent();
            // The result is handed back through the shadow with the popup's own result code and
            // intent, as on a return from the popup.
            shadowOf(main).receiveResult(asked.intent, shadowOf(popup).getResultCode(), result);
            assertEquals(button == R.id.popup_exitBtn, main.isFinishing());
        }
    }

    private static WebView openWindow(WebView opener, ViewGroup windows) {
        // The transport in msg.obj is how a WebView receives a new window. Idling the looper lets
        // the app's handling finish before the container is read.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = opener.new WebViewTransport();
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg);
        MainScreen.idle();
        // The newest window is taken as the container's last child.
        return (WebView) windows.getChildAt(windows.getChildCount() - 1);
    }

    @Test
    public void backWalksAndClosesThePageWindowsInnermostFirst() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = main.findViewById(R.id.web_view);
        ViewGroup windows = main.findViewById(R.id.fl_activity_child_container2);

        WebView popup = openWindow(web, windows);
        shadowOf(popup).pushEntryToHistory("https://pay.example/start");
        shadowOf(popup).pushEntryToHistory("https://pay.example/card");
        // A window opened from the popup makes two layers. The presses then close the inner
        // window, step the popup's history back once, and finally close the popup.
        openWindow(popup, windows);
        assertEquals(2, windows.getChildCount());

        back(main);
        assertEquals(1, windows.getChildCount());
        assertSame(popup, windows.getChildAt(0));
        back(main);
        assertEquals("https://pay.example/start", popup.getUrl());
        back(main);
        assertEquals(0, windows.getChildCount());
        // Closing the last window leaves the main WebView visible and the app open.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(main.isFinishing());
    }
}
