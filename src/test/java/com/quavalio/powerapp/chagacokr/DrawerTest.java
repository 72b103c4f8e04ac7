/*
 * Exercises MainActivity's right-hand drawer and the dialogs around it: member info, push consent
 * and its consent event, push on and off, quiet time, language, the location permission, the
 * version row and the guest view. Every test starts through launch, which grants the start-up
 * permissions, runs IntroActivity for a second and starts the activity it hands over, so the
 * first-start push consent dialog is showing. Background work is waited for with waitFor or the
 * MainScreen helpers, and requests reaching ShopStub are read back through serverLog. Tests that
 * change AppConfig statics undo the change so later tests start from the same state.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void startServer() throws Exception {
        ShopStub.start();
    }

    /** Starts MainActivity as IntroActivity does and lets the splash give way to the main screen. */
    private MainActivity launch() throws Exception {
        // These are the permissions IntroActivity asks for; with all of them granted, the intro
        // skips its permission screen and moves on by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // One second covers the splash delay before IntroActivity starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(intro).getNextStartedActivity();
        // First start (no push-consent answer yet), so not MainScreen.open(); the same wait for the splash.
        return MainScreen.controller(next).get();
    }

    /** Idles the main looper until cond holds or 10 s pass (tasks run on background threads). */
    private static void waitFor(BooleanSupplier cond) throws Exception {
        // Runs at most 200 rounds of a 50 ms idle plus a 50 ms sleep, about 20 s; the sleep gives
        // background threads time and the idle runs what they post back. A timeout returns
        // quietly, so the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void drawerShowsMemberInfo() throws Exception {
        MainActivity main = launch();
        // Member id and name go into PrefStore before the login check, so the drawer finds them
        // when it fills in.
        new PrefStore(main).putString("PREF_USER_ID", "hong");
        new PrefStore(main).putString("PREF_USER_NAME", "홍길동");
        DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_drawer);
        drawer.openDrawer(Gravity.RIGHT, false);
        // the page answers the app's checkPowerappLoginState() through the bridge
        main.new JsBridge().checkPowerappLoginState("Y", "key1");
        TextView reserve = main.findViewById(R.id.user_reserve_text);
        // The reserve amount comes from the background member request, so its text appearing is
        // the sign that the fetch has finished; the extra 100 ms lets the remaining posted updates
        // run.
        waitFor(() -> reserve.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("홍길동", text(main, R.id.user_name_text));
        assertEquals("(hong)", text(main, R.id.user_id_text));
        assertEquals("VIP", text(main, R.id.user_group_text));
        // Amounts are shown with grouping commas, as in "12,500" and "3,000", and the coupon count
        // with its unit.
        assertEquals("12,500", reserve.getText().toString());
        assertEquals("3,000", text(main, R.id.user_emoney_text));
        assertEquals("450", text(main, R.id.user_point_text));
        assertEquals("2장", text(main, R.id.user_coupon_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_linear).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
        // For a member, the barcode row shows the member id and a barcode image rendered from it.
        assertEquals("hong", text(main, R.id.bacode_txt));
        assertNotNull(((ImageView) main.findViewById(R.id.bacode_img)).getDrawable());
        assertTrue(text(main, R.id.btn_version_txt).endsWith("1.0.1"));
        // The reserve row loads the my-reserve page in the main web view.
        main.findViewById(R.id.user_reserve_linear).performClick();
        assertEquals(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myreserve",
                shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Agrees to push while the shop's settings name a consent event (keys[i] set to values[i]), then runs then. */
    private static void agreeWithConsentEvent(String[] keys, String[] values, ThrowingRunnable then) throws Exception {
        // AppConfig.settings is shared static state; the finally block removes every key put in
        // here, even when then fails, so no other test sees a consent event.
        for (int i = 0; i < keys.length; i++) {
            AppConfig.settings.put(keys[i], values[i]);
        }
        try {
            // The agree button belongs to the first-start push dialog that launch leaves showing;
            // idling lets the consent event's dialog or screen appear before then runs.
            shownView(R.id.push_dialog_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            then.run();
        } finally {
            for (String key : keys) {
                AppConfig.settings.remove(key);
            }
        }
    }

    @Test
    public void agreeingToPushShowsTheShopsConsentEvent() throws Exception {
        MainActivity main = launch();
        // the shop's settings name a consent event: a coupon, kept for 3 days, reminded at 9
        agreeWithConsentEvent(new String[]{AppConfig.COUPON_NUM, AppConfig.MAINTAIN_DAY, AppConfig.RE_NOTICE_TIME},
                new String[]{"C100", "3", "9"}, () -> {
                    // The message is the kept-days value followed by a fixed text, so it starts
                    // with "3".
                    assertEquals("3" + main.getString(R.string.maintainAlimPush_txt),
                            ((TextView) shownView(R.id.alimonpush_dialog_message)).getText().toString());
                    shownView(R.id.alimonpush_dialog_ok).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    // With 9 as the reminder hour, the stored valid-day ends in " 09:00:00".
                    assertTrue(new PrefStore(main).getString("ALIM_ON_ALERTPOPUP_VALIDDAY", "").endsWith(" 09:00:00"));
                });
    }

    @Test
    public void agreeingToAnEventPageWithoutCouponRecordsTheEvent() throws Exception {
        MainActivity main = launch();
        // An event page with no coupon, 0 days and hour 0 records the event as complete and starts
        // PushHistoryActivity for a result.
        agreeWithConsentEvent(new String[]{AppConfig.EVENT_PAGE_URL, AppConfig.MAINTAIN_DAY, AppConfig.RE_NOTICE_TIME},
                new String[]{"m/event.html", "0", "0"}, () -> {
                    assertEquals("ALIM_ON_EVENT_COMPLETE", new PrefStore(main).getString("ALIM_ON_ALERTPOPUP_STATE", ""));
                    assertEquals(PushHistoryActivity.class.getName(),
                            shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
                });
    }

    /** A member's push choices go to the server in the background: the screen never waits for it. */
    @Test
    public void memberPushChoicesDoNotWaitForTheServer() throws Exception {
        MainActivity main = launch();
        // Logs in first, so the push choices below are a member's choices and are sent to the
        // server.
        main.new JsBridge().checkPowerappLoginState("Y", "key1");
        // Lets the login's background work finish so that it does not count against the timings
        // below.
        MainScreen.awaitTasks();
        // millisWhileTasksWait times the click while the background tasks are held back; staying
        // under 2 s shows that the click does not block on the server call.
        assertTrue(MainScreen.millisWhileTasksWait(() -> shownView(R.id.push_dialog_agree).performClick()) < 2000);
        openDrawer(main);
        main.findViewById(R.id.btn_alim).performClick();
        // OK on the confirm turns push off and the next tap turns it back on, so the value stored
        // at the end is "Y".
        assertTrue(MainScreen.millisWhileTasksWait(() -> shownView(R.id.confirm_dialog_ok).performClick()) < 2000);
        assertTrue(MainScreen.millisWhileTasksWait(() -> main.findViewById(R.id.btn_alim).performClick()) < 2000);
        assertEquals("Y", new PrefStore(main).getString("PREF_ALIM_VALUE", ""));
    }

    @Test
    public void pushOffDialogAndMissingPermission() throws Exception {
        MainActivity main = launch();
        // Agreeing stores "Y", and the drawer toggle then shows the on icon.
        shownView(R.id.push_dialog_agree).performClick();
        PrefStore prefs = new PrefStore(main);
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        openDrawer(main);
        ImageView toggle = main.findViewById(R.id.iconAlim);
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // turning push off asks first; OK stores and sends "N"
        main.findViewById(R.id.btn_alim).performClick();
        // serverLog returns once the request has reached the server, so the stored value and the
        // sent fields can both be checked right after.
        String log = serverLog("update_push_setting", () -> shownView(R.id.confirm_dialog_ok).performClick());
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals(R.drawable.toggle_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // With push off, the notification settings rows are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.noti_config_ly).getVisibility());
        assertTrue(log, log.contains("push_agree=N"));

        // without the notification permission (API 33+) the switch sends the user to App info
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.findViewById(R.id.btn_alim).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", ""));
        // The slide alarm row's text is two string resources joined together.
        assertEquals(main.getString(R.string.alim_noti_txt) + main.getString(R.string.slide_alarm_txt),
                text(main, R.id.slide_alarm_txt));
    }

    @Test
    public void languagePickedIsSavedAndTheAppRestarts() throws Exception {
        MainActivity main = launch();
        openDrawer(main);
        View language = main.findViewById(R.id.btn_language);
        assertEquals(View.VISIBLE, language.getVisibility());
        language.performClick();
        // each pick applies its language's texts at once (values-jp, values-cn)
        shownView(R.id.commonLanguageDialog_japanLayout).performClick();
        // Each pick changes the activity's resources at once, before apply is pressed.
        assertEquals("言語設定", main.getString(R.string.menu_language_txt));
        shownView(R.id.commonLanguageDialog_chinaLayout).performClick();
        assertEquals("语言设置", main.getString(R.string.menu_language_txt));
        shownView(R.id.commonLanguageDialog_englishLayout).performClick();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // After the English pick, the US entry shows its check mark.
        assertEquals(View.VISIBLE, shownView(R.id.commonLanguageDialog_usaCheck).getVisibility());

        // apply: the choice is stored, the task restarts from IntroActivity and the process ends
        SecurityManager sm = System.getSecurityManager();
        // Apply ends the process with System.exit, which would stop the test JVM; this manager
        // turns the exit into an exception that carries the status. The JVM running the tests must
        // still allow setSecurityManager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // An empty check lets every other permission through, so only the exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            shownView(R.id.commonLanguageDialog_applyTv).performClick();
            // Reaching this line means apply returned without exiting.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored in finally, so later code can exit normally.
            System.setSecurityManager(sm);
        }
        // The locale is saved before the exit, and the restart intent clears the task so that only
        // IntroActivity is left.
        assertEquals("en", new PrefStore(main).getString("PREF_SAVED_LOCALE", ""));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the next start applies the stored language
        MainActivity again = launch();
        // A fresh launch reads PREF_SAVED_LOCALE back and applies it to the new activity.
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // and its drawer shows its rows in English
        assertEquals("Settings", text(again, R.id.slideMenu_setting_title_txt));
        // findText looks inside the language row for a view that shows this text.
        assertNotNull(MainScreen.findText(again.findViewById(R.id.btn_language), "Language"));
    }

    @Test
    public void locationPermissionAnswerSetsTheLocationAlarm() throws Exception {
        MainActivity main = launch();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, so a granted permission turns the location alarm on directly.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ImageView icon = main.findViewById(R.id.locationAlim2);
        PrefStore prefs = new PrefStore(main);
        // the drawer's location row asks for the location permissions, and the user allows them
        main.findViewById(R.id.btn_alim_location_setting).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // 128 is the request code the activity uses here, and the results below must come back
        // with the same code.
        assertEquals(128, asked.requestCode);
        String[] perms = asked.requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(perms));

        // The answer is delivered by hand, as the system would deliver it after the user allows
        // both permissions.
        main.onRequestPermissionsResult(128, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Y", prefs.getString("PREF_LOCATION_VALUE", ""));
        assertEquals(R.drawable.toggle_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("PREF_LOCATION_DIALOG", false));

        // A single denied entry is enough to turn the location alarm off.
        main.onRequestPermissionsResult(128, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("N", prefs.getString("PREF_LOCATION_VALUE", ""));
        assertEquals(R.drawable.toggle_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // granted while location is off: the location settings open instead
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, a grant opens the location source settings under request code
        // 10005 and leaves the value at "N".
        main.onRequestPermissionsResult(128, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(10005, settings.requestCode);
        assertEquals("N", prefs.getString("PREF_LOCATION_VALUE", ""));
    }

    @Test
    public void guestDrawerAndStoreUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed version becomes 1.0.0, older than the store's 1.0.1, so the version check
        // flags an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        MainActivity main = launch();
        // The store check runs in the background, so the static flag is polled.
        waitFor(() -> AppConfig.updateAvailable);
        DrawerLayout drawer = openDrawer(main);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // a guest sees the login row, no member info and no barcode
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_info_linear).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bacode_line).getVisibility());
        // For a guest, the child login row loads the login page in the main web view.
        main.findViewById(R.id.btn_child_login).performClick();
        assertEquals(AppConfig.baseUrl + "m/login.html", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The drawer is opened again before the version row is read.
        openDrawer(main);
        // the store page (1.0.1) is newer than the installed 1.0.0
        assertEquals(main.getString(R.string.need_to_update_txt), text(main, R.id.btn_version_txt2));
        // The version row opens the store's details page for this package.
        main.findViewById(R.id.btn_version_info).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // the close row closes the drawer
        main.findViewById(R.id.ly_close).performClick();
        // Twenty steps of 50 ms cover one second of the close.
        for (int i = 0; i < 20; i++) { // the close animates; nothing draws here, so step it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // updateAvailable is static, so it is reset here to keep later tests from seeing an
        // update.
        AppConfig.updateAvailable = false;
    }

    @Test
    public void newerInstalledVersionWithFewerPartsNeedsNoUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 1.1 against the store's 1.0.1: the second parts already decide the comparison, 1 > 0, so
        // the installed version is newer even though it has fewer parts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        // The flag is cleared first, since a previous test may have left it set.
        AppConfig.updateAvailable = false;
        launch();
        // Waits for the background check to finish, so a false flag means no update rather than
        // "not checked yet".
        MainScreen.awaitTasks();
        assertFalse(AppConfig.updateAvailable);
    }

    /** Opens the drawer as a drag does: the slide listener acts on three moves that open it. */
    private static DrawerLayout openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_drawer);
        // Each open or close without animation reaches the slide listener; the sequence ends with
        // the drawer open, and the 100 ms idle runs what the listener posts.
        drawer.openDrawer(Gravity.RIGHT, false);
        drawer.closeDrawer(Gravity.RIGHT, false);
        drawer.openDrawer(Gravity.RIGHT, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return drawer;
    }

    /**
     * What the shop stand-in logs (each request, on System.err) while action runs and until the
     * log holds the text until.
     */
    private static String serverLog(String until, ThrowingRunnable action) throws Exception {
        // System.err is swapped for a buffer with autoflush on, so each request line is visible to
        // the waitFor check at once; the real stream is put back even when action fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            action.run();
            // If until never shows up, the log collected so far is still returned, and the
            // caller's contains check fails with it as the message.
            waitFor(() -> log.toString().contains(until));
        } finally {
            System.setErr(err);
        }
        return log.toString("UTF-8");
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to serverLog and agreeWithConsentEvent.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void pushSettingsAreSavedAndSent() throws Exception {
        MainActivity main = launch();
        // the first start asks for push consent (API 33+, permission granted): decline
        shownView(R.id.push_dialog_disagree).performClick();
        assertEquals("N", new PrefStore(main).getString("PREF_ALIM_VALUE", ""));
        DrawerLayout drawer = openDrawer(main);

        String log = serverLog("update_push_setting", () -> main.findViewById(R.id.btn_alim).performClick());
        assertEquals("Y", new PrefStore(main).getString("PREF_ALIM_VALUE", ""));
        assertEquals(R.drawable.toggle_on, shadowOf(((ImageView) main.findViewById(R.id.iconAlim)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noti_config_ly).getVisibility());
        // The server receives the change as type=update_push_setting with push_agree=Y.
        assertTrue(log, log.contains("type=update_push_setting") && log.contains("push_agree=Y"));

        // quiet time: the switch, then the start and end pickers
        main.findViewById(R.id.btn_alim_manager_setting).performClick();
        // The quiet-time switch reveals the quiet-time row with its start and end fields.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_alim_manner).getVisibility());
        EditText start = main.findViewById(R.id.start_edit);
        EditText end = main.findViewById(R.id.end_edit);
        // Times are shown zero-padded to two digits, so 9 and 5 appear as "09:05".
        pickTime(main, start, 9, 5);
        pickTime(main, end, 22, 30);
        assertEquals("09:05", start.getText().toString());
        assertEquals("22:30", end.getText().toString());
        // Tapping vibration turns it off, which is stored as false.
        main.findViewById(R.id.select_vibration).performClick();
        drawer.closeDrawer(Gravity.RIGHT, false);
        PrefStore prefs = new PrefStore(main);
        assertEquals("Y", prefs.getString("PREF_MANAGER_VALUE", ""));
        assertEquals("09:05", prefs.getString("PREF_MANAGER_START_VALUE", ""));
        assertEquals("22:30", prefs.getString("PREF_MANAGER_END_VALUE", ""));
        assertFalse(prefs.getBoolean("PREF_VIBRATION_VALUE", true));
    }

    private static void pickTime(MainActivity main, EditText input, int hour, int minute) {
        // A touch down and up on the field opens the time picker, which then becomes the latest
        // dialog.
        long now = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, the positive button writes the time into the field, and
        // idling runs the callbacks that were posted.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id in a dialog that is showing. */
    private static View shownView(int id) {
        // Only dialogs that are still showing count, so dismissed dialogs with the same ids are
        // skipped; when none matches, the AssertionError names the id.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
