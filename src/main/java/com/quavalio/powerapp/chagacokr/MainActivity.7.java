package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.DrawerMenuDialog;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements OnClickListener, OnTouchListener {

    private static Context appContext;
    public static WebView mainWebView;
    public static boolean dialogShowing;
    public static Dialog alertDialog;
    public static String alertMessage;
    public static JsResult pendingJsResult;
    public static OnClickListener clickListener;
    private DrawerMenuDialog couponHelper;
    private TextView textView;
    private OnClickListener menuClickListener;
    private WebView webView;
    private DrawerLayout drawerLayout;
    private ImageView firstIconView;
    private ImageView secondIconView;
    private LinearLayout footerLayout;
    private LinearLayout mLoadingLayout;
    private boolean ignoreNextUrl = false;
    //페이지 상태값
    private PageState currentPage = PageState.NONE;
    private boolean isCancelable = true;
    private String currentUrl = null;
    private int retryCount = 0;
    private boolean isHandled = false;

    public static AlimPopupState getAlimPopupState() {

        // Any missing or unrecognised stored value yields DEFAULT.
        String state = new PrefStore(appContext).getString("ALIM_ON_ALERTPOPUP_STATE", AlimPopupState.DEFAULT.toString());
        return AlimPopupState.fromName(state);
    }

    private void showAlimNotification(final boolean isHideMsg) {

        PrefStore PrefStore = new PrefStore(appContext);
        String couponNum = PrefStore.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null);
        String url = PrefStore.getString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);

        // This runs only when a coupon number or an event page URL is stored and not empty.
        if ((couponNum != null && !couponNum.isEmpty()) || (url != null && !url.isEmpty())) {
            String msgTitle = AppUtils.getString(appContext, R.string.alimOnBenifitTitle_txt);
            String msgContent = AppUtils.getString(appContext, R.string.alimOnBenefitMessage_txt);
            // The suffix is added only once, so a value that already ends with it is not doubled.
            if (!couponNum.endsWith("|makepowerapp")) {
                couponNum = couponNum + "|makepowerapp";
            }
            // The notification is saved and the state is marked complete before the isHideMsg
            // check. A hidden call still records it and will not need to run again.
            GCMIntentService.saveNotification(appContext, msgContent, "", msgTitle, couponNum, url, "Y", "Y", "N");

            saveAlimState(AlimPopupState.ALIM_ON_EVENT_COMPLETE);
            if (isHideMsg) {
                return;
            }
            GCMIntentService.NotificationOptions options = new GCMIntentService.NotificationOptions();
            options.ledEnabled = PrefStore.getBoolean("PREF_LED_VALUE", true);
            options.vibrationEnabled = PrefStore.getBoolean("PREF_VIBRATION_VALUE", true);
            options.soundEnabled = PrefStore.getBoolean("PREF_SOUND_VALUE", true);
            options.screenOn = PrefStore.getBoolean("PREF_SCREEN_VALUE", true);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(appContext, NotificationReceiveActivity.class);
            notificationIntent.setAction(AppConfig.ACTION_NOTIFICATION);
            notificationIntent.putExtra("push_key", couponNum);
            PendingIntent contentIntent;
            // On API 31 and above a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there. FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0,
            // so the newest push_key extra is the one delivered.
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                flag = flag | PendingIntent.FLAG_IMMUTABLE;
                contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, flag);

            } else {
                contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            String channelName = getString(R.string.app_name);
            String channelId = getString(R.string.app_name) + "_1";
            String channelDescription = this.getString(R.string.app_name);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 오레오 이상에서는 Notification Channel 등록해야한다.
                NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // A channel is created only once. Its vibration setting is fixed at creation, so a
                // later change to PREF_VIBRATION_VALUE does not affect an existing channel.
                if (manager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    if (options.vibrationEnabled) {
                        channel.enableVibration(true); // 진동 여부
                        channel.setVibrationPattern(new long[]{100, 1000}); // 진동패턴
                    } else {
                        channel.enableVibration(false);
                    }

                    channel.setDescription(channelDescription);
                    manager.createNotificationChannel(channel);
                }

                // 알림 보여주기
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                if (options.ledEnabled) {
                    // The LED colour shows for 2000 ms on and 5000 ms off.
                    builder.setLights(0xFFFF4500, 2000, 5000);
                }

                if (options.screenOn) {
                    PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                    // isInteractive is used from API 20 and isScreenOn before it. The wake lock is
                    // taken only when the screen is off, and the 3000 ms timeout releases it
                    // without an explicit release call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isInteractive() : !powerManager.isScreenOn()) {
                        // if the screen is off then turn it on for 3 seconds
                        int flags = PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP;
                        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, "powerapp:notificationLock");
                        wakeLock.acquire(3000);
                    }
                }

                builder.setContentTitle(msgTitle)
                        .setSmallIcon(R.drawable.noti_bell)
                        .setContentText(msgContent)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setTicker(msgContent).setVibrate(new long[]{100, 1000});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.noti_bell);
                    builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
                    builder.setColor(Color.parseColor("#7A7A7A"));
                }

                // The fixed id 100 makes each new benefit notification replace the previous one
                // instead of stacking.
                manager.notify(100, builder.build());

            } else {
                Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
                builder.setSmallIcon(R.drawable.ic_launcher).setTicker(msgContent)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.noti_bell);
                    builder.setLargeIcon(icon);
                    builder.setColor(Color.parseColor("#7A7A7A"));
                }

                // The stored LED, vibration, sound and screen options are applied to the builder
                // only on this pre-Oreo path. From Oreo on, the channel and the builder calls
                // above take their place.
                options.applyTo(appContext, builder);
                builder.setContentIntent(contentIntent);
                // There is no channel before Oreo, so priority on the builder stands in for the
                // channel importance.
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                notificationManager.notify(100, builder.build());
            }
        }
    }

    /**
     * Maps a known icon name to its preference key. An unknown name or an unset preference returns
     * null, and a null argument throws from equals. A stored name "abc" gives filesDir +
     * "/abc.png".
     */
    private String getIconFilePath(final String which) {

        String key = null;

        PrefStore PrefStore = new PrefStore(this);
        String filename = null;

        //key 유효성 체크
        if (which.equals("sns")) {
            key = AppConfig.KEY_ICON_SNS;
        } else if (which.equals("delivery")) {
            key = AppConfig.KEY_ICON_DELIVERY;
        } else if (which.equals("tel")) {
            key = AppConfig.KEY_ICON_TEL;
        } else if (which.equals("product")) {
            key = AppConfig.KEY_ICON_PRODUCT;
        } else if (which.equals("cartfree")) {
            key = AppConfig.KEY_ICON_CARTFREE;
        } else if (which.equals("bookmark")) {
            key = AppConfig.KEY_ICON_BOOKMARK;
        } else if (which.equals("custom_1")) {
            key = AppConfig.KEY_ICON_CUSTOM_1;
        } else if (which.equals("custom_2")) {
            key = AppConfig.KEY_ICON_CUSTOM_2;
        } else if (which.equals("custom_3")) {
            key = AppConfig.KEY_ICON_CUSTOM_3;
        } else if (which.equals("custom_4")) {
            key = AppConfig.KEY_ICON_CUSTOM_4;
        } else if (which.equals("custom_5")) {
            key = AppConfig.KEY_ICON_CUSTOM_5;
        } else if (which.equals("custom_6")) {
            key = AppConfig.KEY_ICON_CUSTOM_6;
        } else if (which.equals("custom_7")) {
            key = AppConfig.KEY_ICON_CUSTOM_7;
        } else if (which.equals("custom_8")) {
            key = AppConfig.KEY_ICON_CUSTOM_8;
        } else if (which.equals("custom_9")) {
            key = AppConfig.KEY_ICON_CUSTOM_9;
        } else if (which.equals("custom_10")) {
            key = AppConfig.KEY_ICON_CUSTOM_10;
        } else if (which.equals("custom_11")) {
            key = AppConfig.KEY_ICON_CUSTOM_11;
        } else if (which.equals("custom_12")) {
            key = AppConfig.KEY_ICON_CUSTOM_12;
        } else if (which.equals("custom_13")) {
            key = AppConfig.KEY_ICON_CUSTOM_13;
        } else if (which.equals("custom_14")) {
            key = AppConfig.KEY_ICON_CUSTOM_14;
        }
        if (key == null) {
            return null;
        }
        filename = PrefStore.getString(key, null);

        if (filename == null) {

            return null;
        } else {

            filename = filename + ".png";
            String iconPath = getFilesDir() + "/" + filename;

            return iconPath;
        }
    }

    /**
     * 하단바 표시 설정
     */
    private void setBottomLayoutVisible(final boolean isLoadFinished) {

        // The footer appears only after loading finishes and the config value equals "true"
        // exactly, case-sensitive.
        boolean showFooter = isLoadFinished && AppConfig.CONFIG.get(AppConfig.KEY_BOTTOM_BAR).equals("true");
        footerLayout.setVisibility(showFooter ? View.VISIBLE : View.GONE);
    }

    private void showMenuDialog() {

        // Any click in the menu simply closes the dialog.
        menuClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                couponHelper.dismiss();
            }
        };
        DrawerMenuDialog.DrawerOpenListener drawerOpenListener = new DrawerMenuDialog.DrawerOpenListener()
        {

            @Override
            public void onOpenDrawer() {

                drawerLayout.f(Gravity.RIGHT);
            }
        };

        couponHelper = new DrawerMenuDialog(this, menuClickListener, drawerOpenListener);
        couponHelper.show();
    }

    private boolean isNotHomePage() {

        // This local shadows the field. The live WebView URL is preferred, and the field is only a
        // fallback.
        String currentUrl = mainWebView.getUrl();
        if (currentUrl != null) {
            return !currentUrl.contains(AppConfig.SITE_URL);
        }

        if (this.currentUrl != null) {
            return !this.currentUrl.contains(AppConfig.SITE_URL);
        }

        // With no URL known at all, the page is treated as the home page.
        return false;
    }

    private void openImagePicker() {

        // Only INIT moves to GALLY. Any other state is left as it is.
        if (currentPage == PageState.INIT) {
            currentPage = PageState.GALLY;
        }

        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("vnd.android.cursor.dir/image");
        // Request code 10002 identifies this pick when its result comes back.
        startActivityForResult(pickIntent, 10002);
    }

    // 암호화한 기기 값에 "PowerApp_" 접두어를 붙여 돌려준다. 실패하면 빈 문자열.
    private String getDeviceKey() {

        // Any crypto exception leaves this empty, which skips the prefix below.
        String deviceKey = "";
        try {
            deviceKey = CryptoUtil.encrypt(AppUtils.getDeviceId(this), "YOUR_ENCRYPTION_KEY");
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

        if (!deviceKey.isEmpty()) {
            deviceKey = "PowerApp_" + deviceKey;
        }

        // Line breaks in the encrypted value are removed so the key is a single line. An empty
        // result stays empty, with no prefix.
        return deviceKey.replace("\n", "");
    }

    private void goBackInWebView() {

        if (mainWebView.canGoBack()) {

            mainWebView.goBack();
        } else {
            Toast.makeText(this, AppUtils.getString(appContext, R.string.notFindMovePage_txt), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isAlimPopupDismissed() {

        Calendar calendar = Calendar.getInstance();

        PrefStore PrefStore = new PrefStore(this);
        String validDay = PrefStore.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
        if (validDay != null) {

            // validDay is expected to start with "year-month-day" before the first space. A
            // non-numeric part throws NumberFormatException, and fewer than three parts throw
            // ArrayIndexOutOfBoundsException.
            String tempdays = validDay.split(" ")[0];
            String[] vday = tempdays.split("-");
            // Calendar.MONTH is zero-based, hence the +1. If the date is today and the state is
            // NEVER_SHOW, the state is reset and true is returned. If the day is later in the same
            // month, only the state is reset and false follows.
            if (Integer.valueOf(vday[0]).intValue() == calendar.get(Calendar.YEAR) && Integer.valueOf(vday[1]).intValue() == calendar.get(Calendar.MONTH) + 1 && Integer.valueOf(vday[2])
                    .intValue() == calendar.get(Calendar.DAY_OF_MONTH) && getAlimPopupState() == AlimPopupState.ALIM_ON_NEVER_SHOW
            ) { // 날짜 체크
                // 로컬 데이터에서 팝업 상태값 초기화
                saveAlimState(AlimPopupState.DEFAULT);
                // 금일로는 체크상태 넘기기
                return true;

            } else if (Integer.valueOf(vday[0]).intValue() == calendar.get(Calendar.YEAR) && Integer.valueOf(vday[1])
                    .intValue() == calendar.get(Calendar.MONTH) + 1 && Integer.valueOf(vday[2]).intValue() > calendar.get(Calendar.DAY_OF_MONTH)
            ) { // 날짜 체크
                // 로컬 데이터에서 팝업 상태값 초기화
                saveAlimState(AlimPopupState.DEFAULT);
            }
        } else {
            // With no stored valid day, the popup counts as dismissed.
            return true;
        }

        return false;
    }

    /**
     * Three checks run in order, and later ones are skipped once one succeeds. First a launchable
     * su, then test-keys build tags, then known su and superuser files.
     */
    private boolean isDeviceRooted() {

        boolean isRooted = false;

        try {
            // If exec does not throw, su was found and started, which counts as rooted. Any
            // exception means it could not be run.
            Runtime.getRuntime().exec("su");
            isRooted = true;
        } catch (Exception e) {

        }

        if (!isRooted) {
            String buildTags = Build.TAGS;
            if (buildTags != null && buildTags.contains("test-keys")) {
                isRooted = true;
            } else {
                // Concatenating with "" turns the File into its path string. Each listed path is
                // checked both as-is and under external storage.
                String path = "" + Environment.getExternalStorageDirectory();
                String[] paths = {
                        "/sbin/su",
                        "/system/bin/su",
                        "/system/xbin/su",
                        "/data/local/xbin/su",
                        "/data/local/bin/su",
                        "/data/data/com.noshufou.android.su",
                        "/system/sd/xbin/su",
                        "/system/bin/failsafe/su",
                        "/data/local/su",
                        "/system/app/SuperUser.apk",
                        "/data/app/com.android.rooting.apk"
                };

                for (String temppath : paths) {
                    if (new File(temppath).exists() || new File(path + temppath).exists()) {

                        isRooted = true;
                        break;
                    }
                }
            }
        }

        return isRooted;
    }

    private void showAlertDialog() {

        // The flag is set before the dialog exists, so a showing state is reported while it is
        // being built.
        dialogShowing = true;

        clickListener = new OnClickListener()
        {

            @Override
            public void onClick(View v) {

                // Only the OK view confirms the pending JS result and clears the flag. Clicks from
                // other views are ignored.
                switch (v.getId()) {
                    case R.id.commonAlertDialog_okLayout:

                        if (pendingJsResult != null) {
                            pendingJsResult.confirm();
                        }

                        AppUtils.dismissAlertDialog();
                        dialogShowing = false;
                        break;
                }
            }
        };
        alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, isCancelable);
        dialogShowing = true;
        alertDialog.show();
    }

    private boolean isConfirmShowing = false;
    private Dialog confirmDialog = null;
    private String cancelLabel = null;
    private JsResult pendingConfirmResult = null;
    private OnClickListener cancelClickListener = null;

    private void showConfirmDialog() {

        isConfirmShowing = true;

        cancelClickListener = new OnClickListener()
        {

            @Override
            public void onClick(View v) {

                // Cancel and OK settle the pending result as cancel or confirm. Any other view
                // returns early, leaving the dialog open and the flag set.
                switch (v.getId()) {
                    case R.id.commonConfirmDialog_cancelLayout:

                        if (pendingConfirmResult != null) {
                            pendingConfirmResult.cancel();
                        }
                        break;
                    case R.id.commonConfirmDialog_okLayout:

                        if (pendingConfirmResult != null) {
                            pendingConfirmResult.confirm();
                        }
                        break;
                    default:
                        return;
                }
                // Both buttons dismiss the dialog only after the JS result has been settled.
                AppUtils.dismissConfirmDialog();
                isConfirmShowing = false;
            }
        };
        confirmDialog = AppUtils.createConfirmDialog(appContext, cancelLabel, cancelClickListener, isCancelable);
        isConfirmShowing = true;
        confirmDialog.show();
    }

    public enum PageState {
        NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
    }

    /**
     * Names are stored in preferences as strings. Renaming a constant makes previously stored
     * values read back as DEFAULT.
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
         * valueOf throws on an unknown name and on null. Both cases are caught and fall back to
         * DEFAULT.
         */
        public static AlimPopupState fromName(final String value) {

            try {
                return AlimPopupState.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return AlimPopupState.DEFAULT;
        }

    }

}
