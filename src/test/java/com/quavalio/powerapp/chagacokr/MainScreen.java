/*
 * A test helper that brings MainActivity up the way the app does and gives tests small tools
 * around it. introIntent runs IntroActivity with ShopStub started, permissions granted and push
 * consent already answered, then returns the intent the intro started. open and controller build
 * MainActivity from such an intent and wait for AsyncTask's serial executor and the main looper.
 * They then clear started activities, so tests see only what they trigger. The other helpers call
 * the JavaScript bridge by reflection, search views for text, shift the default time zone, and
 * idle the looper in virtual or real time.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the app does: IntroActivity, its intent, and the splash run out. */
final class MainScreen {
    private MainScreen() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PrefStore prefs() {
        return new PrefStore(app());
    }

    /** The intent IntroActivity starts MainActivity with. */
    static Intent introIntent() throws Exception {
        return introIntent(null);
    }

    /** The intent IntroActivity, started with launch (null: from the launcher), builds for MainActivity. */
    static Intent introIntent(Intent launch) throws Exception {
        ShopStub.start();
        // The app's singletons outlive a test in Robolectric's class loader: no pending action left over.
        SessionManager.getInstance().refresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // A returning user who has already answered the push-consent dialog.
        new PrefStore(RuntimeEnvironment.getApplication()).put("PREF_AGREE_DIALOG", true);
        // A null launch builds IntroActivity with no intent, as from the launcher; one second of
        // virtual time lets it post its start of MainActivity.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(intro).getNextStartedActivity();
    }

    /** MainActivity from the given intent, after the splash has given way to the main screen. */
    static MainActivity open(Intent intent) throws InterruptedException {
        return controller(intent).get();
    }

    static MainActivity open() throws Exception {
        return open(introIntent());
    }

    /** As open(intent), with the controller (to deliver new intents). */
    static ActivityController<MainActivity> controller(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        awaitTasks();
        // Five seconds of virtual time covers delayed posts after the tasks finish; clearing
        // started activities then drops whatever start-up launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Waits (bounded) for the tasks on AsyncTask's serial executor and runs what they post. The splash
     * ends on SyncTask's message 0, which runs in real time there (behind ShopInfoTask, VersionCheckTask
     * and any task an earlier test left); idling the looper alone may finish before it comes.
     */
    static void awaitTasks() throws InterruptedException {
        // The executor is serial, so the marker task runs only after every task queued before it;
        // it must count down within 20 s or the test fails. There are two rounds because work run
        // by the first idle may queue further tasks, which the second round waits for.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            assertTrue("background tasks still running", queued.await(20, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView web(MainActivity main) {
        return main.findViewById(R.id.web_view);
    }

    static String lastUrl(MainActivity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** The first view under root showing text (a toast-less message such as a Snackbar's). */
    static TextView findText(View root, String text) {
        // Searches depth-first, checking the root before its children, so the first match in child
        // order wins; returns null when no view matches.
        if (root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls a method of the page's "android" object the way the page does; it must be exposed to JS. */
    static void js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Matching uses only name and argument count, so overloads are told apart by count; if two
        // have the same count, the first in getMethods order is called. Arguments are passed as
        // given, so a type mismatch fails inside invoke.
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
        idle(3000);
    }

    /** Puts the phone's local clock at the given hour by choosing the time zone. */
    static void localHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Folds the hour difference into -12..+11, and adding 36 keeps the % operand positive. For
        // hour 9 at 3 UTC, (9-3+36)%24 = 18, minus 12 gives +6, so GMT+06:00; for hour 1 at 23 UTC
        // it gives +2.
        int offset = ((hour - utc + 36) % 24) - 12;
        // %+03d always writes a sign and two digits, as in GMT+06:00 or GMT-05:00; the default
        // zone stays set until changed again.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while background tasks finish (bounded). */
    static void settle(long millis) throws InterruptedException {
        // Unlike idle, this runs on the wall clock: the looper is idled every 20 ms so background
        // threads have real time to post, and once more after the deadline.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * How long (ms) action and the main-thread work it posts take while AsyncTask's serial
     * executor is busy for up to 5 s, as behind a slow server.
     */
    static long millisWhileTasksWait(Runnable action) {
        CountDownLatch busy = new CountDownLatch(1);
        // The blocker holds the serial executor until busy counts down or 5 s pass, so anything
        // action queues there waits behind it and a result near 5000 ms shows work that depended
        // on the executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        long start = System.currentTimeMillis();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        long took = System.currentTimeMillis() - start;
        // Released only after timing, so tasks queued by action can then run.
        busy.countDown();
        return took;
    }

    /** Runs a drawer's slide to its end, as drawn frames would. */
    static void settle(DrawerLayout drawer) {
        // Five rounds of computeScroll, each followed by a three-second idle, step the drawer's
        // animation to its end.
        for (int i = 0; i < 5; i++) {
            drawer.computeScroll();
            idle();
        }
    }
}
