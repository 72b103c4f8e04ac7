/*
 * Checks how MainActivity sets up the shop WebView and the layout around it from the shop's
 * settings. The points covered are the drawer class, the start URL with its PowerApp header, the
 * user agent, the tab bar's order, and the URLs built from auto-login extras. Two tests start
 * through MainScreen.open. The full-screen test drives the lifecycle by hand so it can overwrite
 * AppConfig.values between create and start.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.HALFDrawerLayout;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import androidx.drawerlayout.widget.DrawerLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main shop WebView as the settings lay it out. */
@RunWith(RobolectricTestRunner.class)
public class MainWebViewTest {

    @Test
    public void settingsLayOutTheShopPageWithItsTabBar() throws Exception {
        MainActivity main = MainScreen.open();

        // size_mode HALF: the half-width drawer layout.
        assertTrue(main.findViewById(R.id.dl_activity_main_drawer) instanceof HALFDrawerLayout);
        WebView web = main.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The start URL is AppConfig.DOMAIN followed by m/, sent with the PowerApp header.
        assertEquals(AppConfig.DOMAIN + "m/", shadowOf(web).getLastLoadedUrl());
        assertEquals("PowerApp", shadowOf(web).getLastAdditionalHttpHeaders().get("PowerApp"));
        // The user agent must end with the build marker and shop marker, and carry the pixel id
        // between semicolons.
        assertTrue(web.getSettings().getUserAgentString().endsWith(";powerapp_build_20160615; makeshopapp"));
        assertTrue(web.getSettings().getUserAgentString().contains(";FBPixel_" + AppConfig.pixelId + ";"));

        // The tab bar: the enabled menus in the order of their paths in the settings reply.
        LinearLayout bar = main.findViewById(R.id.bottomLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Only children with a positive id are tab icons; their resource entry names give the
        // order, which must match the list below exactly.
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() > 0) { // the power folder's place has no icon id
                tabs.add(main.getResources().getResourceEntryName(bar.getChildAt(i).getId()));
            }
        }
        assertEquals(Arrays.asList("back", "forword", "search", "invite", "review", "push", "more", "home",
                "category", "my", "basket", "refresh", "scrap", "custom_1"), tabs);
    }

    @Test
    public void autoLoginUrlCarriesTheKeysAndTheKeyword() throws Exception {
        // The extras are added to the intent IntroActivity produced. msecurekey and mkey become
        // msecure_key and mkey on the member login URL with auto_login=Y, and keywordParam is
        // appended last.
        Intent intent = MainScreen.introIntent();
        intent.putExtra("msecurekey", "abc");
        intent.putExtra("mkey", "k");
        intent.putExtra("keywordParam", "a=1");
        WebView web = MainScreen.open(intent).findViewById(R.id.web_view);
        assertEquals(AppConfig.DOMAIN + "m/member.html?type=login&msecure_key=abc&mkey=k&auto_login=Y&a=1",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("PowerApp", shadowOf(web).getLastAdditionalHttpHeaders().get("PowerApp"));

        // Without a secure key the keyword goes to the shop home.
        intent = MainScreen.introIntent();
        intent.putExtra("keywordParam", "a=1");
        // Without msecurekey, the keyword becomes the query of the shop's m/ home.
        web = MainScreen.open(intent).findViewById(R.id.web_view);
        assertEquals(AppConfig.DOMAIN + "m/?a=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fullScreenTypeBlackMenuAndHiddenBarAsTheSettingsSay() throws Exception {
        Intent intent = MainScreen.introIntent();
        // Only create runs here, leaving a gap before start for overwriting AppConfig.values;
        // MainScreen.open would run the whole setup first.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        // The settings reply has been read; the screen is laid out from it afterwards.
        AppConfig.values.put(AppConfig.SCREEN_TYPE, "FULL");
        AppConfig.values.put(AppConfig.MENU_TYPE, "BLACK");
        AppConfig.values.put(AppConfig.SLIDE_MENU, "{\"color\":\"BLACK\",\"align\":\"CENTER\"}");
        AppConfig.values.put(AppConfig.KEY_BOTTOM_DISPLAY, "N");
        // The hidden bottom bar is set both in AppConfig.values and in the stored preference.
        new PrefStore(controller.get()).put("PREF_BOTTOM_DISPLAY", "N");
        // Runs the remaining lifecycle steps in setup's order, then drains tasks and posts much as
        // MainScreen.controller does.
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        MainScreen.awaitTasks();
        MainScreen.idle();

        // assertEquals on the exact class rejects HALFDrawerLayout, so full screen must use the
        // plain DrawerLayout.
        assertEquals(DrawerLayout.class, main.findViewById(R.id.dl_activity_main_drawer).getClass());
        View title = main.findViewById(R.id.slideMenu_setting_titleLayout);
        // The black menu's title background is black with alpha 0xdd.
        assertEquals(0xdd000000, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(Gravity.CENTER, ((LinearLayout) main.findViewById(R.id.slideMenu_setting_titleTextLayout)).getGravity());
        assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
    }
}
