/*
 * Tests how the main WebView client routes links and what it injects when pages finish loading.
 * App-scheme commands write member data into PrefStore and load pages relative to
 * AppConfig.baseUrl; a social login opens in a Custom Tab; an offline link starts
 * NetworkErrorActivity and its retry; external schemes start other apps or a store page.
 * Page-finished hooks evaluate scripts and read the results back through the shadow's last
 * evaluation callback. Most calls go through the WebResourceRequest overload built by request(),
 * and one goes through the older String overload.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.support.customtabs.ICustomTabsService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** The main WebView's client routes the page's links. */
@RunWith(RobolectricTestRunner.class)
public class PageRoutingTest {

    /**
     * Builds a minimal main-frame GET request: not a redirect, with a user gesture and no headers.
     * Only the URL differs between calls.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void memberPagesStoreTheMemberAndLoadTheirPages() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        PrefStore prefs = new PrefStore(main);
        // A different id is stored first, so the assertion proves the modify link overwrites it.
        prefs.putString("PREF_USER_ID", "old1");

        // the member-info page reports the changed member, then goes back to its page
        String modify = "powerapp://modify?returnurl=m%2Fmypage.html&user_name=%C8%AB%B1%E6%B5%BF"
                + "&u_id=" + Uri.encode(CryptoUtil.encrypt("member1", "AES_KEY_PLACEHOLDER"))
                + "&u_name=" + Uri.encode(CryptoUtil.encrypt("홍길동", "AES_KEY_PLACEHOLDER"));
        // u_id and u_name arrive AES-encrypted and URL-encoded. The client decrypts them into
        // PREF_USER_ID and PREF_USER_NAME, returns true, and loads baseUrl plus the decoded
        // returnurl, so m%2Fmypage.html becomes m/mypage.html.
        assertTrue(client.shouldOverrideUrlLoading(web, request(modify)));
        assertEquals("member1", prefs.getString("PREF_USER_ID", ""));
        assertEquals("홍길동", prefs.getString("PREF_USER_NAME", ""));
        assertEquals(AppConfig.baseUrl + "m/mypage.html", shadowOf(web).getLastLoadedUrl());

        // the join link opens the join terms page (this shop's join setting is "Y")
        assertTrue(client.shouldOverrideUrlLoading(web, request("powerapp://powerappReg")));
        // The join command is also consumed (returns true), and the page it loads follows the
        // shop's join setting noted above.
        assertEquals(AppConfig.baseUrl + "m/join_contract.html", shadowOf(web).getLastLoadedUrl());
    }

    /** A member's login link sends the push choice in the background: the page does not wait for the server. */
    @Test
    public void loginLinkDoesNotWaitForTheServer() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        // The page reports a logged-in state with a key first; awaitTasks drains the background
        // work that answer starts, so it does not count in the timing below.
        MainScreen.js(web, "checkPowerappLoginState", "Y", "key1");
        MainScreen.awaitTasks();
        String login = "powerapp://login?msecure_key=s1&mkey=k1&returnurl=m%2Fmypage.html&user_id=member1"
                + "&u_id=" + Uri.encode(CryptoUtil.encrypt("member1", "AES_KEY_PLACEHOLDER"))
                + "&u_name=" + Uri.encode(CryptoUtil.encrypt("홍길동", "AES_KEY_PLACEHOLDER"));
        // The override call must come back in under 2000 ms as measured while the tasks wait, and
        // the stored user id shows the login was still handled.
        assertTrue(MainScreen.millisWhileTasksWait(
                () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(login))) < 2000);
        assertEquals("member1", new PrefStore(main).getString("PREF_USER_ID", ""));
    }

    @Test
    public void facebookLoginOpensInACustomTabWithTheAppHeader() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        // Registers a fake browser activity for https VIEW intents and a Custom Tabs service, so
        // the app finds a Custom Tabs provider.
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName browser = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("https");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("com.android.chrome", "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // bindService returns this Binder, with a default ICustomTabsService attached, so the
        // service connection succeeds.
        Binder service = new Binder();
        service.attachInterface(new ICustomTabsService.Default(), "android.support.customtabs.ICustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(tabs, service);

        String login = "https://www.facebook.com/dialog/oauth?client_id=1&redirect_uri=x";
        // The login URL is consumed. The tab is only launched once the service binding completes,
        // which needs the main looper idled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(login)));
        shadowOf(Looper.getMainLooper()).idle();

        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(login, tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());
        // The app identifies itself to the page through the browser headers bundle, with the
        // header "app" set to "powerapp".
        assertEquals("powerapp", tab.getBundleExtra("com.android.browser.headers").getString("app"));
    }

    @Test
    public void offlineLinkOpensTheErrorScreenAndItsRetryLoadsTheLink() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored before the final retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        String link = AppConfig.baseUrl + "m/product.html?branduid=1001";
        // While offline the client returns false, yet it still starts NetworkErrorActivity for a
        // result with request code 400.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
        ShadowActivity.IntentForResult error = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NetworkErrorActivity.class.getName(), error.intent.getComponent().getClassName());
        assertEquals(400, error.requestCode);

        // retry while still offline: the error screen comes back
        shadowOf(main).receiveResult(error.intent, Activity.RESULT_OK, null);
        // The retry checks connectivity again before loading, so a retry while still offline
        // starts the error screen once more.
        error = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NetworkErrorActivity.class.getName(), error.intent.getComponent().getClassName());

        // Back online, a RESULT_OK from the error screen loads the link that was remembered when
        // it failed.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(main).receiveResult(error.intent, Activity.RESULT_OK, null);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void externalSchemesOpenTheirAppsOrTheStore() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // tel: links become an ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:0212345678")));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // the overload a pre-N WebView calls routes the same way
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:01012345678"));
        assertEquals("sms:01012345678", shadowOf(main).getNextStartedActivity().getDataString());

        // Video links are handed to the app named by package instead of loading in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.youtube.com/watch?v=abc")));
        assertEquals("com.google.android.youtube", shadowOf(main).getNextStartedActivity().getPackage());

        // The shop's app landing page is consumed with an "already launched" toast, while ordinary
        // shop pages return false and load in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, request(AppConfig.baseUrl + "m/app.html")));
        assertEquals(main.getString(R.string.alreadyAppLanched_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(client.shouldOverrideUrlLoading(web, request(AppConfig.baseUrl + "m/main.html")));

        // an intent:// link whose app is not installed goes to its store page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla")), store);
        assertTrue(client.shouldOverrideUrlLoading(web,
                request("intent://pay?x=1#Intent;scheme=hanaskcardmobileportal;package=com.hanaskcard.paycla;end")));
        assertEquals("market://details?id=com.hanaskcard.paycla", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchPageLogsItsKeywordToTheServer() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        // Finishing the search page evaluates a script that reads the keyword_search field's
        // value.
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.baseUrl + "m/search.html?keyword=x");
        assertEquals("document.getElementById('keyword_search').value;", shadowOf(web).getLastEvaluatedJavascript());
        // The callback receives a JSON string literal with its quotes, as evaluateJavascript does,
        // and the app must unquote it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"운동화\"");

        // The keyword is sent in the background. The test polls the log for up to about 5 s for a
        // "response : " line that contains a "q" field.
        String reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("response : ") && item.msg.contains("\"q\"")) {
                    reply = item.msg;
                }
            }
        }
        // The reply must echo the keyword, with type Y and result true; the message is included to
        // show what came back.
        assertTrue(reply, reply.contains("\"result\":\"true\"") && reply.contains("\"q\":\"운동화\"") && reply.contains("\"type\":\"Y\""));
    }

    @Test
    public void orderPageGetsTheInstallReferrerAsAString() throws Exception {
        // The referrer is stored before the screen opens. It holds & and an apostrophe, to check
        // that it is placed unchanged inside a double-quoted JS string.
        MainScreen.prefs().putString("PREF_INSTALL_REFERRER", "utm_source=blog&utm_term=women's shoes");
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.baseUrl + "m/order.html");
        assertEquals("document.form1.powerapp_install_referrer.value = \"utm_source=blog&utm_term=women's shoes\";",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void orderCompletePageHandsTheOrderToProcessContent() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        // The order-complete page first evaluates a lookup; its single-quoted reply is passed on
        // unchanged as the third argument of processContent.
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.baseUrl + "m/order_complete.html?ordernum=20240601-77");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("'서울 강남구'");
        assertEquals("window.android.processContent(document.getElementById('mk_totalprice').innerHTML,MSLOG_var,'서울 강남구');",
                shadowOf(web).getLastEvaluatedJavascript());
    }
}

