// The README's start command: Robolectric as the phone host, with stand-ins for its Play Store install-referrer service and push delivery.
package com.quavalio.powerapp.chagacokr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README "Start"), with Robolectric as the Android host: the launcher opens
 * IntroActivity (each intent is resolved through the package manager, as a phone does), the user
 * accepts the permission screen, each activity the app starts is opened in turn; each screen's shown
 * texts and WebView URL are printed and it is saved as target/screens/n-Activity.png. -Dstart.url=URL
 * then sends that link as an ACTION_VIEW intent, to the activity it resolves to; -Dstart.push=FILE
 * then delivers the JSON object's fields as a push and prints the notification. Not a test: named
 * so that `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ko-rKR") // a phone set to Korean, as the shop's customers' phones are
public class AppStart {
    /** The screen on top. */
    private static Activity top;

    /**
     * Order matters here. The referrer service is registered before any activity opens, and the
     * link and the push run afterwards, against the app as the launcher pass left it.
     */
    @Test
    public void start() throws Exception {
        System.out.println("shop stand-in: " + ShopStub.start());
        playStore();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // n counts screens across all passes, so the screen files from the link and the push carry
        // on the launcher pass's numbering.
        int n = open(launcher, 1);
        String url = System.getProperty("start.url", "");
        if (!url.isEmpty()) {
            // the user, having opened the app once, follows the link
            System.out.println("\nlink " + url);
            n = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), n);
        }
        String push = System.getProperty("start.push", "");
        if (!push.isEmpty()) {
            push(push, n);
        }
    }

    /** Opens the activity the intent resolves to and each activity started after it; returns the next screen number. */
    private static int open(Intent intent, int n) throws Exception {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("    resolves to " + found.activityInfo.name);
        // The resolved component is written into the intent, so the activity is built with the
        // intent a phone would deliver. NEW_TASK matches a start from outside an activity.
        intent.setClassName(found.activityInfo.packageName, found.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> cls = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
        // At most ten screens are opened, counted across the whole run, which stops a chain of
        // screens that keep starting one another. The loop ends sooner when a screen starts no
        // other activity.
        for (; intent != null && n <= 10; n++) {
            Activity activity;
            ShadowDialog.reset(); // the dialogs shown are this screen's
            try {
                // setup drives create, start, resume and visible, so the window exists before
                // settling. A crash in any of these is printed and ends this pass, returning the
                // next number.
                activity = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (RuntimeException e) {
                System.out.println("\n[" + n + "] " + cls.getSimpleName() + " failed:");
                e.printStackTrace(System.out);
                return n + 1;
            }
            // a picture a second after it opens (the splash), then one once it has settled
            settle(10);
            save(new File("target/screens", n + "-" + cls.getSimpleName() + "-opening.png"), activity.getWindow().getDecorView());
            // settle(10) is one second and settle(20) two more, so the settled picture is taken
            // three seconds after the screen opens.
            settle(20);
            show(n, activity);
            ShadowActivity shadow = shadowOf(activity);
            View ok = activity.findViewById(R.id.ok_txt);
            // Only the intro screen with a visible OK text counts as the permission screen. Other
            // screens go straight to looking for the next started activity.
            if (activity instanceof IntroActivity && ok != null && ok.isShown()) {
                // the user taps OK on the permission screen and allows what the system asks
                ok.performClick();
                settle();
                ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
                if (asked != null) {
                    System.out.println("    user allows: " + String.join(", ", asked.requestedPermissions));
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED,
                    // so every requested permission is reported as allowed.
                    int[] granted = new int[asked.requestedPermissions.length];
                    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    settle();
                }
            }
            // the next screen the app started (the permission request's own intent is the system's)
            do {
                // getNextStartedActivity removes each intent as it returns it, so none is seen
                // twice. Intents without a component are passed over until one with a component,
                // or none, is left.
                intent = shadow.getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
            if (intent != null) {
                System.out.println("    starts " + intent.getComponent().getShortClassName() + " " + extras(intent));
                // That intent becomes the next loop's intent, so the next activity is built with
                // the extras the app put in it.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
        return n;
    }

    private static String extras(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                // Example: extras a=1 and b=x print as {a=1, b=x}; an intent with no extras prints
                // {}.
                text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return "{" + text + "}";
    }

    /** The phone's Play Store, whose install referrer service answers that the app was installed from the store. */
    private static void playStore() {
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        // The store package is installed first, then its service and the service's intent filter
        // are registered, so both a package lookup and a bind by action find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(action));
        Intent bind = new Intent(action).setComponent(service);
        // Seconds since the epoch, taken once, so every query reports the same install begin time.
        long now = System.currentTimeMillis() / 1000;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        // The reply is an organic store referrer with click time 0 and install
                        // begin time now.
                        Bundle details = new Bundle();
                        details.putString("install_referrer", "utm_source=google-play&utm_medium=organic");
                        details.putLong("referrer_click_timestamp_seconds", 0);
                        details.putLong("install_begin_timestamp_seconds", now);
                        return details;
                    }
                });
    }

    /**
     * Runs the main looper and the background tasks for steps tenths of a second (three seconds
     * when not given), as time passes on a phone. A fault of the app's is printed, and time runs on.
     */
    private static void settle() throws InterruptedException {
        settle(30);
    }

    /**
     * Each step moves the main looper's clock on by 100 ms and sleeps 50 ms of real time, so real
     * background threads also get time to finish. settle(30) thus covers three simulated seconds
     * in about 1.5 real seconds.
     */
    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException e) {
                System.out.println("    app fault:");
                e.printStackTrace(System.out);
            }
            Thread.sleep(50);
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        // Kept so that push can save a picture of the last screen shown.
        top = activity;
        String name = activity.getClass().getSimpleName();
        System.out.println("\n[" + n + "] " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // ShadowDialog.reset in open makes this the latest dialog of this screen only.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("    dialog:");
            print(dialog.getWindow().getDecorView());
            save(new File("target/screens", n + "-" + name + "-dialog.png"), dialog.getWindow().getDecorView());
        }
        save(new File("target/screens", n + "-" + name + ".png"), root);
    }

    /** Draws the view into a PNG file. */
    private static void save(File png, View root) throws Exception {
        png.getParentFile().mkdirs();
        // The bitmap takes the view's laid-out size, so the view must be laid out before save is
        // called; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + png);
    }

    private static void print(View view) {
        // Hidden views and their whole subtrees are skipped, so only what is on screen is printed.
        if (!view.isShown()) {
            return;
        }
        // A WebView is a ViewGroup, so it is checked first: its children are never walked, and
        // only its last loaded URL is printed.
        if (view instanceof WebView) {
            System.out.println("    web: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " / " so each text stays on one printed line.
            System.out.println("    text: " + ((TextView) view).getText().toString().replace("\n", " / "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The push service hands the file's fields to the app's messaging service, as Firebase does; the user taps the notification. */
    private static void push(String file, int n) throws Exception {
        JSONObject fields = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every field is passed as a string extra; getString turns numbers and booleans into
            // their text.
            intent.putExtra(key, fields.getString(key));
        }
        System.out.println("\npush " + file + ": " + fields);
        // The app shows a push other than key "00" only from 08:01 to 21:00 on the phone's clock: the
        // phone is set to a time zone where it is midday.
        MainScreen.localHour(12);
        ShopStub.push(intent);
        settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (shadowOf(manager).getAllNotifications().isEmpty()) {
            System.out.println("    no notification shown");
        }
        // Every notification in the manager is printed, including any shown before this push.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("    notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            System.out.println("    notification text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("    channel: " + notification.getChannelId()
                    + ", big picture: " + notification.extras.containsKey(Notification.EXTRA_PICTURE)
                    + ", custom views: " + (notification.contentView != null || notification.bigContentView != null));
        }
        // n is the next free number, so n - 1 is the last screen opened and this picture sits
        // beside that screen's files.
        save(new File("target/screens", (n - 1) + "-" + top.getClass().getSimpleName() + "-push.png"), top.getWindow().getDecorView());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("\nthe user taps the notification");
            // Each tap opens from the same screen number n, so with several notifications their
            // screens reuse the same numbers and file names.
            open(shadowOf(notification.contentIntent).getSavedIntent(), n);
        }
    }
}
