/*
 * Drives the bottom tab bar of a freshly opened MainActivity and checks what each tap leads to: a
 * URL loaded, a reload, history steps, a toast, a share chooser, the drawer, or a login check in
 * JavaScript. Tabs are found by drawable resource ids, so the bar's buttons must carry those ids.
 * The second test also covers the guest and auto-login paths away from the shop's pages. It also
 * covers the click block field, set through reflection.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tab bar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class BarButtonsTest {

    private static void tap(MainActivity main, int tabId) {
        LinearLayout bar = main.findViewById(R.id.bottomLayout);
        // Idling after the click lets any work the tap posted finish before the test reads the
        // WebView.
        bar.findViewById(tabId).performClick();
        MainScreen.idle();
    }

    @Test
    public void tabsOpenTheirPages() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = main.findViewById(R.id.web_view);

        tap(main, R.drawable.category);
        assertEquals(AppConfig.baseUrl + "m/category.html", shadowOf(web).getLastLoadedUrl());
        tap(main, R.drawable.basket);
        assertEquals(AppConfig.baseUrl + "m/basket.html", shadowOf(web).getLastLoadedUrl());
        tap(main, R.drawable.my);
        assertEquals(AppConfig.baseUrl + "m/mypage.html", shadowOf(web).getLastLoadedUrl());
        tap(main, R.drawable.custom_1);
        assertEquals(AppConfig.baseUrl + "/m/event.html", shadowOf(web).getLastLoadedUrl());
        tap(main, R.drawable.home);
        assertEquals(AppConfig.baseUrl + "m/", shadowOf(web).getLastLoadedUrl());
        tap(main, R.drawable.refresh);
        // Refresh reloads instead of loading a URL, so it is counted through the reload
        // invocations.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Back and forward walk the pages the WebView has shown.
        shadowOf(web).pushEntryToHistory(AppConfig.baseUrl + "m/");
        shadowOf(web).pushEntryToHistory(AppConfig.baseUrl + "m/basket.html");
        tap(main, R.drawable.back);
        assertEquals(AppConfig.baseUrl + "m/", web.getUrl());
        tap(main, R.drawable.forword);
        assertEquals(AppConfig.baseUrl + "m/basket.html", web.getUrl());
        // With nowhere to go, a toast says so.
        tap(main, R.drawable.forword);
        assertEquals(AppUtils.getStringRes(main, R.string.notFindMovePage_txt), ShadowToast.getTextOfLatestToast());

        tap(main, R.drawable.scrap);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent, and the text it shares is the current page URL.
        assertEquals(web.getUrl(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_drawer);
        tap(main, R.drawable.more);
        // The drawer opens with an animation, so it is settled before its state is read.
        MainScreen.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void memberTabsAskForLoginAndClicksWaitWhileBlocked() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = main.findViewById(R.id.web_view);

        // On the shop's own page the page is asked for the login state.
        tap(main, R.drawable.search);
        // On a shop page, search and push only ask the page for its login state, so no loaded URL
        // is asserted.
        assertEquals("checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());
        tap(main, R.drawable.push);
        assertEquals("checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());

        // Elsewhere a guest is told to log in and sent to the login page, which leads back ...
        web.loadUrl("https://pay.example/card");
        tap(main, R.drawable.review);
        assertEquals(AppUtils.getString(main, R.string.review_toast), ShadowToast.getTextOfLatestToast());
        // return_url is the outside page URL-encoded: ':' becomes %3A and '/' becomes %2F.
        assertEquals(AppConfig.shopUrl + "m/login.html?return_url=https%3A%2F%2Fpay.example%2Fcard",
                shadowOf(web).getLastLoadedUrl());
        // ... and an auto-login member goes to the review page.
        new PrefStore(main).put("PREF_AUTOLOGIN_VALUE", "Y");
        web.loadUrl("https://pay.example/card");
        tap(main, R.drawable.review);
        assertEquals(AppConfig.baseUrl + "m/simple_review.html", shadowOf(web).getLastLoadedUrl());

        // While the power folder holds the screen, taps do nothing.
        Field blocked = MainActivity.class.getDeclaredField("isClickBlocked");
        // The private flag is set through reflection, so the block is tested without opening the
        // screen that normally sets it.
        blocked.setAccessible(true);
        blocked.set(main, true);
        tap(main, R.drawable.home);
        // The URL is unchanged and the drawer stays closed, so neither the page tab nor the drawer
        // reacted.
        assertEquals(AppConfig.baseUrl + "m/simple_review.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(((DrawerLayout) main.findViewById(R.id.dl_activity_main_drawer)).isDrawerOpen(Gravity.RIGHT));
    }
}
