package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.CallbackHolder;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{

    public static WebView mainWebView = null;

    // pendingUrl2 :  네트워크 연결이 없어 로딩하지 못한 URL
    private String pendingUrl2 = null;
    private boolean ignoreNextUrl = false;
    private Bitmap barcodeBitmap;

    private DrawerLayout drawerLayout;

    private float touchStartX;
    private String secureKey;
    private String memberKey;
    private boolean autoLoginFlag = false;
    private LinearLayout headerLayout2;

    private final Handler handler = new Handler();

    private String lastUrl = null;
    private String currentUrl = null;

    private int retryCount = 0;

    private boolean isClickBlocked = false;

    private TextView userIdText;
    private TextView userNameText;
    private TextView pointText;

    private CallbackHolder paramStore;

    private static Context appContext;

    public static boolean dialogShowing = false;
    public static String alertMessage = null;
    public static Dialog alertDialog = null;
    public static View.OnClickListener clickListener = null;
    private FrameLayout baseContainer;

    private static Intent parseIntentUri(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private class AppWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading( WebView mWebView, WebResourceRequest request ) {
            final String url = request.getUrl().toString();
            if (ignoreNextUrl) {
                return false;
            }

            if( !AppUtils.isNetworkAvailable(MainActivity.this)) {
                pendingUrl2 = url;
                showNetworkError(mWebView);
                return false;
            }
            ignoreNextUrl = false;
            AppUtils.log(AppUtils.LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

            // 네이버 앱 바로가기 추가 처리
            if( url.startsWith("intent://addshortcut") && url.contains("naversearchapp") ) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if( url.startsWith("naversearchapp://addshortcut") ) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if( url.startsWith("intent:bandapp") ) {
                // 밴드 공유하기를 실행한 경우
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if( url.contains("about:blank") ) {
                return false;
            } else if( url.contains("app.html") ) {
                // app.html을 호출하면 현재 앱 화면을 유지한다.
                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.alreadyAppLanched_txt), Toast.LENGTH_LONG).show();
                return true;
            } else if( url.contains("facebook.com/dialog/oauth")) {
                // 페이스북 로그인을 위한 로직   ::: START :::
                c.c.b.d_2 connection = new c.c.b.d_2() {
                    @Override
                    public void a(ComponentName name, c.c.b.b_2 mClient) {
                        c.c.b.c_2.a builder = new c.c.b.c_2.a();
                        c.c.b.a.a_2 mToolbarParams = new c.c.b.a.a_2();
                        mToolbarParams.b(Color.BLACK);
                        mToolbarParams.a(Color.BLACK);
                        builder.a(mToolbarParams.a());
                        builder.a(1);

                        c.c.b.c_2 mCustomTabsIntent = builder.a();

                        String packageName = findCustomTabsPackage(MainActivity.this, url);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "packageName :" + packageName);
                        if(packageName == null) {
                            mWebView.loadUrl(url);
                            return;
                        }
                        mCustomTabsIntent.a_4.setPackage(packageName);
                        final Bundle headers = new Bundle();
                        headers.putString("app", "powerapp");
                        mCustomTabsIntent.a_4.putExtra("com.android.browser.headers", headers);
                        mClient.a(0L);
                        mCustomTabsIntent.a(MainActivity.this, Uri.parse(url));
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };

                c.c.b.b_2.a(appContext, findCustomTabsPackage(MainActivity.this, url), connection);
                // 페이스북 로그인을 위한 로직   ::: END :::
                return true;
            }
            else if( url.contains("powerapp://powerappReg") ) {
                if( AppConfig.settings.get(AppConfig.KEY_MOBILE_JOIN_ENABLED).equals("false") ){
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId() == R.id.commonAlertDialog_okLayout) {
                                AppUtils.dismissDialog();
                                dialogShowing = false;
                            }
                        }
                    };
                    alertMessage = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener,true);
                    dialogShowing = true;
                    alertDialog.show();
                } else {
                    if (AppConfig.settings.get(AppConfig.KEY_APP_JOIN).equals("YES")) {
                        SessionManager.getInstance().setActivity(MainActivity.this);

                        String joinUrl = AppConfig.baseUrl + "m/powerapp_join.html";
                        Intent intent = new Intent(MainActivity.this, CommonWebView.class);
                        intent.putExtra("isAd", false);
                        intent.putExtra("mUrl", joinUrl);
                        intent.putExtra("isJoin", true);
                        intent.putExtra("mTitle", getString(R.string.btn_join));
                        startActivity(intent);
                        mainWebView.goBack();
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
                    }
                }
                return true;
            }
            //자동 로그인 및 로그인 처리
            else if( url.contains("powerapp://login") ) {
                String userId = null;
                PrefStore prefStore = new PrefStore(MainActivity.this);
                Uri uri = Uri.parse(url);
                secureKey = uri.getQueryParameter("msecure_key");
                memberKey = uri.getQueryParameter("mkey");
                String snsType = uri.getQueryParameter("sns_login_type");
                String returnURL = uri.getQueryParameter("returnurl");
                String encUserName = uri.getQueryParameter("user_name");
                String userIdEnc = uri.getQueryParameter("u_id");
                String userNameEnc = uri.getQueryParameter("u_name");

                String decryptedUserId = null;
                String decryptedUserName = null;
                try {
                    decryptedUserId = CryptoUtil.decrypt(userIdEnc, "AES_KEY_PLACEHOLDER") ;
                    decryptedUserName = CryptoUtil.decrypt(userNameEnc, "AES_KEY_PLACEHOLDER") ;
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }

                // 자동로그인 flag를 true로 설정
                SessionManager.getInstance().setAutoLogin(true);

                String mUrl = url;
                String[] getQueryArray = mUrl.split("&");
                if( getQueryArray == null || getQueryArray.length == 0) {
                    return false;
                }
                String rawUserId = null;
                for(int i=0; i<getQueryArray.length; i++) {
                    if(getQueryArray[i].contains("user_id"))
                        rawUserId = getQueryArray[i].replace("user_id=", "");
                }

                if(rawUserId == null) {
                    return false;
                }
                String userNameStr = "";
                if(encUserName != null && encUserName.length() != 0) {
                    userNameStr = encUserName;
                }
                String decodedUserName = "";
                try {
                    decodedUserName = URLDecoder.decode(userNameStr, "EUC-KR");
                    userId = URLDecoder.decode(rawUserId, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodedUserName);
                if(userId == null) {
                    return false;
                }
                prefStore.putString("PREF_USER_ID", userId);
                prefStore.putString("PREF_USER_NAME", decodedUserName);
                if( AppConfig.settings.get(AppConfig.KEY_SHOW_MEMBER_INFO).equals("Y") ) {
                    userNameText.setText("" + prefStore.getString("PREF_USER_NAME", ""));
                    userIdText.setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");
                }

                if(decryptedUserId != null) {
                    if(!userId.equals(decryptedUserId)) {
                        prefStore.putString("PREF_USER_ID", decryptedUserId);
                    }
                }
                if(decryptedUserName != null) {
                    if(!decodedUserName.equals(decryptedUserName)) {
                        prefStore.putString("PREF_USER_NAME", decryptedUserName);
                    }
                }
                prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");

                if( SessionManager.getInstance().isLoggedIn() ) {
                    View container = findViewById( R.id.fl_activity_base_container );
                    AsyncTask<String, Void, Boolean> limitedAction = new ActionLimiter(MainActivity.this, false, container);
                    try {
                        limitedAction.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }

                AlarmSyncTask alarmSyncTask = new AlarmSyncTask(MainActivity.this,prefStore.getString("PREF_ALIM_VALUE", "N"));
                alarmSyncTask.execute();

                // SNS 로그인이 아닌 경우 캐시 초기화
                if(snsType == null || snsType.length() == 0) {
                    mainWebView.clearCache(true);
                    flushCookies();
                }

                String memberUrl = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + secureKey +
                        "&mkey=" + memberKey + "&auto_login=Y&returnurl=" + returnURL;
                if(snsType != null && snsType.length() > 0) {
                    memberUrl += "&sns_login_type=" + snsType;
                }
                final String newUrl = memberUrl;
                final Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("PowerApp", "PowerApp");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainWebView.loadUrl(newUrl, extraHeaders);
                    }
                }, 500);
                if( Build.VERSION.SDK_INT >= 21 ) {
                    final CookieManager mCookieManager = CookieManager.getInstance();
                    mCookieManager.flush();
                } else {
                    CookieSyncManager mCookieSyncManager = CookieSyncManager.getInstance();
                    mCookieSyncManager.sync();
                }
                return true;
            } else if( url.contains("powerapp://modify") ) {
                PrefStore mPref = new PrefStore(MainActivity.this);
                Uri uri = Uri.parse(url);
                String returnURL = uri.getQueryParameter("returnurl");
                String encodedName = uri.getQueryParameter("user_name");
                String encUserId = uri.getQueryParameter("u_id");
                String encUserName = uri.getQueryParameter("u_name");

                String decryptedUserId = null;
                String descruptedUserName = null;
                try {
                    decryptedUserId = CryptoUtil.decrypt(encUserId, "AES_KEY_PLACEHOLDER") ;
                    descruptedUserName = CryptoUtil.decrypt(encUserName, "AES_KEY_PLACEHOLDER") ;
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }

                String userName = "";
                if(encodedName != null && encodedName.length() != 0) {
                    userName = encodedName;
                }
                String decodedUserName = "";
                try {
                    decodedUserName = URLDecoder.decode(userName, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodedUserName);
                mPref.putString("PREF_USER_NAME", decodedUserName);
                String detectUserId = mPref.getString("PREF_USER_ID", "");
                if(detectUserId != null && detectUserId.length() != 0) {
                    if(!detectUserId.equals(decryptedUserId)) {
                        mPref.putString("PREF_USER_ID", decryptedUserId);
                    }
                }
                if(descruptedUserName != null) {
                    if(!decodedUserName.equals(descruptedUserName)) {
                        mPref.putString("PREF_USER_NAME", descruptedUserName);
                    }
                }

                if( SessionManager.getInstance().isLoggedIn() ) {
                    View container = findViewById( R.id.fl_activity_base_container );
                    AsyncTask<String, Void, Boolean> limitedAction = new ActionLimiter(MainActivity.this, false, container);
                    try {
                        limitedAction.execute(mPref.getString("PREF_ALIM_VALUE", "N")).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }

                AlarmSyncTask alarmSyncTask = new AlarmSyncTask(MainActivity.this, mPref.getString("PREF_ALIM_VALUE", "N"));
                alarmSyncTask.execute();
                mainWebView.loadUrl(AppConfig.baseUrl + returnURL);
            }
            else if( url.contains("m/product_detail.html") ) {
                Intent intent = new Intent(MainActivity.this, PopupWebview.class);
                intent.putExtra("mTitle", AppUtils.getString(appContext, R.string.zoomView_txt));
                intent.putExtra("mUrl", url);
                startActivity(intent);
            }
            else if( url.startsWith("powerapp://powerappUpload") ) {
                Uri parseUri = Uri.parse(url);
                paramStore = new CallbackHolder(MainActivity.this);
                for(int i=0; i<paramStore.size(); i++) {
                    String value = parseUri.getQueryParameter(paramStore.getKey(i));
                    paramStore.put(paramStore.getKey(i), value);
                }
                openImagePicker();
            }
            else if( url.startsWith("powerappad://powerappAD") ) {
                Uri parseUri = Uri.parse(url);
                String load_url = parseUri.getQueryParameter("load_url");
                Intent sendAds = new Intent(Intent.ACTION_VIEW);
                sendAds.setData(Uri.parse(load_url));
                startActivity(sendAds);
                return true;
            }
            else if(url.startsWith("lguthepay")) {
                Intent intent = null;

                try {
                    intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;

            } else if(url.contains("ispmobile")) {
                // ISP 모바일 앱 인증
                try {
                    Intent intent = parseIntentUri(url);
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex) { // 설치 되어 있지 않다면 스토어 이동
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(marketIntent);
                }
                catch (URISyntaxException ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            else if(url.startsWith("intent://") && url.contains("lottecard")) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    int start = url.lastIndexOf("package=");
                    int end = url.indexOf(";end");
                    String packageName = url.substring(start + 8, end);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(marketIntent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }
            else if( url.contains("mpocket.online.ansimclick") ) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(marketIntent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }
            else if( url.startsWith("vguardcheck://")
                    || url.startsWith("vguardstart://")
                    || url.startsWith("vguardend://")
                    || url.startsWith("ahnlabv3mobileplus")
                    || url.startsWith("intent://mvaccine")) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    if(url.startsWith("intent://mvaccine")) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
                        startActivity(marketIntent);
                    }
                    else e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")){
                Intent intent = null;

                try {
                    flushCookies();
                    intent = parseIntentUri(url);
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Intent  sh = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.shcard.smartpay"));
                    startActivity(sh);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("hdcardappcardansimclick://")) {
                Intent intent = null;

                try {
                    intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
                    startActivity(intent2);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("wallet")) {
                Intent intent = null;
                try {
                    intent = parseIntentUri(url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                    startActivity(market);
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if((url.startsWith("intent://"))) {
                Intent intent = null;

                try {
                    intent = parseIntentUri(url);
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {

                    // 설치되지 않은 앱으로 분기 처리
                    Intent market = null;

                    if (url.contains("com.hanaskcard.paycla")){
                                        /*
                                            하나카드
                                         */
                        market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        startActivity(market);
                    }
                    else if (url.contains("com.skp.android.paypin")){
                                        /*
                                            11pay
                                        */
                        market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(market);

                    } else if (url.indexOf("intent://citispayapp") > -1) {
                                        /*
                                            시티카드
                                        */
                        market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        startActivity(market);

                    } else {
                        //앱 설치가 안되어 있을 시 마켓으로 연결 하는 로직
                        try {
                            Intent foreign_exchange = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent excepIntent = new Intent(Intent.ACTION_VIEW);
                            if (foreign_exchange.getPackage().equals("com.kakao.talk")
                                    || foreign_exchange.getPackage().equals("com.kakao.story")
                                    || foreign_exchange.getPackage().equals("jp.naver.line.android")
                                    || foreign_exchange.getPackage().equals("com.nhn.android.band")) {
                                mainWebView.stopLoading();
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                return true;
                            } else {
                                excepIntent.setData(Uri.parse("market://details?id=" + foreign_exchange.getPackage()));
                                startActivity(excepIntent);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            mainWebView.stopLoading();
                            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }

                    e.printStackTrace();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("market://details?id=")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading( mWebView, url );
            } else if(url.startsWith("intent:kakaolink://send")) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if(url.startsWith("intent:storylink://posting")) {
                Intent detailIntent = null;
                try {
                    detailIntent = parseIntentUri(url);
                    startActivity(detailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }
            else {
                try {
                    Intent QPayIntent = parseIntentUri(url);
                    startActivity(QPayIntent);
                } catch (ActivityNotFoundException e) {
                    if(url.indexOf("paypin://") > -1) {
                        Intent mMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(mMarketIntent);
                    } else {
                        Intent excepIntent = null;
                        try {
                            Intent foreign_exchange = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            excepIntent = new Intent(Intent.ACTION_VIEW);
                            excepIntent.setData(Uri.parse("market://details?id=" + foreign_exchange.getPackage()));
                            startActivity(excepIntent);
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return true;
        }
    }
}
