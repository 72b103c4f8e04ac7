package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.chagacokr.location.AlarmReceiver;
import com.quavalio.powerapp.chagacokr.location.LocationAlarmManager;
import com.quavalio.powerapp.chagacokr.model.PushMessage;
import com.quavalio.powerapp.chagacokr.receiver.NotificationReceiver;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.PushRegisterTask;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 메인 액티비티
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static fields are shared by every MainActivity instance and outlive any single one. The
     * root-check dialog below stores its message, dialog and click listener here, and sets
     * alertShowing to true when it shows and to false after OK.
     */
    private static Context appContext;
    public static WebView mainWebView;
    public static long launchTime;
    public static long splashEndTime;
    public static boolean alertShowing;
    public static Dialog alertDialog;
    public static String alertMessage;
    public static JsResult jsResult;
    public static View.OnClickListener alertClickListener;
    private LinearLayout headerLayout;
    private ImageView splashImage;
    private LinearLayout bottomLayout;
    private LinearLayout menuLayout;
    private FrameLayout mainContainer;
    private String mLocationValue;
    private ImageView mLocationAlarmIcon;
    private TextView titleText;
    private SessionManager mSessionManager;
    private String managerValue;
    private String mSecureKey;
    private String mKey;
    private String mDirectLink;
    private String mExtraQuery;
    private String mNotiTime;
    private ImageView alarmImage;
    private LinearLayout alarmLayout;
    private WebView mWebView;
    private EditText managerStartInput;
    private DrawerLayout drawerLayout;
    private EditText managerEndInput;
    private ImageView logoImage;
    private ImageView menuImage;
    private Bitmap splashBitmap;
    private LinearLayout contentLayout;
    private float xAtDown;
    private Dialog mProgDlg = null;
    private String mFacebookDeferredUrl = null;
    /**
     * Set to true once the deferred URL has been loaded, so a later message 1 does not load it
     * again.
     */
    boolean Url = false;
    private boolean mActiveFlag = false;
    /**
     * True from the first opening slide until the drawer is fully opened or closed. Within that
     * window checkPowerappLoginState runs at most once.
     */
    private boolean drawerToggling = false;
    private String mInitialUrl = null;
    private boolean mCancelable = true;
    private String mCurrentUrl = null;
    private boolean mInitialized = false;
    private boolean isShared = false;
    private String mPendingUrl = null;
    private int mPage = 0;
    private boolean mAutoLoginFlag = false;
    private boolean alimEnabled = false;
    /**
     * Only logs what the page's JavaScript returns. No result is acted on.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
        }
    };

    public enum AlimPopupEnum {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /* 알 수 없는 이름이면 DEFAULT */
        public static AlimPopupEnum fromName(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public class LoadHandler extends Handler {

        /**
         * While this is true, the end of the fade-in leaves the drawer lock, the progress bar and
         * the hidden WebView untouched and skips the permission and one-day popups.
         */
        private boolean mPendingFlag = false;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                AppUtils.log(AppUtils.LogLevel.INFO, "logUrl :" + AppConfig.settings.get(AppConfig.KEY_LOG_URL));
                // The notification time is reset only when a log URL is configured and mNotiTime
                // is set. A ParseException is swallowed so the page still loads.
                if (AppConfig.settings.get(AppConfig.KEY_LOG_URL) != null) {
                    AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + mNotiTime);

                    if (mNotiTime != null) {
                        try {
                            AppUtils.resetNotiTime(MainActivity.this);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Layout settings are applied only while mInitialized is false. Messages 0 and 1
                // share this guard.
                if (!mInitialized) {
                    applyLayoutSettings();
                }

                // 자동 로그인 URL 구성
                StringBuilder builder;
                String loginPath;
                // With USE_LSW_DOMAIN the whole login address is fixed. Otherwise DOMAIN must end
                // with a slash, because "m/member.html" is appended directly.
                if (AppConfig.USE_LSW_DOMAIN) {
                    builder = new StringBuilder();
                    loginPath = "http://dev.example/m/member.html?type=login&msecure_key=";
                } else {
                    builder = new StringBuilder();
                    builder.append(AppConfig.DOMAIN);
                    builder.append("m/member.html");
                    loginPath = "?type=login&msecure_key=";
                }
                // Example: secure key "abc", key "k" and extra query "a=1" give DOMAIN +
                // "m/member.html?type=login&msecure_key=abc&mkey=k&auto_login=Y&a=1".
                String loginUrl = builder.append(loginPath).append(mSecureKey).append("&mkey=")
                        .append(mKey).append("&auto_login=Y").toString();
                if (mExtraQuery != null) {
                    loginUrl = loginUrl + "&" + mExtraQuery;
                }
                // Without a secure key the login address is dropped entirely and the mobile home
                // is loaded. The extra query then becomes the first parameter, so it is joined
                // with "?", for example DOMAIN + "m/?a=1".
                if (mSecureKey == null || mSecureKey.isEmpty()) {
                    loginUrl = AppConfig.DOMAIN + "m/";
                    if (mExtraQuery != null) {
                        loginUrl = loginUrl + "?" + mExtraQuery;
                    }
                }

                // The same header map is reused for the delayed direct-link load, so both requests
                // carry the PowerApp header.
                final Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("PowerApp", "PowerApp");
                mainWebView.loadUrl(loginUrl, extraHeaders);

                // Only paths starting with "/m/" count as a direct link here. The 2 s delay lets
                // the login load start first, and the direct link then replaces it. The value "Y"
                // in the same field is handled at the splash fade-out instead.
                if (mDirectLink != null && mDirectLink.startsWith("/m/")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.DOMAIN+mDirectLink is " + AppConfig.DOMAIN + mDirectLink);
                            mainWebView.loadUrl(AppConfig.DOMAIN + mDirectLink, extraHeaders);
                        }
                    }, 2000L);
                }

                // The deferred URL is loaded only if it starts with "http", and without the extra
                // headers.
                if (!Url && mFacebookDeferredUrl != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFacebookDeferredUrl.startsWith("http")) {
                                mainWebView.loadUrl(mFacebookDeferredUrl);
                                Url = true;
                            }
                        }
                    }, 2000L);
                }

                // The cookie is set on the login address after the load has been started.
                CookieManager.getInstance().setCookie(loginUrl, "refurl=powerapp");
                initAfterLoad();
                mSessionManager.setWebView(mainWebView);

                // On a rooted device a non-cancelable-looking alert appears. Its OK opens DOMAIN +
                // "m/" in the package pinned below and finishes this activity.
                boolean rooted = isRooted();
                AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + rooted);
                if (rooted) {
                    alertClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the OK layout acts. Any other click leaves the alert showing.
                            if (view.getId() == R.id.commonAlertDialog_okLayout) {
                                AppUtils.dismissAlert();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN + "m/"));
                                intent.setPackage("com.android.chrome");
                                startActivity(intent);
                                finish();
                                alertShowing = false;
                            }
                        }
                    };
                    alertMessage = AppUtils.getString(appContext, R.string.rootingDevice_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, alertClickListener, true);
                    alertShowing = true;
                    alertDialog.show();
                }

            } else if (msg.what == 0) {
                if (!mInitialized) {
                    applyLayoutSettings();
                }
                // KEY_GUEST and KEY_SHOW_TOOLTIP must be present in settings; a missing value
                // throws on equals.
                boolean isGuest = AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true");
                Map<String, Integer> badgeInfo = SessionManager.getInstance().getMenuCounts();

                buildMenuItems(badgeInfo, isGuest);

                // "Y" shows the bottom bar and "N" hides it. Any other value hides it and shows
                // the menu dialog once, 2 s later.
                if (AppConfig.settings.get(AppConfig.KEY_SHOW_TOOLTIP).equals("Y")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else if (AppConfig.settings.get(AppConfig.KEY_SHOW_TOOLTIP).equals("N")) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.GONE);

                    //첫 실행 체크
                    final PrefStore prefs = new PrefStore(MainActivity.this);
                    if (!prefs.get("PREF_TOOLTIP", false)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMenuDialog();
                                // The flag is written only after the dialog is shown, so if the
                                // activity is gone before the delay runs, the dialog is shown on a
                                // later launch.
                                prefs.put("PREF_TOOLTIP", true);
                            }
                        }, 2000L);
                    }
                }

                // 스플래시 표시 시간이 지나면 메인 화면으로 전환
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs KEY_AUTO_CLOSE_SECONDS seconds after message 0; for example
                        // "3" gives a 3000 ms delay. The setting must parse as an integer or
                        // posting fails with NumberFormatException.
                        AppUtils.log(AppUtils.LogLevel.ERROR, "" + String.valueOf(splashImage));
                        // splashImage is cleared when the fade-in starts, so a repeated message 0
                        // does not replay the transition or replace the listeners a second time.
                        if (splashImage != null) {

                            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                                private ArrayList<Float> slideStack = new ArrayList<>();

                                @Override
                                public void onDrawerStateChanged(int newState) {
                                }

                                @Override
                                public void onDrawerOpened(View drawerView) {
                                    drawerToggling = false;
                                }

                                @Override
                                public void onDrawerSlide(View drawerView, float slideOffset) {
                                    // Slide offsets are taken in groups of three and the first is
                                    // compared with the third. For example 0.1, 0.2, 0.3 counts as
                                    // opening and 0.5, 0.4, 0.3 as closing; equal offsets count as
                                    // opening. The group is cleared either way.
                                    slideStack.add(Float.valueOf(slideOffset));
                                    if (slideStack.size() == 3) {
                                        // 열리는 방향으로 움직일 때만 처리
                                        if (!(slideStack.get(0).floatValue() > slideStack.get(2).floatValue())) {
                                            updateScreen();

                                            LocationAlarmManager locationAlarmManager = LocationAlarmManager.getInstance();
                                            try {
                                                if (!locationAlarmManager.isLocationEnabled(MainActivity.this)) {
                                                    mLocationAlarmIcon.setImageResource(R.drawable.toggle_off);
                                                    mLocationValue = "N";
                                                    new PrefStore(MainActivity.this).put("PREF_LOCATION_VALUE", "N");
                                                    Intent st = new Intent(MainActivity.this, AlarmReceiver.class);
                                                    // Android 12 and later require an explicit
                                                    // mutability flag. Cancel matches on the same kind
                                                    // of PendingIntent, request code 0 and an equal
                                                    // intent, so these must stay the same as where the
                                                    // alarm is scheduled.
                                                    PendingIntent sender = Build.VERSION.SDK_INT >= 31
                                                            ? PendingIntent.getActivity(MainActivity.this, 0, st,
                                                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                                                            : PendingIntent.getActivity(MainActivity.this, 0, st,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sender);
                                                    locationAlarmManager.stopTracking(MainActivity.this);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (!drawerToggling) {
                                                boolean mNotHome = isNotHomePage();
                                                drawerToggling = true;
                                                // checkPowerappLoginState is asked only when the
                                                // current page counts as the home page.
                                                if (!mNotHome) {
                                                    AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                }
                                            }
                                        }
                                        slideStack.clear();
                                    }
                                }

                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    drawerToggling = false;

                                    // managerValue must be non-null by the time the drawer closes.
                                    // Both inputs are saved only in manager mode, and empty text
                                    // is stored as "".
                                    if (managerValue.equals("Y")) {
                                        if (managerStartInput.getText().toString().isEmpty()) {
                                            prefs.put("PREF_MANAGER_START_VALUE", "");
                                        } else {
                                            prefs.put("PREF_MANAGER_START_VALUE", managerStartInput.getText().toString());
                                        }
                                        if (managerEndInput.getText().toString().isEmpty()) {
                                            prefs.put("PREF_MANAGER_END_VALUE", "");
                                        } else {
                                            prefs.put("PREF_MANAGER_END_VALUE", managerEndInput.getText().toString());
                                        }
                                    }
                                }
                            });

                            final FrameLayout container = (FrameLayout) findViewById(R.id.fl_activity_main_container);
                            final Animation aniFadeIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadein);
                            aniFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The splash view is removed as soon as the fade-in starts,
                                    // which also marks the transition as done for the check above.
                                    mActiveFlag = true;
                                    container.removeView(splashImage);
                                    splashImage = null;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (mPendingFlag) {
                                        return;
                                    }
                                    // The drawer becomes usable and the WebView visible only after
                                    // the fade-in finishes.
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    addProgressBar(container);
                                    mainWebView.setVisibility(View.VISIBLE);
                                    checkPushPermission();
                                    showOneDayPopup();
                                }
                            });

                            splashEndTime = System.currentTimeMillis();
                            long elapsedSeconds = (splashEndTime - launchTime) / 1000L;

                            String autoCloseTimeSec = AppConfig.settings.get(AppConfig.KEY_AUTO_CLOSE_SECONDS);
                            if (autoCloseTimeSec != null && !autoCloseTimeSec.equals("")) {
                                Integer.parseInt(autoCloseTimeSec);
                            }

                            // Fade-out is the default. Guests always get it, and an unknown or
                            // missing KEY_ANIMATION_TYPE keeps it.
                            Animation aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadeout);

                            if (!AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true")) {
                                String animationType = AppConfig.settings.get(AppConfig.KEY_ANIMATION_TYPE);
                                if (animationType != null) {
                                    if (animationType.equals("SLIDE_UP")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideup);
                                    } else if (animationType.equals("SLIDE_DOWN")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slidedown);
                                    } else if (animationType.equals("SLIDE_LEFT")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideleft);
                                    } else if (animationType.equals("SLIDE_RIGHT")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideright);
                                    } else if (animationType.equals("EXPAND")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.expand);
                                    } else if (animationType.equals("REDUCE")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.reduce);
                                    }
                                }
                            }

                            aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    SessionManager sessionManager = SessionManager.getInstance();
                                    int pushHandled;
                                    // mDirectLink equal to "Y" marks a launch from a push. Every
                                    // other value goes straight to the badge check below with
                                    // pushHandled 0.
                                    if (MainActivity.this.mDirectLink != null && MainActivity.this.mDirectLink.equals("Y")) {
                                        boolean isGuest = AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true");
                                        String historyMode = AppConfig.settings.get(AppConfig.KEY_HISTORY_MODE);
                                        // Non-guests in HISTORY mode go straight to the push
                                        // history and return, so the badge check is skipped.
                                        if (!isGuest && historyMode != null && historyMode.equals("HISTORY")) {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            return;
                                        }
                                        Intent intent;
                                        // The && terms bind tighter than ||, so guests always take
                                        // the detailed push branch, even for the three shop IDs
                                        // named in the condition.
                                        if (AppConfig.SHOP_ID.equals("odeshop")) {
                                            intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            pushHandled = 0;
                                        } else if (isGuest || !AppConfig.SHOP_ID.equals("curiouswiz") && !AppConfig.SHOP_ID.equals("wground")
                                                && !AppConfig.SHOP_ID.equals("tivamall")) {
                                            final PushMessage pushMessage = AppUtils.getPushMessage(MainActivity.this);

                                            if (pushMessage != null) {
                                                String key = pushMessage.key;
                                                if (key != null && key.length() > 0) {
                                                    String title = pushMessage.title;
                                                    String content = pushMessage.body;

                                                    if (title != null && content != null) {
                                                        // Key "00" skips the benefit check. A logged-out
                                                        // user has message 1 sent to the session handler
                                                        // with push type PUSH; a logged-in user gets the
                                                        // push history after 1 s.
                                                        if (!pushMessage.key.equals("00")) {
                                                            boolean checkResource;

                                                            AsyncTask task = new BenefitCheckTask(MainActivity.this, pushMessage.key);
                                                            try {
                                                                // get() waits for the benefit check to finish before
                                                                // continuing. An interruption or a failure in the
                                                                // task counts as no benefit.
                                                                checkResource = (Boolean) task.execute(new Void[0]).get();
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                                checkResource = false;
                                                            } catch (ExecutionException e) {
                                                                e.printStackTrace();
                                                                checkResource = false;
                                                            }

                                                            if (checkResource) {
                                                                // With a benefit and a login, a URL is handed to
                                                                // PushRegisterTask together with the push code and
                                                                // the WebView. Without a URL the push history opens
                                                                // after 1 s.
                                                                if (sessionManager.isLoggedIn()) {

                                                                    String url = pushMessage.url;
                                                                    if (url != null && url.length() > 0) {
                                                                        int code = pushMessage.code;
                                                                        PushRegisterTask pushRegisterTask = new PushRegisterTask(MainActivity.this, code);
                                                                        pushRegisterTask.setTargetUrl(pushMessage.url);
                                                                        pushRegisterTask.setWebView(mainWebView);
                                                                        pushRegisterTask.execute(new String[]{pushMessage.key});
                                                                    } else {
                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                startActivityForResult(intent, 1000);
                                                                            }
                                                                        }, 1000L);
                                                                    }
                                                                } else {
                                                                    //비로그인
                                                                    String url = pushMessage.url;
                                                                    // For a logged-out user without a URL, login state
                                                                    // is re-checked after 1 s. Unless KEY_LOGIN_RETRY is
                                                                    // "N", alimEnabled is set and the page is asked for
                                                                    // its login state instead of opening the history.
                                                                    if (url == null || url.length() <= 0) {
                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Intent intent;
                                                                                if (!SessionManager.getInstance().isLoggedIn()) {
                                                                                    if (!AppConfig.settings.get(AppConfig.KEY_LOGIN_RETRY).equals("N")) {
                                                                                        alimEnabled = true;
                                                                                        AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                                                        return;
                                                                                    }
                                                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                } else {
                                                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                }
                                                                                startActivityForResult(intent, 1000);
                                                                            }
                                                                        }, 1000L);
                                                                    } else {
                                                                        // A relative push URL is made absolute under the
                                                                        // mobile root; for example "event.html" becomes
                                                                        // DOMAIN + "m/event.html".
                                                                        if (!pushMessage.url.startsWith("http")) {
                                                                            pushMessage.url = AppConfig.DOMAIN + "m/" + pushMessage.url;
                                                                        }

                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // On Android 12 and later the login hint is shown as
                                                                                // a Snackbar, otherwise as an alert. The push URL is
                                                                                // loaded right after either way.
                                                                                if (Build.VERSION.SDK_INT >= 31)
                                                                                    Snackbar.make(findViewById(R.id.fl_activity_base_container), "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)", Snackbar.LENGTH_LONG).show();
                                                                                else
                                                                                    AppUtils.showAlert(MainActivity.this, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
                                                                                mainWebView.loadUrl(pushMessage.url);
                                                                            }
                                                                        }, 2000L);
                                                                    }
                                                                }
                                                            } else {
                                                                String url = pushMessage.url;
                                                                // Without a benefit, an empty URL takes the same
                                                                // delayed login check as above. Only a relative URL
                                                                // is loaded on this path, 2 s later.
                                                                if (url == null || url.length() <= 0) {
                                                                    Handler handler = new Handler();
                                                                    handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Intent intent;
                                                                            if (!SessionManager.getInstance().isLoggedIn()) {
                                                                                if (!AppConfig.settings.get(AppConfig.KEY_LOGIN_RETRY).equals("N")) {
                                                                                    alimEnabled = true;
                                                                                    AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                                                    return;
                                                                                }
                                                                                intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                            } else {
                                                                                intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                            }
                                                                            startActivityForResult(intent, 1000);
                                                                        }
                                                                    }, 1000L);
                                                                } else if (!pushMessage.url.startsWith("http")) {
                                                                    pushMessage.url = AppConfig.DOMAIN + "m/" + pushMessage.url;

                                                                    Handler handler = new Handler();
                                                                    handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mainWebView.loadUrl(pushMessage.url);
                                                                        }
                                                                    }, 2000L);
                                                                }
                                                            }
                                                        } else if (!sessionManager.isLoggedIn()) {
                                                            sessionManager.setPushType(SessionManager.PushType.PUSH);
                                                            sessionManager.getHandler().sendEmptyMessage(1);
                                                        } else {
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                    startActivityForResult(intent, 1000);
                                                                }
                                                            }, 1000L);
                                                        }
                                                    }
                                                }
                                            }
                                            // This branch always marks the push as handled, even
                                            // when no stored message or key is found, so the badge
                                            // flow below does not run for it.
                                            pushHandled = 1;
                                        } else {
                                            intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            pushHandled = 0;
                                        }
                                    } else {
                                        pushHandled = 0;
                                    }

                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    // The badge flow runs only when a badge count is stored and no
                                    // push path above claimed the launch.
                                    if (prefs.get("PREF_BADGE_COUNT", 0) > 0 && pushHandled == 0) {
                                        boolean isGuest = AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true");
                                        String mOpenPushPopupMode = AppConfig.settings.get(AppConfig.KEY_BADGE_TARGET);
                                        // With badge target MAIN a non-guest sees the alarm views
                                        // on the main screen instead of the push history.
                                        if (!isGuest && mOpenPushPopupMode != null && mOpenPushPopupMode.equals("MAIN")) {
                                            updateAlarmViews(true, true);
                                            return;
                                        }
                                        PushMessage pushMessage = AppUtils.getPushMessage(MainActivity.this);
                                        PrefStore prefsInfo = new PrefStore(MainActivity.this);
                                        // A stored push message with a key is required here. The
                                        // suffix is stripped, so "123|makepowerapp" becomes "123".
                                        String key = pushMessage.key.replace("|makepowerapp", "");

                                        boolean isLocationAlim = key.equals("location");

                                        String alimValue = prefs.get("PREF_ALIM_VALUE", "N");
                                        // The && chain stops before parseInt for "00", "location"
                                        // or when alerts are off. Any other key must parse as an
                                        // integer, and any value above -2 is reported.
                                        if (!key.equals("00") && !isLocationAlim && alimValue.equals("Y") && Integer.parseInt(key) > -2) {
                                            prefsInfo.put("PREF_ONETIME_RKEY_VALUE", pushMessage.key.replace("|makepowerapp", ""));
                                            // The stripped key and the current time in "yyyy-MM-dd
                                            // HH:mm:ss" form are stored together.
                                            prefsInfo.put("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

                                            NotificationReceiver.PushStatsTask pushStatsTask = new NotificationReceiver.PushStatsTask();
                                            pushStatsTask.setup(pushMessage.key.replace("|makepowerapp", ""), getApplicationContext());
                                            AppUtils.log(AppUtils.LogLevel.INFO, "delieveryKey :" + pushMessage.key.replace("|makepowerapp", ""));
                                            pushStatsTask.execute(new String[]{"http://push.example/api/daily_push_stats2.html"});
                                        }

                                        // OS 푸시 도착시 1초 Dealy 후 푸시 리스트 보여줌.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent;
                                                if (!SessionManager.getInstance().isLoggedIn()) {
                                                    if (!AppConfig.settings.get(AppConfig.KEY_LOGIN_RETRY).equals("N")) {
                                                        alimEnabled = true;
                                                        AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                        return;
                                                    }
                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                } else {
                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                }
                                                startActivityForResult(intent, 1000);
                                            }
                                        }, 1000L);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The main screen fades in only after the splash fade-out has
                                    // ended.
                                    container.startAnimation(aniFadeIn);

                                    //비즈메세지 - 팝업허용 Y 현재시간 >= 설정시간 알람주기.
                                    if (MainActivity.getAlimPopupState() == AlimPopupEnum.ALIM_ON_MAINTAIN) {
                                        //push 수신 거부일때 알람X
                                        if (!GCMIntentService.isNotificationOn()) {
                                            return;
                                        }

                                        // The stored valid day is expected as "yyyy-MM-dd HH:...".
                                        // The year and month must match the current ones, with
                                        // Calendar.MONTH zero-based and hence +1. The day and hour
                                        // must not be later than now, so a value from an earlier
                                        // month never fires.
                                        PrefStore prefs = new PrefStore(appContext);
                                        Calendar nowCal = Calendar.getInstance();
                                        String alertPopupValidday = prefs.get("ALIM_ON_ALERTPOPUP_VALIDDAY", null);

                                        if (alertPopupValidday != null) {
                                            String[] validDayArr = alertPopupValidday.split(" ");
                                            String[] dateArr = validDayArr[0].split("-");
                                            String[] timeArr = validDayArr[1].split(":");
                                            if (Integer.valueOf(dateArr[0]) == nowCal.get(Calendar.YEAR)) {
                                                if (Integer.valueOf(dateArr[1]) == Integer.valueOf(nowCal.get(Calendar.MONTH)) + 1) {
                                                    if (Integer.valueOf(dateArr[2]) <= nowCal.get(Calendar.DAY_OF_MONTH)) {
                                                        if (Integer.valueOf(timeArr[0]) <= Integer.valueOf((nowCal.get(Calendar.HOUR_OF_DAY)))) {
                                                            showAlimNotification(false);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // With no stored valid day the popup state is reset to
                                            // DEFAULT.
                                            MainActivity.saveAlimState(AlimPopupEnum.DEFAULT);
                                        }
                                    }
                                }
                            });

                            container.startAnimation(aniFadeOut);
                        }
                    }
                }, Integer.parseInt(AppConfig.settings.get(AppConfig.KEY_AUTO_CLOSE_SECONDS)) * 1000);

            } else if (msg.what == 9999) {
                // Both codes open DOMAIN outside the app. If the system would show the app
                // chooser, Chrome is pinned on API 21 and later. If no app can open the address,
                // this activity finishes instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN));
                        ResolveInfo info = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (info != null) {
                            if (info.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    browserIntent.setPackage("com.android.chrome");
                                }
                            }
                            appContext.startActivity(browserIntent);
                        } else {
                            finish();
                        }
                    }
                });
            } else if (msg.what == 8888) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN));
                        ResolveInfo info = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (info != null) {
                            if (info.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    browserIntent.setPackage("com.android.chrome");
                                }
                            }
                            appContext.startActivity(browserIntent);
                        } else {
                            finish();
                        }
                    }
                });
            }

        }
    }

}
