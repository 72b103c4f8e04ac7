/*
 * Checks screens that hand an answer back to their caller or affect later pushes. BlankActivity
 * loads call_url and finishes when its WebViewClient is offered return_url; two popups put their
 * choice into the result intent; saved keywords decide which pushes are shown. Each test builds
 * its activity with Robolectric and reads the outcome from shadows.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensCallerTest {

    @Test
    public void blankActivityLoadsTheCallUrlAndClosesOnTheReturnUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class);
        intent.putExtra("return_url", "https://chagaco.kr/m/main.html");
        // The doubled slash is kept on purpose: the loaded URL is compared verbatim, so the screen
        // must not normalise it.
        intent.putExtra("call_url", "https://chagaco.kr//m/order.html");
        BlankActivity screen = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.mWebView);
        assertEquals("https://chagaco.kr//m/order.html", shadowOf(web).getLastLoadedUrl());
        // Calls the client the way the WebView would on a navigation; reaching return_url must
        // finish the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://chagaco.kr/m/main.html");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alimOnAlertPopupAgreeReturnsTheExtraMainReads() {
        AlimOnAlertPopupActivity screen = Robolectric.buildActivity(AlimOnAlertPopupActivity.class).setup().get();
        screen.findViewById(R.id.alimOnAlertPopup_agreeBtn).performClick();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isShowPushAgreeDialog", false));
    }

    @Test
    public void popupActivityExitReturnsEndY() {
        PopupActivity screen = Robolectric.buildActivity(PopupActivity.class).setup().get();
        screen.findViewById(R.id.popup_exitBtn).performClick();
        assertEquals("Y", shadowOf(screen).getResultIntent().getStringExtra("end"));
    }

    @Test
    public void keywordsSavedFilterThePushes() {
        Context app = RuntimeEnvironment.getApplication();
        KeywordActivity screen = Robolectric.buildActivity(KeywordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.keyword_inputEt)).setText(" sale , coupon ");
        screen.findViewById(R.id.keyword_saveBtn).performClick();
        for (String title : new String[]{"Big+sale", "News"}) {
            Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            push.putExtra("from", AppConfig.SENDER_ID);
            push.putExtra("type", "powerapp");
            // Both pushes share key "00", so only the keyword filter separates them.
            push.putExtra("key", "00");
            push.putExtra("title", title);
            push.putExtra("message", "Hello");
            ShopStub.push(push);
        }
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Big sale", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
