package com.quavalio.powerapp.chagacokr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.BottomMenu;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Used as the Context for dialogs and toasts, and cast to MainActivity when a language is
     * applied, so it must hold a MainActivity.
     */
    private static Context appContext;

    private Dialog progressDialog = null;
    private String currentUrl = null;

    /**
     * Locale that was active before the first pick in the language dialog; null when no pick is
     * pending.
     */
    private String pendingTitle = null;
    /**
     * Locale code that a pick in the language dialog sets to "kr", "en", "jp" or "cn".
     */
    private String currentLocale = null;

    // ─── Alarm / keyword state ───────────────────────────────────────────────
    private String alimValue, managerValue;
    // ─── View containers / controls ──────────────────────────────────────────
    private LinearLayout alarmOptionsLayout;
    private ImageView alarmToggle, managerToggle;
    private EditText managerStartInput, managerEndInput;
    private LinearLayout alimDetailLayout;
    private LinearLayout alimManagerButton;
    private TextView headerText, alarmStatusText;

    private FrameLayout baseContainer2;
    private LinearLayout headerLayout2;

    private DrawerLayout drawerLayout;
    private Bitmap barcodeBitmap;
    private final Handler handler = new Handler();
    private String pendingUrl = null;
    private int retryCount = 0;
    private boolean isClickBlocked = false;
    private boolean isEnlarged = false;

    private boolean alarmScheduled = false;

    /**
     * Static fields are shared across instances. The alert fields are set when an alert is shown,
     * and dialogShowing is cleared by the alert's OK handler.
     */
    public static WebView mainWebView;
    public static boolean dialogShowing;
    public static Dialog alertDialog;
    public static String alertMessage;
    public static View.OnClickListener clickListener;
    public static JsResult pendingJsResult;

    /**
     * Logs the result of JavaScript evaluated in the main WebView.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(final String value) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
        }
    };

    /**
     * Click handler for the header/footer navigation items and the side drawer controls.
     */
    @Override
    public void onClick(final View view) {
        // While isClickBlocked is set, every click is ignored, drawer controls included.
        if (isClickBlocked) return;

        String url = null;
        // Login-gated cases branch on this value. True goes straight to handleLoginRedirect. False
        // asks the page to run checkPowerappLoginState(), whose result is only logged by
        // valueCallback.
        final boolean loggedIn = isNotHomePage();
        final PrefStore prefs = new PrefStore(this);
        // Fixed to Locale.KOREA so the date text does not follow the device locale. The pattern
        // gives digits and dots only.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        final String currentDate = sdf.format(new Date());
        final BottomMenu bottomMenu = BottomMenu.getInstance();
        // This local handler shadows the handler field. Every sendEmptyMessage(1) in this method
        // goes to a new SessionEventHandler, not to the field.
        final Handler handler = new SessionEventHandler();
        // Header and footer items are matched on drawable resource ids and drawer controls on view
        // ids. A header or footer view's cases are reached only when its view id equals the
        // drawable id.
        switch (view.getId()) {
            case R.drawable.back:
                goBackInWebView();
                break;
            case R.drawable.forword:
                if (mainWebView.canGoForward())
                    mainWebView.goForward();
                else
                    Toast.makeText(this, AppUtils.getStringRes(appContext, R.string.notFindMovePage_txt), Toast.LENGTH_SHORT).show();
                break;
            case R.drawable.refresh:
                mainWebView.reload();
                break;
            case R.drawable.home:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/");
                break;
            case R.drawable.category:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/category.html");
                break;
            case R.drawable.basket:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/basket.html");
                break;

            case R.drawable.search:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.DELIVERY);
                if (loggedIn) {
                    handleLoginRedirect(null, SessionManager.PushType.DELIVERY);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.drawable.btn_search:
                Toast.makeText(this, AppUtils.getStringRes(appContext, R.string.afterOfferSmartSearch_txt), Toast.LENGTH_LONG).show();
                break;
            case R.drawable.invite:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.INVITE);
                if (loggedIn) {
                    handleLoginRedirect(null, SessionManager.PushType.INVITE);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.drawable.review:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.REVIEW);
                if (loggedIn) {
                    // The footer review item passes a target page, while the drawer review button
                    // passes null.
                    handleLoginRedirect(AppConfig.baseUrl + "m/simple_review.html", SessionManager.PushType.REVIEW);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.drawable.push:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.PUSH);
                // The push tab sends message 1 first, then resets the alarm views with both flags
                // false.
                handler.sendEmptyMessage(1);
                updateAlarmViews(false, false);
                break;
            case R.drawable.more:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.MORE);
                handler.sendEmptyMessage(1);
                break;
            case R.drawable.scrap:
                AppUtils.shareLink(this, mainWebView.getUrl(), getString(R.string.pageShare_txt));
                break;
            case R.drawable.my:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                break;
            case R.drawable.custom_1:
                // If there is no item in this slot, the tap does nothing. custom_2 and custom_3
                // below follow the same rules for slots 1 and 2.
                final BottomMenu.MenuItem custom01 = bottomMenu.getItem(0);
                if (custom01 != null) {
                    // An exact "baro.html" link goes through openPage, and the break leaves the
                    // switch. Any other link is loaded under /m/ of the shop base URL.
                    if (custom01.link != null && custom01.link.equals("baro.html")) {
                        openPage(custom01.link);
                        break;
                    }

                    // The current URL goes along as a UTF-8 encoded return parameter. If it cannot
                    // be built, for example when getUrl() returns null and encode throws, the
                    // catch leaves the switch and nothing is loaded.
                    if (custom01.link != null && custom01.link.contains("barotalk_user_link.html")) {
                        String url_return = null;
                        try {
                            url_return = mainWebView.getUrl();
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom01.link + "?return=" + URLEncoder.encode(url_return, "utf-8"));
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom01.link);
                    }
                }
                break;
            case R.drawable.custom_2:
                final BottomMenu.MenuItem custom02 = bottomMenu.getItem(1);
                if (custom02 != null) {
                    if (custom02.link != null && custom02.link.equals("baro.html")) {
                        openPage(custom02.link);
                        break;
                    }
                    if (custom02.link != null && custom02.link.contains("barotalk_user_link.html")) {
                        String url_return = null;
                        try {
                            url_return = mainWebView.getUrl();
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom02.link + "?return=" + URLEncoder.encode(url_return, "utf-8"));
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom02.link);
                    }
                }
                break;
            case R.drawable.custom_3:
                final BottomMenu.MenuItem custom03 = bottomMenu.getItem(2);
                if (custom03 != null) {
                    if (custom03.link != null && custom03.link.equals("baro.html")) {
                        openPage(custom03.link);
                        break;
                    }
                    if (custom03.link != null && custom03.link.contains("barotalk_user_link.html")) {
                        String url_return = null;
                        try {
                            url_return = mainWebView.getUrl();
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom03.link + "?return=" + URLEncoder.encode(url_return, "utf-8"));
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom03.link);
                    }
                }
                break;
            case R.id.btn_invite:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.INVITE);
                if (loggedIn) {
                    handleLoginRedirect(null, SessionManager.PushType.INVITE);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.btn_qna:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.QNA);
                if (loggedIn) {
                    url = AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite";
                    handleLoginRedirect(url, SessionManager.PushType.QNA);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.btn_delivery:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.DELIVERY);
                if (loggedIn) {
                    handleLoginRedirect(null, SessionManager.PushType.DELIVERY);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.btn_review:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.REVIEW);

                // Gravity 5 is Gravity.RIGHT, so this is the right-hand drawer. The drawer cases
                // all toggle: a closed drawer opens and an open one closes.
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }

                if (loggedIn) {
                    handleLoginRedirect(null, SessionManager.PushType.REVIEW);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.user_info_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                drawerLayout.closeDrawer(5);
                break;
            case R.id.user_reserve_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.closeDrawer(5);
                break;
            case R.id.user_point_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.closeDrawer(5);
                break;
            case R.id.user_coupon_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/coupon_list.html");
                drawerLayout.closeDrawer(5);
                break;
            case R.id.user_emoney_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.closeDrawer(5);
                break;

            case R.id.open_source_text:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }

                // The activity starts 100 ms later on the main thread, after the drawer toggle has
                // been issued.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent openSourceIntent = new Intent(MainActivity.this, OpenSourceActivity.class);
                        startActivity(openSourceIntent);
                    }
                }, 100);
                break;
            case R.id.btn_update:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }
                url = AppConfig.baseUrl + "m/join_us.html";
                mainWebView.loadUrl(url);
                break;
            case R.id.btn_join:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }

                // Any stored value other than exactly "false" loads the page; "false" shows the
                // alert instead.
                if (!AppConfig.settings.get(AppConfig.KEY_LOGGED_IN).equals("false")) {
                    url = AppConfig.baseUrl + "m/join_contract.html";
                    mainWebView.loadUrl(url);
                } else {
                    // The listener, message and dialog go into static fields. Only the OK layout
                    // is handled: it dismisses the alert and clears dialogShowing, which is set
                    // just before show().
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAlert();
                                    dialogShowing = false;
                                    break;
                            }
                        }
                    };
                    alertMessage = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
                    dialogShowing = true;
                    alertDialog.show();
                }
                break;
            case R.id.btn_child_login:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }

                if (!AppConfig.settings.get(AppConfig.KEY_LOGGED_IN).equals("false")) {
                    url = AppConfig.baseUrl + "m/login.html";
                    mainWebView.loadUrl(url);
                } else {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAlert();
                                    dialogShowing = false;
                                    break;
                            }
                        }
                    };
                    alertMessage = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
                    dialogShowing = true;
                    alertDialog.show();
                }
                break;
            case R.id.btn_version_info:
                // The store page opens only when an update is forced or updateVersion is empty;
                // otherwise the tap does nothing.
                if (AppConfig.forceUpdate || AppConfig.updateVersion.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;
            case R.id.btn_language:
                View.OnClickListener languageListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remember the locale active before the dialog so closing it can restore that locale
                        if (pendingTitle == null) {
                            pendingTitle = currentLocale;
                        }
                        switch (v.getId()) {
                            case R.id.commonLanguageDialog_koreaLayout:
                            case R.id.commonLanguageDialog_koreaCheck:
                                // Picking the locale that is already active returns at once, so
                                // setLocale runs only on a real change. The same holds for the
                                // other three languages.
                                if (currentLocale.equals("kr")) {
                                    return;
                                }
                                currentLocale = "kr";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;
                            case R.id.commonLanguageDialog_usaCheck:
                            case R.id.commonLanguageDialog_englishLayout:
                                if (currentLocale.equals("en")) {
                                    return;
                                }
                                currentLocale = "en";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;
                            case R.id.commonLanguageDialog_japanCheck:
                            case R.id.commonLanguageDialog_japanLayout:
                                if (currentLocale.equals("jp")) {
                                    return;
                                }
                                currentLocale = "jp";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;
                            case R.id.commonLanguageDialog_chinaCheck:
                            case R.id.commonLanguageDialog_chinaLayout:
                                if (currentLocale.equals("cn")) {
                                    return;
                                }
                                currentLocale = "cn";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;

                            case R.id.commonLanguageDialog_applyTv:
                                prefs.put("PREF_SAVED_LOCALE", currentLocale);

                                ((MainActivity) appContext).finishAffinity();

                                Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // finishAffinity closes this task's activities, and IntroActivity
                                // is started in a new, cleared task. System.exit(0) then ends the
                                // process, so the locale must be saved before these steps; nothing
                                // after this line runs.
                                System.exit(0);
                                break;
                            case R.id.commonLanguageDialog_closeTv:
                                // Undoes picks that were never applied by restoring the locale
                                // remembered at the first pick. Only the field is restored;
                                // setLocale is called with it again the next time the dialog
                                // opens.
                                if (pendingTitle != null) {
                                    currentLocale = pendingTitle;
                                    pendingTitle = null;
                                }
                                // Dropping the dialog makes the next tap build a new one with a
                                // fresh listener.
                                progressDialog.dismiss();
                                progressDialog = null;
                                break;

                        }
                    }
                };

                // The dialog is built once and reused until it is closed with closeTv. Its
                // listener, and the prefs it writes to, come from the click that built it.
                if (progressDialog == null) {
                    progressDialog = AppUtils.createLanguageDialog(appContext, languageListener);
                }

                progressDialog.show();
                // Re-applies the current locale every time the dialog opens, which also brings
                // back a locale restored by closeTv.
                AppUtils.setLocale(appContext, currentLocale);

                break;
            case R.id.ly_close2:
            case R.id.ly_close:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }
                break;

            case R.id.btn_push:
                updateAlarmViews(false, false);
                SessionManager.getInstance().recordEvent(SessionManager.PushType.PUSH);

                // Message 1 is sent whether the drawer was open or closed; only the direction of
                // the toggle differs.
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                    handler.sendEmptyMessage(1);
                } else {
                    drawerLayout.openDrawer(5);
                    handler.sendEmptyMessage(1);
                }
                break;

            case R.id.btn_alim:
                // Below API 33 there is no runtime notification permission, so the toggle goes
                // straight to the on/off logic.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33) below
                    alarmStatusText.setText(getString(R.string.alim_noti_txt));
                    // Only "N" turns alerts on; any other value opens the off dialog. The new
                    // value is saved before any task runs, and the detail rows follow the manager
                    // setting.
                    if (alimValue.equals("N")) {
                        String toastPrefix = AppUtils.getStringRes(appContext, R.string.push_on_toast_msg);
                        // The prefix is followed by a second line holding the sender and the date,
                        // as "sender (date)", with the date in the yyyy.MM.dd pattern built above.
                        String toastFormat = toastPrefix + "\n%s (%s)";
                        if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                            alarmToggle.setImageResource(R.drawable.toggle_on);
                        } else {
                            alarmToggle.setImageResource(R.drawable.toggle_on);
                        }

                        setBottomLayoutVisible(true);
                        alimValue = "Y";
                        prefs.put("PREF_ALIM_VALUE", alimValue);
                        if (managerValue.equals("N")) {
                            alimDetailLayout.setVisibility(View.GONE);
                        } else {
                            alimDetailLayout.setVisibility(View.VISIBLE);
                        }

                        alarmOptionsLayout.setVisibility(View.VISIBLE);
                        alimManagerButton.setVisibility(View.VISIBLE);

                        if (SessionManager.getInstance().isLoggedIn()) {
                            View view2 = findViewById(R.id.fl_activity_base_container);
                            // Runs only for a logged-in session. The get() below holds the UI
                            // thread until this task ends, so it always finishes before
                            // AlarmSyncTask starts. An interrupt or a failure inside the task is
                            // only printed, and the flow still goes on to the sync and the toast.
                            AsyncTask<String, Void, Boolean> tokenTask = new ActionLimiter(this, false, view2).execute(alimValue);
                            try {
                                tokenTask.get(); // Task가 완료될 때까지 블록
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }

                        new AlarmSyncTask(this, alimValue).execute();
                        AppUtils.showMessage(this, String.format(toastFormat, AppConfig.settings.get(AppConfig.KEY_SENDER), currentDate));
                    } else {
                        showPushOffDialog(currentDate);
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33) or later
                    // POST_NOTIFICATIONS 권한 확인
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission the toggle is shown off, a toast explains why,
                        // and the app's settings page opens. alimValue and the stored preference
                        // are left as they were.
                        alarmStatusText.setText(getString(R.string.alim_noti_txt) + getString(R.string.slide_alarm_txt));
                        alarmToggle.setImageResource(R.drawable.toggle_off);
                        AppUtils.showMessage(this, AppUtils.getStringRes(appContext, R.string.toggle_disabled_text));

                        // 설정 화면으로 이동하도록 인텐트 추가
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The package URI points the settings screen at this app's own details
                        // page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        alarmStatusText.setText(getString(R.string.alim_noti_txt));
                        if (alimValue.equals("N")) {
                            String toastPrefix = AppUtils.getStringRes(appContext, R.string.push_on_toast_msg);
                            String toastFormat = toastPrefix + "\n%s (%s)";
                            if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                                alarmToggle.setImageResource(R.drawable.toggle_on);
                            } else {
                                alarmToggle.setImageResource(R.drawable.toggle_on);
                            }

                            setBottomLayoutVisible(true);
                            alimValue = "Y";
                            prefs.put("PREF_ALIM_VALUE", alimValue);
                            if (managerValue.equals("N")) {
                                alimDetailLayout.setVisibility(View.GONE);
                            } else {
                                alimDetailLayout.setVisibility(View.VISIBLE);
                            }

                            alarmOptionsLayout.setVisibility(View.VISIBLE);
                            alimManagerButton.setVisibility(View.VISIBLE);

                            if (SessionManager.getInstance().isLoggedIn()) {
                                View view2 = findViewById(R.id.fl_activity_base_container);
                                // Same order as the path below API 33: this task is waited on
                                // before AlarmSyncTask runs and before the toast is shown.
                                AsyncTask<String, Void, Boolean> tokenTask = new ActionLimiter(this, false, view2).execute(alimValue);
                                try {
                                    tokenTask.get(); // Task가 완료될 때까지 블록
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }

                            new AlarmSyncTask(this, alimValue).execute();
                            AppUtils.showMessage(this, String.format(toastFormat, AppConfig.settings.get(AppConfig.KEY_SENDER), currentDate));
                        } else {
                            showPushOffDialog(currentDate);
                        }
                    }
                }

                break;

            case R.id.btn_event:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }

                url = AppConfig.baseUrl + "/m/product_list.html?xcode=050";
                mainWebView.loadUrl(url);
                break;

            case R.id.bacode_btn: {
                Intent intent = new Intent(this, ResizeBacode.class);
                // The bitmap travels as a Parcelable extra; if barcodeBitmap has not been set, the
                // extra is null.
                intent.putExtra("bitmap", barcodeBitmap);
                startActivity(intent);
                break;
            }

            case R.id.btn_alim_manager_setting:
                // Turning the manager on puts the saved start and end values into the inputs, or
                // empty text when none are saved. Turning it off only hides the rows, and the
                // saved values stay.
                if (managerValue.equals("N")) {
                    if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                        managerToggle.setImageResource(R.drawable.toggle_on);
                    } else {
                        managerToggle.setImageResource(R.drawable.toggle_on);
                    }

                    managerValue = "Y";
                    prefs.put("PREF_MANAGER_VALUE", managerValue);

                    String start_value = prefs.get("PREF_MANAGER_START_VALUE", "");
                    String end_value = prefs.get("PREF_MANAGER_END_VALUE", "");
                    alimDetailLayout.setVisibility(View.VISIBLE);
                    managerStartInput.setText(start_value);
                    managerEndInput.setText(end_value);
                } else {
                    if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                        managerToggle.setImageResource(R.drawable.toggle_off);
                    } else {
                        managerToggle.setImageResource(R.drawable.toggle_off);
                    }
                    managerValue = "N";
                    prefs.put("PREF_MANAGER_VALUE", managerValue);

                    alimDetailLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_alim_keyword:
                if (drawerLayout.isDrawerOpen(5)) {
                    drawerLayout.closeDrawer(5);
                } else {
                    drawerLayout.openDrawer(5);
                }

                Intent intent = new Intent(MainActivity.this, KeywordActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
