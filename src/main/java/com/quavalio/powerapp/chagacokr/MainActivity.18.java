package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String PREF_ALIM_VALUE = "PREF_ALIM_VALUE";
    private static final int REQUEST_CODE_ALIM_ON_ALERT_POPUP = 6666;
    public static WebView mainWebView;
    private EditText managerStartInput;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout headerLayout2;
    private LinearLayout folderPanel;

    private boolean ignoreNextUrl = false;

    private String fallbackUrl = "";

    private String lastUrl = null;

    private boolean firstLaunch = true;

    private String currentUrl = null;

    private int retryCount = 0;

    public enum AlimPopupState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END,
        ;

        public static AlimPopupState fromName(String name) {
            try {
                return AlimPopupState.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return AlimPopupState.DEFAULT;
            }
        }
    }

    private JsResult pendingConfirmResult = null;

    private String currentLocale = null;

    private class AppWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (ignoreNextUrl) {
                return;
            }

            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                showNetworkError(view);
                return;
            }

            boolean joinComplete = url.contains("join_complete.html");

            super.onPageStarted(view, url, favicon);

            AppUtils.log(AppUtils.LogLevel.ERROR, "onPageStarted : " + url);
            currentUrl = url;
            if (firstLaunch && url.contains(AppConfig.loginCheckUrl)) {
                AppUtils.evaluateJs(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                firstLaunch = false;
            }

            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.length() > 0) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "cookie length : " + cookie.length());
            }
            SessionManager.getInstance().recordUrl(url);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if ((!url.contains("logout.html") || url.contains("login.html"))
                    && AppConfig.settings.get(AppConfig.KEY_ORDER_COMPLETE) != null) {
                try {
                    AppUtils.getRkey(MainActivity.this);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (url.contains("youtube.com")) {
                mainWebView.stopLoading();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.setPackage("com.google.android.youtube");
                MainActivity.this.startActivity(i);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (ignoreNextUrl) {
                return;
            }

            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                showNetworkError(view);
            }
        }

        // instagram 링크는 외부 앱으로 연다
        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.contains("instagram_link=") && view.getHitTestResult().getType() > 0) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AppUtils.log(AppUtils.LogLevel.ERROR, "view.getHitTestResult().getType() : " + view.getHitTestResult().getType());
                view.stopLoading();

                AppUtils.log(AppUtils.LogLevel.ERROR, "RESLOAD : " + Uri.parse(url).toString());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url != null && url.contains("m/login.html")) {
                mainWebView.postDelayed(new Runnable() {
                    public void run() {
                        mainWebView.scrollTo(0, 0);
                    }
                }, 0);
            }
            if (AppConfig.shopId.equals("naning9") || AppConfig.shopId.equals("naning0")
                    || AppConfig.shopId.equals("neufhotel")) {
                String aTagJs = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;var n = hrefValue.indexOf(\"/m/\"); var m = hrefValue.indexOf(\".html\");if(n > 0){ if(m > 0){ if(aTagArr[i].href.indexOf(\"?\") > 0){aTagArr[i].href=hrefValue+\"&utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}}";
                AppUtils.evaluateJs(view, aTagJs, valueCallback);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (url.contains("http://pggw.kcp.co.kr/card.do")) {
                String metaTagJs = "javascript:metaArr = document.getElementsByTagName(\"meta\");for(var i = 0; i < metaArr.length; i++){metaName = metaArr[i].name;if(metaName==\"viewport\"){metaArr[i].content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"}}";
                AppUtils.evaluateJs(view, metaTagJs, valueCallback);
            }

            if (url.contains("m/order.html")) {
                String installReferrer = AppUtils.getInstallReferrer(MainActivity.this);
                String rkey = null;
                try {
                    rkey = AppUtils.getRkey(MainActivity.this);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (rkey != null && rkey.length() > 0) {
                    String orderJS = String.format("javascript:document.form1.powerapp_rkey.value = '%s';", rkey);
                    AppUtils.evaluateJs(view, orderJS, valueCallback);
                }
                if (installReferrer != null && installReferrer.length() > 0) {
                    String orderJS = String.format("javascript:document.form1.powerapp_install_referrer.value = '%s';", installReferrer);
                    AppUtils.evaluateJs(view, orderJS, valueCallback);
                }
            }
            // 주문 완료 페이지: 주문번호를 읽고 배송 지역 정보를 앱에 전달
            if (url.contains("order_complete.html")) {
                if (AppConfig.settings.get(AppConfig.KEY_ORDER_COMPLETE) != null) {
                    try {
                        AppUtils.getRkey(MainActivity.this);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Uri uri = Uri.parse(url);
                    fallbackUrl = uri.getQueryParameter("ordernum");
                    AppUtils.log(AppUtils.LogLevel.ERROR, "url getQueryParameter : " + fallbackUrl);
                    final String analyticsJS = "javascript:function getDeliveryInfo() { "
                            + "    var getTd = document.getElementsByTagName('td'); "
                            + "    var localEight = new Array('서울', '경기','경기도','경남','경상남도','경북','경상북도','부산','전남','전라남도','전북','전라북도','충남','충청남도','충북','충청북도','대전','강원','강원도','제주','제주도','대구','울산','인천','광주','세종');"
                            + "    for (i = 0; i < getTd.length; i++) { "
                            + "        for (j = 0; j < localEight.length; j++) { "
                            + "            var tdTxt = document.getElementsByTagName('td')[i].outerText; "
                            + "            if (tdTxt.match(localEight[j])) { "
                            + "                var sign = /^[가-힣a-zA-Z\\s]+$/; "
                            + "                var out_text = ''; "
                            + "                for (var j = 0; j < tdTxt.length; j++) { "
                            + "                    if (sign.test(tdTxt.charAt(j))) { "
                            + "                        out_text += tdTxt.charAt(j); "
                            + "                    } "
                            + "                } "
                            + "                var outTxtArray = out_text.split(' '); "
                            + "                for (var i1 = 0; i1 < outTxtArray.length; i1++) { "
                            + "                    for (var i2 = 0; i2 < localEight.length; i2++) { "
                            + "                        var txt = String(outTxtArray[i1]); "
                            + "                        if (txt.match(localEight[i2])) { "
                            + "                            out_text = outTxtArray[i1] + ' ' + outTxtArray[i1 + 1]; "
                            + "                            return out_text; " + "                        } " + "                    } "
                            + "                } " + "                break; " + "            } " + "        } "
                            + "    } " + "}; " + "getDeliveryInfo();";

                    AppUtils.evaluateJs(view, analyticsJS, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String deliveryInfo) {
                            AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + deliveryInfo);
                            String orderJS = "javascript:window.android.processContent(document.getElementById('mk_totalprice').innerHTML,MSLOG_var," + ((deliveryInfo == null) ? "" : deliveryInfo) + ");";
                            AppUtils.evaluateJs(view, orderJS, valueCallback);
                        }
                    });
                }
            }

            if (url.contains("search.html")) {
                AppUtils.evaluateJs(view, "javascript:document.getElementById('keyword_search').value;", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {
                        AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value.replaceAll("\"", ""));

                        String basket = value.replaceAll("\"", "");
                        try {
                            basket = URLEncoder.encode(basket, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        new BasketLogTask(MainActivity.this, AppUtils.getLoginId(MainActivity.this),
                                AppConfig.shopId, basket, "Y").execute();
                    }
                });
            }

            if (retryCount == 3) {
                String confirm = AppConfig.settings.get(AppConfig.KEY_CONFIRM);
                if (confirm == null || confirm.isEmpty() || !confirm.equals("YES")) {
                    return;
                }
                String locale = AppConfig.settings.get(AppConfig.KEY_LOCALE);
                String st_pushFlag = AppConfig.settings.get(AppConfig.KEY_PUSH_FLAG);

                if (getAlimPopupState() == AlimPopupState.ALIM_ON_EVENT_END) {
                    return;
                } else if (getAlimPopupState() == AlimPopupState.ALIM_ON_EVENT_COMPLETE && !isAlimPopupDismissed()) {
                    return;
                }

                if (getAlimPopupState() == AlimPopupState.DEFAULT) {
                    if (new PrefStore(MainActivity.this).getString(PREF_ALIM_VALUE, "N").equals("N")) {
                        saveAlimState(AlimPopupState.ALIM_ON_ALERTPOPUP_OPEN);
                        Intent intent = new Intent(MainActivity.this, AlimOnAlertPopupActivity.class);
                        MainActivity.this.startActivityForResult(intent, REQUEST_CODE_ALIM_ON_ALERT_POPUP);
                    }
                }
            }
            retryCount++;
        }

    }

    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
        }
    };

}
