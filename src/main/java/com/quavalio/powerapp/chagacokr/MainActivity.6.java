package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.quavalio.powerapp.chagacokr.powerfolder.BookmarkDialog;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.LoadingDialog;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static Context appContext;

    public static WebView mainWebView;

    public static boolean dialogShowing;
    public static Dialog alertDialog;
    public static String alertMessage;
    public static View.OnClickListener clickListener;

    private LinearLayout alarmPopupLayout;

    private TextView titleView;

    private ArrayList<String> pendingUrls;
    private ArrayList<String> imageLinks;

    private SessionManager actionHandler;

    private String pageTitle;

    private ImageView bannerView;

    private LinearLayout folderPanel;

    private FrameLayout baseContainer2;

    private ImageView alarmToggle;
    private ImageView managerToggle;

    private float downX;

    private LinearLayout headerLayout;
    private LinearLayout bottomLayout;

    private float touchStartX;

    private boolean activeFlag = false;
    private String currentUrl = null;
    private int retryCount = 0;

    private boolean isClickBlocked = false;

    private int columnWidth = 0;

    private boolean autoLoginFlag = false;

    private int screenWidth = 0;

    private boolean isShrunk = false;
    private boolean isEnlarged = false;

    private boolean alarmScheduled = false;

    /**
     * Time picked in the first picker is saved under slot "1", and the second picker under slot
     * "2".
     */
    private TimePickerDialog.OnTimeSetListener firstTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            saveTimeSetting("1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener secondTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            saveTimeSetting("2", hourOfDay, minute);
        }
    };

    boolean stateFlag = false;

    /** 데이터 경로가 지정된 전용 핸들러 액티비티가 있는지 확인 */
    private static boolean canResolveIntent(Context context, Intent intent) {
        try {
            // GET_RESOLVED_FILTER is required for info.filter to be filled in; without it, every
            // entry would be skipped.
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

            if (resolveInfo.size() == 0) {
                return false;
            }

            for (ResolveInfo info : resolveInfo) {
                IntentFilter filter = info.filter;
                if (filter == null) {
                    continue;
                }
                // Only filters that declare both a data authority and a data path count, so
                // handlers matching just a scheme are ignored.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) {
                    continue;
                }
                if (info.activityInfo == null) {
                    continue;
                }

                final boolean hasHandler = (info.activityInfo != null);
                return hasHandler;
            }

        } catch (RuntimeException e) {

            AppUtils.log(AppUtils.LogLevel.ERROR, "Runtime exception while getting specialized handlers");
        }

        return false;
    }

    /**
     * When offline, shows the network error alert and opens nothing. Otherwise, opens url under
     * the site's /m/ path in BlankActivity and passes the current page as return_url.
     */
    private void openPage(String url) {
        if (!AppUtils.isNetworkAvailable(MainActivity.this)) {

            clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.commonAlertDialog_okLayout) {
                        AppUtils.dismissAlert();

                        // Tapping OK clears the showing flag so the alert state stays in step with
                        // the dialog.
                        dialogShowing = false;
                    }
                }
            };
            alertMessage = AppUtils.getString(appContext, R.string.networkError_txt);
            alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
            dialogShowing = true;
            alertDialog.show();

        } else {
            Intent intent;
            intent = new Intent(MainActivity.this, BlankActivity.class);
            intent.putExtra("return_url", mainWebView.getUrl() );
            intent.putExtra("call_url", AppConfig.BASE_URL + "/m/" + url );
            startActivity( intent );
        }
    }

    private void toggleFolder(boolean open) {

        if (open) {
            PrefStore pref = new PrefStore(this);
            // The close image is a .png in the app's files directory, named by a stored key. The
            // bundled drawable is used if that file cannot be shown.
            String filePath = getFilesDir() + "/" + pref.getString(AppConfig.FOLDER_CLOSE_PATH_KEY, "FOLDER_TYPE_URL_CLOSE_PATH") + ".png";
            loadImageOrDefault(bannerView, filePath, R.drawable.powerfolder_close);

            // While the folder is open, every touch on the page is consumed, so the page cannot
            // scroll or be tapped behind the panel.
            mainWebView.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            } );

            mainWebView.setOnClickListener(null);
            mainWebView.setOnLongClickListener(null);
            isClickBlocked = true;

            getWindowManager().getDefaultDisplay().getSize(new Point());
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            final int screenWidth = mDisplayMetrics.widthPixels;

            String jsonStr = AppConfig.settings.get(AppConfig.FOLDER_LIST_KEY);
            // With no folder list, this returns after the banner has switched to the close image
            // and the page touches are blocked, but the panel is never shown.
            if (jsonStr == null || jsonStr.isEmpty()) return;

            int itemSize = 0;
            try {
                JSONArray jArray = new JSONArray(jsonStr);
                itemSize = jArray.length();

                int orientation = getResources().getConfiguration().orientation;
                int num_c = 0; // 열(col) 수
                int num_r = 0; // 행(row) 수
                float scale = 0.0f;
                float maxWidth = 0.0f;
                float maxHeight = 0.0f;

                if (Configuration.ORIENTATION_PORTRAIT == orientation) {

                    num_c = 5; // 열(col) 수
                    columnWidth = screenWidth / num_c;

                    // Ceiling division for the row count: 12 items in 5 columns give 3 rows, and
                    // 10 items give 2.
                    int modulosize = itemSize % num_c;
                    if (itemSize <= num_c) {
                        num_r = 1; // 행(row)
                    } else if (num_c < itemSize && modulosize == 0) {
                        num_r = itemSize / num_c;
                    } else {
                        num_r = itemSize / num_c + 1;
                    }

                    maxWidth = (float) (screenWidth / num_c);
                    maxHeight = 300;

                    // Scale is the cell width relative to a 200 px icon. At 1080 px portrait:
                    // maxWidth 216, scale 1.08, cell height 300 * 1.08 - 57 = 267.
                    scale = maxWidth / 200f;

                } else {

                    // Landscape reuses the column width from the last portrait layout so icons
                    // keep their size; e.g. a 1080 px portrait width gives 216, and a 2160 px
                    // landscape width then fits 10 columns. If no portrait layout has set it yet,
                    // the width field divided by 5 is used, and if that is also 0 the division
                    // throws and the outer catch leaves the panel hidden.
                    num_c = screenWidth / (0 == columnWidth ? this.screenWidth / 5 : columnWidth);

                    if (itemSize <= num_c) {
                        num_r = 1; // 행(row)
                    } else if (5 < itemSize && itemSize % num_c == 0) {
                        num_r = itemSize / num_c;
                    } else {
                        num_r = itemSize / num_c + 1;
                    }

                    // Landscape always builds at least two rows; the extra cells become
                    // transparent placeholders.
                    if (num_r == 1) {
                        num_r++;
                    }
                    maxWidth = (float) (screenWidth / num_c);
                    maxHeight = 300;

                    scale = maxWidth / 200f;
                }

                String BGcolor = AppConfig.settings.get(AppConfig.BOOKMARK_COLOR_KEY);
                String alpha = AppConfig.settings.get(AppConfig.BOOKMARK_ALPHA_KEY);

                LinearLayout rl = new LinearLayout(appContext);

                LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first four values are the x/y radii of the top-left and top-right corners,
                // so only the top corners are rounded, at 45 px.
                float[] outseticons = new float[]{45, 45, 45, 45, 0, 0, 0, 0};
                float[] insetbtns = new float[]{75, 75, 75, 75, 75, 75, 75, 75};

                rl.setOrientation(LinearLayout.VERTICAL);

                rl.setLayoutParams(prams);

                ArrayList<Drawable> layers = new ArrayList<Drawable>();

                ShapeDrawable rectshape = new ShapeDrawable(new RoundRectShape(outseticons, null, null));
                ShapeDrawable backshape = new ShapeDrawable(new RoundRectShape(outseticons, null, insetbtns));

                // The stored color has no leading '#'. A missing or malformed value throws, and
                // the outer catch leaves the panel hidden.
                backshape.getPaint().setColor(Color.parseColor("#" + BGcolor));
                backshape.getPaint().setStyle(Paint.Style.FILL);
                backshape.getPaint().setAntiAlias(true);

                layers.add(rectshape);
                layers.add(backshape);

                LayerDrawable rectDrawable = new LayerDrawable(layers.toArray(new Drawable[0]));

                // Cleared first so that reopening the folder does not stack a second background
                // and grid.
                baseContainer2.removeAllViews();

                LinearLayout baseContainer3 = new LinearLayout(appContext);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                baseContainer3.setLayoutParams(params2);

                baseContainer3.setBackground(rectDrawable);

                // The alpha setting must parse as a float. A null or non-numeric value throws into
                // the outer catch.
                baseContainer3.setAlpha(Float.parseFloat(alpha));

                baseContainer2.addView(baseContainer3);

                int index = 0;

                for (int row = 0; row < num_r; row++) {
                    LinearLayout llRow = new LinearLayout(this);
                    llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    llRow.setOrientation(LinearLayout.HORIZONTAL);
                    llRow.setBackgroundColor(Color.parseColor("#00000000"));

                    // Set the number of columns in the row.
                    for (int col = 0; col < num_c; col++) {

                        LinearLayout llCell = new LinearLayout(this);
                        llCell.setLayoutParams(new LinearLayout.LayoutParams((int) maxWidth, (int) (maxHeight * scale) - 57));
                        llCell.setOrientation(LinearLayout.VERTICAL);
                        llCell.setGravity(Gravity.CENTER);
                        llCell.setBackgroundColor(Color.parseColor("#00000000"));

                        // Padding is 1/25 of the screen width (1080 gives 43), halved to 21 in
                        // landscape or at density 2.0.
                        int padding = screenWidth / 25;

                        // 가로 모드이거나 화면 밀도가 2.0이면 여백을 절반으로
                        if (orientation != Configuration.ORIENTATION_PORTRAIT || getResources().getDisplayMetrics().density == 2.0) {
                            padding = padding / 2;
                        }
                        llCell.setPadding(padding, padding, padding, padding);

                        ImageView iv = new ImageView(this);
                        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // Cells past the item count get an empty transparent icon, so every row
                        // keeps num_c cells of equal width.
                        if (itemSize <= index) {

                            iv.setBackgroundColor(Color.parseColor("#00000000"));

                        } else {

                            // Items are matched by their position field, not by array order: cell
                            // index 0 shows the item whose position is 1. If no item has that
                            // position, jObj is null and the exception ends the whole layout in
                            // the outer catch.
                            JSONObject jObj = getBookmarkJson(index);
                            final String tag = jObj.getString(AppConfig.ITEM_TAG_KEY);
                            filePath = getIconFilePath(tag);
                            final String url = jObj.getString(AppConfig.ITEM_URL_KEY);

                            try {
                                loadImageOrDefault(iv, filePath, R.drawable.powerfolder_bookmark);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            iv.setTag(tag);
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The folder is closed before any action, which restores the
                                    // normal touch listener on the page.
                                    toggleFolder(false);
                                    String type = (String) v.getTag();

                                    if (type.equals("bookmark")) {

                                        // evaluateJavascript hands back a JSON-encoded value: a
                                        // quoted string when og:title exists, and the text "null"
                                        // otherwise, in which case the page title is used.
                                        mainWebView.evaluateJavascript("(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:title') { return metas[i].getAttribute('content'); }} })();",
                                                new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String titleStr) {
                                                        if (titleStr == null || titleStr.isEmpty() || titleStr.equals("null"))
                                                            pageTitle = mainWebView.getTitle();
                                                        else {
                                                            pageTitle = titleStr;
                                                            // Strips the surrounding JSON quotes from the
                                                            // returned title.
                                                            pageTitle = pageTitle.substring(1, pageTitle.length() - 1);
                                                        }

                                                        // The icon lookup runs inside the title callback, so
                                                        // pageTitle is already set when the dialog is built.
                                                        mainWebView.evaluateJavascript("(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:image') { return metas[i].getAttribute('content'); }} })();",
                                                                new ValueCallback<String>() {
                                                                    @Override
                                                                    public void onReceiveValue(String iconUrl) {
                                                                        final String url = mainWebView.getUrl();
                                                                        if(iconUrl == null || iconUrl.isEmpty())
                                                                            iconUrl = null;
                                                                        else
                                                                            iconUrl = iconUrl.replace("\"", "");

                                                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                                        View dialogView = inflater.inflate(R.layout.powerfolder_bookmark_dialog, null);
                                                                        BookmarkDialog dlg = new BookmarkDialog(MainActivity.this, dialogView);
                                                                        dlg.setData(-1, pageTitle, url, iconUrl, true);
                                                                        dlg.show2();
                                                                    }
                                                                });
                                                    }
                                                });

                                    } else if (type.equals("tel")) {

                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));

                                    } else if (type.equals("product")) {

                                        new ProductListTask().execute();

                                    } else if (type.equals("delivery")) {

                                        if (SessionManager.getInstance().isLoggedIn()) {
                                            Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.appContext, R.string.delivery_toast), Toast.LENGTH_LONG).show();
                                            String currentReturnUrl;
                                            try {
                                                // The current URL is encoded so it travels as one
                                                // value of return_url. If encoding fails, the login
                                                // page gets an empty return_url.
                                                currentReturnUrl = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                                currentReturnUrl = "";
                                            }
                                            mainWebView.loadUrl(AppConfig.BASE_URL + "m/login.html?return_url=" + currentReturnUrl);
                                        }
                                        // The push type is reset whether or not the delivery
                                        // screen opened.
                                        actionHandler.setPushType(SessionManager.PushType.NONE);

                                    } else if (type.equals("cartfree")) {

                                        toggleFolder(false);
                                        mainWebView.loadUrl(AppConfig.BASE_URL + "m/" + url);

                                    } else if (type.equals("sns")) {

                                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, mainWebView.getUrl());
                                        Intent shareIntent = Intent.createChooser(sendIntent, "퍼가기");
                                        startActivity(shareIntent);

                                    } else if (type.startsWith("custom")) {

                                        mainWebView.loadUrl(AppConfig.BASE_URL + "m/" + url);
                                    }
                                }
                            });
                        }
                        llCell.addView(iv);

                        llRow.addView(llCell);

                        index++;
                    }
                    rl.addView(llRow);
                }

                if (Configuration.ORIENTATION_PORTRAIT != orientation) {

                    // With more than two rows, the grid scrolls inside a view two cell-heights
                    // tall. Two rows or fewer are added directly.
                    if (2 < num_r) {

                        ScrollView scrollView = new ScrollView(appContext);
                        FrameLayout.LayoutParams params3;
                        params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (maxHeight * scale) * 2);

                        scrollView.setLayoutParams(params3);
                        scrollView.addView(rl);

                        baseContainer2.addView(scrollView);

                    } else {

                        baseContainer2.addView(rl);
                    }

                } else {

                    baseContainer2.addView(rl);
                }

                folderPanel.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else { // 폴더 닫기

            PrefStore pref = new PrefStore(this);
            // The open image is read the same way, from its own key, with its own default
            // drawable.
            String filePath = getFilesDir() + "/" + pref.getString(AppConfig.FOLDER_OPEN_PATH_KEY, "FOLDER_TYPE_URL_OPEN_PATH") + ".png";
            loadImageOrDefault(bannerView, filePath, R.drawable.powerfolder_open);

            mainWebView.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // While an alarm is scheduled, the banner is hidden and the page gets every
                    // touch unchanged.
                    if (alarmScheduled) {
                        if (bannerView != null) {
                            bannerView.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    if (autoLoginFlag) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // downX and touchStartX both hold vertical scroll offsets. Their
                                // difference at release tells whether the page moved down or up
                                // during the gesture.
                                downX = mainWebView.getScrollY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchStartX = mainWebView.getScrollY();

                                float val = touchStartX - downX;

                                Animation animation2 = null; // 띄울 애니메이션 선언

                                // Scrolling down shrinks the banner and scrolling up enlarges it.
                                // The two flags stop the same animation from replaying on every
                                // gesture in the same direction.
                                if (0 < val && !isShrunk) { // 축소
                                    animation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_animation);
                                    isShrunk = true;
                                    isEnlarged = false;
                                } else if (val < 0 && !isEnlarged) {  // 확대
                                    animation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_animation);
                                    isEnlarged = true;
                                    isShrunk = false;
                                } else {
                                    return false;
                                }

                                // Keeps the banner at the animation's last frame instead of
                                // snapping back.
                                animation2.setFillAfter(true);
                                bannerView.startAnimation(animation2);
                                break;
                        }
                    }
                    // Returning false lets the page handle the touch itself: scrolling, links and
                    // so on.
                    return false;
                }
            } );

            isClickBlocked = false;
            folderPanel.setVisibility(View.GONE);
        }
    }

    /** 위치(position + 1)와 일치하는 폴더 항목을 찾는다 */
    private JSONObject getBookmarkJson(int position) {

        try {
            String jsonStr = AppConfig.settings.get(AppConfig.FOLDER_LIST_KEY);
            JSONArray jArray = new JSONArray(jsonStr);
            int size = jArray.length();

            for (int i = 0; i < size; i++) {
                JSONObject jObj = jArray.getJSONObject(i);

                int serverpos = Integer.parseInt(jObj.getString(AppConfig.ITEM_POSITION_KEY));

                if (position + 1 == serverpos)
                    return jObj;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    private void onFolderStateChanged(boolean open) {}

    // 로그인 상태를 조회하지만 결과와 관계없이 항상 true를 반환한다
    private boolean checkLogin(String url) {

        SessionManager.getInstance().isLoggedIn();
        return true;
    }

    private void syncAlarmSettings(String postData) {
        // Does nothing until activeFlag is set.
        if (!activeFlag) return;

        // User info is sent only when logged in. The toggles below are refreshed either way.
        if (SessionManager.getInstance().isLoggedIn()) {
            LoadingDialog loadingDialog = LoadingDialog.create(this, "", "", true, false, null);
            new UserInfoTask(this, loadingDialog, postData).start();
        }

        PrefStore pref = new PrefStore(MainActivity.this);

        // Toggles follow the stored preferences, which default to "N" (off) when unset.
        if (pref.getString("PREF_ALIM_VALUE", "N").equals("Y")) {
            if (AppConfig.settings.get(AppConfig.PUSH_MODE_KEY).equals("DEFAULT")) {
                alarmToggle.setImageResource(R.drawable.toggle_on);
            } else
                alarmToggle.setImageResource(R.drawable.toggle_on);
        } else {
            if (AppConfig.settings.get(AppConfig.PUSH_MODE_KEY).equals("DEFAULT")) {
                alarmToggle.setImageResource(R.drawable.toggle_off);
            } else
                alarmToggle.setImageResource(R.drawable.toggle_off);
        }

        if (pref.getString("PREF_MANAGER_VALUE", "N").equals("Y")) {
            if (AppConfig.settings.get(AppConfig.PUSH_MODE_KEY).equals("DEFAULT")) {
                managerToggle.setImageResource(R.drawable.toggle_on);
            } else
                managerToggle.setImageResource(R.drawable.toggle_on);
        } else {
            if (AppConfig.settings.get(AppConfig.PUSH_MODE_KEY).equals("DEFAULT")) {
                managerToggle.setImageResource(R.drawable.toggle_off);
            } else
                managerToggle.setImageResource(R.drawable.toggle_off);
        }
    }
}
