/*
 * Checks the dialogs and popup screens MainActivity shows on start and while pages load: the
 * one-day image popup, the alarm-on offer whose answers change stored state, launches from a
 * stored push, the recently-viewed products shortcut and the rooted-device alert. Each test starts
 * the screen through MainScreen.open, which runs IntroActivity and the splash first. Results are
 * read from Robolectric's record of shown dialogs, the WebView's last loaded URL and
 * MainScreen.prefs(). Preferences written early in a test carry into its later MainScreen.open
 * calls, which is how the once-a-day and close-count rules are exercised.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import com.quavalio.powerapp.chagacokr.util.OneDayDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest {

    /**
     * Counts the OneDayDialogs still showing among every dialog Robolectric recorded in this test,
     * so popups from earlier opens in the same test count too unless they were dismissed.
     */
    private static int oneDayDialogsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof OneDayDialog && d.isShowing()) n++;
        }
        return n;
    }

    @Test
    public void oneDayPopupOpensItsLinkAndStaysAwayForTheDay() throws Exception {
        MainActivity main = MainScreen.open();
        // The one-day popup must be the most recent dialog right after open, before its image has
        // loaded.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof OneDayDialog && popup.isShowing());
        // Gives real time for the image download to finish and post its result; only then is the
        // drawable checked.
        MainScreen.settle(500);
        assertNotNull(((ImageView) popup.findViewById(R.id.oneday_dialog_image)).getDrawable()); // popup_image, from the shop
        popup.findViewById(R.id.oneday_dialog_image).performClick();
        assertFalse(popup.isShowing());
        // Tapping the image closes the popup and loads the shop's event page with the PowerApp
        // header.
        assertEquals("https://chagaco.kr/m/event.html", MainScreen.lastUrl(main));
        assertEquals("PowerApp", shadowOf(MainScreen.web(main)).getLastAdditionalHttpHeaders().get("PowerApp"));

        // "Not today" keeps it away on the next start of the same day.
        MainScreen.open();
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof OneDayDialog);
        popup.findViewById(R.id.oneday_dialog_today).performClick();
        // The today button stores today's date as yyyyMMdd in Locale.US; the next open below then
        // shows no popup.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()),
                MainScreen.prefs().getString("PREF_CHECKONEDAY_VALUE", ""));
        MainScreen.open();
        // Zero also requires the second popup to have closed on the today tap, since the count
        // covers every dialog shown in this test.
        assertEquals(0, oneDayDialogsShown());
    }

    /** The 4th page finished offers the alarm-on popup; the user's choice comes back as request 6666. */
    private static Intent offerAndChoose(MainActivity main, int button) {
        WebView web = MainScreen.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The offer comes on the fourth page finish, so exactly four finishes are reported, all
        // with the same URL.
        for (int i = 0; i < 4; i++) {
            client.onPageFinished(web, "https://chagaco.kr/m/main.html");
        }
        ShadowActivity.IntentForResult offered = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(offered);
        assertEquals(AlimOnAlertPopupActivity.class.getName(), offered.intent.getComponent().getClassName());
        assertEquals(6666, offered.requestCode);
        assertEquals("ALIM_ON_ALERTPOPUP_OPEN", MainScreen.prefs().getString("ALIM_ON_ALERTPOPUP_STATE", ""));

        // The popup is built from the very intent main started, and its result is handed back to
        // main by hand with receiveResult, which is what runs main's handling of request 6666.
        Activity popup = Robolectric.buildActivity(AlimOnAlertPopupActivity.class, offered.intent).setup().get();
        popup.findViewById(button).performClick();
        assertTrue(popup.isFinishing());
        shadowOf(main).receiveResult(offered.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        return offered.intent;
    }

    @Test
    public void alarmOnPopupIsOfferedAndItsAnswerKept() throws Exception {
        MainActivity main = MainScreen.open();
        // One close sets the state to ALIM_ON_NEVER_SHOW, raises the close count from 0 to 1 and
        // stores a valid-day value.
        offerAndChoose(main, R.id.alimOnAlertPopup_closeBtn);
        assertEquals("ALIM_ON_NEVER_SHOW", MainScreen.prefs().getString("ALIM_ON_ALERTPOPUP_STATE", ""));
        assertEquals(1, MainScreen.prefs().getInt("ALIM_ON_CLOSE_COUNT", 0));
        assertNotNull(MainScreen.prefs().getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null));
    }

    @Test
    public void alarmOnPopupEndsAfterTheThirdCloseOrNeverAgain() throws Exception {
        // Starting from a stored close count of 2, this close is the third, which ends the event
        // with ALIM_ON_EVENT_END.
        MainScreen.prefs().putInt("ALIM_ON_CLOSE_COUNT", 2);
        MainActivity main = MainScreen.open();
        offerAndChoose(main, R.id.alimOnAlertPopup_closeBtn);
        assertEquals("ALIM_ON_EVENT_END", MainScreen.prefs().getString("ALIM_ON_ALERTPOPUP_STATE", ""));

        // Resetting the state to DEFAULT lets the offer come again; the never button then
        // completes the event.
        MainScreen.prefs().putString("ALIM_ON_ALERTPOPUP_STATE", "DEFAULT");
        main = MainScreen.open();
        offerAndChoose(main, R.id.alimOnAlertPopup_neverBtn);
        assertEquals("ALIM_ON_EVENT_COMPLETE", MainScreen.prefs().getString("ALIM_ON_ALERTPOPUP_STATE", ""));

        // With push on, no popup is offered.
        MainScreen.prefs().putString("ALIM_ON_ALERTPOPUP_STATE", "DEFAULT");
        // With PREF_ALIM_VALUE at "Y", the same four page finishes start nothing for a result.
        MainScreen.prefs().putString("PREF_ALIM_VALUE", "Y");
        main = MainScreen.open();
        WebView web = MainScreen.web(main);
        for (int i = 0; i < 4; i++) {
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://chagaco.kr/m/main.html");
        }
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** Opening from a stored push whose key carries a benefit: a guest is told to log in, then the push page opens. */
    @Test
    public void benefitPushTellsAGuestToLogInAndOpensThePage() throws Exception {
        // The push is stored through saveNotification; launching IntroActivity with direct_link
        // "Y" leads MainActivity to open it.
        GCMIntentService.saveNotification(MainScreen.app(), "Today only", "", "Big sale", "123|makepowerapp",
                "event.html", "Y", "Y", "N");
        MainScreen.prefs().putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", true); // not the first start
        Intent launch = new Intent(MainScreen.app(), IntroActivity.class).putExtra("direct_link", "Y");
        MainActivity main = MainScreen.open(MainScreen.introIntent(launch));
        String message = "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)";
        // The hint is looked up by text anywhere under the decor view, and the push's relative
        // page name is loaded under the shop's m/ path.
        assertNotNull(MainScreen.findText(main.getWindow().getDecorView(), message));
        assertEquals("https://chagaco.kr/m/event.html", MainScreen.lastUrl(main));
    }

    @Test
    public void pushWithoutBenefitOpensThePageWithoutTheLoginHint() throws Exception {
        // Same launch as the benefit test, with only the key and page changed; the assertions tie
        // the missing hint to that key.
        GCMIntentService.saveNotification(MainScreen.app(), "Hello", "", "News", "7|makepowerapp",
                "news.html", "Y", "Y", "N");
        MainScreen.prefs().putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", true); // not the first start
        Intent launch = new Intent(MainScreen.app(), IntroActivity.class).putExtra("direct_link", "Y");
        MainActivity main = MainScreen.open(MainScreen.introIntent(launch));
        assertNull(MainScreen.findText(main.getWindow().getDecorView(),
                "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)"));
        assertEquals("https://chagaco.kr/m/news.html", MainScreen.lastUrl(main));

        // a push with the page's whole address opens it too
        GCMIntentService.saveNotification(MainScreen.app(), "Hello", "", "News", "8|makepowerapp",
                "https://chagaco.kr/m/news2.html", "Y", "Y", "N");
        // A page given as a full address is loaded as it is, without the shop path in front.
        main = MainScreen.open(MainScreen.introIntent(launch));
        assertEquals("https://chagaco.kr/m/news2.html", MainScreen.lastUrl(main));
    }

    @Test
    public void recentlyViewedProductsShowAsADialogOrTheMyPageList() throws Exception {
        MainActivity main = MainScreen.open();
        // With no product viewed yet, the folder's product shortcut leads to the my-page list of
        // seen goods.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.folderFrameLayout).findViewWithTag("product").performClick();
        MainScreen.settle(1500);
        assertEquals("https://chagaco.kr/m/mypage.html?mypage_type=myseegoods", MainScreen.lastUrl(main));

        // The page's session (the WebView's cookie) has viewed a product.
        HttpURLConnection c = (HttpURLConnection) new URL(ShopStub.start() + "/m/product.html?branduid=1001").openConnection();
        // A real HTTP request to ShopStub's product page creates a session. Only the name=value
        // part before the first semicolon of Set-Cookie is copied into the WebView's cookie store
        // for the shop.
        String sid = c.getHeaderField("Set-Cookie").split(";")[0];
        CookieManager.getInstance().setCookie("https://chagaco.kr/", sid);
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.folderFrameLayout).findViewWithTag("product").performClick();
        MainScreen.settle(1500);
        Dialog products = ShadowDialog.getLatestDialog();
        assertTrue(products.isShowing());
        ViewGroup content = products.findViewById(R.id.powerFolderProductDialog_contentLayout);
        // The first row's first child is the product image; the second settle lets its thumbnail
        // arrive before it is checked.
        ImageView first = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        MainScreen.settle(1500);
        assertNotNull(first.getDrawable()); // the product's thumbnail, from the shop
        first.performClick();
        assertFalse(products.isShowing());
        // The expected address keeps the doubled slash exactly as the activity composes it.
        assertEquals("https://chagaco.kr//m/product.html?branduid=1001", MainScreen.lastUrl(main));
    }

    @Test
    public void rootedDeviceIsToldAndSentToTheBrowser() throws Exception {
        // The "test-keys" build tag is what makes MainActivity treat the device as rooted here.
        ShadowBuild.setTags("test-keys");
        MainActivity main = MainScreen.open();
        Dialog alert = null;
        // Every shown dialog is scanned for the common alert carrying the rooting message, since
        // the one-day popup may be shown too; the last match is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.commonAlertDialog_messageTv);
            if (text != null && text.getText().toString().equals(main.getString(R.string.rootingDevice_txt))) {
                alert = d;
            }
        }
        assertNotNull(alert);
        // Confirming sends a view intent for the shop's mobile home to a fixed browser package and
        // finishes the activity.
        alert.findViewById(R.id.commonAlertDialog_okLayout).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://chagaco.kr/m/", browser.getDataString());
        assertEquals("com.android.chrome", browser.getPackage());
        assertTrue(main.isFinishing());
    }
}
