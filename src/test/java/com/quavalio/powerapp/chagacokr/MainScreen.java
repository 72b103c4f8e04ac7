package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.lang.reflect.Method;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts MainActivity as the app does: IntroActivity, its intent, and the splash run out. */
final class MainScreen {
    private MainScreen() {
    }

    /** The intent IntroActivity starts MainActivity with. */
    static Intent introIntent() throws Exception {
        ShopStub.start();
        // The app's singletons outlive a test in Robolectric's class loader: no pending action left over.
        com.quavalio.powerapp.chagacokr.util.SessionManager.getInstance().refresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // A returning user who has already answered the push-consent dialog.
        new PrefStore(RuntimeEnvironment.getApplication()).put("PREF_AGREE_DIALOG", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(intro).getNextStartedActivity();
    }

    /** MainActivity from the given intent, after the splash has given way to the main screen. */
    static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static MainActivity open() throws Exception {
        return open(introIntent());
    }

    static WebView web(MainActivity main) {
        return main.findViewById(R.id.web_view);
    }

    /** Calls a method of the page's "android" object the way the page does; it must be exposed to JS. */
    static void js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                assertTrue(name + " is not exposed to JS", m.isAnnotationPresent(JavascriptInterface.class));
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("the page's android." + name + " has no method");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Idles the main looper while background tasks finish (bounded). */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a drawer's slide to its end, as drawn frames would. */
    static void settle(androidx.drawerlayout.widget.DrawerLayout drawer) {
        for (int i = 0; i < 5; i++) {
            drawer.computeScroll();
            idle();
        }
    }
}
