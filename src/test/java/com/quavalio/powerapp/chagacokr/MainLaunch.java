package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens MainActivity as the launcher does (IntroActivity, then the intent it builds) for a user
 * who answered the push consent dialog on an earlier run (PREF_AGREE_DIALOG).
 */
final class MainLaunch {
    private MainLaunch() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PrefStore prefs() {
        return new PrefStore(app());
    }

    /** The intent IntroActivity builds for MainActivity. */
    static Intent introIntent() throws Exception {
        return introIntent(null);
    }

    /** The intent IntroActivity, started with launch (null: from the launcher), builds for MainActivity. */
    static Intent introIntent(Intent launch) throws Exception {
        ShopStub.start();
        // The app's singletons outlive a test in Robolectric's class loader: no pending action left over.
        com.quavalio.powerapp.chagacokr.util.SessionManager.getInstance().refresh();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        prefs().putBoolean("PREF_AGREE_DIALOG", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(intro).getNextStartedActivity();
    }

    /** MainActivity from the intent, past the splash (settings loaded, main screen shown). */
    static ActivityController<MainActivity> open(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The push footer the push-settings job joins (footerLayout is bound in another branch);
        // checkPushPermission at the end of the splash shows or hides it.
        Field footer = MainActivity.class.getDeclaredField("footerLayout");
        footer.setAccessible(true);
        if (footer.get(controller.get()) == null) {
            footer.set(controller.get(), new LinearLayout(controller.get()));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    static ActivityController<MainActivity> open() throws Exception {
        return open(introIntent());
    }

    /** The first view under root showing text (a toast-less message such as a Snackbar's). */
    static android.widget.TextView findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) root).getText().toString())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static WebView web(MainActivity main) {
        return main.findViewById(R.id.web_view);
    }

    static String lastUrl(MainActivity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** Calls a method of the page's "android" object as the page does. */
    static void js(MainActivity main, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web(main)).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no android." + name);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
}
