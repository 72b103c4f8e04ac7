/*
 * Static helpers shared by the app's screens and services, with their shared state held in static
 * fields: the application context, the image options and the three latest dialogs. Each
 * create…Dialog call replaces the reference that the matching dismiss method closes, and setLocale
 * reaches the language dialog through its field. The preference helpers open a fresh PrefStore on
 * every call, so the push tap time, the tapped push's key, the badge count and the token pass
 * between methods only through string keys. init must run before finishAllActivities can act, and
 * checkLoginState calls it first at launch. Many public methods are aliases that forward unchanged
 * to one implementation.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quavalio.powerapp.chagacokr.IntroActivity;
import com.quavalio.powerapp.chagacokr.MainActivity;
import com.quavalio.powerapp.chagacokr.R;
import com.quavalio.powerapp.chagacokr.db.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.model.PushMessage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The app's shared helpers: logging, resource strings, the common alert/confirm/language dialogs,
 * JavaScript on a WebView, dates, device and push keys, the launcher badge, push token sending,
 * foreground checks, the image loader, and the login/session state at launch.
 */
public class AppUtils {

    /**
     * Chooses the android.util.Log priority in log(). Any level other than DEBUG and INFO, ERROR
     * included, falls through to Log.e.
     */
    public enum LogLevel {
        DEBUG, INFO, ERROR
    }

    /**
     * The tag used by the two-argument log overload.
     */
    private static final String TAG = "PowerApp";

    /** The push server's token registration endpoint (the host is mapped by AppConfig.toServer). */
    private static final String TOKEN_URL = "https://pushapp.example/api/push_token.html";

    /** How long the key of a tapped push (PREF_ONETIME_RKEY_VALUE) counts for orders: one day. */
    private static final long RKEY_VALID_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Set by init to the application context rather than an activity, so it can be held
     * statically. finishAllActivities does nothing while this is still null.
     */
    private static Context appContext;
    /**
     * Built lazily by getImageOptions and shared by every caller and by the image loader's
     * defaults.
     */
    private static DisplayImageOptions imageOptions;
    /**
     * The alert last built by createAlertDialog, which dismissAlertDialog closes and clears.
     * Building a new alert replaces the reference, so only the latest alert can be dismissed this
     * way.
     */
    private static Dialog alertDialog;
    /**
     * The same role for the confirm dialog and dismissConfirmDialog.
     */
    private static Dialog confirmDialog;
    /**
     * The latest language dialog, which setLocale updates. Nothing here clears it, so after the
     * first creation setLocale always marks rows on the most recent one.
     */
    private static Dialog languageDialog;

    // ---------------------------------------------------------------- logging

    public static void log(LogLevel level, String message) {
        // Forwards with the shared TAG.
        log(level, TAG, message);
    }

    public static void log(LogLevel level, String tag, String message) {
        // String.valueOf turns a null message into the text "null", so the Log call always gets a
        // string.
        String text = String.valueOf(message);
        switch (level) {
            case DEBUG:
                Log.d(tag, text);
                break;
            case INFO:
                Log.i(tag, text);
                break;
            default:
                Log.e(tag, text);
                break;
        }
    }

    // ---------------------------------------------------------------- resources

    public static String getString(Context context, int resId) {
        // All four resource-string helpers end here and read through the context's current
        // Resources. A string read after setLocale on the same context therefore comes in the new
        // language.
        return context.getResources().getString(resId);
    }

