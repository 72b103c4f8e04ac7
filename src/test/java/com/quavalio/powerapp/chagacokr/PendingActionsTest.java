/*
 * Tests the right-side drawer's menu actions on the main screen. With auto-login set to Y, the
 * delivery and invite actions run at once. The push action first asks the page for its login state
 * by evaluating checkPowerappLoginState and only acts when the page answers through the bridge.
 * The answer then decides between the push history and the login page.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PendingActionsTest {

    /**
     * Opens the drawer from the right without animation, taps the button, then idles so any work
     * the tap posted has run before the checks.
     */
    private static void tapInDrawer(MainActivity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_drawer);
        drawer.openDrawer(Gravity.RIGHT, false);
        main.findViewById(id).performClick();
        MainScreen.idle(100);
    }

    /** A member with auto-login, on a page outside the shop: the drawer's actions run at once. */
    @Test
    public void memberGetsDeliveryAndTheInviteSheet() throws Exception {
        MainScreen.prefs().putString("PREF_AUTOLOGIN_VALUE", "Y");
        MainActivity main = MainScreen.open();
        // Loads a page outside the shop, so the actions run without waiting on a shop page.
        MainScreen.web(main).loadUrl("https://pay.example/return.html");

        tapInDrawer(main, R.id.btn_delivery);
        // The delivery action opens DeliveryActivity directly.
        assertEquals(DeliveryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapInDrawer(main, R.id.btn_invite);
        // The invite action shares plain text. The text starts with the shop name, the install
        // line and a newline, and ends with the app landing page address.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("차가코 " + main.getString(R.string.shopAppInstall_txt) + "\n"));
        assertTrue(text, text.endsWith("m/app.html"));
    }

    /** The push menu waits for the page's login state: a member gets the push history, a guest the login page. */
    @Test
    public void pushActionOpensHistoryOrLoginAfterThePagesAnswer() throws Exception {
        MainActivity main = MainScreen.open();
        tapInDrawer(main, R.id.btn_push);
        // The push tap only evaluates the login-state check; nothing is started until the page
        // answers.
        assertTrue(shadowOf(MainScreen.web(main)).getLastEvaluatedJavascript().endsWith("checkPowerappLoginState();"));
        // A "Y" answer opens PushHistoryActivity for a result with request code 1000.
        MainScreen.js(MainScreen.web(main), "checkPowerappLoginState", "Y", "");
        ShadowActivity.IntentForResult history = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushHistoryActivity.class.getName(), history.intent.getComponent().getClassName());
        assertEquals(1000, history.requestCode);

        tapInDrawer(main, R.id.btn_push);
        // An "N" answer shows the "check after login" toast and loads the login page, with the
        // current page as return_url.
        MainScreen.js(MainScreen.web(main), "checkPowerappLoginState", "N", "");
        assertEquals(main.getString(R.string.alimCheckAfterLogin_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(MainScreen.lastUrl(main).startsWith("https://chagaco.kr/m/login.html?return_url="));
    }
}
