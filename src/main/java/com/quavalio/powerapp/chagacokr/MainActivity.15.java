package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.Callbacks;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import com.quavalio.powerapp.chagacokr.util.SessionManager.PushType;
import com.quavalio.powerapp.chagacokr.util.AlimPopupDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static Context context;
    private LinearLayout headerLayout;
    private LinearLayout alarmOptionsLayout;
    private LinearLayout contentLayout, bottomLayout;
    private LinearLayout alimManagerButton, alimDetailLayout, footerLayout;
    private ImageView alarmToggle, iconView;
    private FrameLayout baseContainer;
    private EditText managerStartInput, managerEndInput;
    private AppWebView appWebView;

    private Bitmap barcodeBitmap;
    private DrawerLayout drawerLayout;
    private String alimValue, managerValue, fileName;

    private float touchX, touchY;
    private TextView titleView;

    /**
     * The handlers reach the page only through this static field, so it must be set before any of
     * their messages are handled.
     */
    public static WebView mainWebView;
    public static JsResult unRegistResult;

    private View.OnClickListener cancelClickListener = null;

    private String pendingUrl = null;
    private boolean autoLoginFlag = false;
    private String pendingTitle = null;

    private String currentLocale = null;

    private boolean alimEnabled = false;

    /**
     * Only logs the result of scripts evaluated from the handlers.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
        }
    };

    /**
     * SessionManager 에서 보내는 이벤트를 처리한다.
     * 1 : 메뉴/푸시 동작, 2 : 이전 URL 로 이동, 3 : 홈 URL 로 이동
     */
    @SuppressLint("HandlerLeak")
    public class SessionEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An arg1 of 1 sets the clear-back-URL flag before the push type is handled.
                    if (msg.arg1 == 1) {
                        SessionManager.getInstance().setClearBackUrl(true);
                    }

                    AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler ++ ");

                    SessionManager session = SessionManager.getInstance();
                    PushType pushType = session.getPushType();

                    String returnUrl = "";
                    // A switch on a null enum throws NullPointerException, so a missing push type
                    // is mapped to NONE first.
                    if (null == pushType) {
                        pushType = PushType.NONE;
                    }

                    switch (pushType) {
                        case NONE:
                            break;
                        case PUSH:
                            if (drawerLayout.e(Gravity.RIGHT)) {
                                drawerLayout.a(Gravity.RIGHT);
                            }

                            String push = AppConfig.settings.get(AppConfig.PUSH_TYPE);
                            // This requires the PUSH_TYPE setting to be present. "N" opens the
                            // push history screen; any other value sets alimEnabled and asks the
                            // page for its login state instead.
                            if (!push.equals("N")) {
                                alimEnabled = true;

                                AppUtils.evaluateJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                            } else {
                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                startActivityForResult(intent, 1000);
                            }

                            // Each handled case resets the push type to NONE so the same event is
                            // not acted on twice. NONE leaves it unchanged.
                            session.setPushType(PushType.NONE);
                            break;
                        case QNA:
                            if (drawerLayout.e(Gravity.RIGHT)) {
                                drawerLayout.a(Gravity.RIGHT);
                            }

                            if (SessionManager.getInstance().isLoggedIn()) {
                                Handler mHandler = new Handler();
                                // The page load is delayed by 2000 ms rather than run at once.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite");
                                    }
                                }, 2000);

                                session.setPushType(PushType.NONE);
                            } else {
                                // Unlike the other login-only cases, QNA only shows a toast and
                                // does not redirect to the login page.
                                Toast.makeText(MainActivity.this, AppUtils.getString(context, R.string.qna_toast), Toast.LENGTH_LONG).show();
                                session.setPushType(PushType.NONE);
                            }
                            break;
                        case DELIVERY:
                            if (drawerLayout.e(Gravity.RIGHT)) {
                                drawerLayout.a(Gravity.RIGHT);
                            }

                            if (SessionManager.getInstance().isLoggedIn()) {
                                Intent deliveryIntent = new Intent(MainActivity.this, DeliveryActivity.class);
                                startActivity(deliveryIntent);
                                session.setPushType(PushType.NONE);
                            } else {
                                Toast.makeText(MainActivity.this, AppUtils.getString(context, R.string.delivery_toast), Toast.LENGTH_LONG).show();
                                try {
                                    // The current URL is encoded so it travels as a single
                                    // return_url query value. UTF-8 is a charset every Java
                                    // platform supports.
                                    returnUrl = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + returnUrl);
                                session.setPushType(PushType.NONE);
                            }
                            break;
                        case INVITE:
                            if (drawerLayout.e(Gravity.RIGHT)) {
                                drawerLayout.a(Gravity.RIGHT);
                            }

                            if (SessionManager.getInstance().isLoggedIn()) {
                                PrefStore pref = new PrefStore(MainActivity.this);
                                String userId = pref.getString("PREF_USER_ID", "");
                                String userName = pref.getString("PREF_USER_NAME", "");

                                // The name is fetched with a background task, but get() blocks
                                // until the task returns. On interruption or failure, userName
                                // keeps its stored value.
                                if (userName == null || userName.length() == 0) {
                                    try {
                                        userName = new Callbacks(MainActivity.this, userId).execute().get();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    }
                                }

                                fileName = AppConfig.settings.get(AppConfig.SHOW_INVITE_MEMBER);

                                // Boolean.parseBoolean is true only for "true" in any letter case;
                                // null or any other value gives false. When true, the user's id,
                                // and the name if known, are added to the invite text. fileName is
                                // reused here to hold this setting.
                                boolean isNeverShowMember = Boolean.parseBoolean(fileName);
                                String memberStr = "";
                                if (isNeverShowMember == true) {
                                    if (userName != null && userName.length() != 0) {
                                        String shopInviteFirstText = AppUtils.getString(context, R.string.edit_inviteFirst);
                                        String shopInviteLastText = AppUtils.getString(context, R.string.edit_inviteLast);

                                        String str = " %s";
                                        String str2 = ":%s\n";
                                        // The resource texts become part of the format pattern, so
                                        // they must not contain a bare '%'. The name fills the
                                        // first %s and the id the second. A name "Kim" with id
                                        // "kim01" gives first text + " Kim" + last text +
                                        // ":kim01\n".
                                        memberStr = String.format(shopInviteFirstText + str + shopInviteLastText + str2, userName, userId);
                                    } else {
                                        String shopInviteText = AppUtils.getString(context, R.string.edit_invite);

                                        String str2 = ":%s\n";
                                        memberStr = String.format(shopInviteText + str2, userId);
                                    }
                                }

                                String shopName = AppConfig.settings.get(AppConfig.SHOP_NAME);

                                String inviteStr = AppUtils.getString(context, R.string.shopAppInstall_txt);

                                String url = AppConfig.baseUrl + "m/app.html";
                                // The message is the shop name, a space, the invite text, a
                                // newline, the optional member line, then the app page URL.
                                String s = shopName + " " + inviteStr + "\n" + memberStr + url;
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, s);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TITLE, getResources().getText(R.string.send_to));
                                startActivity(intent);
                                session.setPushType(PushType.NONE);

                            } else {
                                Toast.makeText(MainActivity.this, AppUtils.getString(context, R.string.invite_toast), Toast.LENGTH_LONG).show();
                                try {
                                    returnUrl = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + returnUrl);
                                session.setPushType(PushType.NONE);
                            }
                            break;
                        case REVIEW:
                            if (drawerLayout.e(Gravity.RIGHT)) {
                                drawerLayout.a(Gravity.RIGHT);
                            }

                            if (SessionManager.getInstance().isLoggedIn()) {
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainWebView.loadUrl(AppConfig.baseUrl + "m/simple_review.html");
                                    }
                                }, 2000);
                                session.setPushType(PushType.NONE);
                            } else {
                                Toast.makeText(MainActivity.this, AppUtils.getString(context, R.string.review_toast), Toast.LENGTH_LONG).show();
                                try {
                                    returnUrl = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                                mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + returnUrl);
                                session.setPushType(PushType.NONE);
                            }
                            break;
                        case MORE:
                            if (drawerLayout.e(Gravity.RIGHT)) {
                                drawerLayout.a(Gravity.RIGHT);
                                session.setPushType(PushType.NONE);
                            } else {
                                drawerLayout.f(Gravity.RIGHT);
                                session.setPushType(PushType.NONE);
                            }
                            break;
                        default:
                            break;
                    }

                    AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler -- ");
                    break;
                case 2:
                    // After 2000 ms, a non-empty stored back URL is loaded. Otherwise the web view
                    // goes back only when it has history.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String backurl = SessionManager.getInstance().getBackUrl();

                            if (null != backurl && 0 != backurl.length()) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "backurl : " + backurl);
                                mainWebView.loadUrl(backurl);
                            } else {
                                if (mainWebView.canGoBack()) {
                                    handleBackPress();
                                }
                            }
                        }
                    }, 2000);
                    break;
                case 3:
                    // An arg1 of 1 sets the clear-back-URL flag before the delayed home load.
                    if (msg.arg1 == 1) {
                        SessionManager.getInstance().setClearBackUrl(true);
                    }

                    Handler mHandler2 = new Handler();
                    mHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String homeUrl = SessionManager.getInstance().getHomeUrl();
                            // A null or empty home URL falls back to baseUrl plus "m/main.html".
                            if (null == homeUrl || 0 == homeUrl.length()) {
                                homeUrl = AppConfig.baseUrl + "m/main.html";
                            }

                            mainWebView.loadUrl(homeUrl);
                        }
                    }, 2000);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public class AlimSettingsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            PrefStore pref = new PrefStore(MainActivity.this);

            switch (msg.what) {
                case 1000:
                    // Both values are read before the empty check but are only parsed in the
                    // branches below it.
                    String maintainDay = AppConfig.settings.get(AppConfig.MAINTAIN_DAY);
                    String reNoticeTime = AppConfig.settings.get(AppConfig.RE_NOTICE_TIME);
                    String couponNum = AppConfig.settings.get(AppConfig.COUPON_NUM);
                    String eventPageUrl = AppConfig.settings.get(AppConfig.EVENT_PAGE_URL);

                    pref.putString("ALIM_ON_ALERTPOPUP_COUPONNUM", couponNum);
                    pref.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", eventPageUrl);

                    // This return leaves handleMessage entirely, not just the switch, so when both
                    // coupon number and event page are empty, the toggle refresh and alarm sync
                    // below never run. The two preference writes above still happen first, so they
                    // can be overwritten with empty or null values.
                    if ((null == couponNum || couponNum.isEmpty()) && (null == eventPageUrl || eventPageUrl.isEmpty())) {
                        // 쿠폰번호/이벤트 페이지가 둘다 없을경우 이후 처리를 하지 않는다
                        return;
                    } else if (Integer.parseInt(maintainDay) == 0 && Integer.parseInt(reNoticeTime) == 0) {
                        Handler handler = new AlimPushHandler();
                        // The no-argument Handler binds to the current thread's looper, so this
                        // message is handled after the current one returns.
                        Message msgS = new Message();
                        msgS.what = 1000;
                        handler.sendMessage(msgS);
                    } else {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.alimonpush_dialog, (ViewGroup) findViewById(R.id.rootLayout));
                        AlimPushHandler pushHandler = new AlimPushHandler();
                        AlimPopupDialog alimDialog = new AlimPopupDialog(MainActivity.this, layout, pushHandler);
                        // The dialog text is maintainDay followed directly by the resource text.
                        // For example, "3" becomes "3" + text.
                        alimDialog.show(maintainDay + AppUtils.getString(context, R.string.maintainAlimPush_txt));
                    }
                    break;
                default:
                    break;
            }

            // alimValue is normalized so that anything other than "Y" is treated as "N".
            alimValue = pref.getString("PREF_ALIM_VALUE", "N");

            if (alimValue.equals("Y")) {
                alimValue = "Y";

                AppConfig.settings.get(AppConfig.ALIM_SHOW_STATE).equals("DEFAULT");

                alarmToggle.setImageResource(R.drawable.toggle_on);
                alarmOptionsLayout.setVisibility(View.VISIBLE);
                alimDetailLayout.setVisibility(View.VISIBLE);
                alimManagerButton.setVisibility(View.VISIBLE);
            } else {
                alimValue = "N";

                AppConfig.settings.get(AppConfig.ALIM_SHOW_STATE).equals("DEFAULT");

                alarmToggle.setImageResource(R.drawable.toggle_off);
                alarmOptionsLayout.setVisibility(View.GONE);
                alimDetailLayout.setVisibility(View.GONE);
                alimManagerButton.setVisibility(View.GONE);
            }

            // The visibility set here is later overridden by the manager block. In the end,
            // alimDetailLayout is visible only when both alimValue and managerValue are "Y".
            // footerLayout is only changed when alimValue is "Y".
            if (alimValue.equals("N")) {
                alimDetailLayout.setVisibility(View.GONE);
            } else {
                alimDetailLayout.setVisibility(View.VISIBLE);

                // The AD_ZONE_HEADER setting must be present, and only the exact lowercase "true"
                // shows the footer.
                boolean hasAdZoneHeader = AppConfig.settings.get(AppConfig.AD_ZONE_HEADER).equals("true");
                if (hasAdZoneHeader == true) {
                    footerLayout.setVisibility(View.VISIBLE);

                } else {
                    footerLayout.setVisibility(View.GONE);
                }
            }

            managerValue = pref.getString("PREF_MANAGER_VALUE", "N");

            String startTime = pref.getString("PREF_MANAGER_START_VALUE", "");
            String endTime = pref.getString("PREF_MANAGER_END_VALUE", "");

            if (managerValue.equals("Y")) {
                managerValue = "Y";

                if (alimValue.equals("N")) {
                    alimDetailLayout.setVisibility(View.GONE);
                } else {
                    alimDetailLayout.setVisibility(View.VISIBLE);
                }

                managerStartInput.setText(startTime);
                managerEndInput.setText(endTime);

            } else {
                managerValue = "N";

                alimDetailLayout.setVisibility(View.GONE);

                managerStartInput.setText("");
                managerEndInput.setText("");
            }

            // 로그인 상태인 경우에만 알림 설정값으로 작업을 실행하고 끝날 때까지 기다린다
            if (SessionManager.getInstance().isLoggedIn()) {
                View view = findViewById(R.id.fl_activity_base_container);
                try {
                    // get() blocks the thread running this handler until ActionLimiter finishes.
                    // Interruption or task failure is only printed, and execution continues.
                    new ActionLimiter(MainActivity.this, false, view).execute(pref.getString("PREF_ALIM_VALUE", "N")).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            // This runs whether or not the user is logged in, and it is not waited on.
            new AlarmSyncTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N"))
                    .execute();
        }
    }

    @SuppressLint("HandlerLeak")
    public class AlimPushHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            PrefStore pref = new PrefStore(context);

            switch (msg.what) {
                // Shows the notification, then opens push history with the same request code 1000
                // used for the PUSH event.
                case 1000:
                    showAlimNotification(true);
                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                    startActivityForResult(intent, 1000);
                    break;
                case 2000:
                    String maintainDay = AppConfig.settings.get(AppConfig.MAINTAIN_DAY);
                    String reNoticeTime = AppConfig.settings.get(AppConfig.RE_NOTICE_TIME);

                    Calendar cal = Calendar.getInstance();
                    // Calendar is lenient by default, so days past the month's end roll into the
                    // next month. For example, the 30th of a 31-day month plus maintainDay "3"
                    // with reNoticeTime "9" gives the 2nd of the next month at 09:00:00. An hour
                    // of 24 or more also rolls forward.
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(maintainDay));
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reNoticeTime));
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);

                    // The pattern uses 24-hour time. Milliseconds left in the calendar are not
                    // part of the saved text.
                    SimpleDateFormat kdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String validDayMinute = kdf.format(cal.getTime());

                    pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", validDayMinute);
                    saveAlimState(AlimPopupState.ALIM_ON_MAINTAIN);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Alim Popup 정적 상수
     */
    public enum AlimPopupState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * valueOf is case-sensitive and throws for an unknown name or for null. Both cases are
         * caught and yield DEFAULT.
         */
        public static AlimPopupState fromName(String name) {
            try {
                return AlimPopupState.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

}
