package com.quavalio.powerapp.chagacokr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.quavalio.powerapp.chagacokr.receiver.NotificationReceiver;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.FontUtil;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;

import d.b.a.e_2;
import d.b.a.o.h.d_2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen that draws the side menu (login state, barcode, alarm switches, version line) and
 * the product dialog over the shared mainWebView.
 */
@SuppressLint("NewApi") public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static Context appContext;
    public static WebView mainWebView;
    public static JsResult jsResult;
    private final Handler handler = new Handler();
    private boolean activeFlag = false;
    private PageState currentPage = PageState.NONE;
    private boolean firstLaunch = true;
    private String currentUrl = null;
    private boolean isClickBlocked = false;
    private boolean autoLoginFlag = false;
    private int screenWidth = 0;
    private int exitAnimationType = 0;
    private boolean isEnlarged = false;
    private boolean alarmScheduled = false;
    private ArrayList<String> pendingUrls;
    private ArrayList<String> imageLinks;

    private LinearLayout contentLayout2;
    private FrameLayout baseContainer, baseContainer2;
    private LinearLayout headerBar;
    private LinearLayout headerLayout2;
    private LinearLayout bottomLayout4;
    private LinearLayout eventBar;
    private TextView userNameText, userIdText;
    private TextView headerText, bottomText, barcodeText;
    private LinearLayout barcodeInfoLayout;
    private ImageView barcodeImage;
    private Bitmap barcodeBitmap;
    private LinearLayout barcodeButton;
    private LinearLayout footerContainer;
    private TextView badgeText2;
    private TextView alarmStatusText, errorText;
    private ImageView alarmIcon;
    private ImageView alarmToggle;
    private String alimValue;
    private LinearLayout alarmOptionsLayout, alimDetailLayout, alimButton, alimManagerButton;
    private LinearLayout alarmPopupLayout;
    private EditText managerStartInput, managerEndInput;
    private String managerValue;
    private LinearLayout closeLayout;
    private float touchStartX;
    private String currentLocale = null;

    public enum PageState {
        NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
    }

    /**
     * Locale is applied before the activeFlag check, so strings follow the saved language even
     * when the views are not refreshed. Nothing below runs until activeFlag is true.
     */
    private void updateScreen() {
        applyLocale();

        if (!activeFlag) {
            return;
        }

        PrefStore prefs = new PrefStore(this);

        if (!SessionManager.getInstance().isLoggedIn()) {
            barcodeButton.setVisibility(8);
            barcodeInfoLayout.setVisibility(8);
            barcodeText.setVisibility(8);
            headerBar.setVisibility(8);
            barcodeImage.setVisibility(8);
            bottomLayout4.setVisibility(0);

            // These changes run 20 ms later, after the rest of this method, so they win over any
            // visibility set synchronously below.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    contentLayout2.setVisibility(8);
                    if (AppConfig.settings.get(AppConfig.KEY_SIDE_PROFILE).equals("Y")) {
                        eventBar.setVisibility(View.VISIBLE);
                        baseContainer.setVisibility(View.VISIBLE);
                    } else {
                        baseContainer.setVisibility(View.GONE);
                        eventBar.setVisibility(View.GONE);
                        if (closeLayout != null) {
                            closeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 20L);
        } else {
            // The user id is read once here and used both as the barcode text and as the barcode
            // content.
            String userId = prefs.getString("PREF_USER_ID", "");

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    bottomLayout4.setVisibility(8);
                    eventBar.setVisibility(8);
                    if (AppConfig.settings.get(AppConfig.KEY_SIDE_PROFILE).equals("Y")) {
                        baseContainer.setVisibility(View.VISIBLE);
                        contentLayout2.setVisibility(View.VISIBLE);
                        userNameText.setText(prefs.getString("PREF_USER_NAME", "") + "");
                        userIdText.setText("(" + prefs.getString("PREF_USER_ID", "") + ")");
                    } else {
                        baseContainer.setVisibility(View.GONE);
                        contentLayout2.setVisibility(View.GONE);
                        if (closeLayout != null) {
                            closeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    headerBar.setVisibility(0);
                }
            }, 20L);

            if (AppConfig.settings.get(AppConfig.KEY_BARCODE).equals("YES")) {
                // One OTHER_LETTER character in the id turns the barcode off. Writing "NO" into
                // the shared settings map keeps it off for later calls in this process, whichever
                // user is logged in.
                for (int index = 0; index < userId.length(); index++) {
                    // 5 is Character.OTHER_LETTER
                    if (Character.getType(userId.charAt(index)) == 5) {
                        barcodeButton.setVisibility(8);
                        barcodeText.setVisibility(8);
                        barcodeInfoLayout.setVisibility(8);
                        AppConfig.settings.put(AppConfig.KEY_BARCODE, "NO");
                        break;
                    }
                }
            }

            if (!AppConfig.settings.get(AppConfig.KEY_BARCODE).equals("YES")) {
                barcodeButton.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                barcodeInfoLayout.setVisibility(View.GONE);
            } else {
                barcodeButton.setVisibility(View.VISIBLE);
                barcodeInfoLayout.setVisibility(View.VISIBLE);
                barcodeText.setVisibility(View.VISIBLE);
                barcodeText.setText(userId);
                barcodeImage.setVisibility(View.VISIBLE);

                try {
                    // CODE_128 image at 400x100. If encoding throws, the image stays visible with
                    // whatever bitmap it already held.
                    this.barcodeBitmap = AppUtils.createBarcode(userId, d.c.b.a.CODE_128, 400, 100);
                    barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    barcodeImage.setImageBitmap(barcodeBitmap);
                } catch (d.c.b.h e) {
                    e.printStackTrace();
                }
            }
        }

        alimValue = prefs.getString("PREF_ALIM_VALUE", "N");
        if (alimValue.equals("Y")) {
            AppConfig.settings.get(AppConfig.KEY_ALIM_STATE).equals("DEFAULT");

            alarmToggle.setImageResource(R.drawable.toggle_on);
            alimValue = "Y";
            alimDetailLayout.setVisibility(View.VISIBLE);
            alimManagerButton.setVisibility(View.VISIBLE);
            alarmOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            AppConfig.settings.get(AppConfig.KEY_ALIM_STATE).equals("DEFAULT");

            alarmToggle.setImageResource(R.drawable.toggle_off);
            alimValue = "N";
            alimDetailLayout.setVisibility(View.GONE);
            alimManagerButton.setVisibility(View.GONE);
            alarmOptionsLayout.setVisibility(View.GONE);
        }

        managerValue = prefs.getString("PREF_MANAGER_VALUE", "N");
        String startTime = prefs.getString("PREF_MANAGER_START_VALUE", "");
        String endTime = prefs.getString("PREF_MANAGER_END_VALUE", "");

        // The stored times are shown only when the manager flag is "Y". The detail layout also
        // needs alimValue "Y".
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

        // With both times empty the flag is forced to "N" and saved, overriding the "Y" branch
        // above.
        if ((startTime == null || startTime.length() == 0) &&
                (endTime == null || endTime.length() == 0)) {
            managerValue = "N";
            alimDetailLayout.setVisibility(View.GONE);
            prefs.putString("PREF_MANAGER_VALUE", "N");
        }

        // join_txt is used only when the join flag is not "false" and the join text setting is
        // "YES". Otherwise btn_join is used.
        headerText.setText(AppUtils.getLocalizedString(appContext,
                AppConfig.settings.get(AppConfig.KEY_JOIN_FLAG).equals("false") ||
                        !AppConfig.settings.get(AppConfig.KEY_JOIN_TEXT).equals("YES") ?
                        R.string.btn_join : R.string.join_txt));

        // Views are looked up and the listener attached again on every call.
        footerContainer = (LinearLayout) findViewById(R.id.btn_version_info);
        AppUtils.log(AppUtils.LogLevel.ERROR, "mVersionInfo_btn :" + footerContainer);
        footerContainer.setOnClickListener(this);

        badgeText2 = (TextView) findViewById(R.id.btn_version_txt);
        errorText = (TextView) findViewById(R.id.btn_version_txt2);

        alarmStatusText = (TextView) findViewById(R.id.slide_alarm_txt);

        String alarmText = getString(R.string.alim_noti_txt);

        // On API 33+ without POST_NOTIFICATIONS the stored alarm value becomes "N". The toggle
        // above was drawn from the value read earlier, so this shows on the next call.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                alarmText = alarmText + getString(R.string.slide_alarm_txt);
                prefs.putString("PREF_ALIM_VALUE", "N");
            }
        }

        alarmStatusText.setText(alarmText);

        String appVersionString = AppUtils.getLocalizedString(appContext, R.string.appCurrentVersion_txt);
        badgeText2.setText(appVersionString + " " + AppConfig.storeVersion);
        AppUtils.log(AppUtils.LogLevel.ERROR, "==>STOREVERSION :" + AppConfig.storeVersion);

        // An empty store version shows the searching text. Otherwise the outcome depends on
        // needsUpdate, and "update needed" is drawn red and fake-bold.
        if (AppConfig.storeVersion.isEmpty()) {
            errorText.setText(AppUtils.getLocalizedString(appContext, R.string.recent_version_search_txt));
        } else if (!AppConfig.needsUpdate || AppConfig.storeVersion.isEmpty()) {
            errorText.setText(AppUtils.getLocalizedString(appContext, R.string.recent_version_txt));
        } else {
            errorText.setText(AppUtils.getLocalizedString(appContext, R.string.need_to_update_txt));
            errorText.setTextColor(Color.rgb(249, 118, 118));
            errorText.setPaintFlags(errorText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }
    }

    /**
     * The saved locale defaults to "kr". The force-Korean setting "true" or the multi-language
     * setting "N" also force "kr".
     */
    private void applyLocale() {
        PrefStore prefs = new PrefStore(MainActivity.this);
        currentLocale = prefs.getString("PREF_SAVED_LOCALE", null);

        if (currentLocale == null) {
            currentLocale = "kr";
        }

        if (AppConfig.settings != null && AppConfig.settings.get(AppConfig.KEY_FORCE_KOREAN) != null) {
            if (AppConfig.settings.get(AppConfig.KEY_FORCE_KOREAN).equals("true")) {
                currentLocale = "kr";
            }

            String overrideValue = AppConfig.settings.get(AppConfig.KEY_MULTI_LANGUAGE);
            if (overrideValue != null && overrideValue.equals("N")) {
                currentLocale = "kr";
            }
        }

        // Only the locale is set on a fresh Configuration before it is pushed into the resources.
        Locale locale = new Locale(currentLocale);
        Configuration config = new Configuration();
        config.setLocale(locale);

        Resources resources = getResources();
        resources.updateConfiguration(config, null);
    }

    /**
     * Posted to the main thread. With no pending URLs it opens the my-page goods list in the
     * WebView instead of a dialog.
     */
    private void showProductDialog() {
        new Handler().post(new Runnable() {
            public void run() {
                if (pendingUrls != null && !pendingUrls.isEmpty()) {
                    Typeface customFont = FontUtil.getTypeface(appContext, FontUtil.FontType.TITLE_FONT);
                    final Dialog dialog = new Dialog(appContext);
                    dialog.requestWindowFeature(1);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                    LinearLayout.LayoutParams params;

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.powerfolder_product_dialog, null);

                    final LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.powerFolderProductDialog_contentLayout);
                    TextView cancelText = (TextView) dialogView.findViewById(R.id.powerFolderProductDialog_closeTv);
                    cancelText.setTypeface(customFont);

                    TextView closeText = (TextView) dialogView.findViewById(R.id.powerFolderProductDialog_cancleTv);

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    closeText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(dialogView);
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    Point size = new Point();

                    if (Build.VERSION.SDK_INT > 11) {
                        Display d = wm.getDefaultDisplay();
                        d.getSize(size);
                    }

                    // The dialog is 95% of screenWidth, e.g. 1080 gives 1026.
                    attributes.width = (int) (screenWidth * 0.95);
                    dialog.getWindow().setAttributes(attributes);

                    // More than 3 URLs gives 2 rows, otherwise 1. Each row has 3 cells, so at most
                    // 6 items are shown.
                    final int rowCount = (pendingUrls.size() > 3) ? 2 : 1;
                    // exitAnimationType is the running item index across all rows. It is reset
                    // here and advanced once per cell, so rows fill 0–2, then 3–5.
                    exitAnimationType = 0;

                    for (int row = 0; row < rowCount; row++) {
                        final LinearLayout rowLayout = new LinearLayout(appContext);
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                        if (row != 0) {
                            // 10 px gap above every row after the first.
                            params.topMargin = 10;
                        }

                        rowLayout.setLayoutParams(params);

                        // Each row holds three square thumbnails sized from the laid-out content width
                        contentLayout.post(new Runnable() {
                            public void run() {
                                int width = contentLayout.getWidth();

                                for (int col = 0; col < 3; col++) {
                                    ImageView imageView = new ImageView(appContext);
                                    imageView.setLayoutParams(
                                            new LinearLayout.LayoutParams(width / 3, width / 3));
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                    // A cell past the end of either list throws and is caught,
                                    // leaving a transparent cell. For example, 4 URLs give 6
                                    // cells, and cells 4 and 5 are blank.
                                    try {
                                        if (imageLinks.get(exitAnimationType) != null) {
                                            String ImageUrl = AppConfig.baseUrl + pendingUrls.get(exitAnimationType);
                                            String ImageLink = AppConfig.baseUrl + imageLinks.get(exitAnimationType);

                                            d_2 target =
                                                    new d_2(imageView);

                                            e_2.c(appContext).a(ImageLink).a(target);

                                            // The tag holds the full product URL that the click
                                            // handler loads after closing the dialog.
                                            imageView.setTag(AppConfig.baseUrl + pendingUrls.get(exitAnimationType));
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    mainWebView.loadUrl(view.getTag().toString());
                                                }
                                            });
                                        } else {
                                            imageView.setBackgroundColor(0);
                                        }
                                    } catch (Exception e) {
                                        imageView.setBackgroundColor(0);
                                        e.printStackTrace();
                                    }

                                    rowLayout.addView(imageView);
                                    exitAnimationType++;
                                }

                                contentLayout.addView(rowLayout);
                            }
                        });
                    }

                    dialog.show();
                } else {
                    String urlPath = AppConfig.baseUrl + "m/mypage.html?mypage_type=myseegoods";
                    mainWebView.loadUrl(urlPath);
                }
            }
        });
    }

    /**
     * Any broadcast it receives shows both the alarm popup and the icon, which also skips the
     * notification cleanup in updateAlarmViews.
     */
    private class AlimRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateAlarmViews(true, true);
        }
    }

    public enum AlimPopupState {
        DEFAULT, ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW, ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES, ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * An unknown or null name falls back to DEFAULT instead of throwing.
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

    /**
     * Stores now plus 7 days, formatted in the device's default time zone and locale.
     */
    private void saveAlarmPopupValidity() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 7);
        Date expiryDate = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(expiryDate);
        PrefStore prefs = new PrefStore(this);
        prefs.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", dateString);
    }

    /**
     * density / 160 is integer division, so the factor truncates: 480 dpi gives 3*9 = 27, 240 dpi
     * gives 1*9 = 9, and below 160 dpi gives 0.
     */
    public int getPopupMarginPx(boolean isLarge) {
        int density = appContext.getResources().getDisplayMetrics().densityDpi;

        if (!isLarge) {
            return (density / 160) * 9;
        } else {
            return (density / 160) * 20;
        }
    }

    public void setPageState(PageState state) {
        currentPage = state;
    }

    /**
     * isAlim controls the popup layout and isOn controls the icon. Unless both are true,
     * notification 100 is cancelled and pending push stats may be sent.
     */
    public void updateAlarmViews(boolean isAlim, boolean isOn) {
        int alimVisibility = isAlim ? View.VISIBLE : View.GONE;
        int alarmVisibility = isOn ? View.VISIBLE : View.GONE;

        if (alarmPopupLayout != null) {
            alarmPopupLayout.setVisibility(alimVisibility);
        }

        if (alarmIcon != null) {
            alarmIcon.setVisibility(alarmVisibility);
        }

        if (!(isAlim && isOn)) {
            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(100);

            PrefStore prefs = new PrefStore(this);
            int badgeCount = prefs.getInt("PREF_BADGE_COUNT", 0);

            // Stats are sent only when the badge count is positive, a push key is stored and the
            // stored alarm value is "Y".
            if (badgeCount > 0) {
                NotificationReceiver.PushStatsTask task = new NotificationReceiver.PushStatsTask();
                String pushKey = prefs.getString("PREF_BADGE_PUSH_LOG", "");
                // This reads the stored preference, not the alimValue field, which it shadows
                // here.
                String alimValue = prefs.getString("PREF_ALIM_VALUE", "N");

                if (pushKey != null && pushKey.length() != 0 && alimValue.equals("Y")) {
                    PrefStore store = new PrefStore(this);
                    // The key and its time are saved before the task starts, so they are recorded
                    // even if the request fails.
                    store.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
                    store.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    task.setParams(pushKey, getApplicationContext());
                    String url = "http://pushapp.example/api/daily_push_stats2.html";
                    task.execute(url);
                }
            }
        }
    }

    /**
     * Returns the popup to DEFAULT and stores null for its event URL and validity date.
     */
    public void resetAlarmPopup() {
        saveAlimState(AlimPopupState.DEFAULT);

        PrefStore prefs = new PrefStore(this);
        prefs.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
        prefs.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
    }

    public PageState getLoadState() {
        return currentPage;
    }
}
