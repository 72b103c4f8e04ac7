/*
 * Exercises the app's push handling under Robolectric against the local shop server. Most tests
 * build a message with push() and hand it in one of two ways: through ShopStub.push, which runs
 * the messaging service, or through job(), which calls NotificationJobService directly. They then
 * check the shadow NotificationManager, the PrefStore badge keys, the bookmark database or the
 * registered receivers. Tests that depend on the clock call MainScreen.localHour first. The
 * default time zone is saved per instance and put back after each test, so a change made by one
 * test does not carry into the next.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavalio.powerapp.chagacokr.db.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private String server;
    /**
     * JUnit creates a new instance for every test, so this captures the default zone as it was
     * just before that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void startServer() throws Exception {
        // ShopStub.start starts the server only on its first call in the JVM; later calls return
        // the same base URL and set the powerapp.server property again.
        server = ShopStub.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreZone() {
        // Runs even when a test fails, so a zone changed through MainScreen.localHour never
        // reaches the next test.
        TimeZone.setDefault(zone);
    }

    /** A push from the shop's sender; title and message URL-encoded as the push server sends them. */
    private static Intent push(String key, String title, String message) {
        // This action is what FirebaseMessagingService.deliver receives as an incoming message;
        // the other extras are the push's own fields, passed through unchanged.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", AppConfig.SENDER_ID);
        intent.putExtra("type", "powerapp");
        intent.putExtra("key", key);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        return intent;
    }

    private static void deliver(String key, String title, String message, String loadUrl) {
        // Only this helper adds load_url, the page a tap on the notification should open; push()
        // alone leaves it out.
        ShopStub.push(push(key, title, message).putExtra("load_url", loadUrl));
    }

    /** The push handed to the job service instead (the same fields). */
    private static void job(Intent intent) {
        // onHandleWork runs synchronously on the freshly created service, so the notification and
        // the preferences are already updated when job returns.
        Robolectric.buildService(NotificationJobService.class).create().get().onHandleWork(intent);
    }

    /**
     * Opens and closes its own helper on every call and counts the rows getPushList returns, so it
     * reflects what the push code committed.
     */
    private int stored() {
        BookmarkDbHelper db = new BookmarkDbHelper(app);
        db.open();
        int n = db.getPushList().size();
        db.close();
        return n;
    }

    private Uri channelSound() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the app name followed by "_1"; getNotificationChannel returns null for
        // an unknown id, so calling this before any push has created the channel throws a
        // NullPointerException.
        return nm.getNotificationChannel(app.getString(R.string.app_name) + "_1").getSound();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private JSONObject post(String path, String form) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST; the form string is written as
        // given, so every value must already be form-safe. A non-2xx reply makes getInputStream
        // throw, and the reply body must be one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pushShowsNotificationIsStoredAndCounted() {
        // Noon lies outside the night hours that nightPushIsStoredButNotShown relies on, so the
        // push is displayed.
        MainScreen.localHour(12);
        deliver("7", "Big+sale", "Today+only", "event.html");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Big sale", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge count is raised by one and PREF_BADGE_PUSH_LOG records the push key, "7" here.
        assertEquals(1, new PrefStore(app).getInt("PREF_BADGE_COUNT", 0));
        assertEquals("7", new PrefStore(app).getString("PREF_BADGE_PUSH_LOG", ""));

        // Stored: the push history lists it.
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.pushHistory_list);
        assertEquals(1, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a new row, so the row's title text
        // comes from the stored push.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Big sale", ((TextView) row.findViewById(R.id.pushHistory_row_title)).getText().toString());
    }

    @Test
    public void imagePushShowsItsPictureBig() {
        MainScreen.localHour(12);
        // With pushtype IMAGE the picture at url is fetched through Glide, which ShopStub
        // redirects to the local server. EXTRA_PICTURE is present only when a big-picture style
        // was applied.
        ShopStub.push(push("7", "Big+sale", "Today+only").putExtra("pushtype", "IMAGE")
                .putExtra("url", AppConfig.DOMAIN + "shopimages/chagacokr/push_event.png"));
        assertTrue(notifications().get(0).extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void nightPushIsStoredButNotShown() {
        // At three o'clock the push is counted in the badge but no notification is posted.
        MainScreen.localHour(3);
        deliver("7", "Night", "Quiet", "event.html");
        assertEquals(0, notifications().size());
        assertEquals(1, new PrefStore(app).getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
        intent.putExtra("token", "ignored");
        // The token extra is not what the test checks; it reads the token the service saved under
        // PREF_TOKEN_VALUE.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        String token = new PrefStore(app).getString("PREF_TOKEN_VALUE", "");
        assertTrue(token.length() > 0);
        JSONObject again = null;
        // The app reports the token in the background. The test re-posts the same shop id and
        // token every 100 ms, up to 50 times (about 5 seconds), until the server answers
        // "updated", which shows the app's own report has arrived.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            again = post("/api/push_token.html", "shop_id=" + AppConfig.SHOP_ID + "&token=" + token);
            if (again.getString("msg").equals("updated")) break;
        }
        assertEquals("updated", again.getString("msg"));
        assertEquals(AppConfig.SHOP_ID, again.getString("shop_id"));
    }

    @Test
    public void tapReportsTheOpenAndOpensTheAppOnThePushUrl() throws Exception {
        MainScreen.localHour(12);
        PrefStore prefs = new PrefStore(app);
        prefs.putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        deliver("91", "Tap+me", "Open", "event.html");
        Notification shown = notifications().get(0);
        // getSavedIntent unwraps the PendingIntent the notification fires on a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppConfig.NOTIFICATION_ACTION, tap.getAction());

        NotificationReceiveActivity receive = Robolectric.buildActivity(NotificationReceiveActivity.class, tap).setup().get();
        Intent intro = shadowOf(receive).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("Y", intro.getStringExtra("direct_link"));
        // The default of -1 makes a missing key fail; opening from the tap is expected to reset
        // the badge count to 0.
        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
        // Default "x" keeps the loop going while the key is absent. Each round idles the main
        // looper so posted callbacks run, and the loop stops once the app has emptied
        // PREF_BADGE_PUSH_LOG.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (prefs.getString("PREF_BADGE_PUSH_LOG", "x").isEmpty()) break;
        }
        // The open statistics for key 91 are read only after the loop, once the app's report has
        // had time to arrive.
        JSONObject stats = post("/api/daily_push_stats2.html", "shop_id=" + AppConfig.SHOP_ID + "&skey=91&os=ANDROID");
        assertEquals(2, stats.getInt("opens"));

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        Intent mainIntent = shadowOf(introActivity).getNextStartedActivity();
        assertEquals("Y", mainIntent.getStringExtra("direct_link"));
        assertNotNull(mainIntent.getStringExtra("noticlick"));

        // Cold: the main screen opens on the push's page once the splash has gone.
        ActivityController<MainActivity> controller = MainScreen.controller(mainIntent);
        WebView web = controller.get().findViewById(R.id.web_view);
        // A relative load_url such as "event.html" is loaded under AppConfig.DOMAIN plus "m/".
        assertEquals(AppConfig.DOMAIN + "m/event.html", shadowOf(web).getLastLoadedUrl());

        // Warm: a later tap reaches the running main screen.
        deliver("92", "Again", "Open", "event2.html");
        // The copied intent keeps direct_link and gets a new noticlick value. The three-second
        // idle lets delayed work on the main looper load the page.
        controller.newIntent(new Intent(mainIntent).putExtra("noticlick", "20260101120000"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AppConfig.DOMAIN + "m/event2.html", shadowOf(web).getLastLoadedUrl());

        // a push with the page's whole address opens it as well
        deliver("93", "Third", "Open", AppConfig.DOMAIN + "m/event3.html");
        controller.newIntent(new Intent(mainIntent).putExtra("noticlick", "20260101120100"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AppConfig.DOMAIN + "m/event3.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void jobServiceTakesTheSamePath() {
        MainScreen.localHour(12);
        // No action is set here, unlike push(); the job path receives only the extras.
        Intent intent = new Intent();
        intent.putExtra("from", AppConfig.SENDER_ID);
        intent.putExtra("type", "powerapp");
        intent.putExtra("key", "7");
        intent.putExtra("title", "Job+push");
        intent.putExtra("message", "Hello");
        intent.putExtra("load_url", "event.html");
        job(intent);
        assertEquals("Job push", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, new PrefStore(app).getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void badgeReceiverStaysRegisteredOnceThroughPauses() throws Exception {
        ActivityController<MainActivity> main = MainScreen.controller(MainScreen.introIntent());
        // Two pause/resume cycles. A resume that registered again without an unregister in pause
        // would leave two receivers for the action.
        main.pause().resume().pause().resume();
        int registered = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered += w.getIntentFilter().hasAction("com.quavalio.powerapp.chagacokr.pushbadge") ? 1 : 0;
        }
        assertEquals(1, registered);
        // Destroys the activity so the receiver it registered does not stay on the shared
        // application.
        main.pause().stop().destroy();
    }

    @Test
    public void pushWhileAppIsUpSendsTheBadgeBroadcast() {
        MainScreen.localHour(12);
        deliver("8", "Badge", "Refresh", "event.html");
        boolean sent = false;
        // getBroadcastIntents lists every broadcast sent so far; |= keeps true once any of them
        // matches the badge action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.quavalio.powerapp.chagacokr.pushbadge".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void managerWindowHoldsPushesInsideIt() {
        PrefStore prefs = new PrefStore(app);
        // A window across midnight, from 20:00 to 7:00, holds a push at 20 o'clock back.
        MainScreen.localHour(20);
        prefs.putString("PREF_MANAGER_START_VALUE", "20:00");
        prefs.putString("PREF_MANAGER_END_VALUE", "7:00");
        deliver("7", "Late", "Held", "event.html");
        assertEquals(0, notifications().size());
        // The job service honours the same window as the messaging service.
        job(push("7", "Late", "Held"));
        assertEquals(0, notifications().size());
        // A midnight bound in H:mm form: at noon, outside 0:00 to 7:00, the push shows.
        MainScreen.localHour(12);
        // The end bound stays "7:00" from the first half, so the window now runs from midnight to
        // seven.
        prefs.putString("PREF_MANAGER_START_VALUE", "0:00");
        deliver("7", "Noon", "Shown", "event.html");
        // The count is 1 because both held pushes posted nothing.
        assertEquals(1, notifications().size());
        job(push("8", "Job", "Shown"));
        assertEquals("Job", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void retryDeleteRunsWhileKeywordsAreSet() {
        MainScreen.localHour(12);
        // With a keyword set, the "Big sale" push passes the filter and is stored.
        new PrefStore(app).putString("PREF_ALIM_KEYWORD", "sale");
        deliver("7", "Big+sale", "Today+only", "event.html");
        // A retry intent carrying del_y and only a key removes the stored push for that key,
        // leaving no rows.
        ShopStub.push(new Intent().putExtra("key", "7").putExtra("retry", "del_y"));
        assertEquals(0, stored());
        job(push("8", "Big+sale", "Today+only"));
        job(new Intent().putExtra("key", "8").putExtra("retry", "del_y"));
        assertEquals(0, stored());
    }

    @Test
    public void soundOffMakesASilentChannel() {
        MainScreen.localHour(12);
        // With sound switched off, the channel is created without a sound, so getSound returns
        // null.
        new PrefStore(app).putBoolean("PREF_SOUND_VALUE", false);
        deliver("7", "Quiet", "Sound+off", "event.html");
        assertNull(channelSound());
    }

    @Test
    public void jobSoundOffMakesASilentChannel() {
        MainScreen.localHour(12);
        new PrefStore(app).putBoolean("PREF_SOUND_VALUE", false);
        job(push("7", "Quiet", "Sound+off"));
        assertNull(channelSound());
    }
}
