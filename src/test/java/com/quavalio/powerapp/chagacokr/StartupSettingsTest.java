/*
 * Checks how MainActivity applies the shop's settings at startup: values copied into AppConfig,
 * the PREF_NEW_DOMAIN backup domain, the splash ending when intro_time is empty, and bottom-menu
 * slots. Tests steer the app through the powerapp.server property, sometimes to a second
 * ShopServer running on an edited copy of the data folder. The @After restores the property,
 * AppConfig's domain and its status, because these are static and would otherwise carry into later
 * tests.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.BottomMenu;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartupSettingsTest {
    private static final String HOME = "https://chagaco.kr/";
    private String server;

    @Before
    public void startServer() throws Exception {
        server = ShopStub.start();
    }

    @After
    public void restore() {
        System.setProperty("powerapp.server", server);
        AppConfig.setDomain(HOME);
        AppConfig.status = "0";
    }

    private static Intent mainIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // direct_link is set to null and status to false, so MainActivity takes its ordinary start
        // path.
        intent.putExtra("direct_link", (String) null);
        intent.putExtra("status", false);
        return intent;
    }

    @Test
    public void settingsFillAppConfigAndTheBackupDomainReachesEveryReader() {
        new PrefStore(RuntimeEnvironment.getApplication()).put("PREF_NEW_DOMAIN", "https://shop2.example/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HALF", AppConfig.settings.get(AppConfig.SCREEN_TYPE));
        assertEquals("m/basket.html", AppConfig.values.get(AppConfig.KEY_BASKET_PATH));
        WebView web = main.findViewById(R.id.web_view);
        // The backup domain replaces the home domain in the first page loaded.
        assertEquals("https://shop2.example/m/", shadowOf(web).getLastLoadedUrl());
    }

    /** A second shop stand-in, on a copy of the data folder whose settings are edited, that the app now asks. */
    private static ShopServer shopWithSettings(UnaryOperator<String> edit) throws Exception {
        Path data = Files.createTempDirectory("shop");
        // Only files at the top level of the data folder are copied; the temporary folder is left
        // behind afterwards.
        for (File file : new File("stubs/server/data").listFiles(File::isFile)) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Path settings = data.resolve("settings.txt");
        // The edit receives the whole text of settings.txt and its return value replaces it.
        Files.write(settings, edit.apply(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
        ShopServer shop = ShopServer.start(0, data);
        // From here the app talks to this server; the caller must stop it, and @After points the
        // property back.
        System.setProperty("powerapp.server", "http://127.0.0.1:" + shop.port());
        return shop;
    }

    @Test
    public void emptyIntroTimeStillEndsTheSplash() throws Exception {
        // If settings.txt does not contain exactly "intro_time=2", replace changes nothing and the
        // test runs with the original value.
        ShopServer shop = shopWithSettings(settings -> settings.replace("intro_time=2", "intro_time="));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
            MainScreen.awaitTasks();
            // After the background tasks finish, five seconds of idling must be enough for the
            // splash to hand over to the web view.
            MainScreen.idle(5000);
            assertEquals(View.VISIBLE, main.findViewById(R.id.web_view).getVisibility());
        } finally {
            shop.stop();
        }
    }

    @Test
    public void unreachableBackupDomainIsDroppedAndTheBrowserOpens() {
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        prefs.put("PREF_NEW_DOMAIN", "https://shop2.example/");
        // Port 1 makes every request fail, so the backup domain cannot be checked.
        System.setProperty("powerapp.server", "http://127.0.0.1:1");
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "com.android.chrome";
        browserApp.activityInfo.name = "com.google.android.apps.chrome.Main";
        // Without a ResolveInfo for this view intent nothing handles it, so the browser launch
        // could not be observed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop2.example/")), browserApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop2.example/", browser.getDataString());
        // The unreachable backup domain is removed from the preferences.
        assertNull(prefs.get("PREF_NEW_DOMAIN", null));
    }

    @Test
    public void enabledMenuSlotWithoutItsOwnLinkTakesNoOtherSlotsLink() throws Exception {
        // The shop turns its second custom menu on before filling it in.
        ShopServer shop = shopWithSettings(settings -> settings + "use_custom_menu_2_btn=true\n");
        // A line turning the second custom menu on is appended to the settings.
        Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom menu is already built from the settings, so the server can stop before the
        // assertions.
        shop.stop();
        assertEquals("event.html", BottomMenu.getInstance().getItem(0).link);
        // Slot 1 is enabled but has no link of its own; it must stay null instead of taking slot
        // 0's "event.html".
        assertNull(BottomMenu.getInstance().getItem(1).link);
    }
}
