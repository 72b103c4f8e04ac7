package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.chagacokr.model.PushMessage;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.PushRegisterTask;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import com.quavalio.powerapp.chagacokr.util.StartupTask;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public static WebView mainWebView;

    private ImageView splashImage,bannerView, barcodeImage;

    private FrameLayout baseContainer;

    private SessionManager actionHandler;
    private DrawerLayout drawerLayout;

    private String notiClick;

    private Dialog progressDialog = null;

    private ImageView alarmToggle,managerToggle;
    private TextView titleText, headerText;
    private LinearLayout headerLayout2, contentLayout2;
    public static Dialog alertDialog;
    public static boolean dialogShowing;
    public static String alertMessage;
    public static View.OnClickListener clickListener;
    public static JsResult pendingJsResult;
    private static Context appContext;
    private AppWebView childWebView,popupWebView;
    private boolean isChildWindowOpen, isSecondChildWindowOpen;
    private AlimRefreshReceiver pushBadgeReceiver;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isCancelable = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isCancelable =true;
                break;
            default:
                break;
        }
        if(isClickBlocked) {
            toggleFolder(true);
        }
        if(dialogShowing) {
            showAlertDialog();
        }
        if(isConfirmShowing) {
            showConfirmDialog();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = MainActivity.this;

        PrefStore store = new PrefStore(this);
        String pushToken = store.getString("PREF_TOKEN_VALUE", null);

        // 토큰 값 자체는 로그에 남기지 않는다
        Log.d("###","onCreate: "+(pushToken != null ? "token saved" : "no token"));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;


        pushBadgeReceiver = new AlimRefreshReceiver();


        activeFlag = false;
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onCreate++");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        String autoLoginFlag = store.getString("PREF_AUTOLOGIN_VALUE", "");
        // 핸들러 셋팅
        actionHandler = SessionManager.getInstance();
        SessionEventHandler sessionEventHandler = new SessionEventHandler();
        actionHandler.setHandler(sessionEventHandler);

        if(autoLoginFlag.equals("Y"))
            SessionManager.getInstance().setAutoLogin(true);
        else
            SessionManager.getInstance().setAutoLogin(false);

        FrameLayout splashScreenFrameLayout = findViewById(R.id.fl_activity_main_container);
        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImage.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashImage.setLayoutParams(linearLayoutParams);
        splashScreenFrameLayout.addView(splashImage);
        Intent intent = getIntent();
        secureKey = intent.getStringExtra("msecurekey");
        memberKey = intent.getStringExtra("mkey");
        directLink = intent.getStringExtra("direct_link");
        categoryUrl = intent.getStringExtra("keywordParam");
        notiClick = intent.getStringExtra("noticlick");
        facebookDeferredUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
        String mNotiTime = notiClick;
        AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + mNotiTime);
        AppUtils.init(getApplicationContext());
        AppUtils.log(AppUtils.LogLevel.ERROR, "ImageLoader", AppConfig.shopUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png");

        // 스크린의 사이즈를 구한다.
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);

        final LoadHandler loadHandler = new LoadHandler();

        // Background Task Start
        boolean isSuccess = false;
        try {

            StartupTask task = new StartupTask(this, splashImage, loadHandler, AppConfig.introResult);
            isSuccess = task.execute().get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        applyLocale();

        if(AppConfig.shopImage.isEmpty()) {
            ShopInfoTask task = new ShopInfoTask();
            task.execute(AppConfig.shopInfoParam);
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "isSuccess : " + isSuccess);
        boolean isRooting = isDeviceRooted();
        AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + isRooting);

        if(isRooting) {

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.commonAlertDialog_okLayout) {
                        AppUtils.dismissAlertDialog();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.shopUrl + "m/"));
                        i.setPackage("com.android.chrome");
                        startActivity(i);
                        finish();
                        dialogShowing = false;
                    }
                }
            };

            alertMessage = AppUtils.getString(appContext,R.string.rootingDevice_txt);
            alertDialog = AppUtils.createAlertDialog(appContext,alertMessage,clickListener,true);
            dialogShowing = true;
            alertDialog.show();

        }
        AppUtils.log(AppUtils.LogLevel.ERROR, "--onCreate--");

    }

    @Override
    public void onDestroy() {
        AppUtils.log(AppUtils.LogLevel.ERROR, "onDestroy ++");

        AppUtils.log(AppUtils.LogLevel.ERROR, "++onDestroy preference reset++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "--onDestroy preference reset--");
        if (AppConfig.introResult != "403") {
            try {
                flushCookies();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
        AppUtils.log(AppUtils.LogLevel.ERROR, "onDestroy --");
        unregisterReceiver(pushBadgeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    if (isChildWindowOpen && isSecondChildWindowOpen) {
                        if (popupWebView != null) {
                            if (popupWebView.canGoBack()) {
                                popupWebView.goBack();
                            } else {
                                isSecondChildWindowOpen = false;
                                popupWebView.closeWindow();
                            }
                        }
                    } else if (isChildWindowOpen) {
                        if (childWebView != null) {
                            if (childWebView.canGoBack()) {
                                childWebView.goBack();
                            } else {
                                isChildWindowOpen = false;
                                childWebView.closeWindow();
                            }
                        }
                    } else {
                        if (drawerLayout != null) {
                            // 5 = Gravity.RIGHT 쪽 드로어
                            if (!drawerLayout.e(5)) {
                                if (isClickBlocked) {
                                    toggleFolder(false);
                                } else {

                                    if (mainWebView.canGoBack()) {
                                        handleBackPress();
                                    } else {

                                        // 현재 시간 확인
                                        long currentTime = System.currentTimeMillis();
                                        // 마지막으로 버튼을 클릭한 시간과 지금 현재 시간의 차이 계산
                                        long gapTime = currentTime - lastBackPressTime;
                                        // 2초 안에 다시 누른 경우 종료 처리
                                        if (0 <= gapTime && 2000 >= gapTime) {
                                            if (AppConfig.settings.get(AppConfig.exitPopupKey).equals("Y")) {
                                                Intent i = new Intent(MainActivity.this, PopupActivity.class);
                                                startActivityForResult(i, 30005);
                                            } else {
                                                // Popup 을 사용하지 않을 시 앱 종료
                                                finish();
                                            }
                                        } else {
                                            // 마지막 클릭 시간을 저장한 후 toast 출력
                                            lastBackPressTime = currentTime;
                                            if (AppConfig.settings.get(AppConfig.exitPopupKey).equals("N")) {
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.appExit_txt),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                    return true;
                                }

                            } else {
                                drawerLayout.a(5);
                            }
                        } else {
                            finish();
                        }
                    }

            }
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "main onNewIntent()");
        super.onNewIntent(intent);

        folderEnabled = true;

        if (intent != null) {
            final String newDeferredUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
            if (newDeferredUrl != null && !deferredUrlLoaded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (newDeferredUrl.startsWith("http")) {
                            mainWebView.loadUrl(newDeferredUrl);
                            deferredUrlLoaded = true;
                        }
                    }
                }, 2000);
            }
        }

        Intent i = null;
        if(intent != null) {
            if(intent.getBooleanExtra("status",false)) {

                directLink = intent.getStringExtra("direct_link");
                categoryUrl = intent.getStringExtra("keywordParam");
                String target = AppConfig.shopUrl;

                if(directLink != null && !directLink.isEmpty() && !directLink.equals("Y")) {
                    if(directLink != null && directLink.startsWith("/m/")) {
                        target = target + directLink;
                        if(categoryUrl != null && !categoryUrl.isEmpty()){
                            target = target + ((target.contains("?")) ? "&" : "?") + categoryUrl;
                        }
                        mainWebView.loadUrl(target);
                    } else {
                        target = mainWebView.getUrl();
                        if(categoryUrl != null && !categoryUrl.isEmpty()){
                            target = target + ((target.contains("?")) ? "&" : "?") + categoryUrl;
                            mainWebView.loadUrl(target);
                        }
                    }
                } else if(directLink != null && !directLink.isEmpty() ) {   //푸시 접근 케이스
                    boolean mPushNoClick = AppConfig.settings.get(AppConfig.pushNoClickKey).equals("true") ? true : false;
                    String pushUsePopupAlarm = AppConfig.settings.get(AppConfig.pushPopupAlarmKey);
                    if(!mPushNoClick && pushUsePopupAlarm != null && pushUsePopupAlarm.equals("HISTORY")){
                        i = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(i, 1000);
                        return;
                    } else {

                        if (AppConfig.shopId.equals("odeshop")) {

                            i = new Intent(MainActivity.this, PushHistoryActivity.class);
                            startActivityForResult(i, 1000);

                        }else if (!mPushNoClick && (AppConfig.shopId.equals("curiouswiz") || AppConfig.shopId.equals("wground") || AppConfig.shopId.equals("tivamall"))) {

                        i = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(i, 1000);

                        } else {

                            if (intent.getStringExtra("noticlick") != null) {
                                if (directLink.equals("Y")) {
                                    try {

                                        AppUtils.saveNotiClickTime(MainActivity.this);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            SessionManager.getInstance();
                            final PushMessage pushMessage = AppUtils.getPushMessage(this);

                            if (pushMessage != null) {

                                BenefitCheckTask task = new BenefitCheckTask(this, pushMessage.pushKey);

                                boolean result = false;
                                try {
                                    result = task.execute().get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }

                                if (result) {
                                    // 회원 or 비회원
                                    if (pushMessage.isMember()) {
                                        // 회원 수신 시
                                        if (pushMessage.pushUrl != null && pushMessage.pushUrl.length() > 0) {
                                            PushRegisterTask pushRegisterTask = new PushRegisterTask(this, pushMessage.pushType);

                                            pushRegisterTask.setUrl(pushMessage.pushUrl);
                                            pushRegisterTask.setWebView(mainWebView);
                                            pushRegisterTask.execute(pushMessage.pushKey);
                                        } else {

                                            // 푸시이력 화면으로 이동
                                            // push의 접근 url이 없기때문에 history 이동
                                            final Handler handler = new Handler();
                                            final Runnable r = new Runnable() {
                                                public void run() {
                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(intent, 1000);
                                                }
                                            };
                                            handler.postDelayed(r, 1000);
                                        }
                                    } else {
                                        if (pushMessage.pushUrl != null && pushMessage.pushUrl.length() > 0) {
                                            final Handler handler = new Handler();
                                            if(!pushMessage.pushUrl.startsWith("http")) {
                                                pushMessage.pushUrl = AppConfig.shopUrl + "m/" + pushMessage.pushUrl;
                                            }
                                            final Runnable r = new Runnable()
                                            {
                                                public void run()
                                                {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                                                        Snackbar.make(findViewById(R.id.fl_activity_base_container), AppUtils.getString(appContext, R.string.doLoginForBenefit_txt), Snackbar.LENGTH_LONG).show();
                                                    } else {
                                                        AppUtils.showMessage(MainActivity.this, AppUtils.getString(appContext, R.string.doLoginForBenefit_txt));
                                                    }
                                                    mainWebView.loadUrl(pushMessage.pushUrl);
                                                }
                                            };

                                            handler.postDelayed(r, 2000);

                                        } else {
                                            final Handler handler = new Handler();
                                            final Runnable r = new Runnable() {
                                                public void run() {
                                                    Intent i = null;
                                                    if (AppConfig.settings.get(AppConfig.useAlimKey).equals("N")) {

                                                        i = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                        startActivityForResult(i, 1000);
                                                    } else {
                                                        alimEnabled = true;
                                                        AppUtils.evaluateScript(mainWebView,"javascript:checkPowerappLoginState();",valueCallback);
                                                    }
                                                }
                                            };
                                            handler.postDelayed(r, 1000);
                                        }
                                    }
                                } else {

                                    if (pushMessage.pushUrl != null && pushMessage.pushUrl.length() > 0) {
                                        if(!pushMessage.pushUrl.startsWith("http")) {
                                            pushMessage.pushUrl = AppConfig.shopUrl + "m/" + pushMessage.pushUrl;
                                            final Handler handler = new Handler();
                                            final Runnable r = new Runnable() {
                                                public void run() {
                                                    mainWebView.loadUrl(pushMessage.pushUrl);
                                                }
                                            };
                                            handler.postDelayed(r, 2000);
                                        }

                                    } else {
                                        final Handler handler = new Handler();
                                        final Runnable r = new Runnable() {
                                            public void run() {

                                                Intent intent;
                                                if(!pushMessage.isMember()){
                                                    if(AppConfig.settings.get(AppConfig.useAlimKey).equals("N")) {
                                                        intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                        startActivityForResult(intent, 1000);
                                                    } else {
                                                        alimEnabled = true;
                                                        AppUtils.evaluateScript(mainWebView,"javascript:checkPowerappLoginState();",valueCallback);
                                                    }
                                                } else {
                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(intent, 1000);
                                                }

                                            }
                                        };
                                        handler.postDelayed(r, 1000);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    String target1 = mainWebView.getUrl();
                    if(categoryUrl != null && !categoryUrl.isEmpty()){
                        target1 = target1 + ((target1.contains("?")) ? "&" : "?") + categoryUrl;
                        mainWebView.loadUrl(target1);
                    }
                }
            }
        }

        if(intent != null && intent.getScheme() != null && intent.getScheme().length() > 0 && intent.getScheme().equals(String.format("mk-%s", AppConfig.shopId))) {

            AppUtils.log(AppUtils.LogLevel.ERROR, "Scheme  : " + intent.getScheme());
            AppUtils.log(AppUtils.LogLevel.ERROR, "Data  : " + intent.getDataString());

            Uri uri = intent.getData();
            String url = uri.getQueryParameter("url");
            String approval_key = uri.getQueryParameter("approval_key");

            AppUtils.log(AppUtils.LogLevel.ERROR, "url : " + url);
            if (url == null) {
                if(approval_key != null && approval_key.equals("Cancel3001")){
                    setIntent(null);
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            mainWebView.loadUrl(AppConfig.shopUrl + "/m/basket.html");
                        }
                    };
                    handler.postDelayed(r, 1000);
                } else {
                    String mData = intent.getDataString();
                    AppUtils.log(AppUtils.LogLevel.ERROR, "Data : " + mData);
                    int idx = mData.indexOf("http://");
                    if (idx == -1) idx = 0;
                    final String mUrl = mData.substring(idx, mData.length());
                    setIntent(null);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mainWebView.loadUrl(mUrl);
                        }
                    }, 1000);
                }
            } else {
                setIntent(null);
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        mainWebView.loadUrl(url);
                    }
                };
                handler.postDelayed(r, 1000);
            }
        }

    }
    private String secureKey;
    private String memberKey;
    private String directLink;
    private String categoryUrl;
    private int screenWidth = 0;
    private long lastBackPressTime = 0;
    private String facebookDeferredUrl = null;
    boolean deferredUrlLoaded = false;

    private boolean activeFlag = false;
    private String pendingUrl = null;
    private String cachedPath = null;
    private boolean isCancelable = true;
    private int retryCount = 0;
    private boolean isClickBlocked = false;
    private boolean autoLoginFlag = false;
    private String appVersion2 = null;
    private boolean alarmScheduled = false;
    private boolean isConfirmShowing = false;
    private boolean folderEnabled = false, alimEnabled = false;
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
        }
    };

    private class AlimRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAlarmViews(true,true);
        }
    }
}
