package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.chagacokr.alarm.AlarmReceiver;
import com.quavalio.powerapp.chagacokr.alarm.LocationAlarmManager;
import com.quavalio.powerapp.chagacokr.util.HttpRequester;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Newer-API calls below are guarded by Build.VERSION.SDK_INT checks.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener {

    private static Context appContext;


    private AppWebView childWebView;

    public static WebView mainWebView;  // 메인웹뷰
    private AppWebView popupWebView;


    private String cachedPath = null;
    private String currentUrl = null;

    private FrameLayout baseContainer;

    private boolean autoLoginFlag = false;


    public static View.OnClickListener clickListener;

    private ArrayList<String> pendingUrls;
    private ArrayList<String> imageLinks;
    private ImageView locationAlarmIcon;

    private LinearLayout alimButton;
    private LinearLayout barcodeButton;
    private TextView titleText;
    private AlimRefreshReceiver pushBadgeReceiver;
    private LinearLayout headerLayout2;
    private LinearLayout bottomLayout4;

    private LinearLayout closeLayout;

    public static JsResult pendingJsResult = null;

    private boolean isShrunk = false;
    private boolean isEnlarged = false;

    private boolean alarmScheduled = false;
    private EditText managerStartInput;
    private float touchStartX;
    private Dialog confirmDialog = null;
    private boolean folderEnabled = false;

    @Override
    protected void onPause() {
        try {
            // Cookies are flushed before the WebViews pause. A failure here is logged and does not
            // stop the rest of onPause.
            flushCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

        if (MainActivity.mainWebView != null)
            MainActivity.mainWebView.onPause();

        if (childWebView != null)
            childWebView.onPause();

        if (popupWebView != null)
            popupWebView.onPause();

        try
        {
            AppUtils.persistState(this);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }

        // Marks the app as backgrounded once state is persisted.
        AppConfig.foreground = false;

        if (AppConfig.settings != null) {
            AppConfig.settings.get(AppConfig.KEY_ALIM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 128) {
            // Every entry must be granted. An empty grantResults array leaves this true.
            boolean allPermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            final PrefStore prefStore = new PrefStore(MainActivity.this);
            // Date shown in the message as four-digit year, two-digit month and day, separated by
            // dots.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            final String today = formatter.format(new Date());
            if (allPermissionsGranted) {
                final LocationAlarmManager locAlarmMgr = LocationAlarmManager.getInstance();
                try {
                    if (locAlarmMgr.isLocationEnabled(MainActivity.this)) {
                        // The two %s slots take the user name and then today's date.
                        final String msg = AppUtils.getString(appContext, R.string.setLocationAlim_txt) + "\n%s (%s)";
                        if (AppConfig.settings.get(AppConfig.KEY_LOCATION).equals("DEFAULT")) {
                            locationAlarmIcon.setImageResource(R.drawable.toggle_on);
                        } else {
                            locationAlarmIcon.setImageResource(R.drawable.toggle_on);
                        }
                        prefStore.put("PREF_LOCATION_VALUE", "Y");
                        onFolderStateChanged(false);
                        final String alert = String.format(msg, AppConfig.settings.get(AppConfig.KEY_USER_NAME), today);
                        // From Android 12 on the message is a Snackbar on the base container;
                        // older versions use AppUtils.showMessage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Snackbar.make(findViewById(R.id.fl_activity_base_container), alert, Snackbar.LENGTH_LONG).show();
                        } else {
                            AppUtils.showMessage(MainActivity.this, alert);
                        }
                    } else {
                        // Location services are off, so the system location settings open; the
                        // return arrives with request code 10005.
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, 10005);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                final String msg = AppUtils.getString(appContext, R.string.offLocationAlim_txt) + "\n%s (%s)";
                if (AppConfig.settings.get(AppConfig.KEY_LOCATION).equals("DEFAULT")) {
                    locationAlarmIcon.setImageResource(R.drawable.toggle_off);
                } else {
                    locationAlarmIcon.setImageResource(R.drawable.toggle_off);
                }
                prefStore.put("PREF_LOCATION_VALUE", "N");
                final Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
                // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is
                // added there.
                final int flag = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                final PendingIntent sender = PendingIntent.getActivity(MainActivity.this, 0, intent, flag);
                final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Cancels only an alarm whose PendingIntent matches this one: getActivity, request
                // code 0 and an equal intent for AlarmReceiver.
                alarmMgr.cancel(sender);
                LocationAlarmManager.getInstance().disable(MainActivity.this);
                final String alert = String.format(msg, AppConfig.settings.get(AppConfig.KEY_USER_NAME), today);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Snackbar.make(findViewById(R.id.fl_activity_base_container), alert, Snackbar.LENGTH_LONG).show();
                } else {
                    AppUtils.showMessage(MainActivity.this, alert);
                }
            }
            // Set whichever way the user answered.
            prefStore.put("PREF_LOCATION_DIALOG", true);
        }
    }

    @Override
    public void onResume() {
        applyLocale();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavalio.powerapp.chagacokr.pushbadge");
        // The receiver is registered on every resume.
        registerReceiver(pushBadgeReceiver, intentFilter);

        AppUtils.log(AppUtils.LogLevel.ERROR, "onResume ++ ");

        final AlimSettingsHandler alimSettingsHandler = new AlimSettingsHandler();

        SessionManager.getInstance().register(alimSettingsHandler);

        super.onResume();

        if (mainWebView != null) {
            mainWebView.onResume();


            // A pending login saves the current page first, then loads the login page, then clears
            // the flag so it happens only once.
            final boolean pendingLogin = SessionManager.getInstance().isLoginPending();

            if (mainWebView != null && mainWebView.getUrl() != null) {
                if (pendingLogin) {
                    SessionManager.getInstance().setPendingUrl(mainWebView.getUrl());

                    mainWebView.loadUrl(AppConfig.domain+"m/login.html");

                    SessionManager.getInstance().setLoginPending(false);
                }
            }
        }

        if (childWebView != null)
            childWebView.onResume();

        if (popupWebView != null)
            popupWebView.onResume();

        // The flag is reset before the views update, so this runs once per setting.
        if (folderEnabled) {
            folderEnabled = false;
            updateAlarmViews(false, false);
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "onResume -- ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        AppUtils.log(AppUtils.LogLevel.ERROR, "++onSaveInstanceState++");
        super.onSaveInstanceState(outState);
        AppUtils.log(AppUtils.LogLevel.ERROR, "--onSaveInstanceState--");
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.start_edit:
                // The picker opens only on ACTION_UP, so one tap opens one dialog. It starts at
                // the current time in 24-hour mode.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(this, startTimeListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                    timePickerDialog.show();
                }
                break;
            case R.id.end_edit:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(this, endTimeListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                    timePickerDialog.show();
                }
                break;
        }
        // Returning false lets the EditText handle the touch as usual.
        return false;
    }



    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // "1" marks the start time and "2" the end time for setTimeText.
            setTimeText("1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setTimeText("2", hourOfDay, minute);
        }
    };

    public class ProductListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            final Random random = new Random();
            // The random r parameter makes each request URL differ.
            int num = random.nextInt(1000000);

            final HttpRequester httpRequester = new HttpRequester();

            final String url = AppConfig.domain + "/m/" + "neoproduct_list.action.html" + "?r=" + num;
            final List<NameValuePair> params = new ArrayList<>();

            // 요청데이터
            params.add(new BasicNameValuePair("action_mode", "get_view_product_list"));
            params.add(new BasicNameValuePair("design_id", "1"));
            params.add(new BasicNameValuePair("page_type", "header"));

            CookieManager cookieManager = CookieManager.getInstance();
            // Uses the WebView's cookies so the request carries the same session as the pages.
            final String cookies = cookieManager.getCookie(AppConfig.domain + "/m/");
            final String res = httpRequester.send(url, 2, params, cookies);

            AppUtils.log(AppUtils.LogLevel.ERROR, res);

            try {
                if(res != null) {
                    // The response must be JSON with an "html" field; a missing field or non-JSON
                    // body throws and is caught below, leaving both lists unchanged.
                    String html = new JSONObject(res).getString("html");
                    if(html.contains("<li>")) {

                        AppUtils.log(AppUtils.LogLevel.ERROR, "aaa :" + html);

                        // Splitting on double quotes leaves each attribute value as its own piece,
                        // so href="/m/product.html?x" yields the piece /m/product.html?x. Pieces
                        // with "/m/product.html" are product links and pieces with "images" are
                        // image paths; a piece matching both counts only as a link.
                        String[] split = html.split("\"");
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> list2 = new ArrayList<>();

                        if(list.size() > 0) {
                            list.clear();
                            list2.clear();
                        }

                        for (String st : split) {
                            if(st.contains("/m/product.html"))
                                list.add(st);
                            else if(st.contains("images"))
                                list2.add(st);
                        }

                        pendingUrls = new ArrayList<>();
                        imageLinks = new ArrayList<>();

                        // Product links are deduplicated in first-seen order, but image paths are
                        // not, so pendingUrls and imageLinks can differ in length and need not
                        // pair up by index.
                        for(int i=0; i<list.size(); i++)
                            if(!pendingUrls.contains(list.get(i)))
                                pendingUrls.add(list.get(i));

                        imageLinks = list2;

                        for(String str : pendingUrls)
                            AppUtils.log(AppUtils.LogLevel.ERROR, "ㅇㅇㅇ : " + str);
                        for(String str : imageLinks)
                            AppUtils.log(AppUtils.LogLevel.ERROR, "ㅇㅇㅇ : " + str);
                    }
                    else
                        AppUtils.log(AppUtils.LogLevel.ERROR, "aaa : 없음!");
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs even when the request failed or no items were found; in that case pendingUrls
            // and imageLinks keep whatever they held before.
            showProductDialog();
        }

    }


    // Compares the installed version with the one listed on the store page.
    private class StartupTask extends AsyncTask<String, String, String> {
        private String baseUrl = "https://play.google.com/store/apps/details?id=";
        private String storeVersion;
        private String appVersion;
        private String url;

        @Override
        protected String doInBackground(String... params) {
            try {
                Document doc = null;
                Elements elements = null;

                url = baseUrl + getPackageName();
                doc = Jsoup.connect(url).get();
                elements = doc.select(".htlgb");

                final PackageManager packageManager = getPackageManager();
                appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName;

                // Takes the seventh ".htlgb" element on the store page as the version text. Fewer
                // matches throw and are caught, and the task returns "".
                storeVersion = elements.get(6).text();
                if(storeVersion != null) {
                    // Stored with its dots, before they are stripped for the comparison.
                    AppConfig.storeVersion = storeVersion;
                    // Versions are compared as integers with the dots removed, so "1.0.3" becomes
                    // 103 and "1.0.4" becomes 104, which marks an update. Any non-digit left over
                    // makes parseInt throw, and no update is flagged.
                    storeVersion = storeVersion.replace(".", "");
                    appVersion = appVersion.replace(".", "");

                    AppUtils.log(AppUtils.LogLevel.ERROR, "storeVersion :" + storeVersion);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "mAppVersion :" + appVersion);

                    if(Integer.parseInt(appVersion) < Integer.parseInt(storeVersion)) {
                        AppConfig.updateAvailable = true;
                    }
                }

                return elements.get(6).text();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String text) {
            super.onPostExecute(text);
        }
    }

    private class BasketLogTask extends AsyncTask<Void, Void, Boolean> {
        private String uuid;
        private String shopId;
        private String q;
        private final String type;

        BasketLogTask(Activity activity, final String uuid, final String shopId, final String q, final String type) {
            this.uuid = uuid;
            this.shopId = shopId;
            this.q = q;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            final String logAppUrl = "http://stats.example/api/basket_info2.html";

            AppUtils.log(AppUtils.LogLevel.ERROR, "url : " + logAppUrl);

            String urlEncodedShopName = "";

            try {
                // Stays "" if encoding fails, so shop_name is then sent empty.
                urlEncodedShopName = URLEncoder.encode(MainActivity.this.getString(R.string.app_name), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                // If encryption throws, uuid keeps its unencrypted value and is still sent.
                uuid = CryptoUtil.encrypt(uuid, "ENCRYPTION_KEY_PLACEHOLDER");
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

            final HttpClient httpClient = new HttpClient();
            final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            // post data
            parameters.add(new BasicNameValuePair("shop_id", shopId));
            // Newlines are removed from the uuid value before it is posted.
            parameters.add(new BasicNameValuePair("uuid", uuid.replace("\n", "")));
            parameters.add(new BasicNameValuePair("q", q));
            parameters.add(new BasicNameValuePair("type", type));
            parameters.add(new BasicNameValuePair("category", AppConfig.settings.get(AppConfig.KEY_CATEGORY)));
            parameters.add(new BasicNameValuePair("domain", AppConfig.domain));
            parameters.add(new BasicNameValuePair("shop_name", urlEncodedShopName));
            parameters.add(new BasicNameValuePair("gadId", AppConfig.gadId));

            final String res = httpClient.send(logAppUrl, 2, parameters);

            AppUtils.log(AppUtils.LogLevel.ERROR, "param : " + parameters);

            AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + res);

            // Always false; onPostExecute ignores the result.
            return false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Boolean result) {
        }
    }



}