    public static String getResString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getStringRes(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getLocalizedString(Context context, int resId) {
        return getString(context, resId);
    }

    /**
     * Applies a language code ("kr", "en", "jp", "cn", as saved in PREF_SAVED_LOCALE) to the
     * context's resources, and marks that language in the open language dialog.
     */
    public static void setLocale(Context context, String code) {
        Resources resources = context.getResources();
        // Copies the current configuration, so only the locale differs from what the resources
        // already use.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(new Locale(code));
        // updateConfiguration changes this Resources object in place. Views that were inflated
        // earlier keep their old text until they are reloaded.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        // The check marks are updated only once a language dialog exists; otherwise only the
        // locale changes.
        if (languageDialog != null) {
            markLanguage(languageDialog, code);
        }
    }

    // ---------------------------------------------------------------- messages and dialogs

    public static void showMessage(Context context, String message) {
        // Toast.makeText must run on a thread with a Looper, normally the UI thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The common alert: the message and one OK view (R.id.commonAlertDialog_okLayout) whose clicks
     * go to the listener. The dialog is returned unshown; dismissAlertDialog() closes it.
     */
    public static Dialog createAlertDialog(Context context, String message, View.OnClickListener listener, boolean cancelable) {
        // Builds a titleless dialog with a transparent background from the alert layout.
        // cancelable decides whether the back key closes it.
        Dialog dialog = newDialog(context, R.layout.common_alert_dialog, cancelable);
        ((TextView) dialog.findViewById(R.id.commonAlertDialog_messageTv)).setText(message);
        // The dialog does not close itself on OK, so the listener or dismissAlertDialog must close
        // it.
        dialog.findViewById(R.id.commonAlertDialog_okLayout).setOnClickListener(listener);
        alertDialog = dialog;
        return dialog;
    }

    /**
     * Returns the same unshown dialog as createAlertDialog, so the caller must still call show().
     */
    public static Dialog showAlert(Context context, String message, View.OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, message, listener, cancelable);
    }

    public static void dismissAlertDialog() {
        // The field is null before any alert and after a dismiss, so repeated calls do nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public static void dismissAlert() {
        dismissAlertDialog();
    }

    /**
     * Closes only the alert dialog; the confirm and language dialogs are left open.
     */
    public static void dismissDialog() {
        dismissAlertDialog();
    }

    /**
     * The common confirm: the message with OK (R.id.commonConfirmDialog_okLayout) and cancel
     * (R.id.commonConfirmDialog_cancelLayout), both reported to the listener. Returned unshown;
     * dismissConfirmDialog() closes it.
     */
    public static Dialog createConfirmDialog(Context context, String message, View.OnClickListener listener, boolean cancelable) {
        Dialog dialog = newDialog(context, R.layout.common_confirm_dialog, cancelable);
        ((TextView) dialog.findViewById(R.id.commonConfirmDialog_messageTv)).setText(message);
        dialog.findViewById(R.id.commonConfirmDialog_okLayout).setOnClickListener(listener);
        // OK and cancel share one listener, which tells them apart by the clicked view's id
        // (commonConfirmDialog_okLayout or commonConfirmDialog_cancelLayout).
        dialog.findViewById(R.id.commonConfirmDialog_cancelLayout).setOnClickListener(listener);
        confirmDialog = dialog;
        return dialog;
    }

    public static void dismissConfirmDialog() {
        // As with the alert, a second call finds null and does nothing.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * The language picker: Korean, English, Japanese and Chinese rows (each row and its check mark
     * report to the listener), apply and close. setLocale marks the chosen row.
     */
    public static Dialog createLanguageDialog(Context context, View.OnClickListener listener) {
        // Always cancelable, unlike the alert and confirm dialogs, whose callers choose.
        Dialog dialog = newDialog(context, R.layout.common_language_dialog, true);
        // The row and check-mark pairs come first, then apply and close. All ten views share the
        // listener, which must switch on the view id.
        int[] ids = {
                R.id.commonLanguageDialog_koreaLayout, R.id.commonLanguageDialog_koreaCheck,
                R.id.commonLanguageDialog_englishLayout, R.id.commonLanguageDialog_usaCheck,
                R.id.commonLanguageDialog_japanLayout, R.id.commonLanguageDialog_japanCheck,
                R.id.commonLanguageDialog_chinaLayout, R.id.commonLanguageDialog_chinaCheck,
                R.id.commonLanguageDialog_applyTv, R.id.commonLanguageDialog_closeTv
        };
        // findViewById returns null for an id that is not in the layout, so every id here must
        // exist in common_language_dialog.
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
        // Kept so setLocale can update the check marks. No mark is set at creation, so the marks
        // appear only after a setLocale call.
        languageDialog = dialog;
        return dialog;
    }

    private static void markLanguage(Dialog dialog, String code) {
        // codes and checks are parallel arrays: index 0 pairs "kr" with the Korea check, index 1
        // pairs "en" with the usa check, and so on.
        String[] codes = {"kr", "en", "jp", "cn"};
        int[] checks = {
                R.id.commonLanguageDialog_koreaCheck, R.id.commonLanguageDialog_usaCheck,
                R.id.commonLanguageDialog_japanCheck, R.id.commonLanguageDialog_chinaCheck
        };
        for (int i = 0; i < codes.length; i++) {
            // INVISIBLE rather than GONE keeps each row's layout unchanged. A code not in the
            // list, such as "de", hides all four marks.
            dialog.findViewById(checks[i]).setVisibility(codes[i].equals(code) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static Dialog newDialog(Context context, int layout, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView; otherwise the platform throws once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Opens the share sheet for a link, with the title as the chooser's title. */
    public static void shareLink(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // createChooser always shows the app picker under the given title instead of opening a
        // default share target.
        context.startActivity(Intent.createChooser(intent, title));
    }

    // ---------------------------------------------------------------- JavaScript

    /**
     * Runs a script in the page and hands its result to the callback. A leading "javascript:" is
     * dropped, since evaluateJavascript takes the script itself. Call it on the UI thread.
     */
    public static void evaluateJavascript(WebView webView, String script, ValueCallback<String> callback) {
        // For example, "javascript:foo()" becomes "foo()".
        if (script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        // The callback receives the result as a JSON-encoded string, such as "\"abc\"" for a
        // string value or "null".
        webView.evaluateJavascript(script, callback);
    }

    /**
     * This method and the next two are aliases of evaluateJavascript.
     */
    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    public static void runJavascript(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    public static void evaluateJs(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    // ---------------------------------------------------------------- dates

    /** The current time in the given SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss". */
    public static String getCurrentDate(String pattern) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe.
        // Locale.KOREA fixes the digits and the month and day names, while the time zone is the
        // device default. With "yyyyMMdd" the result is always eight digits.
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    /**
     * This method and the next two forward to getCurrentDate unchanged.
     */
    public static String getCurrentTime(String pattern) {
        return getCurrentDate(pattern);
    }

    public static String formatCurrentTime(String pattern) {
        return getCurrentDate(pattern);
    }

    public static String formatNow(String pattern) {
        return getCurrentDate(pattern);
    }

    /**
     * The date the given number of months before today, as {yyyy, MM, dd} (zero-padded), so the
     * three parts joined give yyyyMMdd.
     */
    public static ArrayList<String> getPastDate(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day to the target month's length: one month back from a 31st into a
        // 30-day month gives the 30th. A negative argument moves forward instead.
        calendar.add(Calendar.MONTH, -months);
        ArrayList<String> parts = new ArrayList<String>();
        // Locale.US keeps the padded digits in ASCII.
        parts.add(String.format(Locale.US, "%04d", calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, hence the +1: January reads 0 and prints as "01".
        parts.add(String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1));
        parts.add(String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)));
        return parts;
    }

    /**
     * Days from the first yyyyMMdd date to the second: negative when the second lies before the
     * first. A date that does not parse gives 0.
     */
    public static long compareDate(String from, String to) {
        // Both dates are parsed as midnight in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        try {
            // The result is to minus from: from the 1st to the 10th of a month gives 9, and
            // swapping the two gives -9.
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            // Dividing as a double and rounding absorbs a 23- or 25-hour daylight-saving day. For
            // example, 23 hours gives 0.958, which rounds to 1, where integer division would give
            // 0.
            return Math.round(diff / (24.0 * 60 * 60 * 1000));
        } catch (ParseException e) {
            // A parse failure is only logged, so callers cannot tell it apart from two equal
            // dates.
            log(LogLevel.ERROR, "compareDate : " + e.getMessage());
            return 0;
        }
    }

    /**
     * True when the installed version ("1.2.3") is lower than the required one, compared number by
     * number; a missing part counts as 0.
     */
    public static boolean isUpdateRequired(String installed, String required) {
        // If either value is null, no update is required.
        if (installed == null || required == null) {
            return false;
        }
        // split takes a regular expression, so the dot is escaped; "1.2" gives {"1","2"}.
        String[] have = installed.split("\\.");
        String[] need = required.split("\\.");
        // Compares the versions numerically part by part. For installed "1.2.3" against required
        // "1.10", part 0 ties at 1, and in part 1, 2 < 10 gives true, although a string comparison
        // would rank "2" above "10". Comparing "1.2" with "1.2.0" ties on every part and gives
        // false.
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            long h = i < have.length ? versionNumber(have[i]) : 0;
            long n = i < need.length ? versionNumber(need[i]) : 0;
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static long versionNumber(String part) {
        // All non-digits are dropped, so "3b" counts as 3, "rc1" as 1, and a part with no digits
        // as 0.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---------------------------------------------------------------- device and keys

    /** The device's Android id; a random id kept in the preferences where the system has none. */
    public static String getDeviceId(Context context) {
        // The system id is tried first on every call; the stored fallback is read only when that
        // id is null or empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            PrefStore prefs = new PrefStore(context);
            id = prefs.getString("PREF_DEVICE_ID", "");
            // The random id is generated once and saved, so later calls on a device without an
            // Android id return the same UUID.
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
                prefs.putString("PREF_DEVICE_ID", id);
            }
        }
        return id;
    }

    public static String getDeviceKey(Context context) {
        return getDeviceId(context);
    }

    /** The device's push token (PREF_TOKEN_VALUE), "" when none is stored. */
    public static String getRegistrationKey(Context context) {
        // This is the value sendToken stores when its store flag is set.
        String token = new PrefStore(context).getString("PREF_TOKEN_VALUE", "");
        return token == null ? "" : token;
    }

    /**
     * The key of the last tapped push (PREF_ONETIME_RKEY_VALUE) while it is valid: one day from its
     * input time (PREF__ONETIME__RKEY_INPUT_TIME, "yyyy-MM-dd HH:mm:ss"). An expired key is erased.
     * "" when there is none.
     */
    public static String getRkey(Context context) throws ParseException {
        PrefStore prefs = new PrefStore(context);
        String key = prefs.getString("PREF_ONETIME_RKEY_VALUE", "");
        String time = prefs.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
        // The key and its input time must both be present. A key without a time, before
        // saveNotiClickTime has run, counts as none and is kept.
        if (key == null || key.isEmpty() || time == null || time.isEmpty()) {
            return "";
        }
        // The time is parsed in the device time zone, the same zone saveNotiClickTime formats it
        // in, so the difference below is real elapsed time. Text in another pattern throws
        // ParseException out to the caller.
        Date input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(time);
        // The check is strictly greater than 86,400,000 ms: a key entered 23 hours ago is
        // returned, and one entered 25 hours ago is erased.
        if (System.currentTimeMillis() - input.getTime() > RKEY_VALID_MILLIS) {
            // Both values are cleared together, so the next call returns "" at the emptiness check
            // without parsing.
            prefs.putString("PREF_ONETIME_RKEY_VALUE", "");
            prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", "");
            return "";
        }
        return key;
    }

    /**
     * Alias of getRkey.
     */
    public static String getMemberKey(Context context) throws ParseException {
        return getRkey(context);
    }

    /**
     * The push tap that opened the app (PREF_LAUNCH_TIME, "yyyyMMddHHmmss", stored by IntroActivity
     * from the "noticlick" extra) becomes the input time of the tapped push's key.
     */
    public static void saveNotiClickTime(Context context) throws ParseException {
        PrefStore prefs = new PrefStore(context);
        String clicked = prefs.getString("PREF_LAUNCH_TIME", "");
        if (clicked == null || clicked.isEmpty()) {
            // With no recorded tap, the input time is left as it is.
            return;
        }
        // Converts the fourteen-digit yyyyMMddHHmmss tap time into the dashed pattern that getRkey
        // parses. PREF_LAUNCH_TIME is not cleared, so each call rewrites the input time from the
        // same tap, and the key's one-day window stays tied to that tap rather than to this call.
        Date time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse(clicked);
        prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(time));
    }

    /**
     * Alias of saveNotiClickTime.
     */
    public static void resetNotiTime(Context context) throws ParseException {
        saveNotiClickTime(context);
    }

    /** On leaving the screen: a tapped push's key that has expired is erased from the preferences. */
    public static void persistState(Context context) throws ParseException {
        // Called only for its side effect: the returned key is discarded, and the expiry check in
        // getRkey does the erasing. A malformed stored time makes this throw ParseException.
        getRkey(context);
    }

    /** The install referrer kept in PREF_INSTALL_REFERRER, "" when none. */
    public static String getInstallReferrer(Context context) {
        String referrer = new PrefStore(context).getString("PREF_INSTALL_REFERRER", "");
        return referrer == null ? "" : referrer;
    }

    /**
     * The key hash of the app's signing certificate (SHA-1, Base64 without line breaks), or null
     * when it cannot be read.
     */
    public static String getAuthCode(Activity activity) {
        try {
            // Only the first certificate is hashed, so with several signers the result depends on
            // their order.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature signature = info.signatures[0];
            // "SHA" selects SHA-1, whose 20-byte digest encodes to 28 Base64 characters.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(signature.toByteArray());
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean hasUsim(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. An absent, PIN- or PUK-locked, or unknown SIM gives false,
        // as does a device with no telephony service.
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and isConnected also
        // excludes a network that is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    // ---------------------------------------------------------------- badge and push

    /** Shows the count on the launcher icon (launchers that take the BADGE_COUNT_UPDATE broadcast). */
    public static void setBadgeCount(Context context, int count) {
        // The broadcast is sent every time; launchers that don't handle this action simply show no
        // badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The badge is tied to IntroActivity's component in this package.
        intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
        context.sendBroadcast(intent);
    }

    /** A push has arrived: the stored badge count (PREF_BADGE_COUNT) goes up by one. */
    public static void notifyPushReceived(Context context) {
        PrefStore prefs = new PrefStore(context);
        // Starts from 0 when no count is stored, so the first push shows 1.
        int count = prefs.getInt("PREF_BADGE_COUNT", 0) + 1;
        prefs.putInt("PREF_BADGE_COUNT", count);
        setBadgeCount(context, count);
    }

    /** The newest stored push (db.BookmarkDbHelper), or null when none is stored. */
    public static PushMessage getPushMessage(Context context) {
        BookmarkDbHelper db = new BookmarkDbHelper(context);
        // The helper is opened and closed around a single read. The first element is taken as the
        // newest, so the order comes from getPushList.
        db.open();
        List<PushMessage> list = db.getPushList();
        db.close();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The form a member's request to the shop's app API starts with: the shop, the request type,
     * the member (Base64 of PREF_USER_ID), the push token, the device and the OS.
     */
    static List<NameValuePair> memberParams(Context context, String type) {
        PrefStore prefs = new PrefStore(context);
        String userId = prefs.getString("PREF_USER_ID", "");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", type));
        // The member id is Base64-encoded with NO_WRAP; for example "ab" becomes "YWI=", and a
        // missing id encodes as the empty string.
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString((userId == null ? "" : userId).getBytes(), Base64.NO_WRAP)));
        params.add(new BasicNameValuePair("token", prefs.getString("PREF_TOKEN_VALUE", "")));
        // getDeviceId may generate and store a fallback id as part of this call.
        params.add(new BasicNameValuePair("device_id", getDeviceId(context)));
        params.add(new BasicNameValuePair("os", "ANDROID"));
        return params;
    }

    /**
     * Sends the push token to the push server with the shop, the device and the member. store keeps
     * the token as PREF_TOKEN_VALUE first; inBackground sends it on a new thread (the request
     * blocks).
     */
    public static void sendToken(Context context, final String token, boolean store, boolean inBackground) {
        PrefStore prefs = new PrefStore(context);
        if (store) {
            // Stored before sending, so the token is kept even if the request fails.
            prefs.putString("PREF_TOKEN_VALUE", token);
        }
        String userId = prefs.getString("PREF_USER_ID", "");
        if (userId == null) {
            userId = "";
        }
        // Push consent defaults to "Y" when the member has never set it.
        String alimValue = prefs.getString("PREF_ALIM_VALUE", "Y");

        // Final so the Runnable, which may run on another thread, can read it. The list is filled
        // completely before any thread starts.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", AppConfig.SHOP_ID));
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("device_id", getDeviceId(context)));
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));
        params.add(new BasicNameValuePair("push_agree", alimValue));
        params.add(new BasicNameValuePair("os", "ANDROID"));

        Runnable send = new Runnable() {
            @Override
            public void run() {
                String reply = new HttpClient().request(TOKEN_URL, HttpClient.POST, params);
                // The reply is only logged; nothing checks it or retries the request.
                log(LogLevel.DEBUG, "push token : " + reply);
            }
        };
        if (inBackground) {
            // Starts a new thread per call without joining it, so sendToken returns before the
            // server answers.
            new Thread(send).start();
        } else {
            // Runs on the caller's thread. On the main thread Android throws
            // NetworkOnMainThreadException for the request, so this path is only for background
            // callers.
            send.run();
        }
    }

    /** Loads a picture synchronously; null when the URL is empty or the download fails. */
    public static Bitmap getBitmapFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // The URL goes through AppConfig.toServer first. A malformed URL raises
            // MalformedURLException, which is an IOException, so it also ends in the catch and
            // returns null.
            conn = (HttpURLConnection) new URL(AppConfig.toServer(url)).openConnection();
            InputStream in = conn.getInputStream();
            // decodeStream returns null when the data is not an image, so null can also mean an
            // undecodable reply.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            log(LogLevel.ERROR, "getBitmapFromUrl : " + e.getMessage());
            return null;
        } finally {
            // disconnect runs whether or not the read succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- foreground checks

    /** The package of the top activity of the most recent task, or null. */
    public static String getTopTaskPackage(ActivityManager activityManager) {
        // getRunningTasks(1) asks for the single most recent task. Newer systems return only the
        // caller's own tasks, so another app's package is rarely seen.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    /** The first running process when it is in the foreground, or null. */
    public static String getTopProcessPackage(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return null;
        }
        // Only the first entry is examined, in the system's order, so a foreground process further
        // down the list still gives null.
        ActivityManager.RunningAppProcessInfo top = processes.get(0);
        if (top.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return null;
        }
        return top.processName;
    }

    /** True when this app's process is in the foreground. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Every process is checked, so the answer does not depend on list order. The match
        // requires a process name equal to the package name, which is the name of the app's
        // default process.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- images

    /**
     * Sets up the image loader once (memory and disk cache, requests mapped by AppConfig.toServer)
     * and keeps the application context.
     */
    public static void init(Context context) {
        // The application context outlives every activity, so holding it statically keeps no
        // screen alive.
        appContext = context.getApplicationContext();
        // ImageLoader is a singleton, and setup is skipped once it is initialized, so init can be
        // called from every launch path.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                    .defaultDisplayImageOptions(getImageOptions())
                    .imageDownloader(new ServerImageDownloader(appContext))
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /** The display options of the app's images: cached in memory and on disk. */
    public static DisplayImageOptions getImageOptions() {
        // Built on the first call and reused afterwards.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return imageOptions;
    }

    /**
     * An image downloader whose network connections go to AppConfig.toServer(url) instead of the
     * URL as given; all other downloading behaviour is inherited.
     */
    private static class ServerImageDownloader extends BaseImageDownloader {
        ServerImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            // Only network URIs reach createConnection; file, content and drawable URIs are
            // handled by the base class's own readers without mapping.
            return super.createConnection(AppConfig.toServer(url), extra);
        }
    }

    /**
     * The picture file at path, decoded at a quarter of its size (as the picker decodes it) and
     * turned by the given degrees.
     */
    public static Bitmap rotateBitmap(String path, int degrees) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 keeps every fourth pixel on each axis, so a 4000×3000 photo decodes to
        // 1000×750, a sixteenth of the memory.
        options.inSampleSize = 4;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the rotated bounds, so 90 degrees turns 1000×750 into
        // 750×1000; filter true smooths the resampling.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The text drawn as a black-on-white barcode of the given format and size; text the format can't hold (e.g. empty) throws WriterException. */
    public static Bitmap createBarcode(String text, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix;
        try {
            // encode reports unsupported input, such as a format without a writer, as
            // IllegalArgumentException. It is rewrapped so callers handle one checked exception.
            matrix = new MultiFormatWriter().encode(text, format, width, height);
        } catch (IllegalArgumentException e) {
            throw new WriterException(e);
        }
        // The matrix can be larger than the requested size when the code needs more modules than
        // fit, so the bitmap follows the matrix rather than width and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row: pixel (x, y) sits at y*w + x, which is the layout
                // setPixels reads with stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // ---------------------------------------------------------------- settings, session, screens

    /** The map's keys ordered by their values, smallest first. */
    public static List<String> sortedKeys(final Map<String, Integer> map) {
        // The keys are copied, so sorting leaves the map untouched. Collections.sort is stable, so
        // keys with equal values keep the map's iteration order. For example, {a=3, b=1, c=2}
        // gives [b, c, a].
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return map.get(a).compareTo(map.get(b));
            }
        });
        return keys;
    }

    /**
     * At launch: sets up the shared state (init) and restores the login state, which a stored
     * auto-login with a member id means (powerappLogin stores both, logout clears them).
     */
    public static void checkLoginState(Context context) {
        // init runs first so appContext and the image loader are ready before any screen uses
        // them.
        init(context);
        PrefStore prefs = new PrefStore(context);
        String userId = prefs.getString("PREF_USER_ID", "");
        // Both conditions must hold: auto-login "Y" and a non-empty member id. With auto-login
        // off, a stored id alone does not count as logged in.
        boolean loggedIn = "Y".equals(prefs.getString("PREF_AUTOLOGIN_VALUE", ""))
                && userId != null && !userId.isEmpty();
        SessionManager.getInstance().setLoggedIn(loggedIn);
    }

    /**
     * False when the device is set to destroy every activity as soon as the user leaves it
     * (developer option "Don't keep activities"), which the app's screens cannot work with.
     */
    public static boolean isSettingValid(Context context) {
        // The setting is read with a default of 0, so a missing value counts as valid; 1 means
        // activities are finished as soon as the user leaves them.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 0;
    }

    /** Before the settings are loaded again: the session state of the previous load is dropped. */
    public static void resetSession(Activity activity) {
        SessionManager.getInstance().refresh();
    }

    /** Brings up the main screen; an activity that is the main screen already stays as it is. */
    public static void startMain(Activity activity) {
        // Returns early so the main screen is not restarted over itself.
        if (activity instanceof MainActivity) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, and
        // SINGLE_TOP with it delivers the intent to that instance through onNewIntent instead of
        // recreating it. When no MainActivity is in the task, a new one starts on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Finishes every task of the app, with all its activities. */
    public static void finishAllActivities() {
        // Before init has run, appContext is null and the call does nothing.
        if (appContext == null) {
            return;
        }
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks, and finishAndRemoveTask also removes each task
        // from the recent-apps list.
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
