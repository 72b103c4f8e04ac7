/*
 * Runs DeliveryActivity against ShopStub and checks two things. After the delivery page finishes,
 * a member's deliveries are pushed into it as an insertData([...]) script that holds only some of
 * the order numbers. A page confirm() also builds a dialog tied to the screen's window.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    @Before
    public void startServer() throws Exception {
        ShopStub.start();
    }

    @Test
    public void membersDeliveriesAreHandedToThePage() throws Exception {
        // The member id is stored before setup so that it is already there when the activity
        // starts.
        new PrefStore(RuntimeEnvironment.getApplication()).putString("PREF_USER_ID", "hong");
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        WebView web = delivery.findViewById(R.id.mWebView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/api/delivery/delivery.html?country=kr"));
        // Robolectric does not run the page, so onPageFinished is called by hand to start the
        // member's delivery fetch.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        String js = null;
        // Polls up to 50 times at 100 ms, 5 s in all; each idle runs whatever the background fetch
        // has posted back, including the script evaluation.
        for (int i = 0; i < 50 && js == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(web).getLastEvaluatedJavascript();
        }
        // Only A-0001 and A-0007 may appear, while A-0002 and A-0003 must be filtered out;
        // String.valueOf keeps the failure message readable when js is still null.
        assertTrue(String.valueOf(js), js.startsWith("insertData([") && js.contains("A-0001")
                && js.contains("A-0007") && !js.contains("A-0003") && !js.contains("A-0002"));
    }

    @Test
    public void pageConfirmShowsInTheScreensWindow() {
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        WebView web = delivery.findViewById(R.id.mWebView);
        // Returning true tells the web view that the app shows the confirm itself; the JsResult is
        // null because the test never answers it.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "취소하시겠습니까?", null));
        // A dialog without the screen's window token cannot be shown on a phone.
        assertNotNull(ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
    }
}
