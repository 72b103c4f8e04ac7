package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.ConfirmDialog;
import com.quavalio.powerapp.chagacokr.util.OneDayDialog;
import com.quavalio.powerapp.chagacokr.util.PermissionDialog;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Activity around the shop WebView that handles back navigation through login pages, push-alarm
 * settings, the one-day popup and login redirects.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    public static WebView mainWebView;
    private static Context appContext;
    private DrawerLayout drawerLayout; // Drawer 메뉴
    private LinearLayout headerLayout2,footerLayout,alimDetailLayout,alimManagerButton,contentLayout2,bottomLayout2;
    private LinearLayout alarmOptionsLayout; // Push 알람 View
    private LinearLayout alarmPopupLayout; // Push 알람 View
    private FrameLayout baseContainer,baseContainer2;
    private float touchStartX;
    private ImageView barcodeImage, alarmToggle;
    private Bitmap barcodeBitmap;
    private ProgressBar progressBar; // 로딩 상태바
    private EditText managerStartInput,managerEndInput;
    private TextView titleView;
    private AppWebView childWebView;
    private Dialog progressDialog = null;
    private String alimValue;
    private boolean ignoreNextUrl = false;
    private long lastBackPressTime = 0;
    private ConfirmDialog pushOffDialog;
    private OneDayDialog cartHelper;
    private SessionManager actionHandler;
    private WebView webView;
    private String pendingUrl = null;
    private int retryCount = 0;
    private boolean autoLoginFlag = false;
    private boolean isShrunk = false;
    public enum AlimPopupState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * valueOf matches names exactly and case-sensitively. An unknown name, or null (which
         * makes valueOf throw NullPointerException), falls back to DEFAULT.
         */
        public static AlimPopupState fromName(String main_alim_state) {
            AlimPopupState alimPopupState;
            try {
                alimPopupState = AlimPopupState.valueOf(main_alim_state);
            } catch (Exception err) {
                err.printStackTrace();
                alimPopupState = DEFAULT;
            }
            return alimPopupState;
        }
    }
    private void showOneDayPopup() {
        PrefStore pref = new PrefStore(MainActivity.this);
        String oneDayValue = "";

        Calendar calendar = Calendar.getInstance();
        int DY = calendar.get(Calendar.YEAR);
        int DM = calendar.get(Calendar.MONTH);
        int DD = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so 2 becomes 3 and is padded to "03". Day 7 becomes "07",
        // giving an eight-digit yyyyMMdd key.
        DM += 1;
        String SettingDM = null;
        String SettingDD = null;
        if(DM < 10)	{
            SettingDM = "0" + String.valueOf(DM);
        }
        else {
            SettingDM = String.valueOf(DM);
        }
        if(DD < 10)	{
            SettingDD = "0" + String.valueOf(DD);
        }
        else {
            SettingDD = String.valueOf(DD);
        }
        String getDate = String.valueOf(DY) + SettingDM + SettingDD;
        try {
            // If this lookup throws NullPointerException, no popup is shown.
            oneDayValue = AppConfig.values.get(AppConfig.keyOneDayPopup);
        }
        catch (NullPointerException err) {
            return;
        }
        String checkedOneDay = pref.getString("PREF_CHECKONEDAY_VALUE", "");
        // Show at most once per day: only when the config says "YES" and the stored date is empty
        // or differs from today's key.
        if(oneDayValue.equals("YES") && (checkedOneDay.isEmpty() || !getDate.equals(checkedOneDay))) {

            cartHelper = new OneDayDialog(MainActivity.this, new OneDayDialog.OnSelectListener() {

                @Override
                public void onSelected(String dialogSelected) {
                    cartHelper = null;
                    // Only "Y" loads the configured URL, with the PowerApp header. Any other
                    // selection just closes the dialog.
                    if(dialogSelected.equals("Y")) {
                        String checkOneDayUrl = AppConfig.values.get(AppConfig.keyOneDayPopupUrl);
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("PowerApp", "PowerApp");
                        mainWebView.loadUrl(checkOneDayUrl,extraHeaders);
                    }

                }
            });

            cartHelper.show();
        }
    }
    private void checkPushPermission() {
        PrefStore pref = new PrefStore(MainActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup container = findViewById(R.id.rootLayout);
        // With a non-null root, inflate attaches push_dialog_new to rootLayout and returns
        // rootLayout itself, so dialogLayout is the root view, not the inflated dialog.
        final View dialogLayout = inflater.inflate(R.layout.push_dialog_new, container);
        final View pushPermissionInit = findViewById(R.id.fl_activity_base_container);

        alimValue = pref.getString("PREF_ALIM_VALUE","N");
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the dialog
        // depends only on the agree flag and the stored value.
        if(Build.VERSION.SDK_INT>= 33) {

            // The dialog opens only when the agree flag is unset, the permission is already
            // granted and alarms are "N". The return skips syncing and the footer update in that
            // case.
            if (!pref.getBoolean("PREF_AGREE_DIALOG", false) && checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && Objects.equals(alimValue, "N")) {
                PermissionDialog pushPermissionDialog;
                AlimSettingsHandler alimSettingsHandler = new AlimSettingsHandler();
                pushPermissionDialog = new PermissionDialog(MainActivity.this, dialogLayout, alimSettingsHandler, pushPermissionInit);
                pushPermissionDialog.open();
                return;
            }
            if(SessionManager.getInstance().isLoggedIn()) { // 회원일 때 처리
                AsyncTask<String, Void, Boolean> checkActionTask = new ActionLimiter(MainActivity.this,false,pushPermissionInit);

                try {
                    // get() blocks this thread until ActionLimiter finishes, so AlarmSyncTask
                    // below starts only afterwards. A failure is printed and the method carries
                    // on.
                    checkActionTask.execute(pref.getString("PREF_ALIM_VALUE", "N")).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            AlarmSyncTask mTask_main = new AlarmSyncTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE","N"));
            mTask_main.execute();
            alimValue = pref.getString("PREF_ALIM_VALUE","N");

            // The footer is shown only when the stored value is "Y" and keyPushFooter is the
            // string "true"; any other value hides it.
            if(alimValue.equals("Y")&&AppConfig.values.get(AppConfig.keyPushFooter).equals("true")){
                footerLayout.setVisibility(View.VISIBLE);
            }
            else{footerLayout.setVisibility(View.GONE);}
        }
        else { // 33 미만일때 처리
            if (!pref.getBoolean("PREF_AGREE_DIALOG", false) && Objects.equals(alimValue, "N")) {
                PermissionDialog pushPermissionDialog;
                AlimSettingsHandler alimSettingsHandler = new AlimSettingsHandler();
                pushPermissionDialog = new PermissionDialog(MainActivity.this, dialogLayout, alimSettingsHandler, pushPermissionInit);
                pushPermissionDialog.open();
                return;
            }
            if(SessionManager.getInstance().isLoggedIn()) { // 회원일 때 처리
                AsyncTask<String, Void, Boolean> checkActionTask = new ActionLimiter(MainActivity.this,false,pushPermissionInit);

                try {
                    checkActionTask.execute(pref.getString("PREF_ALIM_VALUE", "N")).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            AlarmSyncTask mTask_main = new AlarmSyncTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE","N"));
            mTask_main.execute();
            alimValue = pref.getString("PREF_ALIM_VALUE","N");

            if(alimValue.equals("Y")&&AppConfig.values.get(AppConfig.keyPushFooter).equals("true")){
                footerLayout.setVisibility(View.VISIBLE);
            }
            else{footerLayout.setVisibility(View.GONE);}
        }
    }
    private void flushCookies() {
        // flush() writes cookies to storage from API 21. Older versions use CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
        else {
            // noinspection deprecation
            CookieSyncManager.getInstance().sync();
        }
    }
    private void handleBackPress() {
        WebBackForwardList webBackForwardListMain = mainWebView.copyBackForwardList();
        int currentIndexlist = webBackForwardListMain.getCurrentIndex();
        int lastsessionUrl = -1;
        AppUtils.log(AppUtils.LogLevel.ERROR, "currentIndex is : "+currentIndexlist);
        AppUtils.log(AppUtils.LogLevel.ERROR, "webBackForwardList size is : "+webBackForwardListMain.getSize());
        // From index 2 upward, search backwards from the entry before the current one, down to
        // index 0, for the nearest URL that checkLogin accepts. If none is found, lastsessionUrl
        // stays -1 and the exit prompt below applies.
        if(currentIndexlist > 1) {
            int loop = currentIndexlist -1;
            while (loop > -1) {
                String getLoginUrl = webBackForwardListMain.getItemAtIndex(loop).getUrl();
                if(checkLogin(getLoginUrl))
                {
                    lastsessionUrl = loop;
                    break;
                }
                loop --;
            }
        }
        // At index 1 only entry 0 can be a target. Index 0 falls through to the else branch with
        // lastsessionUrl still -1, so it always goes to the exit prompt.
        if(currentIndexlist == 1) {
            webBackForwardListMain.getItemAtIndex(1).getUrl();
            String backCurrentUrl = webBackForwardListMain.getItemAtIndex(0).getUrl();
            if(checkLogin(backCurrentUrl))
            {
                mainWebView.goBack();
                return;
            }
            long currentTime = System.currentTimeMillis();
            long gapTime = currentTime - lastBackPressTime;
            // A second press within 2000 ms closes the activity. A negative gap, when the clock
            // moved backwards, counts as a first press. Because lastBackPressTime starts at 0, the
            // first press always shows the toast.
            if (0 <= gapTime && 2000 >= gapTime) {
                finish();
            } else {
                lastBackPressTime = currentTime;
                Toast.makeText(this, AppUtils.getString(appContext, R.string.appExit_txt), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if(lastsessionUrl != -1) {
                // The offset is negative, so this steps back past several entries at once. For
                // example, current index 5 and a match at index 2 gives goBackOrForward(-3).
                int loopGoCount = lastsessionUrl - currentIndexlist;
                AppUtils.log(AppUtils.LogLevel.ERROR, "goBackOrForward : "+ loopGoCount);
                mainWebView.goBackOrForward(loopGoCount);
            }
            else {
                long currentTime = System.currentTimeMillis();
                long gapTime     = currentTime - lastBackPressTime;
                if (0 <= gapTime && 2000 >= gapTime) {
                    finish();
                } else {
                    lastBackPressTime = currentTime;
                    Toast.makeText(this, AppUtils.getString(appContext, R.string.appExit_txt), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private FrameLayout wrapWithPushBadge(LinearLayout linearLayout, ImageView target) {
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 with MATCH_PARENT gives each wrapper an equal share of its parent LinearLayout.
        parentParams.weight = 1;
        FrameLayout wrapper = new FrameLayout(this);
        wrapper.setLayoutParams(parentParams);
        // linearLayout and target must have no parent yet, or addView throws
        // IllegalStateException.
        linearLayout.addView(target);
        wrapper.addView(linearLayout);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -1);
        linearParams.weight = 1;
        // The field is replaced on every call, so it refers only to the badge of the most recent
        // wrapper. The badge starts hidden, at top-right.
        alarmPopupLayout = new LinearLayout(this);
        alarmPopupLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
        alarmPopupLayout.setLayoutParams(linearParams);
        alarmPopupLayout.setVisibility(View.GONE);

        ImageView overlay = new ImageView(this);
        overlay.setImageResource(R.drawable.bottom_push_n);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        alarmPopupLayout.addView(overlay);
        wrapper.addView(alarmPopupLayout);

        long sysTime = System.currentTimeMillis();
        Calendar calender = Calendar.getInstance();
        new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(sysTime));
        calender.setTimeInMillis(sysTime);

        return wrapper;
    }
    public static String findCustomTabsPackage(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Get default VIEW intent handler.
        ResolveInfo defaultViewHandlerInfo =
                packageManager.resolveActivity(activityIntent, 0);

        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Get all apps that can handle VIEW
        // intents.

        List<ResolveInfo> resolvedActivityList =
                packageManager.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }
        // Now packagesSupportingCustomTabs contains all apps that can handle
        // both VIEW intents and
        // Custom Tabs service intents.
        String dmValue = "";
        // Selection order: no candidates gives null and a single candidate wins outright. With
        // several, the default VIEW handler is used if the conditions below hold, then Chrome
        // stable, beta, dev and the local build, otherwise null.
        if (packagesSupportingCustomTabs.isEmpty()) {
            dmValue = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            dmValue = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !canResolveIntent(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            dmValue = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            dmValue = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            dmValue = "com.chrome.beta";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            dmValue = "com.chrome.dev";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            dmValue = "com.google.android.apps.chrome";
        } else {
            dmValue = null;
        }
        return dmValue;
    }
    private void showNetworkError(WebView webView) {
        // Remembers which WebView failed. It stops loading and sets ignoreNextUrl before the error
        // screen opens under request code 400.
        this.webView = webView;
        webView.stopLoading();
        ignoreNextUrl = true;

        Intent failIntent = new Intent(this, NetworkErrorActivity.class);
        startActivityForResult(failIntent, 400);
    }
    private void addProgressBar(FrameLayout frameLayoutType) {

        AppUtils.log(AppUtils.LogLevel.ERROR,"progressBarHeight : "+5);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

        // The height is 5 pixels, not dp, since LayoutParams sizes are in pixels.
        LinearLayout.LayoutParams progressParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
        progressParam.gravity = Gravity.TOP;

        Resources res = getResources();

        // XML로 정의된 프로그레스바 스타일을 적용
        progressBar.setProgressDrawable(res.getDrawable(R.drawable.custom_progressbar));
        progressBar.setLayoutParams(progressParam);
        // A maximum of 100 matches the 0 to 100 progress that WebView reports.
        progressBar.setMax(100);

        frameLayoutType.addView(progressBar);
    }
    private void loadImageOrDefault(ImageView imageView, String filePath, int defaultResourceId) {
        File imgFile = new File(filePath);
        // A missing file or one that BitmapFactory cannot decode both fall back to
        // defaultResourceId.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(defaultResourceId);
            }
        }
        else {
            imageView.setImageResource(defaultResourceId);
        }
    }
    public static void saveAlimState(AlimPopupState state) {
        PrefStore pref = new PrefStore(appContext);
        // The enum name is stored, so fromName restores the same constant from this string.
        pref.putString("ALIM_ON_ALERTPOPUP_STATE", state.toString());
    }
    private void appendUserAgent(AppWebView view) {
        String baseUserAgent = view.getSettings().getUserAgentString();
        String pixel = "FBPixel_"+AppConfig.fbPixelId;

        AppUtils.LogLevel logLevel = AppUtils.LogLevel.ERROR;
        AppUtils.log(logLevel, "User-Agent before: "+view.getSettings().getUserAgentString());

        // The ends-with check keeps this idempotent: a user agent that already carries the suffix
        // is left unchanged, so repeated calls do not stack it.
        if (!baseUserAgent.endsWith(";powerapp_build_20160615; exampleshopapp")) {
            // Result: base agent, then ";FBPixel_<id>", then the device key, then the fixed build
            // suffix, all separated by semicolons.
            String finalUserAgent = baseUserAgent + ";" + pixel + ";"+ getDeviceKey() +";powerapp_build_20160615; exampleshopapp";
            view.getSettings().setUserAgentString(finalUserAgent);
            AppUtils.log(logLevel, "User-Agent after: "+view.getSettings().getUserAgentString());
        }
        else {
            AppUtils.log(logLevel, "User-Agent : "+view.getSettings().getUserAgentString());
        }
    }
    private void showPushOffDialog(final String pushPlainTxt){
        pushOffDialog = new ConfirmDialog(MainActivity.this, new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                PrefStore pref = new PrefStore(MainActivity.this);
                // "%s (%s)" is filled below with the app name and pushPlainTxt.
                String mdAppPushToast = AppUtils.getString(appContext, R.string.push_off_toast_msg) + "\n%s (%s)";
                AppConfig.values.get(AppConfig.keyTabSetting).equals("DEFAULT");
                alarmToggle.setImageResource(R.drawable.toggle_off);
                setBottomLayoutVisible(false);
                // "N" is stored before the tasks run, so ActionLimiter and AlarmSyncTask both
                // receive the off value.
                alimValue="N";
                pref.putString("PREF_ALIM_VALUE", alimValue);
                alimDetailLayout.setVisibility(View.GONE);
                alimManagerButton.setVisibility(View.GONE);
                alarmOptionsLayout.setVisibility(View.GONE);

                if(SessionManager.getInstance().isLoggedIn()) { //회원일 때 처리
                    View pushInit = findViewById(R.id.fl_activity_base_container);
                    AsyncTask<String, Void, Boolean> checkActionTask = new ActionLimiter(MainActivity.this,false,pushInit);

                    try {
                        checkActionTask.execute(alimValue).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                AlarmSyncTask mTask_main = new AlarmSyncTask(MainActivity.this, alimValue);
                mTask_main.execute();
                String tabToast = String.format(mdAppPushToast, AppConfig.values.get(AppConfig.keyAppName),pushPlainTxt);
                AppUtils.showMessage(MainActivity.this, tabToast);
                resetAlarmPopup();


            }
        });
        pushOffDialog.show();

    }
    private  void setTimeText(String settingsTime, int checkingHour, int checkingMinute) {

        // Single-digit values get a leading zero. For example, 9 and 5 give "09:05".
        String timeHour = String.valueOf(checkingHour).length() == 1 ? "0" + String.valueOf(checkingHour) : String.valueOf(checkingHour);
        String timeMinute = String.valueOf(checkingMinute).length() == 1 ? "0" + String.valueOf(checkingMinute) : String.valueOf(checkingMinute);
        // "1" selects the start field; any other value writes the end field.
        if (settingsTime.equals("1")) {
            managerStartInput.setText(timeHour + ":" + timeMinute);
        }
        else {
            managerEndInput.setText(timeHour + ":" + timeMinute);
        }

    }
    private void handleLoginRedirect(String sessionUrl, SessionManager.PushType pushType) {
        String mdLoginToast = null;
        PrefStore pref = new PrefStore(MainActivity.this);

        String memberValue = pref.getString("PREF_AUTOLOGIN_VALUE","");
        // With auto-login on, the session URL is loaded directly, or, without one,
        // PendingLoginHandler gets message 1.
        if(memberValue.equals("Y")) {
            if(sessionUrl != null) {
                mainWebView.loadUrl(sessionUrl);
            }
            else {
                new PendingLoginHandler().sendEmptyMessage(1);
            }
        }
        else {
            String shopNo = "";
            if(pushType.equals(SessionManager.PushType.DELIVERY)) {

                mdLoginToast = AppUtils.getString(appContext, R.string.delivery_toast);

                try {
                    // UTF-8 is always supported, so this catch does not run in practice. shopNo
                    // starts as "" so the URL stays well formed either way.
                    shopNo = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+shopNo);
            }
            else if(pushType.equals(SessionManager.PushType.INVITE)) {
                mdLoginToast = AppUtils.getString(appContext, R.string.invite_toast);

                try {
                    shopNo = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+shopNo);
            }
            else if(pushType.equals(SessionManager.PushType.REVIEW)) {
                mdLoginToast = AppUtils.getString(appContext, R.string.review_toast);

                try {
                    shopNo = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+shopNo);
            }
            else if(pushType.equals(SessionManager.PushType.QNA)) {

                mdLoginToast = AppUtils.getString(appContext, R.string.qna_toast);

                try {
                    shopNo = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+shopNo);
            }

            // Push types not matched above get no toast and no return_url; the plain login page
            // below is loaded in every non-auto-login case.
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) { // 열린 드로어 닫기
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            // The push type is reset to NONE so the same redirect is not taken again.
            actionHandler.setPushType(SessionManager.PushType.NONE); // 푸시 타입 초기화
            if(mdLoginToast != null) {
                Toast.makeText(MainActivity.this,mdLoginToast, Toast.LENGTH_LONG).show();
            }
            mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html");
        }
    }
}
