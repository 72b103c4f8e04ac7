package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.CallbackHolder;
import com.quavalio.powerapp.chagacokr.util.PrefStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public static WebView mainWebView = null;               // 전역에서 사용하는 WebView

    private Dialog progressDialog = null;

    private String pendingUrl = null;
    private String pendingUrl2 = null;
    private String appVersion = null;
    private String cachedPath = null;
    private String lastUrl = null;
    private String initialUrl = null;
    private String itemNo = null;

    private boolean ignoreNextUrl = false;
    private boolean autoLoginFlag = false;

    private PageState currentPage = PageState.NONE;

    private TextView titleView;
    private ImageView bannerView;
    private WebView webView;
    private DrawerLayout drawerLayout;
    private EditText managerEndInput;

    private int screenWidth = 0;
    private float touchStartX;

    // User interface elements
    private LinearLayout headerLayout2;
    private LinearLayout alimButton;

    // 파일업로드용 오브젝트
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;

    private CallbackHolder paramStore;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Each request code maps to one screen started for a result, and the branches below are
        // exclusive. Branches that return early skip the GALLY reset at the end of this method.
        if (requestCode == 10000) {
            if (data != null) {
                if (data.getStringExtra("linkYn").equals("Y")) {
                    String url = AppConfig.urls.get(AppConfig.URL_KEY);
                    Map<String, String> extraHeaders = new HashMap<>();
                    // This load carries an extra "PowerApp" request header, which a plain
                    // loadUrl(url) call would not send.
                    extraHeaders.put("PowerApp", "PowerApp");

                    mainWebView.loadUrl(url, extraHeaders);
                }
            }
        } else if (requestCode == 10004) {

            // ====================================================================== 파일 업로드 (Uri[])
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 사용자가 선택한 이미지의 Uri 주소를 배열에 담음
                String dataString = data.getDataString();
                // Only the single Uri from getDataString() is passed on. If nothing was picked or
                // the picker was cancelled, null is delivered.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // 배열 값을 넘김
            filePathCallback.onReceiveValue(results);
            // The WebView expects onReceiveValue exactly once per chooser. Clearing the field lets
            // the next chooser set a fresh callback.
            filePathCallback = null;
            return;
        } else if (requestCode == 10001) {

            // ====================================================================== 파일 업로드 (Uri)
            if (null == fileCallback) {
                // Without a waiting callback there is nothing to answer, so the result is dropped.
                return; // Result was cancelled
            }

            Uri result = null;

            // Check that the response is a good one
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            // Send over the result to web
            fileCallback.onReceiveValue(result);
            // This callback is cleared after its single delivery, like filePathCallback.
            fileCallback = null;
        } else if (requestCode == 10002) {
            // ====================================================================== Baro Talk 대응
            if (data != null) {

                // This stays -1 unless the orientation query returns exactly one row. Since -1 is
                // not 0, the rotation branch still runs in that case.
                int orientation = -1;

                Uri currImageURI = data.getData();

                Bitmap img = null;

                BitmapFactory.Options options = null;

                try {
                    final AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(currImageURI,
                            "r");
                    options = new BitmapFactory.Options();

                    // The image is decoded at a quarter of its width and height. For example,
                    // 4000x3000 becomes 1000x750, which is 1/16 of the pixels.
                    options.inSampleSize = 4;
                    img = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

                    Cursor exif_cursor = getApplicationContext().getContentResolver().query(
                            currImageURI, new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                            null, null, null);

                    if (exif_cursor.getCount() == 1) {
                        exif_cursor.moveToFirst();
                        orientation = exif_cursor.getInt(0);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "orientation :" + orientation);
                    }

                    if (orientation != 0) {
                        Cursor cursor = getContentResolver().query(currImageURI, null, null, null, null);
                        cursor.moveToFirst();
                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                        // The decoded bitmap is replaced by the result built from the file path
                        // and the orientation value.
                        img = AppUtils.rotateBitmap(cursor.getString(idx), orientation);
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The upload body is the bitmap re-encoded as JPEG at quality 80.
                    img.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    File del = new File(currImageURI.getPath());
                    if (del.exists()) {
                        del.delete();
                    }

                    // 이미지 Path
                    Cursor cursor = getContentResolver().query(currImageURI, null, null, null, null);
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String filePath = cursor.getString(column_index);

                    WebHandler webHandler = new WebHandler();

                    // 이미지 저장 요청 변수가 들어왔을 경우에만
                    if (currentPage == PageState.GALLY) {
                        paramStore = new CallbackHolder(MainActivity.this);
                        // Moving to SETTING also stops the GALLY-to-NONE reset at the end of this
                        // method.
                        currentPage = PageState.SETTING;
                        paramStore.put("isBaroTalk", "true");
                        paramStore.put("host", pendingUrl);
                        paramStore.put("fileobj_name", appVersion);
                        paramStore.put("mode", cachedPath);
                        paramStore.put("auth_code", lastUrl);
                        paramStore.put("user_no", initialUrl);
                        paramStore.put("no", itemNo);
                    }

                    paramStore.upload(byteArray, filePath, webHandler);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1000) {
            if (data != null &&data.getExtras() != null && data.getExtras().getBoolean("isNotiSettingY")) {
                // 알림설정

                // 0.5초 후에 실행
                final android.os.Handler handler = new android.os.Handler();
                // There are two chained 500 ms delays, so the alim button is clicked about one
                // second after this result arrives. The second delay is only scheduled when
                // drawerLayout.e(5) returns false.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!drawerLayout.e(5)) {
                            drawerLayout.f(5);

                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This method will be executed once the timer is over
                                    LinearLayout alimBtn = (LinearLayout) findViewById(R.id.btn_alim);
                                    alimBtn.performClick();
                                }
                            }, 500);
                        }
                    }
                }, 500);


            }

        } else if (requestCode == 400) {
            // While still offline, the error screen is opened again with the same request code.
            // This repeats until a connection exists.
            if (AppUtils.isNetworkConnected(this)) {
                if (pendingUrl2 != null) {
                    webView.loadUrl(pendingUrl2);  // 또는 원하는 페이지
                } else {
                    webView.reload(); // 또는 원하는 페이지
                }
                // The pending state is cleared only after a reload or load has been issued.
                ignoreNextUrl = false;
                pendingUrl2 = null;
            } else {
                // 네트워크 오류 화면을 다시 띄움
                Intent intent = new Intent(this, NetworkErrorActivity.class);
                startActivityForResult(intent, 400);
            }
        } else if (requestCode == 30005) {

            if (data != null) {
                Bundle bundle = data.getExtras();

                // Only an "end" value ending in "Y" closes the activity.
                if (bundle != null && bundle.getString("end").endsWith("Y")) {
                    // exit app.
                    finish();
                }
            }
        } else if(requestCode == 6666) {
            if (resultCode == Activity.RESULT_OK) {
                PrefStore pref = new PrefStore(MainActivity.this);
                boolean isCloseAlimOnAlertPopup = data.getBooleanExtra("isCloseAlimOnAlertPopup", false);
                boolean isNeverNonShowAlimOnAlertPopup = data.getBooleanExtra("isNeverNonShowAlimOnAlertPopup", false);
                boolean isShowPushAgreeDialog = data.getBooleanExtra("isShowPushAgreeDialog", false);
                if (isCloseAlimOnAlertPopup) {
                    // The close count is kept in preferences. Closes one and two set NEVER_SHOW
                    // and store the new count. The third close sets EVENT_END and does not store
                    // the count.
                    int count = pref.getInt("ALIM_ON_CLOSE_COUNT", 0);
                    count += 1;
                    if (count == 3) {
                        saveAlimState(AlimPopupState.ALIM_ON_EVENT_END);
                    } else {
                        saveAlimState(AlimPopupState.ALIM_ON_NEVER_SHOW);
                        saveAlarmPopupValidity();
                        pref.putInt("ALIM_ON_CLOSE_COUNT", count);
                    }
                    // These branches return early, so the GALLY reset below is skipped.
                    return;
                }else if(isNeverNonShowAlimOnAlertPopup) {
                    saveAlimState(AlimPopupState.ALIM_ON_EVENT_COMPLETE);
                    return;
                }else if(isShowPushAgreeDialog) {
                    pref.putBoolean("PREF_AGREE_DIALOG", false);
                    checkPushPermission();
                }else{
                    saveAlimState(AlimPopupState.ALIM_ON_NEVER_SHOW);
                    saveAlarmPopupValidity();
                }
            }
        }

        // Any result that reaches this point leaves GALLY, so a later result does not take the
        // gallery-upload path by mistake.
        if (currentPage == PageState.GALLY) {
            currentPage = PageState.NONE;
        }
    }

    /**
     * 현재 페이지 상태를 정의하는 enum 클래스
     */
    public enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE;
    }

    /**
     * 받은 이벤트를 정의하는 enum 클래스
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
         * valueOf throws for a null name or one that matches no constant. In both cases DEFAULT is
         * returned instead of the exception.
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
