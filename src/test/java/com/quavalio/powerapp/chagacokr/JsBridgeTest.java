/*
 * Drives MainActivity's JavaScript bridge the way a page would, calling methods of the WebView's
 * "android" object through MainScreen.js. Results are checked in several places: stored
 * preferences, the session, the script the WebView last evaluated or the URL it last loaded, and
 * activities started for a result. Each test opens a fresh MainActivity through MainScreen.open,
 * so the bridge is the one that activity registered. Calls whose effect is posted to the main
 * thread are followed by idling the main looper before anything is asserted.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The page's "android" object on the main WebView. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void pageLogsTheMemberInAndOut() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        PrefStore prefs = new PrefStore(main);

        // Id and name go in encrypted with CryptoUtil.encrypt, and the preferences below are read
        // back in plain text, so the bridge must decrypt them with the same key string; a
        // different key would fail the id and name assertions.
        MainScreen.js(web, "powerappLogin", CryptoUtil.encrypt("member1", "AES_SECRET_KEY_PLACEHOLDER"),
                CryptoUtil.encrypt("홍길동", "AES_SECRET_KEY_PLACEHOLDER"), "Y", "");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("member1", prefs.getString("PREF_USER_ID", ""));
        assertEquals("홍길동", prefs.getString("PREF_USER_NAME", ""));
        assertEquals("Y", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));
        // The alarm value is not among the login arguments, yet the login leaves it at "Y".
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));

        MainScreen.js(web, "powerappLogout", "Y", "m/main.html");
        // The logout's effects are asserted only after 1100 ms of the main looper's virtual time
        // has run, so delayed posts can take place; the page path passed in is loaded relative to
        // AppConfig.shopUrl.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // Reading with the default "x" tells an empty stored value apart from a missing one: after
        // logout these keys must hold "".
        assertEquals("", prefs.getString("PREF_USER_ID", "x"));
        assertEquals("", prefs.getString("PREF_AUTOLOGIN_VALUE", "x"));
        assertEquals(AppConfig.shopUrl + "m/main.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageQueriesAreAnsweredAndRequestsCarriedOut() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        PrefStore prefs = new PrefStore(main);

        // With the SIM reported ready, the USIM check answers by evaluating the page's return
        // function with 'Y'.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        MainScreen.js(web, "powerapp_check_usim");
        assertEquals("return_powerapp_check_usim('Y');", shadowOf(web).getLastEvaluatedJavascript());

        // The stored push token comes back as the second argument of the page callback; the first
        // argument is empty here.
        prefs.putString("PREF_TOKEN_VALUE", "tok-1");
        MainScreen.js(web, "powerappPushRkey");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("return_powerapp_add_data('' , 'tok-1');", shadowOf(web).getLastEvaluatedJavascript());

        // Passing "N" stores it as the auto-login value and leaves the session logged out.
        MainScreen.js(web, "checkPowerappLoginState", "N", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals("N", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));

        // the page's return addresses: a guest goes back to the guest one
        MainScreen.js(web, "getRequestUrl", "m%2Fmypage.html", "m%2Flogin.html");
        // The arguments arrive URL-encoded: "m%2Flogin.html" decodes to "m/login.html" and is kept
        // as the session's back URL under AppConfig.shopUrl.
        assertEquals(AppConfig.shopUrl + "m/login.html", SessionManager.getInstance().getBackUrl());
        // the log-only calls the pages make are exposed too
        MainScreen.js(web, "getRequestUrl", "m%2Fmypage.html");
        MainScreen.js(web, "simpleReg");
        MainScreen.js(web, "showHTML", "<html></html>");
        MainScreen.js(web, "processContent", "10000", "v", "서울 강남구");
        // MainScreen.js picks an overload by argument count, so this reaches the zero-argument
        // logout, which also ends the session once the looper idles.
        MainScreen.js(web, "powerappLogout");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // BaroTalk: the page's upload request opens the gallery for request 10002
        MainScreen.js(web, "barotalkUpload", "http%3A%2F%2Fchat.example%2Fupload", "file", "talk", "auth", "7", "1");
        // The gallery is started for a result, so it is read from the started-for-result queue and
        // not from getNextStartedActivity.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(10002, pick.requestCode);

        // a cart at its step "B" is logged once a day
        String cart = URLEncoder.encode("{\"step\":\"B\",\"cXname\":\"상의\"}", "EUC-KR");
        // The cart JSON is URL-encoded as EUC-KR, then Base64-encoded three times without line
        // breaks, the form basket_call takes. The log mark is today's date as yyyy-MM-dd in the
        // default time zone.
        String triple = Base64.encodeToString(Base64.encodeToString(Base64.encodeToString(
                cart.getBytes("EUC-KR"), Base64.NO_WRAP).getBytes(), Base64.NO_WRAP).getBytes(), Base64.NO_WRAP);
        MainScreen.js(web, "basket_call", triple);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("PREF_MANTOMANPUSH_DATE", ""));
    }
}
