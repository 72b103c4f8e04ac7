package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.DrawerMenuDialog;
import com.quavalio.powerapp.chagacokr.util.CallbackHolder;
import com.quavalio.powerapp.chagacokr.util.OneDayDialog;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.util.ArrayList;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.core.app.NotificationCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.quavalio.powerapp.chagacokr.alarm.AlarmReceiver;
import com.quavalio.powerapp.chagacokr.alarm.LocationAlarmManager;
import com.quavalio.powerapp.chagacokr.json.JsonObject;
import com.quavalio.powerapp.chagacokr.json.JsonParser;
import com.quavalio.powerapp.chagacokr.json.JsonResult;
import com.quavalio.powerapp.chagacokr.model.PushMessage;
import com.quavalio.powerapp.chagacokr.powerfolder.BookmarkDialog;
import com.quavalio.powerapp.chagacokr.receiver.NotificationReceiver;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.AlimPopupDialog;
import com.quavalio.powerapp.chagacokr.util.AppUtils.LogLevel;
import com.quavalio.powerapp.chagacokr.util.BottomMenu;
import com.quavalio.powerapp.chagacokr.util.Callbacks;
import com.quavalio.powerapp.chagacokr.util.ConfirmDialog;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.FontUtil;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.LoadingDialog;
import com.quavalio.powerapp.chagacokr.util.MediaScanner;
import com.quavalio.powerapp.chagacokr.util.PermissionDialog;
import com.quavalio.powerapp.chagacokr.util.PushRegisterTask;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import com.quavalio.powerapp.chagacokr.util.SessionManager.PushType;
import com.quavalio.powerapp.chagacokr.util.StartupTask;
import com.quavalio.powerapp.chagacokr.util.WebViewConfigurator;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * This turns off the lint API-level check for the whole class, so calls newer than the minimum SDK
 * are not flagged anywhere in it.
 *
 * Activity around the shop WebView that handles back navigation through login pages, push-alarm
 * settings, the one-day popup and login redirects.
 *
 * Main screen that draws the side menu (login state, barcode, alarm switches, version line) and
 * the product dialog over the shared mainWebView.
 *
 * Newer-API calls below are guarded by Build.VERSION.SDK_INT checks.
 *
 * 메인 액티비티
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	private class AlimRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast this receiver gets refreshes the alarm views, whatever the intent
			// holds.
			MainActivity.this.updateAlarmViews(true, true);
		}
	}

	public enum PageState {
		NONE,
		INIT,
		GALLY,
		SETTING,
		FILE_UPLOAD,
		COMPLETE
	}
	/**
	 * These static fields are shared by every instance of the activity. A newer instance
	 * overwrites what an older one set.
	 */
	public static WebView mainWebView;
	public static long lastBackPressMillis;
	public static long pageLoadStartMillis;
	public static View.OnClickListener clickListener;
	private LinearLayout topBarLayout;
	private AppWebView subWebView;
	private LinearLayout bottomBarLayout;
	private ImageView popupCloseImage;
	private LinearLayout menuLayout;
	private LinearLayout popupLayout;
	private LinearLayout contentLayout;
	private ValueCallback<Uri[]> filePathCallback;
	private FrameLayout webFrame;
	private CallbackHolder paramStore;
	private LinearLayout sideMenuLayout;
	private LinearLayout settingLayout;
	private TextView titleText;
	private boolean pageLoaded;
	private TextView subTitleText;
	private boolean menuOpened;
	private TextView cartCountText;
	private OneDayDialog oneDayDialog;
	private LinearLayout homeButton;
	private LinearLayout backButton;
	private String shopUrl;
	private LinearLayout forwardButton;
	private LinearLayout loginLayout;
	private LinearLayout refreshButton;
	private ImageView profileImage;
	private LinearLayout shareButton;
	private TextView loginText;
	private TextView homeText;
	private DrawerMenuDialog drawerMenuDialog;
	private LinearLayout floatingButton;
	private TextView backText;
	private com.quavalio.powerapp.chagacokr.util.SessionManager sessionManager;
	private TextView forwardText;
	private View.OnClickListener menuClickListener;
	private ArrayList<String> urlHistory;
	private TextView refreshText;
	private ArrayList<String> productLinks;
	private TextView shareText;
	private LinearLayout alarmLayout;
	private LinearLayout searchLayout;
	private TextView searchText;
	private LinearLayout noticeLayout;
	private LinearLayout pushLayout;
	private ImageView logoImage;
	private TextView startTimeText;
	private TextView endTimeText;
	private String directLink;
	private String extraQuery;
	private LinearLayout errorLayout;
	private ValueCallback<Uri> uploadMessage;
	private TextView versionStatusText;
	private LinearLayout retryButton;
	private AlimRefreshReceiver alarmReceiver;
	private String showInviteMemberSetting;
	private String appVersion;
	private String memberKey;
	private ImageView floatingImage;
	private LinearLayout floatingLayout;
	private LinearLayout tabLayout;
	private FrameLayout rootFrame;
	private WebView webView;
	private LinearLayout loginPopupLayout;
	private LinearLayout loginFormLayout;
	private EditText idInput;
	private EditText passwordInput;
	private ImageView menuIcon;
	private LinearLayout loginButton;
	private CoordinatorLayout.LayoutParams floatingParams;
	private ImageView splashImage;
	private ImageView closeIcon;
	private Bitmap splashBitmap;
	private LinearLayout cartButton;
	private float lastTouchX;
	private LinearLayout mypageButton;
	private LinearLayout wishButton;
	private float lastTouchY;
	private LinearLayout categoryButton;
	private TextView versionText;
	private LinearLayout searchButton;
	private String pendingUrl = null;
	private boolean onWebScreen = false;
	private Dialog languageDialog = null;
	private long appWillStop = 0L;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Work
	 * posted through it therefore runs on that thread.
	 */
	private final Handler handler = new Handler();
	private ArrayList<String> urlList = new ArrayList<>();
	private String callback = null;
	boolean isFirstLoad = false;
	private String searchKeyword = "";
	private boolean isActive = false;
	/**
	 * The page state starts at NONE until a screen sets it.
	 */
	private PageState currentPage = PageState.NONE;
	private String alarmUrl = null;
	private String pushUrl = null;
	private String pushTitle = null;
	private String pushMessage = null;
	private String pushImageUrl = null;
	private String pushLink = null;
	private boolean isCancelable = true;
	private boolean showSplash = true;
	private String goodsNo = null;
	private boolean isLoggedIn = false;
	private int pageFinishCount = 0;
	private boolean isFullScreen = false;
	private int loadCount = 0;
	private boolean isDragging = false;
	private int dragCount = 0;
	private int topMargin = 0;
	private boolean isLoading = false;
	private boolean isReloading = false;
	private boolean isPopupShowing = false;
	private boolean isBackPressed = false;
	private Dialog jsDialog = null;
	private String jsMessage = null;
	private View.OnClickListener jsClickListener = null;
	private String cachedPath = null;
	private String initializedUrl = null;

	// 알림 옵션 스위치 값을 환경설정에 저장
	private CompoundButton.OnCheckedChangeListener notifyOptionChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			int id = button.getId();
			// A PrefStore is created on every toggle. The new value is written right away, with no
			// separate save step.
			PrefStore prefs = new PrefStore(MainActivity.this);
			String key;
			if (id == R.id.select_led) {
				key = "PREF_LED_VALUE";
			} else if (id == R.id.select_vibration) {
				key = "PREF_VIBRATION_VALUE";
			} else if (id == R.id.select_sound) {
				key = "PREF_SOUND_VALUE";
			} else {
				// Any other switch id returns without writing anything. Each of the four known
				// switches writes exactly one boolean key.
				if (id != R.id.select_screen) {
					return;
				}
				key = "PREF_SCREEN_VALUE";
			}
			prefs.putBoolean(key, isChecked);
		}
	};
	private boolean isTimeChanged = false;
	private boolean isSettingChanged = false;
	private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
			// "1" marks the start time and "2" the end time for setAlarmTime. The two listeners
			// differ only in this code.
			MainActivity.this.setTimeText("1", hourOfDay, minute);
		}
	};
	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
			MainActivity.this.setTimeText("2", hourOfDay, minute);
		}
	};
	boolean isDrawerOpened = false;

	// UA 저장
	private void updateUserAgent(){
		// This reads the static mainWebView, so it must already be assigned before this runs.
		String ua = mainWebView.getSettings().getUserAgentString();
		String pixelTag = "FBPixel_" + AppConfig.pixelId;

		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: "+mainWebView.getSettings().getUserAgentString());

		AppUtils.LogLevel level;
		StringBuilder builder;
		String prefix;
		// The marker is checked as a suffix so the tags are appended only once. Calling this again
		// on the same WebView leaves the user agent unchanged instead of stacking a second copy of
		// the tags.
		if(ua.endsWith(";powerapp_build_20160615; makeshopapp")){
			level = AppUtils.LogLevel.ERROR;
			builder = new StringBuilder();
			prefix = "User-Agent : ";
		}else{
			// The build marker must stay at the very end of the string. The suffix check above
			// depends on it, and putting anything after it would make every call append the tags
			// again. The result has the form original;FBPixel_<pixelId>;<device
			// key>;powerapp_build_20160615; makeshopapp.
			mainWebView.getSettings().setUserAgentString(ua+";"+pixelTag+";"+getDeviceKey()+";powerapp_build_20160615; makeshopapp");
			level = AppUtils.LogLevel.ERROR;
			builder = new StringBuilder();
			prefix = "User-Agent after: ";
		}
		// Both branches log at ERROR level. Only the prefix differs, so the log shows whether the
		// user agent was already tagged or has just been changed.
		AppUtils.log(level, builder.append(prefix).append(mainWebView.getSettings().getUserAgentString()).toString());
	}

	private LinearLayout headerLayout;
	private LinearLayout closeLayout;	// 닫기 아이콘 뷰
	private LinearLayout headerBar;
	private LinearLayout bottomLayout;	// 하단 레이아웃
	private ImageView bannerView;
	private int columnWidth = 0;

	private boolean scrollAnimationEnabled = false;			// 스크롤 시 배너 애니메이션 사용 여부

	private boolean isShrunk = false; // 배너 축소 상태를 저장하는 플래그
	private boolean isEnlarged = false; // 배너 확대 상태를 저장하는 플래그

	private boolean visibleAreaShrunk = false;		// 화면 가시 영역이 크게 줄어든 상태

	/**
	 * Both fields hold vertical scroll offsets, not X coordinates.
	 */
	private float scrollYAtDown, scrollYAtUp;

	private FrameLayout folderFrame;

	// 레이아웃 설정 완료 여부
	private boolean initialized = false;

	/**
	 * 화면 레이아웃 설정하는 함수
	 */
	private synchronized void applyLayoutSettings() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		int drawerLayoutId = 0;
		int menuLayoutId = 0;

		// SCREEN_TYPE and MENU_TYPE must both be present, since equals is called on the stored
		// value. HALF with a non-DEFAULT menu uses drawer_type1, HALF with DEFAULT uses
		// drawer_default, and every other screen type uses drawer_type2.
		if (AppConfig.settings.get(AppConfig.SCREEN_TYPE).equals("HALF")
				&& !AppConfig.settings.get(AppConfig.MENU_TYPE).equals("DEFAULT")) {
			drawerLayoutId = R.layout.drawer_type1;
			View.inflate(this, drawerLayoutId, (ViewGroup) findViewById(R.id.fl_activity_base_container));

		} else if (AppConfig.settings.get(AppConfig.SCREEN_TYPE).equals("HALF")
				&& AppConfig.settings.get(AppConfig.MENU_TYPE).equals("DEFAULT")) {
			drawerLayoutId = R.layout.drawer_default;
			View.inflate(this, drawerLayoutId, (ViewGroup) findViewById(R.id.fl_activity_base_container));

		} else {
			drawerLayoutId = R.layout.drawer_type2;
			View.inflate(this, drawerLayoutId, (ViewGroup) findViewById(R.id.fl_activity_base_container));

		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		View slideMenuFrame = null;

		// 메뉴 백그라운드 색상 흰색
		if (AppConfig.settings.get(AppConfig.MENU_TYPE).equals("WHITE")) {
			menuLayoutId = R.layout.menu_type1;
			slideMenuFrame = View.inflate(this, menuLayoutId, (ViewGroup) findViewById(R.id.menu_right));

		// 메뉴 백그라운드 색상 회색
		} else if (AppConfig.settings.get(AppConfig.MENU_TYPE).equals("GRAY")) {
			menuLayoutId = R.layout.menu_type2;
			slideMenuFrame = View.inflate(this, menuLayoutId, (ViewGroup) findViewById(R.id.menu_right));

		// 메뉴 백그라운드 색상 검정
		} else if (AppConfig.settings.get(AppConfig.MENU_TYPE).equals("BLACK")) {
			menuLayoutId = R.layout.menu_type3;
			slideMenuFrame = View.inflate(this, menuLayoutId, (ViewGroup) findViewById(R.id.menu_right));

		} else { //  메뉴 디폴트

			menuLayoutId = R.layout.menu_default;
			slideMenuFrame = View.inflate(this, menuLayoutId, (ViewGroup) findViewById(R.id.menu_right));

		}

		// This runs after the drawer and menu layouts are inflated. The views found below by id
		// (web_view, bottomLayout, dl_activity_main_drawer) are looked up only after all of these
		// inflations.
		View.inflate(this, R.layout.main_base, (ViewGroup) findViewById(R.id.base_frame));


		///////////////////////////////////////////////////////////////////////////////////////////

		// 슬라이드 메뉴 설정
		if(!AppConfig.settings.get(AppConfig.MENU_TYPE).equals("DEFAULT")){//메뉴 유형이 디폴트가 아닌 경우
			// Styling runs only when SLIDE_MENU holds JSON. A missing "color" or "align" key makes
			// getString throw, and the catch below then skips all slide menu styling.
			String slideMenuSet = AppConfig.settings.get(AppConfig.SLIDE_MENU);
			if(slideMenuSet != null){
				try {
					JSONObject slideMenuJson = new JSONObject(slideMenuSet);

					String menuColor = slideMenuJson.getString("color");
					String menuAlign = slideMenuJson.getString("align");

					if(menuColor != null && menuAlign != null){

						float scale = getResources().getDisplayMetrics().density;
						int paddingDp = 16;
						// Rounds dp to the nearest pixel. For example, 16dp at density 3.0 gives
						// 48.5, which becomes 48px.
						int paddingPixel = (int) (paddingDp * scale + 0.5f);

						RelativeLayout title = (RelativeLayout) slideMenuFrame.findViewById(R.id.slideMenu_setting_titleLayout);		//초기 설정 메뉴버튼
						LinearLayout titleLayout = (LinearLayout) slideMenuFrame.findViewById(R.id.slideMenu_setting_titleTextLayout);
						ImageView settingImg = (ImageView) slideMenuFrame.findViewById(R.id.slideMenu_setting_title_img);
						TextView settingTxt = (TextView) slideMenuFrame.findViewById(R.id.slideMenu_setting_title_txt);
						View subline1 = slideMenuFrame.findViewById(R.id.slideMenu_setting_sublineLayout);

						LinearLayout easyTitleLayout = (LinearLayout) slideMenuFrame.findViewById(R.id.slideMenu_easy_titleLayout);
						ImageView easyImg = (ImageView) slideMenuFrame.findViewById(R.id.slideMenu_easy_title_img);
						TextView easyTxt = (TextView) slideMenuFrame.findViewById(R.id.slideMenu_easy_title_txt);
						View subline2 = slideMenuFrame.findViewById(R.id.slideMenu_easy_sublineLayout);

						LinearLayout titleLayout3 = (LinearLayout) slideMenuFrame.findViewById(R.id.slideMenu_version_titleLayout);			//버전 정보
						ImageView titleImg2 = (ImageView) slideMenuFrame.findViewById(R.id.slideMenu_version_title_img);
						TextView titleTxt2 = (TextView) slideMenuFrame.findViewById(R.id.slideMenu_version_title_txt);
						View subline3 = slideMenuFrame.findViewById(R.id.slideMenu_version_sublineLayout);

						// closeLayout is looked up only on first use, so a view already assigned
						// is kept.
						if(closeLayout == null){
							closeLayout = (LinearLayout) findViewById(R.id.ly_close2);
						}

						// 메뉴 형식 설정
						if(menuColor.equals("BLACK")){

							title.setBackgroundColor(Color.parseColor("#dd000000"));
							settingImg.setImageResource(R.drawable.ic_setting_wh);
							settingTxt.setTextColor(Color.parseColor("#ffffff"));
							subline1.setBackgroundColor(Color.parseColor("#444444"));
							closeLayout.setBackgroundResource(R.drawable.ic_close_wh);

							easyTitleLayout.setBackgroundColor(Color.parseColor("#dd000000"));
							easyImg.setImageResource(R.drawable.ic_refresh_wh);
							easyTxt.setTextColor(Color.parseColor("#ffffff"));
							subline2.setBackgroundColor(Color.parseColor("#444444"));

							titleLayout3.setBackgroundColor(Color.parseColor("#dd000000"));
							titleImg2.setImageResource(R.drawable.ic_version_wh);
							titleTxt2.setTextColor(Color.parseColor("#ffffff"));
							subline3.setBackgroundColor(Color.parseColor("#444444"));

						}else if(menuColor.equals("WHITE")){

							title.setBackgroundColor(Color.parseColor("#eeffffff"));
							settingImg.setImageResource(R.drawable.ic_setting_bl);
							settingTxt.setTextColor(Color.parseColor("#555555"));
							subline1.setBackgroundColor(Color.parseColor("#D1D1D1"));
							closeLayout.setBackgroundResource(R.drawable.ic_close_bl);

							easyTitleLayout.setBackgroundColor(Color.parseColor("#eeffffff"));
							easyImg.setImageResource(R.drawable.ic_refresh_bl);
							easyTxt.setTextColor(Color.parseColor("#555555"));
							subline2.setBackgroundColor(Color.parseColor("#D1D1D1"));

							titleLayout3.setBackgroundColor(Color.parseColor("#eeffffff"));
							titleImg2.setImageResource(R.drawable.ic_version_grey);
							titleTxt2.setTextColor(Color.parseColor("#555555"));
							subline3.setBackgroundColor(Color.parseColor("#D1D1D1"));

						}else if(menuColor.equals("GRAY")){

							title.setBackgroundColor(Color.parseColor("#EE737373"));
							settingImg.setImageResource(R.drawable.ic_setting_wh);
							settingTxt.setTextColor(Color.parseColor("#ffffff"));
							subline1.setBackgroundColor(Color.parseColor("#999999"));
							closeLayout.setBackgroundResource(R.drawable.ic_close_wh);

							easyTitleLayout.setBackgroundColor(Color.parseColor("#EE737373"));
							easyImg.setImageResource(R.drawable.ic_refresh_wh);
							easyTxt.setTextColor(Color.parseColor("#ffffff"));
							subline2.setBackgroundColor(Color.parseColor("#999999"));

							titleLayout3.setBackgroundColor(Color.parseColor("#EE737373"));
							titleImg2.setImageResource(R.drawable.ic_version_wh);
							titleTxt2.setTextColor(Color.parseColor("#ffffff"));
							subline3.setBackgroundColor(Color.parseColor("#999999"));

						}

						// 메뉴 타이틀 위치 설정
						if(menuAlign.equals("CENTER")){
							titleLayout.setGravity(Gravity.CENTER);
							easyTitleLayout.setGravity(Gravity.CENTER);
							titleLayout3.setGravity(Gravity.CENTER);

						}else if(menuAlign.equals("LEFT")){
							titleLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
							titleLayout.setPadding(paddingPixel,0,0,0);
							easyTitleLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
							easyTitleLayout.setPadding(paddingPixel,0,0,0);
							titleLayout3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
							titleLayout3.setPadding(paddingPixel,0,0,0);

						}

					}
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////

		mainWebView = (WebView) findViewById(R.id.web_view);

		configureWebView();

		updateUserAgent();

		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		footerLayout = (LinearLayout)findViewById(R.id.footerLayout);

		String ss_tSize = AppConfig.settings.get(AppConfig.TEXT_SIZE);
		// Bottom bar height in dp: "basic", a missing value or an unknown value gives 40, "middle"
		// gives 50 and "high" gives 60.
		int px = 40;

		if(ss_tSize != null && !ss_tSize.equals("basic")){

			if(ss_tSize.equals("middle")){
				px = 50;

			}else if(ss_tSize.equals("high")){
				px = 60;

			}

		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Only the height is used from these params. For example, 50dp at density 2.0 becomes
		// 100px.
		param.height = (int)TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP , px , getResources().getDisplayMetrics() );
		bottomLayout.setLayoutParams(param);

		// 드로워 레이아웃 설정
		drawerLayout = (DrawerLayout) findViewById(R.id.dl_activity_main_drawer);

		// Drawer Lock Mode 변경
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


		// Set before the touch and layout listeners are attached.
		initialized = true;


		mainWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 가시 영역이 줄어든 상태에서는 배너를 숨기고 스크롤 이벤트를 처리하지 않음
				if (visibleAreaShrunk) {
					if (bannerView != null) {
						bannerView.setVisibility(View.GONE);
					}
					return false;
				}


				if (scrollAnimationEnabled) {

					switch ( event.getAction() ) {

						case MotionEvent.ACTION_DOWN:		//눌렀을 때
							// Stores the scroll offset at touch down. The difference at touch up
							// gives the direction: down at 120 and up at 480 gives dist 360, which
							// shrinks the banner.
							scrollYAtDown = mainWebView.getScrollY();
							break;

						case MotionEvent.ACTION_UP:		//뗐을 때
							scrollYAtUp = mainWebView.getScrollY();
							float dist = scrollYAtUp - scrollYAtDown;
							Animation animation;

							// 축소 애니메이션 설정
							if (0 < dist && !isShrunk) {

								// The animation variant follows TEXT_SIZE, the same key that sets
								// the bottom bar height. "basic", a missing value or an unknown
								// value keeps the plain animation.
								animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_animation);

								String fontSize = AppConfig.settings.get(AppConfig.TEXT_SIZE);

								if(fontSize != null && !fontSize.equals("basic")){

									if(fontSize.equals("middle")){
										animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_mtrans_animation);

									}else if(fontSize.equals("high")){
										animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_htrans_animation);

									}
								}

								int densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;


								if(fontSize != null && !fontSize.equals("basic")){

									if(fontSize.equals("middle")){

										animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_mtrans_animation);

									}else if(fontSize.equals("high")){
										animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_htrans_animation);

									}
								}

								isShrunk = true; // 축소 상태로 변경
								isEnlarged = false; // 확대 상태 해제
							} else if(dist < 0 && !isEnlarged) { // 최초 한 번만 확대 애니메이션 실행

								// Values other than "middle" and "high", including "basic", keep
								// the plain enlarge animation.
								animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_animation);

								int densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;

								String fontSize = AppConfig.settings.get(AppConfig.TEXT_SIZE);

								if(fontSize != null){
									if(fontSize.equals("middle")){
										animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_mtrans_animation);
									}else if(fontSize.equals("high")){
										animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_htrans_animation);
									}
								}

								isEnlarged = true; // 확대 상태로 변경
								isShrunk = false; // 축소 상태 해제
							} else{
								// Returning here skips setFillAfter and startAnimation. Every path
								// returns false, so the WebView still receives and scrolls on the
								// event.
								return false; // 이미 같은 상태이거나 스크롤 변화가 없으면 애니메이션을 실행하지 않음
							}

							// 애니메이션 시작
							animation.setFillAfter(true); // 애니메이션이 끝난 후 상태 유지
							bannerView.startAnimation(animation);
							break;
					}
				}

				// Never consumes the event, so WebView scrolling and clicks still work.
				return false;
			}
		});

		// 화면 가시 영역 변화에 따른 레이아웃 처리 리스너
		mainWebView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						//r will be populated with the coordinates of your view that area still visible.
						mainWebView.getWindowVisibleDisplayFrame(r);

						int heightDiff = mainWebView.getRootView().getHeight() - r.bottom;
						// The visible frame counts as shrunk when its bottom sits more than 15% of
						// the root height above the root bottom. For example, with a root of
						// 2000px and r.bottom at 1600, the difference is 400, which is over 300,
						// so the shrunk branch runs.
						if (heightDiff > mainWebView.getRootView().getHeight() * 0.15) { // 가시 영역이 크게 줄어들면

							// While this flag is set, the touch listener hides the banner and
							// skips the shrink and enlarge animations, so the banner cannot
							// reappear until a layout pass clears the flag.
							visibleAreaShrunk = true;

							// 화면이 축소된 경우, 배너 삭제
							if (bannerView != null) {

								bannerView.clearAnimation(); // 애니메이션 제거
								Animation anim = bannerView.getAnimation();
								if (anim != null) { // 애니메이션 취소
									anim.cancel();
								}

								bannerView.setVisibility(View.GONE); // 뷰 숨김
							}

						} else {

							// Clearing the flag lets the next touch run the banner animations
							// again.
							visibleAreaShrunk = false;

							// 화면이 확대된 경우
							if (bannerView != null) {
								bannerView.setVisibility(View.VISIBLE);
							}

							PrefStore prefStore = new PrefStore(MainActivity.this);
							// Falls back to "Y" when the preference was never stored, so the
							// bottom bar is shown by default.
							String s_btmMenuDesc = prefStore.getString("PREF_BOTTOM_DISPLAY", "Y");

							if (s_btmMenuDesc.equals("N")) {
								return;
							}

							if (!s_btmMenuDesc.equals("G")) {
								bottomLayout.setVisibility(View.VISIBLE);
								return;
							}
						}

						// Reached in the shrunk state and when the preference is "G". "N" leaves
						// the bottom bar's visibility untouched, and any other value shows it.
						bottomLayout.setVisibility(View.GONE);
					}
				});

	}


    // 프로그레스 바
    private ProgressBar progressBar;

    // 자식 메인 웹뷰
    private AppWebView popupWebView;

    // 두번째 자식 메인 웹뷰
    private AppWebView childWebView;

    private String lastUrl = null;
    private String savedValue = null;
    private boolean savedFlag = false;
    private String currentUrl = null;

    // 네비게이션 드로어
    private DrawerLayout drawerLayout;

    // confirm 창에 표시할 메시지와 결과
    private String confirmMessage = null;
    private JsResult pendingConfirmResult = null;

    private ValueCallback<String> mValueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
        }
    };

    private ImageView barcodeImage;
    private LinearLayout barcodeInfoLayout;
    private LinearLayout footerLayout;

    private ImageView alarmToggle;
    private TextView titleView;
    private LinearLayout alimManagerButton;

    private boolean isChildWindowOpen;
    private boolean isSecondChildWindowOpen;

    /**
     * 웹뷰와 연관된 값 설정
     */
    private void configureWebView() {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++setWebViewSetting++");

        WebView.setWebContentsDebuggingEnabled(false);

        mainWebView.getSettings().setUseWideViewPort(true);
        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setDatabaseEnabled(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.getSettings().setSupportMultipleWindows(true);
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mainWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        //파일 다운로드 리스너
        mainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MainActivity.this.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }

                // space %20으로 변경 필요
                url = url.replace(" ", "%20");
                // 파일명 파싱
                FileNameResolver fileNameResolver = new FileNameResolver();
                fileNameResolver.execute(url);
                String fileName = "";

                try {
                    fileName = fileNameResolver.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (CancellationException e) {
                    e.printStackTrace();
                }

                if (fileName == null || fileName.hashCode() == 0) {
                    fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("Cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading File");
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE);

                if (dm != null) {
                    dm.enqueue(request);
                }

                Toast.makeText(getApplicationContext(), getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
            }
        });

        //폰트 사이즈 조절 되지 않도록 하는 옵션
        mainWebView.getSettings().setTextZoom(100);

        WebViewConfigurator webViewConfigurator = new WebViewConfigurator(MainActivity.this);
        webViewConfigurator.configure(mainWebView);

        CookieManager.getInstance();

        mainWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Runnable runnable = new Runnable() {
                public void run() {
                    mainWebView.getSettings().setDisplayZoomControls(false);
                }
            };
            runnable.run();
        } else {
            // 구형 기기에서는 리플렉션으로 줌 컨트롤을 숨긴다
            ZoomButtonsController controller = null;
            try {
                controller = (ZoomButtonsController) mainWebView.getClass().getMethod("getZoomButtonsController")
                        .invoke(mainWebView);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            controller.getContainer().setVisibility(View.GONE);
        }

        //JS 인터페이스
        mainWebView.addJavascriptInterface(new JsBridge(), "android");

        //이미지 긴 클릭시 이벤트 넣기
        mainWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                AppUtils.log(AppUtils.LogLevel.ERROR, "getExtra = " + hitTestResult.getExtra() + "\t\t Type=" + hitTestResult.getType());

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(AppUtils.getString(appContext, R.string.imageLongClick_txt));

                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_item);
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickSave_txt));
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickCopy_txt));
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickShow_txt));

                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "id :" + which + ", name : " + adapter.getItem(which));
                            if (which == 0) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    new ImageSaveTask().execute(hitTestResult.getExtra());
                                } else {
                                    Date date = new Date() ;
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
                                    String fileName = dateFormat.format(date) + ".jpeg";
                                    String extra = hitTestResult.getExtra();
                                    try {
                                        DownloadManager.Request request = new DownloadManager.Request(
                                                Uri.parse(extra));

                                        // get download service and enqueue file
                                        request.setMimeType("image/*");
                                        String cookies = CookieManager.getInstance().getCookie(
                                                extra);
                                        request.addRequestHeader("Cookie", cookies);
                                        request.addRequestHeader("User-Agent", mainWebView.getSettings().getUserAgentString());
                                        request.setDescription("Downloading File");
                                        request.setTitle(fileName);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir(
                                                Environment.DIRECTORY_DOWNLOADS, fileName);
                                        DownloadManager dm = (DownloadManager) getSystemService(
                                                DOWNLOAD_SERVICE);
                                        if (dm != null) {
                                            dm.enqueue(request);
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.downloading_txt),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else if (which == 1) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("label", hitTestResult.getExtra());
                                clipboard.setPrimaryClip(clipData);
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.clipboardCopty_txt), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hitTestResult.getExtra()));
                                startActivity(intent);
                            }
                        }
                    });

                    builder.show();
                }
                return false;
            }
        });

        mainWebView.setWebViewClient(new AppWebViewClient());

        mainWebView.setWebChromeClient(new FullscreenChromeClient(this) {
            @Override
            public void onCloseWindow(WebView window) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow ++");
                AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView Url : " + view.getUrl());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                isChildWindowOpen = true;
                popupWebView = new AppWebView(MainActivity.this);

                popupWebView.getSettings().setAllowFileAccess(true);
                popupWebView.getSettings().setDatabaseEnabled(true);
                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.getSettings().setDomStorageEnabled(true);
                popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                popupWebView.getSettings().setSupportMultipleWindows(true);
                popupWebView.getSettings().setUseWideViewPort(true);
                popupWebView.getSettings().setLoadWithOverviewMode(true);
                popupWebView.getSettings().setBuiltInZoomControls(true);
                popupWebView.getSettings().setDisplayZoomControls(false);
                popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                popupWebView.getSettings().setAllowFileAccess(true);
                popupWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                popupWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

                appendUserAgent(popupWebView);

                //파일 다운로드 리스너
                popupWebView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                MainActivity.this.requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                return;
                            }
                        }

                        // space %20으로 변경 필요
                        url = url.replace(" ", "%20");
                        // 파일명 파싱
                        FileNameResolver fileNameResolver = new FileNameResolver();
                        fileNameResolver.execute(url);
                        String fileName = "";
                        try {
                            fileName = fileNameResolver.get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (CancellationException e) {
                            e.printStackTrace();
                        }

                        if (fileName == null || fileName.hashCode() == 0) {
                            fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setMimeType(mimetype);
                        String cookies = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("Cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription("Downloading File");
                        request.setTitle(fileName);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE);

                        if (dm != null) {
                            dm.enqueue(request);
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
                        popupWebView.reset();
                    }
                });

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //폰트 사이즈 조절 되지 않도록 하는 옵션
                    popupWebView.getSettings().setTextZoom(100);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");
                    CookieManager.getInstance().setAcceptThirdPartyCookies(popupWebView, true);
                    popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                //JS 인터페이스
                popupWebView.addJavascriptInterface(new JsBridge(), "android");

                popupWebView.setWebChromeClient(new FullscreenChromeClient(MainActivity.this) {

                    @Override
                    public void onCloseWindow(WebView window) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");
                        super.onCloseWindow(window);

                        if (powerFolderUse != null && powerFolderUse.equals("Y") && bannerView != null) {
                            bannerView.setVisibility(View.VISIBLE);
                        }

                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        mainWebView.setVisibility(View.VISIBLE);

                        FrameLayout frameLayout = findViewById(R.id.fl_activity_child_container2);
                        frameLayout.removeView(popupWebView);
                        isChildWindowOpen = false;
                        popupWebView.destroy();
                        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
                    }

                    @Override
                    public boolean onCreateWindow(WebView view2, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
                        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView2 Url : " + view2.getUrl());
                        if (bannerView != null) {
                            bannerView.clearAnimation();
                            Animation anim = bannerView.getAnimation();
                            if (anim != null) {
                                anim.cancel();
                            }
                            bannerView.setVisibility(View.GONE);
                        }

                        isSecondChildWindowOpen = true;
                        childWebView = new AppWebView(MainActivity.this);

                        childWebView.getSettings().setAllowFileAccess(true);
                        childWebView.getSettings().setDatabaseEnabled(true);
                        childWebView.getSettings().setJavaScriptEnabled(true);
                        childWebView.getSettings().setDomStorageEnabled(true);
                        childWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        childWebView.getSettings().setSupportMultipleWindows(false);
                        childWebView.getSettings().setLoadWithOverviewMode(true);
                        childWebView.getSettings().setUseWideViewPort(true);
                        childWebView.getSettings().setBuiltInZoomControls(true);
                        childWebView.getSettings().setDisplayZoomControls(false);
                        childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        childWebView.getSettings().setAllowFileAccess(true);
                        childWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                        childWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

                        appendUserAgent(childWebView);

                        //파일 다운로드 리스너
                        childWebView.setDownloadListener(new DownloadListener() {
                            @Override
                            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                        String mimetype, long contentLength) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        MainActivity.this.requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        return;
                                    }
                                }

                                // space %20으로 변경 필요
                                url = url.replace(" ", "%20");
                                // 파일명 파싱
                                FileNameResolver fileNameResolver = new FileNameResolver();
                                fileNameResolver.execute(url);
                                String fileName = "";

                                try {
                                    fileName = fileNameResolver.get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (CancellationException e) {
                                    e.printStackTrace();
                                }

                                if (fileName == null || fileName.hashCode() == 0) {
                                    fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                                }

                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                request.setMimeType(mimetype);
                                String cookies = CookieManager.getInstance().getCookie(url);
                                request.addRequestHeader("Cookie", cookies);
                                request.addRequestHeader("User-Agent", userAgent);
                                request.setDescription("Downloading File");
                                request.setTitle(fileName);
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE);

                                if (dm != null) {
                                    dm.enqueue(request);
                                }

                                Toast.makeText(getApplicationContext(), getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
                                childWebView.reset();
                            }
                        });

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            //폰트 사이즈 조절 되지 않도록 하는 옵션
                            childWebView.getSettings().setTextZoom(100);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
                            CookieManager.getInstance().setAcceptThirdPartyCookies(childWebView, true);
                            childWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        }

                        //JS 인터페이스
                        childWebView.addJavascriptInterface(new JsBridge(), "android");

                        childWebView.setWebChromeClient(new FullscreenChromeClient(MainActivity.this) {

                            @Override
                            public void onCloseWindow(WebView window) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow2 ++");
                                super.onCloseWindow(window);

                                popupWebView.setVisibility(View.VISIBLE);

                                FrameLayout frameLayout = findViewById(R.id.fl_activity_child_container2);
                                frameLayout.removeView(childWebView);
                                childWebView.destroy();
                                isSecondChildWindowOpen = false;

                                AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow2 --");
                            }

                            @Override
                            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                if (message.length() == 1) {
                                    result.confirm();
                                    return true;
                                }

                                alertMessage = message;
                                pendingJsResult = result;
                                showAlertDialog();
                                return true;
                            }

                            @Override
                            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                                confirmMessage = message;
                                pendingConfirmResult = result;
                                showConfirmDialog();
                                return true;
                            }

                            @Override
                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
                                filePathCallback = filePathCallback2;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
                                return true;
                            }

                            public void openFileChooser(ValueCallback<Uri> filePathCallback2) {
                                openFileChooser(filePathCallback2, "");
                            }

                            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType) {
                                fileCallback = filePathCallback2;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
                            }

                            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType, String capture) {
                                openFileChooser(filePathCallback2, "");
                            }
                        });

                        childWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view2, String url) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
                                String javaScript = "";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
                                } else {
                                    javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}";
                                }
                                AppUtils.evaluateJavascript(childWebView, javaScript, mValueCallback);
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                super.onPageFinished(view2, url);
                            }

                            @Override
                            public void onPageStarted(WebView view2, String url, Bitmap favicon) {
                                if (ignoreNextUrl) {
                                    return;
                                }

                                if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                    offlineUrl = url;
                                    showNetworkError(view2);
                                    return;
                                }

                                if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                                    childWebView.stopLoading();
                                    childWebView.reset();
                                    Intent intent;
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                if (url.startsWith("naversearchapp://addshortcut")) {
                                    childWebView.stopLoading();
                                    childWebView.reset();
                                    Intent intent;
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                if (!url.contains("com.kakao.story") && !url.contains("kakaolink://send") && !url.contains("intent://plusfriend") && !url.contains("storylink://posting") && !url.contains("kakaostory://") && !url.startsWith("market://details?id=")) {
                                    if (url.contains("youtube.com")) {
                                        childWebView.stopLoading();
                                        Intent i = new Intent(Intent.ACTION_VIEW);

                                        i.setData(Uri.parse(url));
                                        i.setPackage("com.google.android.youtube");

                                        startActivity(i);
                                        childWebView.reset();
                                    } else if (url.startsWith("intent://")) {
                                        Intent intent;
                                        childWebView.stopLoading();
                                        try {
                                            intent = parseBrowsableIntent(url);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            if (url.contains("com.hanaskcard.paycla")) {// 하나앱카드
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                                                startActivity(intent);

                                            } else if (url.contains("com.skp.android.paypin")) {// Tpoint
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                                                startActivity(intent);

                                            } else if (url.indexOf("intent://citispayapp") > -1) {
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                                                startActivity(intent);
                                            } else {
                                                //기타 유니버셜 앱 오픈시 설치가 되어 있지않다면 스토어로 이동(인텐트가 정상적이지 않음)
                                                try {
                                                    Intent callApp = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                                    Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                                    if (callApp.getPackage().equals("com.kakao.talk") || callApp.getPackage().equals("com.kakao.story") || callApp.getPackage().equals("jp.naver.line.android") || callApp.getPackage().equals("com.nhn.android.band")) {
                                                        childWebView.stopLoading();
                                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                    goMarket.setData(Uri.parse("market://details?id=" + callApp.getPackage()));
                                                    startActivity(goMarket);
                                                } catch (Exception callEx) {
                                                    callEx.printStackTrace();
                                                    childWebView.stopLoading();
                                                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                    return;
                                                }

                                            }

                                            e.printStackTrace();
                                        } catch (URISyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                    AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    super.onPageStarted(view2, url, favicon);
                                    return;
                                }

                                Intent intent;
                                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                                childWebView.stopLoading();

                                if (url.startsWith("market://details?id=")) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else if (url.startsWith("intent:kakaolink://send")) {
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else if (url.startsWith("intent:storylink://posting")) {
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    String pname = null;
                                    try {
                                        pname = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                                        if (getPackageManager().getLaunchIntentForPackage(pname) != null) {
                                            intent = parseBrowsableIntent(url);
                                            startActivity(intent);
                                        } else {
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=" + pname));
                                            if (pname == null) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                            } else if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                            } else {
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        if (pname == null) {
                                            // A link without package info names no app to look up in the store.
                                            if (!url.contains("package=")) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            int length = url.length();
                                            String returnURL = url.substring(url.indexOf("package=") + 8, length);
                                            pname = returnURL.substring(0, returnURL.indexOf(";"));
                                            if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + pname));
                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onReceivedError(WebView view2, int errorCode, String description, String failingUrl) {
                                super.onReceivedError(view2, errorCode, description, failingUrl);

                                if (ignoreNextUrl) {
                                    return;
                                }

                                if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                    showNetworkError(view2);
                                }
                            }
                        });

                        WebView.WebViewTransport transport2 = (WebView.WebViewTransport) resultMsg.obj;
                        mainWebView.setVisibility(View.GONE);
                        FrameLayout frameLayout = findViewById(R.id.fl_activity_child_container2);
                        frameLayout.addView(childWebView);
                        transport2.setWebView(childWebView);
                        resultMsg.sendToTarget();

                        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view2, String url, String message, final JsResult result) {
                        if (message.length() == 1) {
                            result.confirm();
                            return true;
                        }

                        alertMessage = message;
                        pendingJsResult = result;
                        showAlertDialog();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view2, String url, String message, JsResult result) {
                        confirmMessage = message;
                        pendingConfirmResult = result;
                        showConfirmDialog();
                        return true;
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
                        filePathCallback = filePathCallback2;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
                        return true;
                    }

                    public void openFileChooser(ValueCallback<Uri> filePathCallback2) {
                        openFileChooser(filePathCallback2, "");
                    }

                    public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType) {
                        fileCallback = filePathCallback2;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
                    }

                    public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType, String capture) {
                        openFileChooser(filePathCallback2, "");
                    }
                });
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
                        String javaScript = "";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
                        } else {
                            javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}";
                        }
                        AppUtils.evaluateJavascript(popupWebView, javaScript, mValueCallback);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (ignoreNextUrl) {
                            return;
                        }

                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                            offlineUrl = url;
                            showNetworkError(view);
                            return;
                        }

                        if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                            popupWebView.stopLoading();
                            popupWebView.reset();
                            Intent intent;
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        if (url.startsWith("naversearchapp://addshortcut")) {
                            popupWebView.stopLoading();
                            popupWebView.reset();
                            Intent intent;
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        if (!url.contains("com.kakao.story") && !url.contains("kakaolink://send") && !url.contains("intent://plusfriend") && !url.contains("storylink://posting") && !url.contains("kakaostory://") && !url.startsWith("market://details?id=")) {
                            if (url.contains("youtube.com")) {
                                popupWebView.stopLoading();
                                Intent i = new Intent(Intent.ACTION_VIEW);

                                i.setData(Uri.parse(url));
                                i.setPackage("com.google.android.youtube");

                                startActivity(i);
                                popupWebView.reset();
                            } else if (url.startsWith("intent://")) {
                                popupWebView.stopLoading();
                                Intent intent;
                                try {
                                    intent = parseBrowsableIntent(url);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    if (url.contains("com.hanaskcard.paycla")) {// 하나앱카드
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                                        startActivity(intent);

                                    } else if (url.contains("com.skp.android.paypin")) {// Tpoint
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                                        startActivity(intent);

                                    } else if (url.indexOf("intent://citispayapp") > -1) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                                        startActivity(intent);
                                    } else {
                                        //기타 유니버셜 앱 오픈시 설치가 되어 있지않다면 스토어로 이동(인텐트가 정상적이지 않음)
                                        try {
                                            Intent callApp = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                            Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                            if (callApp.getPackage().equals("com.kakao.talk") || callApp.getPackage().equals("com.kakao.story") || callApp.getPackage().equals("jp.naver.line.android") || callApp.getPackage().equals("com.nhn.android.band")) {
                                                popupWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            goMarket.setData(Uri.parse("market://details?id=" + callApp.getPackage()));
                                            startActivity(goMarket);
                                        } catch (Exception callEx) {
                                            callEx.printStackTrace();
                                            popupWebView.stopLoading();
                                            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                    }

                                    e.printStackTrace();
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            super.onPageStarted(view, url, favicon);
                            return;
                        }

                        Intent intent;
                        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                        popupWebView.stopLoading();

                        if (url.startsWith("market://details?id=")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else if (url.startsWith("intent:kakaolink://send")) {
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else if (url.startsWith("intent:storylink://posting")) {
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String pname = null;
                            try {
                                pname = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                                if (getPackageManager().getLaunchIntentForPackage(pname) != null) {

                                    intent = parseBrowsableIntent(url);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + pname));
                                    if (pname == null) {
                                        childWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } else if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                        popupWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } else {
                                        startActivity(intent);
                                    }
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                if (pname == null) {
                                    // A link without package info names no app to look up in the store.
                                    if (!url.contains("package=")) {
                                        popupWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    int length = url.length();
                                    String returnURL = url.substring(url.indexOf("package=") + 8, length);
                                    pname = returnURL.substring(0, returnURL.indexOf(";"));
                                    if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                        popupWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + pname));
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        if (ignoreNextUrl) {
                            return;
                        }

                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                            showNetworkError(view);
                        }
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                mainWebView.setVisibility(View.GONE);
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_activity_child_container2);
                frameLayout.addView(popupWebView);
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow --");

                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (message.length() == 1) {
                    result.confirm();
                    return true;
                }

                alertMessage = message;
                pendingJsResult = result;
                showAlertDialog();
                return true;
            }

            // 한 글자 메시지의 confirm은 푸시 설정 값("N"이면 끔)으로 처리한다
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (message.length() == 1) {
                    if (message.equals("N")) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, message);
                        SessionManager.getInstance().setEnabled(false);
                    } else {
                        SessionManager.getInstance().setEnabled(true);
                        AppUtils.log(AppUtils.LogLevel.ERROR, message);
                    }
                    result.confirm();
                    return true;
                }
                confirmMessage = message;
                pendingConfirmResult = result;
                showConfirmDialog();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
                filePathCallback = filePathCallback2;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback2) {
                openFileChooser(filePathCallback2, "");
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType) {
                fileCallback = filePathCallback2;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType, String capture) {
                openFileChooser(filePathCallback2, "");
            }
        });
        AppUtils.log(AppUtils.LogLevel.ERROR, "--setWebViewSetting--");
    }

    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }
    private LinearLayout bottomLayout2;
    private LinearLayout pushBadgeLayout; // Push 알람 View
    private Bitmap barcodeBitmap;
    private String alimValue;
    private long lastBackPressTime = 0;
    private ConfirmDialog pushOffDialog;
    private OneDayDialog oneDayPopupDialog;
    private SessionManager session;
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

            oneDayPopupDialog = new OneDayDialog(MainActivity.this, new OneDayDialog.OnSelectListener() {

                @Override
                public void onSelected(String dialogSelected) {
                    oneDayPopupDialog = null;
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

            oneDayPopupDialog.show();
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
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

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

                // AsyncTask's serial executor runs it before AlarmSyncTask below.
                new ActionLimiter(MainActivity.this, false, pushPermissionInit).execute(pref.getString("PREF_ALIM_VALUE", "N"));
            }
            new AlarmSyncTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE","N")).execute();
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
                new ActionLimiter(MainActivity.this, false, pushPermissionInit).execute(pref.getString("PREF_ALIM_VALUE", "N"));
            }
            new AlarmSyncTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE","N")).execute();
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
        int targetIndex = -1;
        AppUtils.log(AppUtils.LogLevel.ERROR, "currentIndex is : "+currentIndexlist);
        AppUtils.log(AppUtils.LogLevel.ERROR, "webBackForwardList size is : "+webBackForwardListMain.getSize());
        // From index 2 upward, search backwards from the entry before the current one, down to
        // index 0, for the nearest URL that checkLogin accepts. If none is found, targetIndex
        // stays -1 and the exit prompt below applies.
        if(currentIndexlist > 1) {
            int loop = currentIndexlist -1;
            while (loop > -1) {
                String getLoginUrl = webBackForwardListMain.getItemAtIndex(loop).getUrl();
                if(checkLogin(getLoginUrl))
                {
                    targetIndex = loop;
                    break;
                }
                loop --;
            }
        }
        // At index 1 only entry 0 can be a target. Index 0 falls through to the else branch with
        // targetIndex still -1, so it always goes to the exit prompt.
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
            if(targetIndex != -1) {
                // The offset is negative, so this steps back past several entries at once. For
                // example, current index 5 and a match at index 2 gives goBackOrForward(-3).
                int loopGoCount = targetIndex - currentIndexlist;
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

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.weight = 1;
        // The field is replaced on every call, so it refers only to the badge of the most recent
        // wrapper. The badge starts hidden, at top-right.
        pushBadgeLayout = new LinearLayout(this);
        pushBadgeLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
        pushBadgeLayout.setLayoutParams(linearParams);
        pushBadgeLayout.setVisibility(View.GONE);

        ImageView overlay = new ImageView(this);
        overlay.setImageResource(R.drawable.bottom_push_n);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pushBadgeLayout.addView(overlay);
        wrapper.addView(pushBadgeLayout);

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
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }
        // Now packagesSupportingCustomTabs contains all apps that can handle
        // both VIEW intents and
        // Custom Tabs service intents.
        String packageNameToUse = "";
        // Selection order: no candidates gives null and a single candidate wins outright. With
        // several, the default VIEW handler is used if the conditions below hold, then Chrome
        // stable, beta, dev and the local build, otherwise null.
        if (packagesSupportingCustomTabs.isEmpty()) {
            packageNameToUse = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            packageNameToUse = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !canResolveIntent(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            packageNameToUse = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            packageNameToUse = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            packageNameToUse = "com.chrome.beta";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            packageNameToUse = "com.chrome.dev";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            packageNameToUse = "com.google.android.apps.chrome";
        } else {
            packageNameToUse = null;
        }
        return packageNameToUse;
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
        // No path (an icon never stored), a missing file or one that BitmapFactory cannot
        // decode all fall back to defaultResourceId.
        if (filePath != null && new File(filePath).exists()) {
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

                    new ActionLimiter(MainActivity.this, false, pushInit).execute(alimValue);
                }
                new AlarmSyncTask(MainActivity.this, alimValue).execute();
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
        // SessionEventHandler gets message 1.
        if(memberValue.equals("Y")) {
            if(sessionUrl != null) {
                mainWebView.loadUrl(sessionUrl);
            }
            else {
                new SessionEventHandler().sendEmptyMessage(1);
            }
        }
        else {
            String returnUrl = "";
            if(pushType.equals(SessionManager.PushType.DELIVERY)) {

                mdLoginToast = AppUtils.getString(appContext, R.string.delivery_toast);

                try {
                    // UTF-8 is always supported, so this catch does not run in practice. returnUrl
                    // starts as "" so the URL stays well formed either way.
                    returnUrl = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+returnUrl);
            }
            else if(pushType.equals(SessionManager.PushType.INVITE)) {
                mdLoginToast = AppUtils.getString(appContext, R.string.invite_toast);

                try {
                    returnUrl = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+returnUrl);
            }
            else if(pushType.equals(SessionManager.PushType.REVIEW)) {
                mdLoginToast = AppUtils.getString(appContext, R.string.review_toast);

                try {
                    returnUrl = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+returnUrl);
            }
            else if(pushType.equals(SessionManager.PushType.QNA)) {

                mdLoginToast = AppUtils.getString(appContext, R.string.qna_toast);

                try {
                    returnUrl = URLEncoder.encode(mainWebView.getUrl(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url="+returnUrl);
            }

            // Push types not matched above get no toast and no return_url; the plain login page
            // below is loaded for them alone.
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) { // 열린 드로어 닫기
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            // The push type is reset to NONE so the same redirect is not taken again.
            session.setPushType(SessionManager.PushType.NONE); // 푸시 타입 초기화
            if(mdLoginToast != null) {
                Toast.makeText(MainActivity.this,mdLoginToast, Toast.LENGTH_LONG).show();
            } else {
                mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html");
            }
        }
    }

    public static JsResult mJsResult;
    private LinearLayout mHeaderLayout3;
    private LinearLayout mHeaderLayout4;
    private LinearLayout mHeaderLayout5;
    private LinearLayout mBottomLayout;
    private LinearLayout mBottomLayout2;
    private FrameLayout mUserInfoFrame;
    private LinearLayout mUserInfoLayout;
    private LinearLayout ly_noti_config;
    private TextView mUserNameText;
    private TextView mUserIdText;
    private TextView mUserGroupText;
    private LinearLayout balanceBar;
    private LinearLayout mUserReserveLayout;
    private LinearLayout mUserEmoneyLayout;
    private LinearLayout mAlimLocationNotifyButton;
    private LinearLayout mUserPointLayout;
    private ImageView mLocationNotifyImage;
    private LinearLayout mUserCouponLayout;
    private TextView new_txt;
    private TextView mUserReserveText;
    private SessionManager mSessionManager;
    private TextView mUserEmoneyText;
    private ConfirmDialog mConfirmDialog;
    private TextView mUserPointText;
    private View.OnClickListener mMenuClickListener;
    private TextView mUserCouponText;
    private TextView mInfoText;
    private LinearLayout mScrollLayout;
    private LinearLayout mUserLoginLayout;
    private DrawerMenuDialog mDrawerMenuDialog;
    private TextView btnLogin;
    private LinearLayout mHeaderLayout6;
    private LinearLayout mExtraLayout;
    private ImageView mPushAlarmIcon;
    private TextView mStatusText;
    private String mAlimValue;
    private TextView mMessageText;
    private String mManagerValue;
    private LinearLayout barcodeLayout2;
    private TextView bar_t;
    private LinearLayout mHeaderLayout7;
    private LinearLayout folderLayout;
    private LinearLayout mHeaderLayout11;
    private FrameLayout childLayout;
    private LinearLayout ly_banner;
    private LinearLayout mAlimDetailButton;
    private EditText mStartEdit;
    private EditText mEndEdit;
    private LinearLayout mAlimManagerMannerButton;
    private CoordinatorLayout.LayoutParams coordinatorParams;
    private ImageView mAlimImage;
    private ImageView mAlimManagerMannerImage;
    private Bitmap mBarcodeBitmap;
    private LinearLayout mAlimKeywordButton;
    private LinearLayout mHeaderLayout2;
    private LinearLayout mHeaderLayout13;
    private LinearLayout mHeaderLayout8;
    private TextView mJoinText;
    private LinearLayout mAlimButton;
    /**
     * Menu keys in display order. Nothing here clears the list, so a second call to buildMenuItems
     * appends the same keys again.
     */
    private ArrayList<String> cookieList = new ArrayList<>();
    private String mSavedValue = "";
    private boolean mLoaded = false;
    private String mPendingUrl = null;
    private boolean mFirstLoad = true;
    private String mPendingPath = null;
    private boolean alarmRefreshPending = false;
    private String powerFolderUse = null;
    private int mRetryCount = 0;
    private boolean mMenuOpened = false;
    private boolean mBackPressed = false;
    boolean hasPushMenu = false;

    // Builds the bottom menu from the configured paths and binds the slide menu views.
    private void buildMenuItems(Map<String, Integer> menuPaths, boolean isLetterboxDevice) {
        // isLetterboxDevice forces the #F5F5F5 slot background and drops custom items of type
        // "barotalk". Only the keys of menuPaths decide anything here; its values are only
        // logged.
        String menuIdSKey;
        // POWER_FOLDER_USE equal to "Y" does two things: it inserts the folder placeholder slot
        // and it enables the floating folder button further down.
        powerFolderUse = AppConfig.values.get(AppConfig.POWER_FOLDER_USE);

        PrefStore gCls = new PrefStore(MainActivity.this);

        // The bottom menu order follows the order returned by AppUtils.sortedKeys.
        Iterator<String> iterator = AppUtils.sortedKeys(menuPaths).iterator();
        while (iterator.hasNext()) {
            String keyname = iterator.next();
            AppUtils.log(AppUtils.LogLevel.ERROR, keyname + "///" + String.valueOf(menuPaths.get(keyname)));
            // The keys are compared with their surrounding double quotes included. A key without
            // the quotes matches no branch and is skipped by the final else.
            if (keyname.equals("\"back_path\"")) {
                menuIdSKey = "back";
                // Each flag read here must be present in AppConfig.values, because a missing entry
                // throws NullPointerException on equals.
                if (AppConfig.values.get(AppConfig.BACK_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"forward_path\"")) {
                // The key spelling must match the drawable name, since the slot id is looked up by
                // name further down.
                menuIdSKey = "forword";
                if (AppConfig.values.get(AppConfig.FORWARD_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"delivery_path\"")) {
                // The delivery path appears under the key "search", which is also the drawable
                // name used for its id and fallback image.
                menuIdSKey = "search";
                if (AppConfig.values.get(AppConfig.DELIVERY_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"invite_path\"")) {
                menuIdSKey = "invite";
                if (AppConfig.values.get(AppConfig.INVITE_USE).equals("true")) {
                    // The invite slot needs both INVITE_USE and INVITE_MENU set to "true".
                    if (AppConfig.values.get(AppConfig.INVITE_MENU).equals("true")) {
                        cookieList.add(menuIdSKey);
                    }
                }
            } else if (keyname.equals("\"review_path\"")) {
                menuIdSKey = "review";
                // Review is enabled by "YES" in REVIEW_USE, not "true", and its menu flag must
                // also be "true".
                if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                    if (AppConfig.values.get(AppConfig.REVIEW_MENU).equals("true")) {
                        cookieList.add(menuIdSKey);
                    }
                }
            } else if (keyname.equals("\"push_path\"")) {
                menuIdSKey = "push";
                if (AppConfig.values.get(AppConfig.PUSH_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"menu_path\"")) {
                menuIdSKey = "more";
                if (AppConfig.values.get(AppConfig.MORE_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"home_path\"")) {
                menuIdSKey = "home";
                if (AppConfig.values.get(AppConfig.HOME_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"mypage_path\"")) {
                menuIdSKey = "my";
                if (AppConfig.values.get(AppConfig.MYPAGE_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"basket_path\"")) {
                menuIdSKey = "basket";
                if (AppConfig.values.get(AppConfig.BASKET_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"refresh_path\"")) {
                menuIdSKey = "refresh";
                if (AppConfig.values.get(AppConfig.REFRESH_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"custom_menu_1_path\"")) {
                menuIdSKey = "custom_1";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(0);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_2_path\"")) {
                menuIdSKey = "custom_2";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(1);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_3_path\"")) {
                menuIdSKey = "custom_3";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(2);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_4_path\"")) {
                menuIdSKey = "custom_4";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(3);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_5_path\"")) {
                menuIdSKey = "custom_5";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(4);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_6_path\"")) {
                menuIdSKey = "custom_6";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(5);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_7_path\"")) {
                menuIdSKey = "custom_7";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(6);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_8_path\"")) {
                menuIdSKey = "custom_8";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(7);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_9_path\"")) {
                menuIdSKey = "custom_9";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(8);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"custom_menu_10_path\"")) {
                menuIdSKey = "custom_10";
                BottomMenu.MenuItem item = BottomMenu.getInstance().getItem(9);
                if (item == null) {
                    continue;
                }

                if (isLetterboxDevice && item.type != null) {
                    if (item.type.equals("barotalk")) {
                        continue;
                    }
                }

                cookieList.add(menuIdSKey);
            } else if (keyname.equals("\"category_path\"")) {
                menuIdSKey = "category";
                if (AppConfig.values.get(AppConfig.CATEGORY_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else if (keyname.equals("\"scrap_path\"")) {
                menuIdSKey = "scrap";
                if (AppConfig.values.get(AppConfig.SCRAP_MENU).equals("true")) {
                    cookieList.add(menuIdSKey);
                }
            } else {
                continue;
            }
        }

        // The placeholder goes in the middle so the folder button sits centred over it. With 5
        // items it is inserted at index 2, leaving two items before it and three after. With 4
        // items it goes at index 2, leaving two on each side.
        if (powerFolderUse != null && powerFolderUse.equals("Y")) {
            int idx2 = cookieList.size();
            cookieList.add((idx2 / 2), "powerFolder_empty");
        }

        // This records whether a push slot exists, which later decides whether the badge goes on
        // push or on more. Nothing here resets the field, so once it is true it stays true.
        int cnt = 0;
        while (cnt < cookieList.size()) {
            if (cookieList.get(cnt).equals("push")) {
                hasPushMenu = true;
                break;
            }
            cnt++;
        }

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Weight 1 on every slot splits the bar width equally among the items.
        param.weight = 1.0f;
        // The menu size setting does not change the icon size.
        String menu_size = AppConfig.values.get(AppConfig.MENU_SIZE);
        if (menu_size != null && !menu_size.equals("basic") && !menu_size.equals("middle")) {
            menu_size.equals("high");
        }
        // Icons are fixed at 40dp, cast down to whole pixels. For example, 40dp at density 3.0 is
        // 120 px and at 1.5 is 60 px.
        param2.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        param2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int i = 0; i < cookieList.size(); i++) {

            ImageView subView = new ImageView(this);
            LinearLayout li = new LinearLayout(this);
            LinearLayout vi = new LinearLayout(this);
            li.setLayoutParams(param);
            vi.setLayoutParams(param);

            // MENU_BACKGROUND_COLOR must be present and hold hex digits without "#". The "#" is
            // prefixed here, and Color.parseColor throws IllegalArgumentException on a malformed
            // value. Letterbox devices always get #F5F5F5, whatever is configured.
            if (!AppConfig.values.get(AppConfig.MENU_BACKGROUND_COLOR).isEmpty()) {
                if (isLetterboxDevice) {
                    li.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    li.setBackgroundColor(Color.parseColor("#" + AppConfig.values.get(AppConfig.MENU_BACKGROUND_COLOR)));
                }
            } else {
                li.setBackgroundColor((isLetterboxDevice
                        ? Color.parseColor("#F5F5F5")
                        : Color.parseColor("#ffffff")));
            }

            vi.setGravity(Gravity.CENTER);
            // getIdentifier returns 0 when no drawable has that name. Every key in cookieList
            // therefore needs a matching drawable for the slot to get its own id.
            li.setId(getResources().getIdentifier(cookieList.get(i), "drawable", getPackageName()));
            li.setOnClickListener(this);

            if (cookieList.get(i).equals("back")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_back.png", R.drawable.back);
            }
            if (cookieList.get(i).equals("forword")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_forward.png", R.drawable.forword);
            }
            if (cookieList.get(i).equals("home")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_home.png", R.drawable.home);
            }
            if (cookieList.get(i).equals("category")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_category.png", R.drawable.category);
            }
            if (cookieList.get(i).equals("basket")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_basket.png", R.drawable.basket);
            }
            if (cookieList.get(i).equals("search")) {
                // The "search" slot loads the delivery image file.
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_delivery.png", R.drawable.search);
            }
            if (cookieList.get(i).equals("my")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_mypage.png", R.drawable.my);
            }
            if (cookieList.get(i).equals("invite")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_invite.png", R.drawable.invite);
            }
            if (cookieList.get(i).equals("review")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_review.png", R.drawable.review);
            }
            if (cookieList.get(i).equals("push")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_push.png", R.drawable.push);
            }
            if (cookieList.get(i).equals("more")) {
                // The "more" slot loads powerapp_menu.png.
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_menu.png", R.drawable.more);
            }
            if (cookieList.get(i).equals("custom_1")) {
                // The file name for a custom image comes from PrefStore, falling back to
                // powerapp_custom_menu_N when unset.
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_1_IMAGE, "powerapp_custom_menu_1") + ".png", R.drawable.custom_1);
            }
            if (cookieList.get(i).equals("custom_2")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_2_IMAGE, "powerapp_custom_menu_2") + ".png", R.drawable.custom_2);
            }
            if (cookieList.get(i).equals("custom_3")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_3_IMAGE, "powerapp_custom_menu_3") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_4")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_4_IMAGE, "powerapp_custom_menu_4") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_5")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_5_IMAGE, "powerapp_custom_menu_5") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_6")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_6_IMAGE, "powerapp_custom_menu_6") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_7")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_7_IMAGE, "powerapp_custom_menu_7") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_8")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_8_IMAGE, "powerapp_custom_menu_8") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_9")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_9_IMAGE, "powerapp_custom_menu_9") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("custom_10")) {
                loadImageOrDefault(subView, getFilesDir() + "/" + gCls.getString(AppConfig.CUSTOM_MENU_10_IMAGE, "powerapp_custom_menu_10") + ".png", R.drawable.custom_3);
            }
            if (cookieList.get(i).equals("refresh")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_refresh.png", R.drawable.refresh);
            }
            if (cookieList.get(i).equals("scrap")) {
                loadImageOrDefault(subView, getFilesDir() + "/powerapp_scrap.png", R.drawable.scrap);
            }

            if (cookieList.get(i).equals("powerFolder_empty")) {  // placeholder slot under the folder button
                // The placeholder passes 0 as its drawable.
                loadImageOrDefault(subView, getFilesDir() + "/test.png", 0);
            }


            subView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            subView.setLayoutParams(param2);
            // The push menu, or the more menu when there is no push menu, gets the badge frame
            if (cookieList.get(i).equals("push") || cookieList.get(i).equals("more")) {
                if (hasPushMenu && cookieList.get(i).equals("push")) {
                    li.addView(wrapWithPushBadge(vi, subView));
                }
                else if (!hasPushMenu && cookieList.get(i).equals("more")) {
                    li.addView(wrapWithPushBadge(vi, subView));
                }
                else {
                    vi.addView(subView);
                    li.addView(vi);
                }
            }
            else {
                vi.addView(subView);
                li.addView(vi);
            }
            bottomLayout.addView(li);

            // These lookups and listener bindings run once per menu item, on every pass of the
            // loop. If cookieList is empty, none of these fields are assigned.
            mHeaderLayout2 = (LinearLayout) findViewById(R.id.ly_close);
            mHeaderLayout8 = (LinearLayout) findViewById(R.id.ly_close2);
            mAlimButton = (LinearLayout) findViewById(R.id.btn_alim);
            alimDetailLayout = (LinearLayout) findViewById(R.id.btn_alim_manner);

            managerStartInput = (EditText) findViewById(R.id.start_edit);
            managerEndInput = (EditText) findViewById(R.id.end_edit);

            mHeaderLayout3 = (LinearLayout) findViewById(R.id.btn_update);
            mBottomLayout2 = (LinearLayout) findViewById(R.id.btn_language);
            mHeaderLayout4 = (LinearLayout) findViewById(R.id.btn_review);
            mHeaderLayout5 = (LinearLayout) findViewById(R.id.btn_delivery);
            mHeaderLayout6 = (LinearLayout) findViewById(R.id.btn_push);
            alarmToggle = (ImageView) findViewById(R.id.iconAlim);
            managerToggle = (ImageView) findViewById(R.id.iconAlim2);
            mHeaderLayout7 = (LinearLayout) findViewById(R.id.btn_invite);
            locationAlarmIcon = (ImageView) findViewById(R.id.locationAlim2);
            mAlimLocationNotifyButton = (LinearLayout) findViewById(R.id.btn_alim_location_setting);

            userInfoLayout = (LinearLayout) findViewById(R.id.user_info_linear);
            userInfoLayout.setOnClickListener(this);
            userInfoFrame = (FrameLayout) findViewById(R.id.menu_user_info_frame);

            mScrollLayout = (LinearLayout) findViewById(R.id.slide_scroll);
            mScrollLayout.setOnClickListener(this);
            userNameText = (TextView) findViewById(R.id.user_name_text);
            userIdText = (TextView) findViewById(R.id.user_id_text);
            badgeText = (TextView) findViewById(R.id.user_group_text);
            balanceBar = (LinearLayout) findViewById(R.id.menu_group_linear);

            reserveLayout = (LinearLayout) findViewById(R.id.user_reserve_linear);
            reserveLayout.setOnClickListener(this);
            emoneyLayout = (LinearLayout) findViewById(R.id.user_emoney_linear);
            emoneyLayout.setOnClickListener(this);
            pointLayout = (LinearLayout) findViewById(R.id.user_point_linear);
            pointLayout.setOnClickListener(this);
            couponLayout = (LinearLayout) findViewById(R.id.user_coupon_linear);
            couponLayout.setOnClickListener(this);

            reserveText = (TextView) findViewById(R.id.user_reserve_text);
            emoneyText = (TextView) findViewById(R.id.user_emoney_text);
            pointText = (TextView) findViewById(R.id.user_point_text);
            couponText = (TextView) findViewById(R.id.user_coupon_text);

            loginButtonLayout = (LinearLayout) findViewById(R.id.btn_login);
            headerBar = (LinearLayout) findViewById(R.id.menu_header_bar);
            eventBar = (LinearLayout) findViewById(R.id.menu_event_bar);
            btnLogin = (TextView) findViewById(R.id.btn_child_login);
            btnLogin.setOnClickListener(this);
            // INVITE_STATE "NOT" hides the invite button in the slide menu, independent of the
            // invite bottom-menu flag.
            if (AppConfig.values.get(AppConfig.INVITE_STATE).equals("NOT")) mHeaderLayout7.setVisibility(View.GONE);

            joinText = (TextView) findViewById(R.id.join_txt);
            alimManagerButton = (LinearLayout) findViewById(R.id.btn_alim_manager_setting);
            mHeaderLayout13 = (LinearLayout) findViewById(R.id.btn_join);
            mHeaderLayout4.setVisibility(AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES") ? View.VISIBLE : View.GONE);
            mAlimKeywordButton = (LinearLayout) findViewById(R.id.btn_alim_keyword);

            mPushAlarmIcon = (ImageView) findViewById(R.id.pushBadgeBtn);
            mPushAlarmIcon.setVisibility(View.GONE);

            alarmOptionsLayout = (LinearLayout) findViewById(R.id.noti_config_ly);

            // Each notification option defaults to enabled when it has never been stored.
            boolean ledValue = gCls.getBoolean("PREF_LED_VALUE", true);
            boolean vibrationValue = gCls.getBoolean("PREF_VIBRATION_VALUE", true);
            boolean soundValue = gCls.getBoolean("PREF_SOUND_VALUE", true);
            boolean screenValue = gCls.getBoolean("PREF_SCREEN_VALUE", true);
            CheckBox ledBox = (CheckBox) findViewById(R.id.select_led);
            CheckBox vibrationBox = (CheckBox) findViewById(R.id.select_vibration);
            CheckBox soundBox = (CheckBox) findViewById(R.id.select_sound);
            CheckBox screenBox = (CheckBox) findViewById(R.id.select_screen);
            screenBox.setChecked(screenValue);
            ledBox.setChecked(ledValue);
            vibrationBox.setChecked(vibrationValue);
            soundBox.setChecked(soundValue);
            ledBox.setOnCheckedChangeListener(notifyOptionChangeListener);
            vibrationBox.setOnCheckedChangeListener(notifyOptionChangeListener);
            soundBox.setOnCheckedChangeListener(notifyOptionChangeListener);
            screenBox.setOnCheckedChangeListener(notifyOptionChangeListener);

            mHeaderLayout13.setOnClickListener(this);
            mHeaderLayout2.setOnClickListener(this);
            // Only this view is null-checked. The other findViewById results here are used
            // directly, so those ids must exist in the layout.
            if (mHeaderLayout8 != null) {
                mHeaderLayout8.setOnClickListener(this);
            }
            mAlimButton.setOnClickListener(this);
            alimDetailLayout.setOnClickListener(this);
            alimManagerButton.setOnClickListener(this);
            mHeaderLayout3.setOnClickListener(this);
            mBottomLayout2.setOnClickListener(this);
            mHeaderLayout4.setOnClickListener(this);
            mHeaderLayout5.setOnClickListener(this);
            mHeaderLayout6.setOnClickListener(this);
            mHeaderLayout7.setOnClickListener(this);
            mAlimKeywordButton.setOnClickListener(this);

            managerStartInput.setOnTouchListener(this);
            managerEndInput.setOnTouchListener(this);
            mAlimLocationNotifyButton.setOnClickListener(this);

            barcodeImage = (ImageView) findViewById(R.id.bacode_img);
            barcodeLayout2 = (LinearLayout) findViewById(R.id.bacode_btn);
            ly_banner = (LinearLayout) findViewById(R.id.bacode_line);
            bar_t = (TextView) findViewById(R.id.bacode_txt);
            mHeaderLayout11 = (LinearLayout) findViewById(R.id.btn_event);
            new_txt = (TextView) findViewById(R.id.open_source_text);
            new_txt.setText(Html.fromHtml("Serviced by <b>PowerApp.</b> opensource license."));
            new_txt.setOnClickListener(this);

            String barcodeUse = AppConfig.values.get(AppConfig.BARCODE_USE);
            mHeaderLayout11.setOnClickListener(this);
            // BARCODE_USE must be non-null. Any value other than "YES" hides the barcode row.
            if (!barcodeUse.equals("YES")) {
                barcodeLayout2.setVisibility(View.GONE);
                bar_t.setVisibility(View.GONE);
                ly_banner.setVisibility(View.GONE);
            } else {
                barcodeLayout2.setVisibility(View.VISIBLE);
                ly_banner.setVisibility(View.VISIBLE);
                bar_t.setVisibility(View.VISIBLE);
                // The barcode caption shows the stored user id, which is empty when none is
                // stored.
                String USER_ID = gCls.getString("PREF_USER_ID", "");
                bar_t.setText(USER_ID);
            }

            LinearLayout qnaLayout = (LinearLayout) findViewById(R.id.btn_qna);
            // This runs after the barcode branch, so the banner row ends up visible even when
            // BARCODE_USE is not "YES". It can still be hidden by the user-id check below.
            ly_banner.setVisibility(View.VISIBLE);
            mHeaderLayout11.setVisibility(View.GONE);
            qnaLayout.setVisibility(View.GONE);

            // Only a stored "Y" turns on notification settings. A missing value counts as "N".
            String dPushReceive = gCls.getString("PREF_ALIM_VALUE", "N");
            if (dPushReceive.equals("Y")) {
                alimValue = "Y";
                alarmOptionsLayout.setVisibility(View.VISIBLE);
                alimDetailLayout.setVisibility(View.VISIBLE);
                alimManagerButton.setVisibility(View.VISIBLE);
            } else {
                alimValue = "N";
                alarmOptionsLayout.setVisibility(View.GONE);
                alimDetailLayout.setVisibility(View.GONE);
                alimManagerButton.setVisibility(View.GONE);
            }

            managerValue = gCls.getString("PREF_MANAGER_VALUE", "N");
            String managerStart = gCls.getString("PREF_MANAGER_START_VALUE", "");
            String managerEnd = gCls.getString("PREF_MANAGER_END_VALUE", "");

            // This runs after the alim branch and overrides the detail button visibility set
            // there. The button stays visible only when both alim and manager are "Y".
            if (managerValue.equals("Y")) {
                managerValue = "Y";
                if (alimValue.equals("N")) alimDetailLayout.setVisibility(View.GONE);
                else alimDetailLayout.setVisibility(View.VISIBLE);
                // Stored start and end times are restored only in manager mode. Otherwise both
                // fields are cleared.
                managerStartInput.setText(managerStart);
                managerEndInput.setText(managerEnd);
            } else {
                managerValue = "N";
                alimDetailLayout.setVisibility(View.GONE);
                managerStartInput.setText("");
                managerEndInput.setText("");
            }
            barcodeLayout2.setOnClickListener(this);

            // User ids containing letters such as Hangul get no barcode
            String userId = new PrefStore(this).getString("PREF_USER_ID", "");
            // Character.OTHER_LETTER covers scripts without case, such as Hangul or CJK
            // ideographs. Latin letters and digits never match.
            for (int c = 0; c < userId.length(); c++) {
                if (Character.getType(userId.charAt(c)) == Character.OTHER_LETTER) {
                    barcodeLayout2.setVisibility(View.GONE);
                    bar_t.setVisibility(View.GONE);
                    ly_banner.setVisibility(View.GONE);
                    // This writes "NO" into the shared AppConfig.values. Later readers see it,
                    // including the BARCODE_USE check on the next pass of this loop.
                    AppConfig.values.put(AppConfig.BARCODE_USE, "NO");
                    break;
                }
            }

            mBarcodeBitmap = null;
            try {
                // The bitmap is built even when the barcode row is hidden. Only WriterException is
                // caught, and on that path mBarcodeBitmap stays null. The target size is 400 by
                // 100.
                mBarcodeBitmap = AppUtils.createBarcode(userId, BarcodeFormat.CODE_128, 400, 100);
                barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                barcodeImage.setImageBitmap(mBarcodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            String languageUse = AppConfig.values.get(AppConfig.LANGUAGE_USE);
            // The language button is only ever shown here, never hidden, so its hidden state comes
            // from the layout.
            if (languageUse != null && languageUse.equals("Y")) {
                mBottomLayout2.setVisibility(View.VISIBLE);
            }
        }

        // The folder button needs three things: the bottom display not set to "N" (it defaults to
        // "Y"), POWER_FOLDER_USE set to "Y", and a non-empty FOLDER_URL.
        if (!new PrefStore(this).getString("PREF_BOTTOM_DISPLAY", "Y").equals("N")) {
            if (powerFolderUse != null && powerFolderUse.equals("Y")) {
                folderLayout = (LinearLayout) findViewById(R.id.folderParentLayout);
                folderFrame = (FrameLayout) findViewById(R.id.folderFrameLayout);
                bannerView = (ImageView) findViewById(R.id.fab);
                String is_valueb = AppConfig.values.get(AppConfig.FOLDER_URL);

                if (is_valueb != null && !is_valueb.isEmpty()) {
                    // The open-state image file name is read from PrefStore, with
                    // FOLDER_TYPE_URL_OPEN_PATH as its default.
                    String loadPath = getFilesDir()
                            + "/" + gCls.getString(AppConfig.FOLDER_OPEN_IMAGE, "FOLDER_TYPE_URL_OPEN_PATH") + ".png";
                    loadImageOrDefault(bannerView, loadPath, R.drawable.powerfolder_open);

                    coordinatorParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // FOLDER_TYPE must be non-null. A value other than "B", "S" or "SS" keeps the
                    // full size and no bottom margin.
                    String is_flag_mode = AppConfig.values.get(AppConfig.FOLDER_TYPE);
                    float density = getResources().getDisplayMetrics().density;
                    // The button is 68.5dp square, cast to whole pixels. At density 2.0 that is
                    // 137 px.
                    coordinatorParams.height = coordinatorParams.width = (int) (density * 68.5);
                    if (is_flag_mode.equals("B")) {
                        String size_flag = AppConfig.values.get(AppConfig.MENU_SIZE);
                        // A menu size of "basic", or any value other than "middle" or "high",
                        // leaves bottomMargin at 0.
                        if (size_flag != null) {
                            if (size_flag.equals("middle")) {
                                coordinatorParams.bottomMargin = getPopupMarginPx(false);
                            } else if (size_flag.equals("high")) {
                                coordinatorParams.bottomMargin = getPopupMarginPx(true);
                            }
                        }
                    } else if (is_flag_mode.equals("S")) {
                        String size_flag = AppConfig.values.get(AppConfig.MENU_SIZE);
                        if (size_flag != null) {
                            if (size_flag.equals("middle")) {
                                // These margins are pixel counts used as given, while "B" and "SS"
                                // take theirs from getPopupMarginPx.
                                coordinatorParams.bottomMargin = 12;
                            } else if (size_flag.equals("high")) {
                                coordinatorParams.bottomMargin = 25;
                            }
                        }
                        // "S" shrinks the button to two thirds. For example, 137 px becomes 91 px
                        // after truncation.
                        coordinatorParams.width = (int) (coordinatorParams.width / 1.5);
                        coordinatorParams.height = (int) (coordinatorParams.height / 1.5);
                    } else if (is_flag_mode.equals("SS")) {
                        String size_flag = AppConfig.values.get(AppConfig.MENU_SIZE);
                        if (size_flag != null) {
                            if (size_flag.equals("middle")) {
                                coordinatorParams.bottomMargin = getPopupMarginPx(false);

                            } else if (size_flag.equals("high")) {
                                coordinatorParams.bottomMargin = getPopupMarginPx(true);
                            }
                        }
                        // Only "SS" sets scrollAnimationEnabled (the scroll animation).
                        scrollAnimationEnabled = true;
                    }
                    coordinatorParams.setAnchorId(R.id.fl_activity_child_container);
                    coordinatorParams.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    bannerView.setLayoutParams(coordinatorParams);
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button toggles the folder based on the current visibility of
                            // folderLayout, so any other code that shows or hides that layout
                            // changes what the next tap does.
                            boolean popup_status = folderLayout.getVisibility() == View.VISIBLE;
                            if (popup_status) {
                                toggleFolder(false);
                            } else {
                                toggleFolder(true);
                            }
                        }
                    });
                }
            }
        }
    }
    private ArrayList<String> imageLinks;

    private String pageTitle;

    private LinearLayout folderPanel;
    private ImageView managerToggle;

    private boolean splashDone = false;

    private boolean isClickBlocked = false;

    private int screenWidth = 0;

    /**
     * Time picked in the first picker is saved under slot "1", and the second picker under slot
     * "2".
     */
    private TimePickerDialog.OnTimeSetListener firstTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            setTimeText("1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener secondTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            setTimeText("2", hourOfDay, minute);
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

                    maxWidth = screenWidth / num_c;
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
                    maxWidth = screenWidth / num_c;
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
                folderFrame.removeAllViews();

                LinearLayout baseContainer3 = new LinearLayout(appContext);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                baseContainer3.setLayoutParams(params2);

                baseContainer3.setBackground(rectDrawable);

                // The alpha setting must parse as a float. A null or non-numeric value throws into
                // the outer catch.
                baseContainer3.setAlpha(Float.parseFloat(alpha));

                folderFrame.addView(baseContainer3);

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
                                                                        if(iconUrl == null || iconUrl.isEmpty() || iconUrl.equals("null"))
                                                                            iconUrl = null;
                                                                        else
                                                                            iconUrl = iconUrl.replace("\"", "");

                                                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                                        View dialogView = inflater.inflate(R.layout.powerfolder_bookmark_dialog, null);
                                                                        BookmarkDialog dlg = new BookmarkDialog(MainActivity.this, dialogView);
                                                                        dlg.setData(-1, pageTitle, url, iconUrl, true);
                                                                        dlg.show();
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
                                        session.setPushType(SessionManager.PushType.NONE);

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

                        folderFrame.addView(scrollView);

                    } else {

                        folderFrame.addView(rl);
                    }

                } else {

                    folderFrame.addView(rl);
                }

                folderLayout.setVisibility(View.VISIBLE);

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

                    // While the visible area has shrunk, the banner is hidden and the page gets every
                    // touch unchanged.
                    if (visibleAreaShrunk) {
                        if (bannerView != null) {
                            bannerView.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    if (scrollAnimationEnabled) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // scrollYAtDown and scrollYAtUp both hold vertical scroll offsets. Their
                                // difference at release tells whether the page moved down or up
                                // during the gesture.
                                scrollYAtDown = mainWebView.getScrollY();
                                break;
                            case MotionEvent.ACTION_UP:
                                scrollYAtUp = mainWebView.getScrollY();

                                float val = scrollYAtUp - scrollYAtDown;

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
            folderLayout.setVisibility(View.GONE);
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
        // Does nothing until splashDone is set.
        if (!splashDone) return;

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
    private DrawerMenuDialog menuDialog;
    private TextView textView;
    private ImageView firstIconView;
    private ImageView secondIconView;
    private LinearLayout mLoadingLayout;
    private boolean isHandled = false;

    public static AlimPopupState getAlimPopupState() {

        // Any missing or unrecognised stored value yields DEFAULT.
        String state = new PrefStore(appContext).getString("ALIM_ON_ALERTPOPUP_STATE", AlimPopupState.DEFAULT.toString());
        return AlimPopupState.fromName(state);
    }

    private void showAlimNotification(final boolean isHideMsg) {

        PrefStore prefs = new PrefStore(appContext);
        String couponNum = prefs.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null);
        String url = prefs.getString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);

        // This runs only when a coupon number or an event page URL is stored and not empty.
        if ((couponNum != null && !couponNum.isEmpty()) || (url != null && !url.isEmpty())) {
            String msgTitle = AppUtils.getString(appContext, R.string.alimOnBenifitTitle_txt);
            String msgContent = AppUtils.getString(appContext, R.string.alimOnBenefitMessage_txt);
            // The suffix is added only once to a stored coupon number, so a value that already
            // ends with it is not doubled.
            if (couponNum != null && !couponNum.endsWith("|makepowerapp")) {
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
            options.ledEnabled = prefs.getBoolean("PREF_LED_VALUE", true);
            options.vibrationEnabled = prefs.getBoolean("PREF_VIBRATION_VALUE", true);
            options.soundEnabled = prefs.getBoolean("PREF_SOUND_VALUE", true);
            options.screenOn = prefs.getBoolean("PREF_SCREEN_VALUE", true);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(appContext, NotificationReceiveActivity.class);
            notificationIntent.setAction(AppConfig.NOTIFICATION_ACTION);
            notificationIntent.putExtra("push_key", couponNum);
            PendingIntent contentIntent;
            // On API 31 and above a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there. FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0,
            // so the newest push_key extra is the one delivered.
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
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
                // A channel is created only once. Its vibration and sound settings are fixed at
                // creation, so later changes to those preferences do not affect an existing channel.
                if (manager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    if (options.vibrationEnabled) {
                        channel.enableVibration(true); // 진동 여부
                        channel.setVibrationPattern(new long[]{100, 1000}); // 진동패턴
                    } else {
                        channel.enableVibration(false);
                    }
                    if (!options.soundEnabled) {
                        channel.setSound(null, null);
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

        PrefStore prefs = new PrefStore(this);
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
        filename = prefs.getString(key, null);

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

                menuDialog.dismiss();
            }
        };
        DrawerMenuDialog.DrawerOpenListener drawerOpenListener = new DrawerMenuDialog.DrawerOpenListener()
        {

            @Override
            public void onOpenDrawer() {

                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        };

        menuDialog = new DrawerMenuDialog(this, menuClickListener, drawerOpenListener);
        menuDialog.show();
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

        PrefStore prefs = new PrefStore(this);
        String validDay = prefs.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
        if (validDay != null) {

            // validDay is expected to start with "year-month-day" before the first space. A
            // non-numeric part throws NumberFormatException, and fewer than three parts throw
            // ArrayIndexOutOfBoundsException.
            String tempdays = validDay.split(" ")[0];
            String[] vday = tempdays.split("-");
            // Calendar.MONTH is zero-based, hence the +1. If the date is today and the state is
            // NEVER_SHOW, the state is reset and true is returned. If the day is later in the same
            // month, only the state is reset and false follows.
            if (Integer.parseInt(vday[0]) == calendar.get(Calendar.YEAR) && Integer.parseInt(vday[1]) == calendar.get(Calendar.MONTH) + 1 && Integer.parseInt(vday[2])
                    == calendar.get(Calendar.DAY_OF_MONTH) && getAlimPopupState() == AlimPopupState.ALIM_ON_NEVER_SHOW
            ) { // 날짜 체크
                // 로컬 데이터에서 팝업 상태값 초기화
                saveAlimState(AlimPopupState.DEFAULT);
                // 금일로는 체크상태 넘기기
                return true;

            } else if (Integer.parseInt(vday[0]) == calendar.get(Calendar.YEAR) && Integer.parseInt(vday[1])
                    == calendar.get(Calendar.MONTH) + 1 && Integer.parseInt(vday[2]) > calendar.get(Calendar.DAY_OF_MONTH)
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
        confirmDialog = AppUtils.createConfirmDialog(appContext, confirmMessage, cancelClickListener, isCancelable);
        isConfirmShowing = true;
        confirmDialog.show();
    }

    public static JsResult jsResult;
    private boolean firstLaunch = true;
    private int productIndex = 0;

    private LinearLayout userInfoLayout;
    private LinearLayout loginButtonLayout;
    private LinearLayout eventBar;
    private TextView joinText, bottomText, barcodeText;
    private LinearLayout barcodeButton;
    private LinearLayout versionInfoButton;
    private TextView appVersionText;
    private TextView alarmStatusText;
    private ImageView alarmIcon;
    private String managerValue;

    /**
     * Locale is applied before the splashDone check, so strings follow the saved language even
     * when the views are not refreshed. Nothing below runs until splashDone is true.
     */
    private void updateScreen() {
        applyLocale();

        if (!splashDone) {
            return;
        }

        PrefStore prefs = new PrefStore(this);

        if (!SessionManager.getInstance().isLoggedIn()) {
            barcodeLayout2.setVisibility(View.GONE);
            ly_banner.setVisibility(View.GONE);
            bar_t.setVisibility(View.GONE);
            headerBar.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
            loginButtonLayout.setVisibility(View.VISIBLE);

            // These changes run 20 ms later, after the rest of this method, so they win over any
            // visibility set synchronously below.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    userInfoLayout.setVisibility(View.GONE);
                    if (AppConfig.settings.get(AppConfig.KEY_SIDE_PROFILE).equals("Y")) {
                        eventBar.setVisibility(View.VISIBLE);
                        userInfoFrame.setVisibility(View.VISIBLE);
                    } else {
                        userInfoFrame.setVisibility(View.GONE);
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
                    loginButtonLayout.setVisibility(View.GONE);
                    eventBar.setVisibility(View.GONE);
                    if (AppConfig.settings.get(AppConfig.KEY_SIDE_PROFILE).equals("Y")) {
                        userInfoFrame.setVisibility(View.VISIBLE);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        userNameText.setText(prefs.getString("PREF_USER_NAME", "") + "");
                        userIdText.setText("(" + prefs.getString("PREF_USER_ID", "") + ")");
                    } else {
                        userInfoFrame.setVisibility(View.GONE);
                        userInfoLayout.setVisibility(View.GONE);
                        if (closeLayout != null) {
                            closeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    headerBar.setVisibility(View.VISIBLE);
                }
            }, 20L);

            if (AppConfig.settings.get(AppConfig.KEY_BARCODE).equals("YES")) {
                // One OTHER_LETTER character in the id turns the barcode off. Writing "NO" into
                // the shared settings map keeps it off for later calls in this process, whichever
                // user is logged in.
                for (int index = 0; index < userId.length(); index++) {
                    if (Character.getType(userId.charAt(index)) == Character.OTHER_LETTER) {
                        barcodeLayout2.setVisibility(View.GONE);
                        bar_t.setVisibility(View.GONE);
                        ly_banner.setVisibility(View.GONE);
                        AppConfig.settings.put(AppConfig.KEY_BARCODE, "NO");
                        break;
                    }
                }
            }

            if (!AppConfig.settings.get(AppConfig.KEY_BARCODE).equals("YES")) {
                barcodeLayout2.setVisibility(View.GONE);
                bar_t.setVisibility(View.GONE);
                ly_banner.setVisibility(View.GONE);
            } else {
                barcodeLayout2.setVisibility(View.VISIBLE);
                ly_banner.setVisibility(View.VISIBLE);
                bar_t.setVisibility(View.VISIBLE);
                bar_t.setText(userId);
                barcodeImage.setVisibility(View.VISIBLE);

                try {
                    // CODE_128 image at 400x100. If encoding throws, the image stays visible with
                    // whatever bitmap it already held.
                    this.barcodeBitmap = AppUtils.createBarcode(userId, BarcodeFormat.CODE_128, 400, 100);
                    barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    barcodeImage.setImageBitmap(barcodeBitmap);
                } catch (WriterException e) {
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
        joinText.setText(AppUtils.getLocalizedString(appContext,
                AppConfig.settings.get(AppConfig.KEY_JOIN_FLAG).equals("false") ||
                        !AppConfig.settings.get(AppConfig.KEY_JOIN_TEXT).equals("YES") ?
                        R.string.btn_join : R.string.join_txt));

        // Views are looked up and the listener attached again on every call.
        versionInfoButton = (LinearLayout) findViewById(R.id.btn_version_info);
        AppUtils.log(AppUtils.LogLevel.ERROR, "mVersionInfo_btn :" + versionInfoButton);
        versionInfoButton.setOnClickListener(this);

        appVersionText = (TextView) findViewById(R.id.btn_version_txt);
        versionStatusText = (TextView) findViewById(R.id.btn_version_txt2);

        alarmStatusText = (TextView) findViewById(R.id.slide_alarm_txt);

        String alarmText = getString(R.string.alim_noti_txt);

        // On API 33+ without POST_NOTIFICATIONS the stored alarm value becomes "N". The toggle
        // above was drawn from the value read earlier, so this shows on the next call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                alarmText = alarmText + getString(R.string.slide_alarm_txt);
                prefs.putString("PREF_ALIM_VALUE", "N");
            }
        }

        alarmStatusText.setText(alarmText);

        String appVersionString = AppUtils.getLocalizedString(appContext, R.string.appCurrentVersion_txt);
        appVersionText.setText(appVersionString + " " + AppConfig.storeVersion);
        AppUtils.log(AppUtils.LogLevel.ERROR, "==>STOREVERSION :" + AppConfig.storeVersion);

        // An empty store version shows the searching text. Otherwise the outcome depends on
        // updateAvailable, and "update needed" is drawn red and fake-bold.
        if (AppConfig.storeVersion.isEmpty()) {
            versionStatusText.setText(AppUtils.getLocalizedString(appContext, R.string.recent_version_search_txt));
        } else if (!AppConfig.updateAvailable || AppConfig.storeVersion.isEmpty()) {
            versionStatusText.setText(AppUtils.getLocalizedString(appContext, R.string.recent_version_txt));
        } else {
            versionStatusText.setText(AppUtils.getLocalizedString(appContext, R.string.need_to_update_txt));
            versionStatusText.setTextColor(Color.rgb(249, 118, 118));
            versionStatusText.setPaintFlags(versionStatusText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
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
     * Once the first page load has started, the saved locale is applied again, as onCreate does
     * after its startup task.
     */
    private void initAfterLoad() {
        applyLocale();
    }

    /**
     * Posted to the main thread. With no pending URLs it opens the my-page goods list in the
     * WebView instead of a dialog.
     */
    private void showProductDialog() {
        new Handler().post(new Runnable() {
            public void run() {
                if (productLinks != null && !productLinks.isEmpty()) {
                    Typeface customFont = FontUtil.getTypeface(appContext, FontUtil.FontType.TITLE_FONT);
                    final Dialog dialog = new Dialog(appContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    LinearLayout.LayoutParams params;

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.powerfolder_product_dialog, null);

                    final LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.powerFolderProductDialog_contentLayout);
                    TextView closeText = (TextView) dialogView.findViewById(R.id.powerFolderProductDialog_closeTv);
                    closeText.setTypeface(customFont);

                    TextView cancelText = (TextView) dialogView.findViewById(R.id.powerFolderProductDialog_cancleTv);

                    closeText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(dialogView);
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    Point size = new Point();

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        Display d = wm.getDefaultDisplay();
                        d.getSize(size);
                    }

                    // The dialog is 95% of screenWidth, e.g. 1080 gives 1026.
                    attributes.width = (int) (screenWidth * 0.95);
                    dialog.getWindow().setAttributes(attributes);

                    // More than 3 URLs gives 2 rows, otherwise 1. Each row has 3 cells, so at most
                    // 6 items are shown.
                    final int rowCount = (productLinks.size() > 3) ? 2 : 1;
                    // productIndex is the running item index across all rows. It is reset
                    // here and advanced once per cell, so rows fill 0–2, then 3–5.
                    productIndex = 0;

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
                                        if (imageLinks.get(productIndex) != null) {
                                            String productUrl = AppConfig.baseUrl + productLinks.get(productIndex);
                                            String imageUrl = AppConfig.baseUrl + imageLinks.get(productIndex);

                                            Glide.with(appContext).load(imageUrl).into(new GlideDrawableImageViewTarget(imageView));

                                            // The tag holds the full product URL that the click
                                            // handler loads after closing the dialog.
                                            imageView.setTag(productUrl);
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    mainWebView.loadUrl(view.getTag().toString());
                                                }
                                            });
                                        } else {
                                            imageView.setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    } catch (Exception e) {
                                        imageView.setBackgroundColor(Color.TRANSPARENT);
                                        e.printStackTrace();
                                    }

                                    rowLayout.addView(imageView);
                                    productIndex++;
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
            return (density / DisplayMetrics.DENSITY_DEFAULT) * 9;
        } else {
            return (density / DisplayMetrics.DENSITY_DEFAULT) * 20;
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

        if (pushBadgeLayout != null) {
            pushBadgeLayout.setVisibility(alimVisibility);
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
                    task.setup(pushKey, getApplicationContext());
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
    private String itemNo = null;
    private EditText managerEndInput;

    // User interface elements
    private LinearLayout headerLayout2;
    private LinearLayout alimButton;

    // 파일업로드용 오브젝트
    private ValueCallback<Uri> fileCallback;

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

            if (null == filePathCallback) {
                // As for 10001: without a waiting callback the result is dropped.
                return;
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

                    // 이미지 Path
                    Cursor cursor = getContentResolver().query(currImageURI, null, null, null, null);
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String filePath = cursor.getString(column_index);

                    WebMessageHandler webHandler = new WebMessageHandler();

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
                // drawerLayout.isDrawerOpen(Gravity.RIGHT) returns false.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            drawerLayout.openDrawer(Gravity.RIGHT);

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
                if (offlineUrl != null) {
                    webView.loadUrl(offlineUrl);  // 또는 원하는 페이지
                } else {
                    webView.reload(); // 또는 원하는 페이지
                }
                // The pending state is cleared only after a reload or load has been issued.
                ignoreNextUrl = false;
                offlineUrl = null;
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
        } else if(requestCode == REQUEST_CODE_ALIM_ON_ALERT_POPUP) {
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
     * Locale that was active before the first pick in the language dialog; null when no pick is
     * pending.
     */
    private String previousLocale = null;
    /**
     * Locale code that a pick in the language dialog sets to "kr", "en", "jp" or "cn".
     */
    private String currentLocale = null;
    // ─── View containers / controls ──────────────────────────────────────────
    private LinearLayout alarmOptionsLayout;
    private LinearLayout alimDetailLayout;

    /**
     * Logs the result of JavaScript evaluated in the main WebView.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(final String value) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
        }
    };

    /**
     * Click handler for the header/footer navigation items and the side drawer controls.
     */
    @Override
    public void onClick(final View view) {
        // While isClickBlocked is set, every click is ignored, drawer controls included.
        if (isClickBlocked) return;

        String url = null;
        // Login-gated cases branch on this value. True goes straight to handleLoginRedirect. False
        // asks the page to run checkPowerappLoginState(), whose result is only logged by
        // valueCallback.
        final boolean notHome = isNotHomePage();
        final PrefStore prefs = new PrefStore(this);
        // Fixed to Locale.KOREA so the date text does not follow the device locale. The pattern
        // gives digits and dots only.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        final String currentDate = sdf.format(new Date());
        final BottomMenu bottomMenu = BottomMenu.getInstance();
        // This local handler shadows the handler field. Every sendEmptyMessage(1) in this method
        // goes to a new SessionEventHandler, not to the field.
        final Handler handler = new SessionEventHandler();
        // Header and footer items are matched on drawable resource ids and drawer controls on view
        // ids. A header or footer view's cases are reached only when its view id equals the
        // drawable id.
        switch (view.getId()) {
            case R.drawable.back:
                goBackInWebView();
                break;
            case R.drawable.forword:
                if (mainWebView.canGoForward())
                    mainWebView.goForward();
                else
                    Toast.makeText(this, AppUtils.getStringRes(appContext, R.string.notFindMovePage_txt), Toast.LENGTH_SHORT).show();
                break;
            case R.drawable.refresh:
                mainWebView.reload();
                break;
            case R.drawable.home:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/");
                break;
            case R.drawable.category:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/category.html");
                break;
            case R.drawable.basket:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/basket.html");
                break;

            case R.drawable.search:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.DELIVERY);
                if (notHome) {
                    handleLoginRedirect(null, SessionManager.PushType.DELIVERY);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.drawable.btn_search:
                Toast.makeText(this, AppUtils.getStringRes(appContext, R.string.afterOfferSmartSearch_txt), Toast.LENGTH_LONG).show();
                break;
            case R.drawable.invite:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.INVITE);
                if (notHome) {
                    handleLoginRedirect(null, SessionManager.PushType.INVITE);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.drawable.review:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.REVIEW);
                if (notHome) {
                    // The footer review item passes a target page, while the drawer review button
                    // passes null.
                    handleLoginRedirect(AppConfig.baseUrl + "m/simple_review.html", SessionManager.PushType.REVIEW);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.drawable.push:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.PUSH);
                // The push tab sends message 1 first, then resets the alarm views with both flags
                // false.
                handler.sendEmptyMessage(1);
                updateAlarmViews(false, false);
                break;
            case R.drawable.more:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.MORE);
                handler.sendEmptyMessage(1);
                break;
            case R.drawable.scrap:
                AppUtils.shareLink(this, mainWebView.getUrl(), getString(R.string.pageShare_txt));
                break;
            case R.drawable.my:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                break;
            case R.drawable.custom_1:
                // If there is no item in this slot, the tap does nothing. custom_2 and custom_3
                // below follow the same rules for slots 1 and 2.
                final BottomMenu.MenuItem custom01 = bottomMenu.getItem(0);
                if (custom01 != null) {
                    // An exact "baro.html" link goes through openPage, and the break leaves the
                    // switch. Any other link is loaded under /m/ of the shop base URL.
                    if (custom01.link != null && custom01.link.equals("baro.html")) {
                        openPage(custom01.link);
                        break;
                    }

                    // The current URL goes along as a UTF-8 encoded return parameter. If it cannot
                    // be built, for example when getUrl() returns null and encode throws, the
                    // catch leaves the switch and nothing is loaded.
                    if (custom01.link != null && custom01.link.contains("barotalk_user_link.html")) {
                        String url_return = null;
                        try {
                            url_return = mainWebView.getUrl();
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom01.link + "?return=" + URLEncoder.encode(url_return, "utf-8"));
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom01.link);
                    }
                }
                break;
            case R.drawable.custom_2:
                final BottomMenu.MenuItem custom02 = bottomMenu.getItem(1);
                if (custom02 != null) {
                    if (custom02.link != null && custom02.link.equals("baro.html")) {
                        openPage(custom02.link);
                        break;
                    }
                    if (custom02.link != null && custom02.link.contains("barotalk_user_link.html")) {
                        String url_return = null;
                        try {
                            url_return = mainWebView.getUrl();
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom02.link + "?return=" + URLEncoder.encode(url_return, "utf-8"));
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom02.link);
                    }
                }
                break;
            case R.drawable.custom_3:
                final BottomMenu.MenuItem custom03 = bottomMenu.getItem(2);
                if (custom03 != null) {
                    if (custom03.link != null && custom03.link.equals("baro.html")) {
                        openPage(custom03.link);
                        break;
                    }
                    if (custom03.link != null && custom03.link.contains("barotalk_user_link.html")) {
                        String url_return = null;
                        try {
                            url_return = mainWebView.getUrl();
                            mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom03.link + "?return=" + URLEncoder.encode(url_return, "utf-8"));
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        mainWebView.loadUrl(AppConfig.baseUrl + "/m/" + custom03.link);
                    }
                }
                break;
            case R.id.btn_invite:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.INVITE);
                if (notHome) {
                    handleLoginRedirect(null, SessionManager.PushType.INVITE);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.btn_qna:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.QNA);
                if (notHome) {
                    url = AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite";
                    handleLoginRedirect(url, SessionManager.PushType.QNA);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.btn_delivery:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.DELIVERY);
                if (notHome) {
                    handleLoginRedirect(null, SessionManager.PushType.DELIVERY);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.btn_review:
                SessionManager.getInstance().recordEvent(SessionManager.PushType.REVIEW);

                // This is the right-hand drawer. The drawer cases
                // all toggle: a closed drawer opens and an open one closes.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                if (notHome) {
                    handleLoginRedirect(null, SessionManager.PushType.REVIEW);
                } else {
                    AppUtils.evaluateScript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                }
                break;
            case R.id.user_info_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_reserve_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_point_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_coupon_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/coupon_list.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_emoney_linear:
                mainWebView.loadUrl(AppConfig.baseUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.open_source_text:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                // The activity starts 100 ms later on the main thread, after the drawer toggle has
                // been issued.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent openSourceIntent = new Intent(MainActivity.this, OpenSourceActivity.class);
                        startActivity(openSourceIntent);
                    }
                }, 100);
                break;
            case R.id.btn_update:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                url = AppConfig.baseUrl + "m/join_us.html";
                mainWebView.loadUrl(url);
                break;
            case R.id.btn_join:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                // Any stored value other than exactly "false" loads the page; "false" shows the
                // alert instead.
                if (!AppConfig.settings.get(AppConfig.KEY_LOGGED_IN).equals("false")) {
                    url = AppConfig.baseUrl + "m/join_contract.html";
                    mainWebView.loadUrl(url);
                } else {
                    // The listener, message and dialog go into static fields. Only the OK layout
                    // is handled: it dismisses the alert and clears dialogShowing, which is set
                    // just before show().
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAlert();
                                    dialogShowing = false;
                                    break;
                            }
                        }
                    };
                    alertMessage = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
                    dialogShowing = true;
                    alertDialog.show();
                }
                break;
            case R.id.btn_child_login:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                if (!AppConfig.settings.get(AppConfig.KEY_LOGGED_IN).equals("false")) {
                    url = AppConfig.baseUrl + "m/login.html";
                    mainWebView.loadUrl(url);
                } else {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.commonAlertDialog_okLayout:
                                    AppUtils.dismissAlert();
                                    dialogShowing = false;
                                    break;
                            }
                        }
                    };
                    alertMessage = getString(R.string.impossibleJoinInMobile_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
                    dialogShowing = true;
                    alertDialog.show();
                }
                break;
            case R.id.btn_version_info:
                // The store page opens only when an update is available or storeVersion is empty;
                // otherwise the tap does nothing.
                if (AppConfig.updateAvailable || AppConfig.storeVersion.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;
            case R.id.btn_language:
                View.OnClickListener languageListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remember the locale active before the dialog so closing it can restore that locale
                        if (previousLocale == null) {
                            previousLocale = currentLocale;
                        }
                        switch (v.getId()) {
                            case R.id.commonLanguageDialog_koreaLayout:
                            case R.id.commonLanguageDialog_koreaCheck:
                                // Picking the locale that is already active returns at once, so
                                // setLocale runs only on a real change. The same holds for the
                                // other three languages.
                                if (currentLocale.equals("kr")) {
                                    return;
                                }
                                currentLocale = "kr";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;
                            case R.id.commonLanguageDialog_usaCheck:
                            case R.id.commonLanguageDialog_englishLayout:
                                if (currentLocale.equals("en")) {
                                    return;
                                }
                                currentLocale = "en";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;
                            case R.id.commonLanguageDialog_japanCheck:
                            case R.id.commonLanguageDialog_japanLayout:
                                if (currentLocale.equals("jp")) {
                                    return;
                                }
                                currentLocale = "jp";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;
                            case R.id.commonLanguageDialog_chinaCheck:
                            case R.id.commonLanguageDialog_chinaLayout:
                                if (currentLocale.equals("cn")) {
                                    return;
                                }
                                currentLocale = "cn";
                                AppUtils.setLocale(appContext, currentLocale);
                                break;

                            case R.id.commonLanguageDialog_applyTv:
                                prefs.put("PREF_SAVED_LOCALE", currentLocale);

                                ((MainActivity) appContext).finishAffinity();

                                Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // finishAffinity closes this task's activities, and IntroActivity
                                // is started in a new, cleared task. System.exit(0) then ends the
                                // process, so the locale must be saved before these steps; nothing
                                // after this line runs.
                                System.exit(0);
                                break;
                            case R.id.commonLanguageDialog_closeTv:
                                // Undoes picks that were never applied by restoring the locale
                                // remembered at the first pick. Only the field is restored;
                                // setLocale is called with it again the next time the dialog
                                // opens.
                                if (previousLocale != null) {
                                    currentLocale = previousLocale;
                                    previousLocale = null;
                                }
                                // Dropping the dialog makes the next tap build a new one with a
                                // fresh listener.
                                languageDialog.dismiss();
                                languageDialog = null;
                                break;

                        }
                    }
                };

                // The dialog is built once and reused until it is closed with closeTv. Its
                // listener, and the prefs it writes to, come from the click that built it.
                if (languageDialog == null) {
                    languageDialog = AppUtils.createLanguageDialog(appContext, languageListener);
                }

                languageDialog.show();
                // Re-applies the current locale every time the dialog opens, which also brings
                // back a locale restored by closeTv.
                AppUtils.setLocale(appContext, currentLocale);

                break;
            case R.id.ly_close2:
            case R.id.ly_close:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;

            case R.id.btn_push:
                updateAlarmViews(false, false);
                SessionManager.getInstance().recordEvent(SessionManager.PushType.PUSH);

                // Message 1 is sent whether the drawer was open or closed; only the direction of
                // the toggle differs.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    handler.sendEmptyMessage(1);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    handler.sendEmptyMessage(1);
                }
                break;

            case R.id.btn_alim:
                // Below API 33 there is no runtime notification permission, so the toggle goes
                // straight to the on/off logic.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33) below
                    alarmStatusText.setText(getString(R.string.alim_noti_txt));
                    // Only "N" turns alerts on; any other value opens the off dialog. The new
                    // value is saved before any task runs, and the detail rows follow the manager
                    // setting.
                    if (alimValue.equals("N")) {
                        String toastPrefix = AppUtils.getStringRes(appContext, R.string.push_on_toast_msg);
                        // The prefix is followed by a second line holding the sender and the date,
                        // as "sender (date)", with the date in the yyyy.MM.dd pattern built above.
                        String toastFormat = toastPrefix + "\n%s (%s)";
                        if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                            alarmToggle.setImageResource(R.drawable.toggle_on);
                        } else {
                            alarmToggle.setImageResource(R.drawable.toggle_on);
                        }

                        setBottomLayoutVisible(true);
                        alimValue = "Y";
                        prefs.put("PREF_ALIM_VALUE", alimValue);
                        if (managerValue.equals("N")) {
                            alimDetailLayout.setVisibility(View.GONE);
                        } else {
                            alimDetailLayout.setVisibility(View.VISIBLE);
                        }

                        alarmOptionsLayout.setVisibility(View.VISIBLE);
                        alimManagerButton.setVisibility(View.VISIBLE);

                        if (SessionManager.getInstance().isLoggedIn()) {
                            View view2 = findViewById(R.id.fl_activity_base_container);
                            // Runs only for a logged-in session. AsyncTask's serial executor
                            // runs it before AlarmSyncTask below, without holding the UI thread.
                            new ActionLimiter(this, false, view2).execute(alimValue);
                        }

                        new AlarmSyncTask(this, alimValue).execute();
                        AppUtils.showMessage(this, String.format(toastFormat, AppConfig.settings.get(AppConfig.KEY_SENDER), currentDate));
                    } else {
                        showPushOffDialog(currentDate);
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33) or later
                    // POST_NOTIFICATIONS 권한 확인
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission the toggle is shown off, a toast explains why,
                        // and the app's settings page opens. alimValue and the stored preference
                        // are left as they were.
                        alarmStatusText.setText(getString(R.string.alim_noti_txt) + getString(R.string.slide_alarm_txt));
                        alarmToggle.setImageResource(R.drawable.toggle_off);
                        AppUtils.showMessage(this, AppUtils.getStringRes(appContext, R.string.toggle_disabled_text));

                        // 설정 화면으로 이동하도록 인텐트 추가
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The package URI points the settings screen at this app's own details
                        // page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        alarmStatusText.setText(getString(R.string.alim_noti_txt));
                        if (alimValue.equals("N")) {
                            String toastPrefix = AppUtils.getStringRes(appContext, R.string.push_on_toast_msg);
                            String toastFormat = toastPrefix + "\n%s (%s)";
                            if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                                alarmToggle.setImageResource(R.drawable.toggle_on);
                            } else {
                                alarmToggle.setImageResource(R.drawable.toggle_on);
                            }

                            setBottomLayoutVisible(true);
                            alimValue = "Y";
                            prefs.put("PREF_ALIM_VALUE", alimValue);
                            if (managerValue.equals("N")) {
                                alimDetailLayout.setVisibility(View.GONE);
                            } else {
                                alimDetailLayout.setVisibility(View.VISIBLE);
                            }

                            alarmOptionsLayout.setVisibility(View.VISIBLE);
                            alimManagerButton.setVisibility(View.VISIBLE);

                            if (SessionManager.getInstance().isLoggedIn()) {
                                View view2 = findViewById(R.id.fl_activity_base_container);
                                // Same order as the path below API 33: AsyncTask's serial executor
                                // runs this task before AlarmSyncTask.
                                new ActionLimiter(this, false, view2).execute(alimValue);
                            }

                            new AlarmSyncTask(this, alimValue).execute();
                            AppUtils.showMessage(this, String.format(toastFormat, AppConfig.settings.get(AppConfig.KEY_SENDER), currentDate));
                        } else {
                            showPushOffDialog(currentDate);
                        }
                    }
                }

                break;

            case R.id.btn_event:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                url = AppConfig.baseUrl + "/m/product_list.html?xcode=050";
                mainWebView.loadUrl(url);
                break;

            case R.id.bacode_btn: {
                Intent intent = new Intent(this, ResizeBarcode.class);
                // The bitmap travels as a Parcelable extra; if barcodeBitmap has not been set, the
                // extra is null.
                intent.putExtra("bitmap", barcodeBitmap);
                startActivity(intent);
                break;
            }

            case R.id.btn_alim_manager_setting:
                // Turning the manager on puts the saved start and end values into the inputs, or
                // empty text when none are saved. Turning it off only hides the rows, and the
                // saved values stay.
                if (managerValue.equals("N")) {
                    if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                        managerToggle.setImageResource(R.drawable.toggle_on);
                    } else {
                        managerToggle.setImageResource(R.drawable.toggle_on);
                    }

                    managerValue = "Y";
                    prefs.put("PREF_MANAGER_VALUE", managerValue);

                    String start_value = prefs.get("PREF_MANAGER_START_VALUE", "");
                    String end_value = prefs.get("PREF_MANAGER_END_VALUE", "");
                    alimDetailLayout.setVisibility(View.VISIBLE);
                    managerStartInput.setText(start_value);
                    managerEndInput.setText(end_value);
                } else {
                    if (AppConfig.settings.get(AppConfig.KEY_THEME).equals("DEFAULT")) {
                        managerToggle.setImageResource(R.drawable.toggle_off);
                    } else {
                        managerToggle.setImageResource(R.drawable.toggle_off);
                    }
                    managerValue = "N";
                    prefs.put("PREF_MANAGER_VALUE", managerValue);

                    alimDetailLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_alim_location_setting:
                // The answer arrives in onRequestPermissionsResult with request code 128.
                MainActivity.this.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 128);
                break;

            case R.id.btn_alim_keyword:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                Intent intent = new Intent(MainActivity.this, KeywordActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private String notiClick;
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
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavalio.powerapp.chagacokr.pushbadge");
        // The receiver is registered once here and unregistered in onDestroy.
        registerReceiver(pushBadgeReceiver, intentFilter);


        splashDone = false;
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onCreate++");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        String autoLoginFlag = store.getString("PREF_AUTOLOGIN_VALUE", "");
        // 핸들러 셋팅
        session = SessionManager.getInstance();
        SessionEventHandler sessionEventHandler = new SessionEventHandler();
        session.setHandler(sessionEventHandler);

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
        extraQuery = intent.getStringExtra("keywordParam");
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

            StartupTask task = new StartupTask(this, splashImage, loadHandler, AppConfig.status);
            isSuccess = task.execute().get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        applyLocale();

        if(AppConfig.shopImage.isEmpty()) {
            new ShopInfoTask().execute(AppConfig.shopInfoParam);
        }
        new VersionCheckTask().execute();

        AppUtils.log(AppUtils.LogLevel.ERROR, "isSuccess : " + isSuccess);
        boolean rooted = isDeviceRooted();
        AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + rooted);

        if(rooted) {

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
        if (AppConfig.status != "403") {
            try {
                flushCookies();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (languageDialog != null) {
            languageDialog.dismiss();
            languageDialog = null;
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
                        if (childWebView != null) {
                            if (childWebView.canGoBack()) {
                                childWebView.goBack();
                            } else {
                                isSecondChildWindowOpen = false;
                                childWebView.closeWindow();
                            }
                        }
                    } else if (isChildWindowOpen) {
                        if (popupWebView != null) {
                            if (popupWebView.canGoBack()) {
                                popupWebView.goBack();
                            } else {
                                isChildWindowOpen = false;
                                popupWebView.closeWindow();
                            }
                        }
                    } else {
                        if (drawerLayout != null) {
                            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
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
                                drawerLayout.closeDrawer(Gravity.RIGHT);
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

        alarmRefreshPending = true;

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
                extraQuery = intent.getStringExtra("keywordParam");
                String target = AppConfig.shopUrl;

                if(directLink != null && !directLink.isEmpty() && !directLink.equals("Y")) {
                    if(directLink != null && directLink.startsWith("/m/")) {
                        target = target + directLink;
                        if(extraQuery != null && !extraQuery.isEmpty()){
                            target = target + ((target.contains("?")) ? "&" : "?") + extraQuery;
                        }
                        mainWebView.loadUrl(target);
                    } else {
                        target = mainWebView.getUrl();
                        if(extraQuery != null && !extraQuery.isEmpty()){
                            target = target + ((target.contains("?")) ? "&" : "?") + extraQuery;
                            mainWebView.loadUrl(target);
                        }
                    }
                } else if(directLink != null && !directLink.isEmpty() ) {   //푸시 접근 케이스
                    boolean mPushNoClick = AppConfig.settings.get(AppConfig.pushNoClickKey).equals("true");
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

                                            pushRegisterTask.setTargetUrl(pushMessage.pushUrl);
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
                                        }
                                        final Handler handler = new Handler();
                                        final Runnable r = new Runnable() {
                                            public void run() {
                                                mainWebView.loadUrl(pushMessage.pushUrl);
                                            }
                                        };
                                        handler.postDelayed(r, 2000);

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
                    if(extraQuery != null && !extraQuery.isEmpty()){
                        target1 = target1 + ((target1.contains("?")) ? "&" : "?") + extraQuery;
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
                    int idx = mData.indexOf("http");
                    final String mUrl = idx == -1 ? null : mData.substring(idx);
                    setIntent(null);
                    // Only a link to the shop's own host is opened from the scheme's data.
                    if (mUrl != null && isShopUrl(mUrl)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mainWebView.loadUrl(mUrl);
                            }
                        }, 1000);
                    }
                }
            } else if (isShopUrl(url)) {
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
    /** Whether url is on the shop's own host, the only one the mk- scheme's links may open. */
    private static boolean isShopUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(AppConfig.shopUrl).getHost());
    }

    private String secureKey;
    private String facebookDeferredUrl = null;
    boolean deferredUrlLoaded = false;
    private ImageView locationAlarmIcon;
    private EditText managerStartInput;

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
        if (alarmRefreshPending) {
            alarmRefreshPending = false;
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

            final HttpClient httpClient = new HttpClient();

            final String url = AppConfig.domain + "/m/neoproduct_list.action.html" + "?r=" + num;
            final List<NameValuePair> params = new ArrayList<>();

            // 요청데이터
            params.add(new BasicNameValuePair("action_mode", "get_view_product_list"));
            params.add(new BasicNameValuePair("design_id", "1"));
            params.add(new BasicNameValuePair("page_type", "header"));

            CookieManager cookieManager = CookieManager.getInstance();
            // Uses the WebView's cookies so the request carries the same session as the pages.
            final String cookies = cookieManager.getCookie(AppConfig.domain + "/m/");
            final String res = httpClient.request(url, HttpClient.POST, params, cookies);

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
                        ArrayList<String> links = new ArrayList<>();
                        ArrayList<String> imagePaths = new ArrayList<>();

                        if(links.size() > 0) {
                            links.clear();
                            imagePaths.clear();
                        }

                        for (String st : split) {
                            if(st.contains("/m/product.html"))
                                links.add(st);
                            else if(st.contains("images"))
                                imagePaths.add(st);
                        }

                        productLinks = new ArrayList<>();
                        imageLinks = new ArrayList<>();

                        // Product links are deduplicated in first-seen order, but image paths are
                        // not, so productLinks and imageLinks can differ in length and need not
                        // pair up by index.
                        for(int i=0; i<links.size(); i++)
                            if(!productLinks.contains(links.get(i)))
                                productLinks.add(links.get(i));

                        imageLinks = imagePaths;

                        for(String str : productLinks)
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

            // Runs even when the request failed or no items were found; in that case productLinks
            // and imageLinks keep whatever they held before.
            showProductDialog();
        }

    }


    // Compares the installed version with the one listed on the store page.
    private class VersionCheckTask extends AsyncTask<String, String, String> {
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
                doc = Jsoup.connect(AppConfig.toServer(url)).get();
                elements = doc.select(".htlgb");

                final PackageManager packageManager = getPackageManager();
                appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName;

                // Takes the seventh ".htlgb" element on the store page as the version text. Fewer
                // matches throw and are caught, and the task returns "".
                storeVersion = elements.get(6).text();
                if(storeVersion != null) {
                    // Stored as the store page shows it.
                    AppConfig.storeVersion = storeVersion;
                    // Versions are compared number by number, a missing part counting as 0, so
                    // "1.0.3" against "1.0.4" marks an update and "1.1" against "1.0.1" does not.
                    // Any non-digit makes parseInt throw, and no update is flagged.
                    String[] storeParts = storeVersion.split("\\.");
                    String[] appParts = appVersion.split("\\.");

                    AppUtils.log(AppUtils.LogLevel.ERROR, "storeVersion :" + storeVersion);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "mAppVersion :" + appVersion);

                    for (int i = 0; i < Math.max(appParts.length, storeParts.length); i++) {
                        int app = i < appParts.length ? Integer.parseInt(appParts[i]) : 0;
                        int store = i < storeParts.length ? Integer.parseInt(storeParts[i]) : 0;
                        if (app != store) {
                            if (app < store) {
                                AppConfig.updateAvailable = true;
                            }
                            break;
                        }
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
            final String logAppUrl = "https://stats.example/api/basket_info2.html";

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

            final String res = httpClient.request(logAppUrl, HttpClient.POST, parameters);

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




    private boolean isCheckedNotiPopup = false;
    private ImageView alimImage;
    private TextView alimText;
    private TextView alimStatusText;
    private LinearLayout alimBottomBanner;
    private TextView alimBannerMessage;

    /**
     * Asks the server whether the given push target carries a benefit. The answer is the Boolean
     * result.
     */
    private class BenefitCheckTask extends AsyncTask<Void, Void, Boolean> {
        private Activity activity;
        private String pushTarget;
        private boolean benefit = false;

        BenefitCheckTask(Activity context, String target) {
            this.activity = context;
            // Removes the marker wherever it occurs, so "123|makepowerapp" becomes "123". The
            // stripped value is sent as push_list and also used as the key into the response data.
            // A null target throws here.
            this.pushTarget = target.replace("|makepowerapp", "");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = AppConfig.baseUrl + "/list/API/powerapp_info.html";
            HttpClient client = new HttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
            nameValuePairs.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));

            // The plain form is adminId|deviceId|powerapp. It is encrypted before being sent as
            // "q".
            String qParam = AppConfig.adminId + "|" + AppUtils.getDeviceId(activity) + "|powerapp";
            AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);

            try {
                qParam = CryptoUtil.encrypt(qParam, "YOUR_ENCRYPTION_KEY");
                AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);
                nameValuePairs.add(new BasicNameValuePair("q", qParam));

                nameValuePairs.add(new BasicNameValuePair("push_list", pushTarget));
                AppUtils.log(AppUtils.LogLevel.ERROR, "push_list : " + pushTarget);

                String result = client.request(url, 2, nameValuePairs);

                AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + result);
                JSONObject jo = new JSONObject(result);

                // benefit becomes true only when result is true, data is non-empty, and data holds
                // an entry under pushTarget. A missing entry throws JSONException and the task
                // returns false.
                if (jo.getBoolean("result")) {
                    JSONObject data = jo.getJSONObject("data");
                    if (data.length() > 0) {
                        JSONObject js = data.getJSONObject(pushTarget);
                        benefit = js.getBoolean("benefit");
                    }
                }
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
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return benefit;
        }

        @Override
        protected void onPostExecute(Boolean done) {
        }
    }

    /**
     * Resolves the download file name for the URL in args[0]. The result is null when the server
     * names no file.
     */
    private static class FileNameResolver extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection conn = null;
            String name = null;

            URL url;
            try {
                url = new URL(args[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.setInstanceFollowRedirects(false);

                String redirectUrl;
                // Follows Location headers by hand for at most 100 hops and stops at the first
                // response that has none. If a hop throws, the last connection that opened is
                // kept.
                for (int redirectCount = 0; redirectCount < 100; redirectCount++) {
                    try {
                        redirectUrl = conn.getHeaderField("Location");
                        if (redirectUrl == null)
                            break;
                        url = new URL(redirectUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        conn.setInstanceFollowRedirects(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // The header is read from the final connection in the chain, not the first.
                String contentDisposition = conn.getHeaderField("Content-Disposition");
                if (contentDisposition != null) {
                    String[] tmp = contentDisposition.split(";");
                    for (int i = 0; i < tmp.length; i++) {
                        if (tmp[i].trim().startsWith("filename=")) {
                            // Pulls the value out of a token such as filename="report.pdf" and
                            // strips the optional quotes, giving report.pdf. An unquoted token
                            // gives the same result.
                            name = tmp[i].replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1").trim();
                            break;
                        }
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only the last connection opened is disconnected here.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Stays null when there is no Content-Disposition header, no token starts with
            // "filename=", or any step throws.
            return name;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads the image at args[0] into the Download folder, then media-scans it and shows a
     * toast.
     */
    private class ImageSaveTask extends AsyncTask<String, Void, Void> {

        private String filePath;
        private String fileName;

        @Override
        protected Void doInBackground(final String... args) {
            File file;

            // The Download folder under the external storage root is created first when it does
            // not exist.
            String _sdCardPath = Environment.getExternalStorageDirectory().toString() + "/Download";

            file = new File(_sdCardPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
            // The name has one-second resolution, so two saves in the same second write to the
            // same path and the later one truncates the earlier file.
            fileName = simpleDateFormat.format(date);

            URL url = null;
            String imageUrl = args[0];
            new File(_sdCardPath + "/" + fileName).exists();
            // The .jpeg extension is added whatever the content type is.
            filePath = _sdCardPath + "/" + fileName + ".jpeg";
            try {
                url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The length only sizes the buffer. For example, 500 gives a 500-byte buffer and
                // 1,000,000 gives 8192. The loop reads to end of stream either way.
                int len = conn.getContentLength();
                // the content length is -1 when the server does not send it
                byte[] tmpByte = new byte[len > 0 ? Math.min(len, 8192) : 8192];
                int readLen;
                InputStream is = conn.getInputStream();
                File file2 = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file2);
                for (; ; ) {
                    readLen = is.read(tmpByte);
                    // read returns -1 at end of stream. The buffer is never empty, so 0 does not
                    // occur here.
                    if (readLen <= 0) {
                        break;
                    }
                    fos.write(tmpByte, 0, readLen);
                }
                is.close();
                fos.close();
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed save is neither scanned nor reported as saved.
                filePath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (filePath == null) {
                return;
            }
            MediaScanner.getInstance(MainActivity.this).scanFile(filePath);
            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.completeImgSave_txt), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Static fields are shared by every MainActivity instance and outlive any single one. The
     * root-check dialog below stores its message, dialog and click listener here, and sets
     * alertShowing to true when it shows and to false after OK.
     */
    private static Context appContext;
    public static long launchTime;
    public static long splashEndTime;
    public static boolean alertShowing;
    public static View.OnClickListener alertClickListener;
    private FrameLayout mainContainer;
    private String mLocationValue;
    private ImageView mLocationAlarmIcon;
    private String mSecureKey;
    private String mKey;
    private String mDirectLink;
    private String mExtraQuery;
    private String mNotiTime;
    private ImageView alarmImage;
    private WebView mWebView;
    private ImageView menuImage;
    private float xAtDown;
    private Dialog mProgDlg = null;
    private String mFacebookDeferredUrl = null;
    /**
     * Set to true once the deferred URL has been loaded, so a later message 1 does not load it
     * again.
     */
    boolean Url = false;
    private boolean mActiveFlag = false;
    /**
     * True from the first opening slide until the drawer is fully opened or closed. Within that
     * window checkPowerappLoginState runs at most once.
     */
    private boolean drawerToggling = false;
    private String mInitialUrl = null;
    private boolean mCancelable = true;
    private String mCurrentUrl = null;
    private boolean mInitialized = false;
    private boolean isShared = false;
    private int mPage = 0;
    private boolean mAutoLoginFlag = false;
    private boolean alimEnabled = false;

    @SuppressLint("HandlerLeak")
    public class LoadHandler extends Handler {

        /**
         * While this is true, the end of the fade-in leaves the drawer lock, the progress bar and
         * the hidden WebView untouched and skips the permission and one-day popups.
         */
        private boolean mPendingFlag = false;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                AppUtils.log(AppUtils.LogLevel.INFO, "logUrl :" + AppConfig.settings.get(AppConfig.KEY_LOG_URL));
                // The notification time is reset only when a log URL is configured and notiClick
                // is set. A ParseException is swallowed so the page still loads.
                if (AppConfig.settings.get(AppConfig.KEY_LOG_URL) != null) {
                    AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + notiClick);

                    if (notiClick != null) {
                        try {
                            AppUtils.resetNotiTime(MainActivity.this);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Layout settings are applied only while initialized is false. Messages 0 and 1
                // share this guard.
                if (!initialized) {
                    applyLayoutSettings();
                }

                // 자동 로그인 URL 구성
                StringBuilder builder;
                String loginPath;
                // With USE_LSW_DOMAIN the whole login address is fixed. Otherwise DOMAIN must end
                // with a slash, because "m/member.html" is appended directly.
                if (AppConfig.USE_LSW_DOMAIN) {
                    builder = new StringBuilder();
                    loginPath = "http://dev.example/m/member.html?type=login&msecure_key=";
                } else {
                    builder = new StringBuilder();
                    builder.append(AppConfig.DOMAIN);
                    builder.append("m/member.html");
                    loginPath = "?type=login&msecure_key=";
                }
                // Example: secure key "abc", key "k" and extra query "a=1" give DOMAIN +
                // "m/member.html?type=login&msecure_key=abc&mkey=k&auto_login=Y&a=1".
                String loginUrl = builder.append(loginPath).append(secureKey).append("&mkey=")
                        .append(memberKey).append("&auto_login=Y").toString();
                if (extraQuery != null) {
                    loginUrl = loginUrl + "&" + extraQuery;
                }
                // Without a secure key the login address is dropped entirely and the mobile home
                // is loaded. The extra query then becomes the first parameter, so it is joined
                // with "?", for example DOMAIN + "m/?a=1".
                if (secureKey == null || secureKey.isEmpty()) {
                    loginUrl = AppConfig.DOMAIN + "m/";
                    if (extraQuery != null) {
                        loginUrl = loginUrl + "?" + extraQuery;
                    }
                }

                // The same header map is reused for the delayed direct-link load, so both requests
                // carry the PowerApp header.
                final Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("PowerApp", "PowerApp");
                mainWebView.loadUrl(loginUrl, extraHeaders);

                // Only paths starting with "/m/" count as a direct link here. The 2 s delay lets
                // the login load start first, and the direct link then replaces it. The value "Y"
                // in the same field is handled at the splash fade-out instead.
                if (directLink != null && directLink.startsWith("/m/")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.DOMAIN+mDirectLink is " + AppConfig.DOMAIN + directLink);
                            mainWebView.loadUrl(AppConfig.DOMAIN + directLink, extraHeaders);
                        }
                    }, 2000L);
                }

                // The deferred URL is loaded only if it starts with "http", and without the extra
                // headers.
                if (!deferredUrlLoaded && facebookDeferredUrl != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (facebookDeferredUrl.startsWith("http")) {
                                mainWebView.loadUrl(facebookDeferredUrl);
                                deferredUrlLoaded = true;
                            }
                        }
                    }, 2000L);
                }

                // The cookie is set on the login address after the load has been started.
                CookieManager.getInstance().setCookie(loginUrl, "refurl=powerapp");
                initAfterLoad();
                session.setWebView(mainWebView);

                // On a rooted device a non-cancelable-looking alert appears. Its OK opens DOMAIN +
                // "m/" in the package pinned below and finishes this activity.
                boolean rooted = isDeviceRooted();
                AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + rooted);
                if (rooted) {
                    alertClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the OK layout acts. Any other click leaves the alert showing.
                            if (view.getId() == R.id.commonAlertDialog_okLayout) {
                                AppUtils.dismissAlert();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN + "m/"));
                                intent.setPackage("com.android.chrome");
                                startActivity(intent);
                                finish();
                                alertShowing = false;
                            }
                        }
                    };
                    alertMessage = AppUtils.getString(appContext, R.string.rootingDevice_txt);
                    alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, alertClickListener, true);
                    alertShowing = true;
                    alertDialog.show();
                }

            } else if (msg.what == 0) {
                if (!initialized) {
                    applyLayoutSettings();
                }
                // KEY_GUEST and KEY_SHOW_TOOLTIP must be present in settings; a missing value
                // throws on equals.
                boolean isGuest = AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true");
                Map<String, Integer> menuPaths = SessionManager.getInstance().getMenuPaths();

                buildMenuItems(menuPaths, isGuest);

                // "Y" shows the bottom bar and "N" hides it. Any other value hides it and shows
                // the menu dialog once, 2 s later.
                if (AppConfig.settings.get(AppConfig.KEY_SHOW_TOOLTIP).equals("Y")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else if (AppConfig.settings.get(AppConfig.KEY_SHOW_TOOLTIP).equals("N")) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.GONE);

                    //첫 실행 체크
                    final PrefStore prefs = new PrefStore(MainActivity.this);
                    if (!prefs.get("PREF_TOOLTIP", false)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMenuDialog();
                                // The flag is written only after the dialog is shown, so if the
                                // activity is gone before the delay runs, the dialog is shown on a
                                // later launch.
                                prefs.put("PREF_TOOLTIP", true);
                            }
                        }, 2000L);
                    }
                }

                // An empty setting takes the 2 seconds that StartupTask gives a missing one.
                String introSeconds = AppConfig.settings.get(AppConfig.KEY_AUTO_CLOSE_SECONDS);
                if (introSeconds == null || introSeconds.isEmpty()) {
                    introSeconds = "2";
                }
                // 스플래시 표시 시간이 지나면 메인 화면으로 전환
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs KEY_AUTO_CLOSE_SECONDS seconds after message 0; for example
                        // "3" gives a 3000 ms delay. Text that is not an integer makes posting
                        // fail with NumberFormatException.
                        AppUtils.log(AppUtils.LogLevel.ERROR, String.valueOf(splashImage));
                        // splashImage is cleared when the fade-in starts, so a repeated message 0
                        // does not replay the transition or replace the listeners a second time.
                        if (splashImage != null) {

                            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                                private ArrayList<Float> slideStack = new ArrayList<>();

                                @Override
                                public void onDrawerStateChanged(int newState) {
                                }

                                @Override
                                public void onDrawerOpened(View drawerView) {
                                    drawerToggling = false;
                                }

                                @Override
                                public void onDrawerSlide(View drawerView, float slideOffset) {
                                    // Slide offsets are taken in groups of three and the first is
                                    // compared with the third. For example 0.1, 0.2, 0.3 counts as
                                    // opening and 0.5, 0.4, 0.3 as closing; equal offsets count as
                                    // opening. The group is cleared either way.
                                    slideStack.add(Float.valueOf(slideOffset));
                                    if (slideStack.size() == 3) {
                                        // 열리는 방향으로 움직일 때만 처리
                                        if (!(slideStack.get(0).floatValue() > slideStack.get(2).floatValue())) {
                                            updateScreen();

                                            LocationAlarmManager locationAlarmManager = LocationAlarmManager.getInstance();
                                            try {
                                                if (!locationAlarmManager.isLocationEnabled(MainActivity.this)) {
                                                    locationAlarmIcon.setImageResource(R.drawable.toggle_off);
                                                    mLocationValue = "N";
                                                    new PrefStore(MainActivity.this).put("PREF_LOCATION_VALUE", "N");
                                                    Intent st = new Intent(MainActivity.this, AlarmReceiver.class);
                                                    // Android 12 and later require an explicit
                                                    // mutability flag. Cancel matches on the same kind
                                                    // of PendingIntent, request code 0 and an equal
                                                    // intent, so these must stay the same as where the
                                                    // alarm is scheduled.
                                                    PendingIntent sender = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                                            ? PendingIntent.getActivity(MainActivity.this, 0, st,
                                                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                                                            : PendingIntent.getActivity(MainActivity.this, 0, st,
                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sender);
                                                    locationAlarmManager.disable(MainActivity.this);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (!drawerToggling) {
                                                boolean mNotHome = isNotHomePage();
                                                drawerToggling = true;
                                                // checkPowerappLoginState is asked only when the
                                                // current page counts as the home page.
                                                if (!mNotHome) {
                                                    AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                }
                                            }
                                        }
                                        slideStack.clear();
                                    }
                                }

                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    drawerToggling = false;

                                    // managerValue must be non-null by the time the drawer closes.
                                    // Both inputs are saved only in manager mode, and empty text
                                    // is stored as "".
                                    if (managerValue.equals("Y")) {
                                        if (managerStartInput.getText().toString().isEmpty()) {
                                            prefs.put("PREF_MANAGER_START_VALUE", "");
                                        } else {
                                            prefs.put("PREF_MANAGER_START_VALUE", managerStartInput.getText().toString());
                                        }
                                        if (managerEndInput.getText().toString().isEmpty()) {
                                            prefs.put("PREF_MANAGER_END_VALUE", "");
                                        } else {
                                            prefs.put("PREF_MANAGER_END_VALUE", managerEndInput.getText().toString());
                                        }
                                    }
                                }
                            });

                            final FrameLayout container = (FrameLayout) findViewById(R.id.fl_activity_main_container);
                            final Animation aniFadeIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadein);
                            aniFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The splash view is removed as soon as the fade-in starts,
                                    // which also marks the transition as done for the check above.
                                    splashDone = true;
                                    container.removeView(splashImage);
                                    splashImage = null;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (mPendingFlag) {
                                        return;
                                    }
                                    // The drawer becomes usable and the WebView visible only after
                                    // the fade-in finishes.
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    addProgressBar(container);
                                    mainWebView.setVisibility(View.VISIBLE);
                                    checkPushPermission();
                                    showOneDayPopup();
                                }
                            });

                            splashEndTime = System.currentTimeMillis();
                            long elapsedSeconds = (splashEndTime - launchTime) / 1000L;

                            String autoCloseTimeSec = AppConfig.settings.get(AppConfig.KEY_AUTO_CLOSE_SECONDS);
                            if (autoCloseTimeSec != null && !autoCloseTimeSec.equals("")) {
                                Integer.parseInt(autoCloseTimeSec);
                            }

                            // Fade-out is the default. Guests always get it, and an unknown or
                            // missing KEY_ANIMATION_TYPE keeps it.
                            Animation aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadeout);

                            if (!AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true")) {
                                String animationType = AppConfig.settings.get(AppConfig.KEY_ANIMATION_TYPE);
                                if (animationType != null) {
                                    if (animationType.equals("SLIDE_UP")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideup);
                                    } else if (animationType.equals("SLIDE_DOWN")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slidedown);
                                    } else if (animationType.equals("SLIDE_LEFT")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideleft);
                                    } else if (animationType.equals("SLIDE_RIGHT")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slideright);
                                    } else if (animationType.equals("EXPAND")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.expand);
                                    } else if (animationType.equals("REDUCE")) {
                                        aniFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.reduce);
                                    }
                                }
                            }

                            aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    SessionManager sessionManager = SessionManager.getInstance();
                                    int pushHandled;
                                    // directLink equal to "Y" marks a launch from a push. Every
                                    // other value goes straight to the badge check below with
                                    // pushHandled 0.
                                    if (MainActivity.this.directLink != null && MainActivity.this.directLink.equals("Y")) {
                                        boolean isGuest = AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true");
                                        String historyMode = AppConfig.settings.get(AppConfig.KEY_HISTORY_MODE);
                                        // Non-guests in HISTORY mode go straight to the push
                                        // history and return, so the badge check is skipped.
                                        if (!isGuest && historyMode != null && historyMode.equals("HISTORY")) {
                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            return;
                                        }
                                        Intent intent;
                                        // The && terms bind tighter than ||, so guests always take
                                        // the detailed push branch, even for the three shop IDs
                                        // named in the condition.
                                        if (AppConfig.SHOP_ID.equals("odeshop")) {
                                            intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            pushHandled = 1;
                                        } else if (isGuest || !AppConfig.SHOP_ID.equals("curiouswiz") && !AppConfig.SHOP_ID.equals("wground")
                                                && !AppConfig.SHOP_ID.equals("tivamall")) {
                                            final PushMessage pushMessage = AppUtils.getPushMessage(MainActivity.this);

                                            if (pushMessage != null) {
                                                String key = pushMessage.key;
                                                if (key != null && key.length() > 0) {
                                                    String title = pushMessage.title;
                                                    String content = pushMessage.body;

                                                    if (title != null && content != null) {
                                                        // Key "00" skips the benefit check. A logged-out
                                                        // user has message 1 sent to the session handler
                                                        // with push type PUSH; a logged-in user gets the
                                                        // push history after 1 s.
                                                        if (!pushMessage.key.equals("00")) {
                                                            boolean hasBenefit;

                                                            BenefitCheckTask task = new BenefitCheckTask(MainActivity.this, pushMessage.key);
                                                            try {
                                                                // get() waits for the benefit check to finish before
                                                                // continuing. An interruption or a failure in the
                                                                // task counts as no benefit.
                                                                hasBenefit = task.execute().get();
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                                hasBenefit = false;
                                                            } catch (ExecutionException e) {
                                                                e.printStackTrace();
                                                                hasBenefit = false;
                                                            }

                                                            if (hasBenefit) {
                                                                // With a benefit and a login, a URL is handed to
                                                                // PushRegisterTask together with the push code and
                                                                // the WebView. Without a URL the push history opens
                                                                // after 1 s.
                                                                if (sessionManager.isLoggedIn()) {

                                                                    String url = pushMessage.url;
                                                                    if (url != null && url.length() > 0) {
                                                                        int code = pushMessage.code;
                                                                        PushRegisterTask pushRegisterTask = new PushRegisterTask(MainActivity.this, code);
                                                                        pushRegisterTask.setTargetUrl(pushMessage.url);
                                                                        pushRegisterTask.setWebView(mainWebView);
                                                                        pushRegisterTask.execute(pushMessage.key);
                                                                    } else {
                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                startActivityForResult(intent, 1000);
                                                                            }
                                                                        }, 1000L);
                                                                    }
                                                                } else {
                                                                    //비로그인
                                                                    String url = pushMessage.url;
                                                                    // For a logged-out user without a URL, login state
                                                                    // is re-checked after 1 s. Unless KEY_LOGIN_RETRY is
                                                                    // "N", alimEnabled is set and the page is asked for
                                                                    // its login state instead of opening the history.
                                                                    if (url == null || url.length() <= 0) {
                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Intent intent;
                                                                                if (!SessionManager.getInstance().isLoggedIn()) {
                                                                                    if (!AppConfig.settings.get(AppConfig.KEY_LOGIN_RETRY).equals("N")) {
                                                                                        alimEnabled = true;
                                                                                        AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                                                        return;
                                                                                    }
                                                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                } else {
                                                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                }
                                                                                startActivityForResult(intent, 1000);
                                                                            }
                                                                        }, 1000L);
                                                                    } else {
                                                                        // A relative push URL is made absolute under the
                                                                        // mobile root; for example "event.html" becomes
                                                                        // DOMAIN + "m/event.html".
                                                                        if (!pushMessage.url.startsWith("http")) {
                                                                            pushMessage.url = AppConfig.DOMAIN + "m/" + pushMessage.url;
                                                                        }

                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // On Android 12 and later the login hint is shown as
                                                                                // a Snackbar, otherwise as a toast. The push URL is
                                                                                // loaded right after either way.
                                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                                                                    Snackbar.make(findViewById(R.id.fl_activity_base_container), "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)", Snackbar.LENGTH_LONG).show();
                                                                                else
                                                                                    AppUtils.showMessage(MainActivity.this, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
                                                                                mainWebView.loadUrl(pushMessage.url);
                                                                            }
                                                                        }, 2000L);
                                                                    }
                                                                }
                                                            } else {
                                                                String url = pushMessage.url;
                                                                // Without a benefit, an empty URL takes the same
                                                                // delayed login check as above. Any other URL is
                                                                // loaded 2 s later, a relative one under the mobile
                                                                // root.
                                                                if (url == null || url.length() <= 0) {
                                                                    Handler handler = new Handler();
                                                                    handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Intent intent;
                                                                            if (!SessionManager.getInstance().isLoggedIn()) {
                                                                                if (!AppConfig.settings.get(AppConfig.KEY_LOGIN_RETRY).equals("N")) {
                                                                                    alimEnabled = true;
                                                                                    AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                                                    return;
                                                                                }
                                                                                intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                            } else {
                                                                                intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                            }
                                                                            startActivityForResult(intent, 1000);
                                                                        }
                                                                    }, 1000L);
                                                                } else {
                                                                    if (!pushMessage.url.startsWith("http")) {
                                                                        pushMessage.url = AppConfig.DOMAIN + "m/" + pushMessage.url;
                                                                    }

                                                                    Handler handler = new Handler();
                                                                    handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mainWebView.loadUrl(pushMessage.url);
                                                                        }
                                                                    }, 2000L);
                                                                }
                                                            }
                                                        } else if (!sessionManager.isLoggedIn()) {
                                                            sessionManager.setPushType(SessionManager.PushType.PUSH);
                                                            sessionManager.getHandler().sendEmptyMessage(1);
                                                        } else {
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                    startActivityForResult(intent, 1000);
                                                                }
                                                            }, 1000L);
                                                        }
                                                    }
                                                }
                                            }
                                            // This branch always marks the push as handled, even
                                            // when no stored message or key is found, so the badge
                                            // flow below does not run for it.
                                            pushHandled = 1;
                                        } else {
                                            intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(intent, 1000);
                                            pushHandled = 1;
                                        }
                                    } else {
                                        pushHandled = 0;
                                    }

                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    // The badge flow runs only when a badge count is stored and no
                                    // push path above claimed the launch.
                                    if (prefs.get("PREF_BADGE_COUNT", 0) > 0 && pushHandled == 0) {
                                        boolean isGuest = AppConfig.settings.get(AppConfig.KEY_GUEST).equals("true");
                                        String badgeTarget = AppConfig.settings.get(AppConfig.KEY_BADGE_TARGET);
                                        // With badge target MAIN a non-guest sees the alarm views
                                        // on the main screen instead of the push history.
                                        if (!isGuest && badgeTarget != null && badgeTarget.equals("MAIN")) {
                                            updateAlarmViews(true, true);
                                            return;
                                        }
                                        PushMessage pushMessage = AppUtils.getPushMessage(MainActivity.this);
                                        PrefStore prefsInfo = new PrefStore(MainActivity.this);
                                        // A stored push message with a key is required here. The
                                        // suffix is stripped, so "123|makepowerapp" becomes "123".
                                        String key = pushMessage.key.replace("|makepowerapp", "");

                                        boolean isLocationAlim = key.equals("location");

                                        String alimValue = prefs.get("PREF_ALIM_VALUE", "N");
                                        // The && chain stops before parseInt for "00", "location"
                                        // or when alerts are off. Any other key must parse as an
                                        // integer, and any value above -2 is reported.
                                        if (!key.equals("00") && !isLocationAlim && alimValue.equals("Y") && Integer.parseInt(key) > -2) {
                                            prefsInfo.put("PREF_ONETIME_RKEY_VALUE", pushMessage.key.replace("|makepowerapp", ""));
                                            // The stripped key and the current time in "yyyy-MM-dd
                                            // HH:mm:ss" form are stored together.
                                            prefsInfo.put("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

                                            NotificationReceiver.PushStatsTask pushStatsTask = new NotificationReceiver.PushStatsTask();
                                            pushStatsTask.setup(pushMessage.key.replace("|makepowerapp", ""), getApplicationContext());
                                            AppUtils.log(AppUtils.LogLevel.INFO, "delieveryKey :" + pushMessage.key.replace("|makepowerapp", ""));
                                            pushStatsTask.execute("http://push.example/api/daily_push_stats2.html");
                                        }

                                        // OS 푸시 도착시 1초 Dealy 후 푸시 리스트 보여줌.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent;
                                                if (!SessionManager.getInstance().isLoggedIn()) {
                                                    if (!AppConfig.settings.get(AppConfig.KEY_LOGIN_RETRY).equals("N")) {
                                                        alimEnabled = true;
                                                        AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", valueCallback);
                                                        return;
                                                    }
                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                } else {
                                                    intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                }
                                                startActivityForResult(intent, 1000);
                                            }
                                        }, 1000L);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The main screen fades in only after the splash fade-out has
                                    // ended.
                                    container.startAnimation(aniFadeIn);

                                    //비즈메세지 - 팝업허용 Y 현재시간 >= 설정시간 알람주기.
                                    if (MainActivity.getAlimPopupState() == AlimPopupState.ALIM_ON_MAINTAIN) {
                                        //push 수신 거부일때 알람X
                                        if (!GCMIntentService.isNotificationOn(appContext)) {
                                            return;
                                        }

                                        // The stored valid day is expected as "yyyy-MM-dd HH:...".
                                        // The year and month must match the current ones, with
                                        // Calendar.MONTH zero-based and hence +1. The day and hour
                                        // must not be later than now, so a value from an earlier
                                        // month never fires.
                                        PrefStore prefs = new PrefStore(appContext);
                                        Calendar nowCal = Calendar.getInstance();
                                        String alertPopupValidday = prefs.get("ALIM_ON_ALERTPOPUP_VALIDDAY", null);

                                        if (alertPopupValidday != null) {
                                            String[] validDayArr = alertPopupValidday.split(" ");
                                            String[] dateArr = validDayArr[0].split("-");
                                            String[] timeArr = validDayArr[1].split(":");
                                            if (Integer.valueOf(dateArr[0]) == nowCal.get(Calendar.YEAR)) {
                                                if (Integer.valueOf(dateArr[1]) == Integer.valueOf(nowCal.get(Calendar.MONTH)) + 1) {
                                                    if (Integer.valueOf(dateArr[2]) <= nowCal.get(Calendar.DAY_OF_MONTH)) {
                                                        if (Integer.valueOf(timeArr[0]) <= Integer.valueOf((nowCal.get(Calendar.HOUR_OF_DAY)))) {
                                                            showAlimNotification(false);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // With no stored valid day the popup state is reset to
                                            // DEFAULT.
                                            MainActivity.saveAlimState(AlimPopupState.DEFAULT);
                                        }
                                    }
                                }
                            });

                            container.startAnimation(aniFadeOut);
                        }
                    }
                }, Integer.parseInt(introSeconds) * 1000);

            } else if (msg.what == 9999) {
                // Both codes open DOMAIN outside the app. If the system would show the app
                // chooser, Chrome is pinned on API 21 and later. If no app can open the address,
                // this activity finishes instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN));
                        ResolveInfo info = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (info != null) {
                            if (info.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    browserIntent.setPackage("com.android.chrome");
                                }
                            }
                            appContext.startActivity(browserIntent);
                        } else {
                            finish();
                        }
                    }
                });
            } else if (msg.what == 8888) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DOMAIN));
                        ResolveInfo info = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (info != null) {
                            if (info.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    browserIntent.setPackage("com.android.chrome");
                                }
                            }
                            appContext.startActivity(browserIntent);
                        } else {
                            finish();
                        }
                    }
                });
            }

        }
    }


    private static Context context;
    private ImageView iconView;
    private AppWebView appWebView;

    private float touchX, touchY;
    public static JsResult unRegistResult;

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
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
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
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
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
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.qna_toast), Toast.LENGTH_LONG).show();
                                session.setPushType(PushType.NONE);
                            }
                            break;
                        case DELIVERY:
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                            }

                            if (SessionManager.getInstance().isLoggedIn()) {
                                Intent deliveryIntent = new Intent(MainActivity.this, DeliveryActivity.class);
                                startActivity(deliveryIntent);
                                session.setPushType(PushType.NONE);
                            } else {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.delivery_toast), Toast.LENGTH_LONG).show();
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
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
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

                                showInviteMemberSetting = AppConfig.settings.get(AppConfig.SHOW_INVITE_MEMBER);

                                // Boolean.parseBoolean is true only for "true" in any letter case;
                                // null or any other value gives false. When true, the user's id,
                                // and the name if known, are added to the invite text.
                                boolean showInviteMember = Boolean.parseBoolean(showInviteMemberSetting);
                                String memberStr = "";
                                if (showInviteMember) {
                                    if (userName != null && userName.length() != 0) {
                                        String shopInviteFirstText = AppUtils.getString(appContext, R.string.edit_inviteFirst);
                                        String shopInviteLastText = AppUtils.getString(appContext, R.string.edit_inviteLast);

                                        String str = " %s";
                                        String str2 = ":%s\n";
                                        // The resource texts become part of the format pattern, so
                                        // they must not contain a bare '%'. The name fills the
                                        // first %s and the id the second. A name "Kim" with id
                                        // "kim01" gives first text + " Kim" + last text +
                                        // ":kim01\n".
                                        memberStr = String.format(shopInviteFirstText + str + shopInviteLastText + str2, userName, userId);
                                    } else {
                                        String shopInviteText = AppUtils.getString(appContext, R.string.edit_invite);

                                        String str2 = ":%s\n";
                                        memberStr = String.format(shopInviteText + str2, userId);
                                    }
                                }

                                String shopName = AppConfig.settings.get(AppConfig.SHOP_NAME);

                                String inviteStr = AppUtils.getString(appContext, R.string.shopAppInstall_txt);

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
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.invite_toast), Toast.LENGTH_LONG).show();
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
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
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
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.review_toast), Toast.LENGTH_LONG).show();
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
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                                session.setPushType(PushType.NONE);
                            } else {
                                drawerLayout.openDrawer(Gravity.RIGHT);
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
                        alimDialog.show(maintainDay + AppUtils.getString(appContext, R.string.maintainAlimPush_txt));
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
                if (hasAdZoneHeader) {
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

            // Only a logged-in user's setting is sent here. AsyncTask's serial executor runs it
            // before the sync below, without holding the thread that runs this handler.
            if (SessionManager.getInstance().isLoggedIn()) {
                View view = findViewById(R.id.fl_activity_base_container);
                new ActionLimiter(MainActivity.this, false, view).execute(pref.getString("PREF_ALIM_VALUE", "N"));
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

            PrefStore pref = new PrefStore(appContext);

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

	private TextView badgeText;
	private LinearLayout reserveLayout;
	private LinearLayout emoneyLayout;
	private LinearLayout pointLayout;
	private LinearLayout couponLayout;

	private TextView reserveText;
	private TextView emoneyText;
	private TextView pointText;
	private TextView couponText;

	@SuppressLint("HandlerLeak")
	public class WebMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1 is handled; any other what value is ignored.
			if (msg.what == 1) {
				String reply = (String) msg.obj;
				try {
					JSONObject json_data = new JSONObject(reply);
					// Each of the four keys is read with getString, so a reply missing any of them
					// throws and takes the catch path below, the same as non-JSON text.
					String result = json_data.getString("result");
					// Boolean.valueOf is true only for "true" in any letter case; any other text,
					// such as "1" or "Y", takes the alert branch.
					Boolean b = Boolean.valueOf(result);
					String err_msg = json_data.getString("msg");
					String file_name = json_data.getString("file_name");
					String fileobj_name = json_data.getString("fileobj_name");
					if (b) {
						// quote() escapes both values into JavaScript string literals, so quotes
						// or backslashes in a file name cannot break the script. The argument
						// order is object name first, then file name.
						String return_param = "javascript:return_app_path(" + JSONObject.quote(fileobj_name) + "," + JSONObject.quote(file_name) + ")";
						AppUtils.runJavascript(mainWebView, return_param, valueCallback);
					} else {
						clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.commonAlertDialog_okLayout) {
									AppUtils.dismissAlertDialog();
									dialogShowing = false;
								}
							}
						};
						// The server sends the error text URL-encoded, so it is decoded before it
						// is shown.
						alertMessage = URLDecoder.decode(err_msg);
						alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
						dialogShowing = true;
						alertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// a non-JSON message is handed to the web page as a chat callback
					if (reply != null && currentPage == PageState.COMPLETE) {
						mainWebView.evaluateJavascript("barotalkCallBackMessage(" + JSONObject.quote(reply) + ");", null);
						currentPage = PageState.NONE;
						paramStore.getCallbacks().clear();
					}
				}
			}
		}
	}

	/**
	 * Fetches the user's group and balances on a background thread, then updates the drawer views
	 * on the UI thread.
	 */
	private class UserInfoTask extends Thread {
		private Context context;
		private LoadingDialog progressDialog;
		private String loginId;

		private String userGroup = "";
		private String userReserve = "";
		private String userEmoney = "";
		private String userPoint = "";
		private String userCoupon = "";

		public UserInfoTask(Context context, LoadingDialog progressDialog, String loginId) {
			this.context = context;
			this.progressDialog = progressDialog;
			this.loginId = loginId;
		}

		@Override
		public void run() {
			PrefStore ps = new PrefStore(context);

			String userId = ps.getString("PREF_USER_ID", "");
			userId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

			HttpClient httpClient = new HttpClient();
			String url = "https://" + AppConfig.settings.get(AppConfig.KEY_SHOP) + ".shop-platform.example/list/API/app_join.html";

			List<NameValuePair> postList = new ArrayList<NameValuePair>();
			// The two branches differ only in the admin_id value.
			if (AppConfig.isAdminMode) {
				postList.add(new BasicNameValuePair("admin_id", "demo_admin"));
				postList.add(new BasicNameValuePair("type", "update_user_info"));
				postList.add(new BasicNameValuePair("user_id", userId));
				postList.add(new BasicNameValuePair("login_id_key", loginId));
			} else {
				postList.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
				postList.add(new BasicNameValuePair("type", "update_user_info"));
				postList.add(new BasicNameValuePair("user_id", userId));
				postList.add(new BasicNameValuePair("login_id_key", loginId));
			}
			String httpResponse = httpClient.request(url, 2, postList);
			AppUtils.log(AppUtils.LogLevel.ERROR, httpResponse);

			// This stays "Y" when there is no response, or when parsing fails before "push_agree"
			// is read. In that case every user field also stays empty.
			String FCM_ALIM_VALUE = "Y";
			boolean isUserUpdated = false;
			if (httpResponse != null) {
				String result, msg;
				JSONObject json_data;
				try {
					json_data = new JSONObject(httpResponse);
					Boolean b = Boolean.valueOf(json_data.getString("result"));
					result = String.valueOf(b);
					msg = json_data.getString("msg");
					FCM_ALIM_VALUE = json_data.getString("push_agree");
					// "user_update" is read only when a user id was sent. With no id, the LED
					// image is always shown.
					if (userId == null || userId.length() == 0) {
					} else {
						Boolean bb = Boolean.valueOf(json_data.getString("user_update"));
						isUserUpdated = bb;
					}
					if (json_data.has("user_group")) {
						userGroup = json_data.getString("user_group");
					}
					if (json_data.has("user_reserve")) {
						userReserve = json_data.getString("user_reserve");
					}
					if (json_data.has("user_emoney")) {
						userEmoney = json_data.getString("user_emoney");
					}
					if (json_data.has("user_point")) {
						userPoint = json_data.getString("user_point");
					}
					if (json_data.has("user_coupon")) {
						userCoupon = json_data.getString("user_coupon");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			final String finalFCM_ALIM_VALUE = FCM_ALIM_VALUE;
			final boolean finalisUserUpdated = isUserUpdated;
			// View changes must happen on the UI thread, so all results are handed over here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null)
						progressDialog.dismiss();
					updateScreen();

					// 사용자 정보 세팅
					if (SessionManager.getInstance().isLoggedIn() && AppConfig.settings.get(AppConfig.KEY_LOGIN_ENABLED).equals("Y")) {
						String userId = ps.getString("PREF_USER_ID", "");
						String userName = ps.getString("PREF_USER_NAME", "");

						userNameText.setText(userName + "");
						userIdText.setText("(" + userId + ")");

						badgeText.setVisibility(View.INVISIBLE);

						balanceBar.setVisibility(View.VISIBLE);

						reserveLayout.setVisibility(View.GONE);
						pointLayout.setVisibility(View.GONE);
						emoneyLayout.setVisibility(View.GONE);
						couponLayout.setVisibility(View.GONE);

						// The bar is hidden only when all four values are empty. If any one is
						// present, the bar stays visible.
						if ((userPoint == null || userPoint.isEmpty()) && (userReserve == null || userReserve.isEmpty()) && (userEmoney == null || userEmoney.isEmpty()) && (userCoupon == null || userCoupon.isEmpty())) {
							balanceBar.setVisibility(View.GONE);
						}

						if (userGroup != null && !userGroup.isEmpty()) {
							badgeText.setVisibility(View.VISIBLE);
							badgeText.setText(userGroup);
						}

						if (userReserve != null && !userReserve.isEmpty()) {
							reserveLayout.setVisibility(View.VISIBLE);
							try {
								// Numeric text is shown with locale digit grouping, for example
								// "12345" becomes "12,345" with comma grouping. Text that is not a
								// number, or is outside int range, is shown as received.
								reserveText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userReserve)));
							} catch (Exception e) {
								reserveText.setText(userReserve);
							}
						}

						if (userEmoney != null && !userEmoney.isEmpty()) {
							emoneyLayout.setVisibility(View.VISIBLE);
							try {
								emoneyText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userEmoney)));
							} catch (Exception e) {
								emoneyText.setText(userEmoney);
							}
						}

						if (userPoint != null && !userPoint.isEmpty()) {
							pointLayout.setVisibility(View.VISIBLE);
							try {
								pointText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userPoint)));
							} catch (Exception e) {
								pointText.setText(userPoint);
							}
						}

						if (userCoupon != null && !userCoupon.isEmpty()) {
							couponLayout.setVisibility(View.VISIBLE);
							try {
								// The count is always followed by the "장" suffix, in both the
								// formatted and the raw case.
								couponText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(userCoupon)) + "장");
							} catch (Exception e) {
								couponText.setText(userCoupon + "장");
							}
						}

					}
					// 사용자 정보 세팅 end

					PrefStore currentPrefs = new PrefStore(MainActivity.this);
					String curValue = currentPrefs.getString("PREF_ALIM_VALUE", "N");

					// The limiter runs only when the stored push-agree value differs from the one
					// the server returned.
					if (!curValue.equals(finalFCM_ALIM_VALUE)) {

						View baseContainer = findViewById(R.id.fl_activity_base_container);
						new ActionLimiter(MainActivity.this, false, baseContainer).execute(ps.getString("PREF_ALIM_VALUE", "N"));
					}

					ImageView ledonImage = (ImageView) findViewById(R.id.ledonView);

					// The LED image is hidden only when the user is logged in and the server
					// reported user_update as true. Otherwise it is shown with the fade animation.
					if (SessionManager.getInstance().isLoggedIn() && finalisUserUpdated) {
						ledonImage.setVisibility(View.GONE);
						Animation alphaAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.transparent);
						ledonImage.clearAnimation();
						ledonImage.animate().cancel();
					} else {
						ledonImage.setVisibility(View.VISIBLE);
						Animation faceFadeAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.transparent);
						ledonImage.startAnimation(faceFadeAnimation);
					}
				}
			});
		}
	}
	// 14. Page, Location 관련
	private String initialUrl = null;

	// 03. TextView 관련
	private TextView userNameText;
	private TextView subtitleText;

	// 14. Page, Location 관련
	private String orderNumber = "";

	private FrameLayout contentFrame;

	// MainActivity 의 JavaScript 브리지: 웹페이지에서 호출하는 로그인, 로그아웃, 푸시, 알림 처리
	public class JsBridge
	{
		@JavascriptInterface
		public void simpleReg()
		{
			AppUtils.log(AppUtils.LogLevel.ERROR, "++simpleReg++");
		}

		@JavascriptInterface
		public void powerappLogin(String memberId, String memberName, String push_agree, String userData)
		{

			// 회원정보 이전에 로컬에 저장된 회원정보가 있다면 추출
			PrefStore prefStore = new PrefStore(MainActivity.this);
			String prevMemberId = prefStore.getString("PREF_USER_ID", "");
			String prevMemberName = prefStore.getString("PREF_USER_NAME", "");

			try {
				// 암호화된 회원정보 복호화
				memberId = CryptoUtil.decrypt(memberId, "AES_SECRET_KEY_PLACEHOLDER");
				memberName = CryptoUtil.decrypt(memberName, "AES_SECRET_KEY_PLACEHOLDER");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return;
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				return;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return;
			}

			// 로그인 상태로 바꿈
			SessionManager.getInstance().setLoggedIn(true);

			// 로컬에 저장된 회원정보와 로그인에 성공한 회원의 정보가 다르면 다시 세팅.
			if (memberId != null && !memberId.equals(prevMemberId)) {
				prefStore.putString("PREF_USER_ID", memberId);
			}
			if (memberName != null && !memberName.equals(prevMemberName)) {
				prefStore.putString("PREF_USER_NAME", memberName);
			}

			// 자동로그인 값 저장
			prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");

			if (SessionManager.getInstance().isLoggedIn()) {

				// 푸시 수신 동의 여부를 저장하고 안내 메시지 표시
				if (push_agree != null) {
					Context context;
					int messageId;
					if (push_agree.equals("Y")) {
						prefStore.putString("PREF_ALIM_VALUE", "Y");
						context = appContext;
						messageId = R.string.joinPushAgree_txt;
					} else {
						prefStore.putString("PREF_ALIM_VALUE", "N");
						context = appContext;
						messageId = R.string.joinPushNonAgree_txt;
					}
					String messageFormat = AppUtils.getString(context, messageId);
					String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
					String message = String.format(messageFormat, AppConfig.settings.get(AppConfig.shopNameKey), today);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						Snackbar.make(findViewById(R.id.fl_activity_base_container), message, Snackbar.LENGTH_LONG).show();
					} else {
						AppUtils.showMessage(MainActivity.this, message);
					}
				}

				new AlarmSyncTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N")).execute();
			}
		}

		@JavascriptInterface
		public void powerappLogin(String memberId, String memberName)
		{
			// 회원정보 이전에 로컬에 저장된 회원정보가 있다면 추출
			final PrefStore prefStore = new PrefStore(MainActivity.this);
			String prevMemberId = prefStore.getString("PREF_USER_ID", "");
			String prevMemberName = prefStore.getString("PREF_USER_NAME", "");

			try {
				// 암호화된 회원정보 복호화
				memberId = CryptoUtil.decrypt(memberId, "AES_SECRET_KEY_PLACEHOLDER");
				memberName = CryptoUtil.decrypt(memberName, "AES_SECRET_KEY_PLACEHOLDER");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return;
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				return;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return;
			}

			// 로그인 상태로 바꿈
			SessionManager.getInstance().setLoggedIn(true);


			// 로컬에 저장된 회원정보와 로그인에 성공한 회원의 정보가 다르면 다시 세팅.
			if (memberId != null && !memberId.equals(prevMemberId)) {
				prefStore.putString("PREF_USER_ID", memberId);
			}
			if (memberName != null && !memberName.equals(prevMemberName)) {
				prefStore.putString("PREF_USER_NAME", memberName);
			}

			// 6. 회원일경우 회원명 표기
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// 설정값이 "Y"인 경우 회원명과 아이디 표시
					if (AppConfig.settings.get(AppConfig.memberNameKey).equals("Y")) {
						userNameText.setText("" + prefStore.getString("PREF_USER_NAME", ""));
						userIdText.setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");
					}
				}
			});

			// 자동로그인 값 저장
			prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");

			if (SessionManager.getInstance().isLoggedIn()) {

				String alimString = prefStore.getString("PREF_ALIM_VALUE", "N");
				View view = findViewById(R.id.fl_activity_base_container);
				new ActionLimiter(MainActivity.this, false, view).execute(alimString);
			}

			new AlarmSyncTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N")).execute();
		}

		@JavascriptInterface
		public void powerappLogout()
		{
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout ++");
					if (SessionManager.getInstance().isLoggedIn()) {
						AppUtils.log(AppUtils.LogLevel.ERROR, "is Login");
						PrefStore prefStore = new PrefStore(MainActivity.this);
						prefStore.putString("PREF_USER_ID", "");
						prefStore.putString("PREF_USER_NAME", "");
						if (prefStore.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
							prefStore.putString("PREF_AUTOLOGIN_VALUE", "");
						}
						flushCookies();
					}
					SessionManager.getInstance().setLoggedIn(false);
					AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout --");
				}
			});
		}

		/**
		 * 16. App에서 로그 아웃시
		 **/
		@JavascriptInterface
		public void powerappLogout(final String check, String returnUrl)
		{
			AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 check :" + check);
			AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 returnUrl :" + returnUrl);

			final String fullUrl;
			if (returnUrl.startsWith("http://") || returnUrl.startsWith("https://")) {
				fullUrl = returnUrl;
			} else {
				fullUrl = AppConfig.shopUrl + returnUrl;
			}

			handler.post(new Runnable() {

				@JavascriptInterface
				public void powerappAgree(String powerappNickname)
				{
					AppUtils.log(AppUtils.LogLevel.ERROR, "powerappAgree ++" + powerappNickname);
				}

				@Override
				public void run()
				{
					AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 ++");
					if (check.equals("Y")) {
						if (SessionManager.getInstance().isLoggedIn()) {
							PrefStore prefStore = new PrefStore(MainActivity.this);
							prefStore.putString("PREF_USER_ID", "");
							prefStore.putString("PREF_USER_NAME", "");
							if (prefStore.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
								prefStore.putString("PREF_AUTOLOGIN_VALUE", "");
							}
							flushCookies();
						}
						SessionManager.getInstance().setLoggedIn(false);

						Handler handler = new Handler();

						// 1초 딜레이 후 returnUrl 로드
						handler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								mainWebView.loadUrl(fullUrl);
							}
						}, 1000);
					}
					AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 --");
				}
			});
		}

		@JavascriptInterface
		public void powerapp_check_usim()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (!AppUtils.hasUsim(MainActivity.this)) {
						AppUtils.runJavascript(mainWebView, "javascript:return_powerapp_check_usim('N');", valueCallback);
					} else {
						AppUtils.runJavascript(mainWebView, "javascript:return_powerapp_check_usim('Y');", valueCallback);
					}
				}
			});
		}

		@JavascriptInterface
		public void closeWindow()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					AppUtils.runJavascript(isSecondChildWindowOpen ? childWebView : popupWebView, "javascript:window.close();", valueCallback);
				}
			});
		}

		@JavascriptInterface
		public void getRequestUrl(String memberUrl)
		{
			AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + memberUrl);
		}

		@JavascriptInterface
		public void getRequestUrl(String memberUrl, String guestUrl)
		{

			AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl ++");

			if (memberUrl != null && memberUrl.length() > 0) {
				memberUrl = URLDecoder.decode(memberUrl);
				if (memberUrl.startsWith("http://") || memberUrl.startsWith("https://")) {
				} else {
					AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl.startsWith(http:// or http://) == false");
					memberUrl = AppConfig.shopUrl + memberUrl;
				}
			}

			if (guestUrl != null && guestUrl.length() > 0) {
				guestUrl = URLDecoder.decode(guestUrl);
				if (guestUrl.startsWith("http://") || guestUrl.startsWith("https://")) {
				} else {
					guestUrl = AppConfig.shopUrl + guestUrl;
				}
			}

			AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + memberUrl);
			AppUtils.log(AppUtils.LogLevel.ERROR, "guestUrl : " + guestUrl);

			final SessionManager settingObj = SessionManager.getInstance();
			settingObj.setGuestUrl(guestUrl);
			settingObj.setMemberUrl(memberUrl);

			AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl --");
		}

		/**
		 * 16. 웹페이지에 mKey, rKey 값 전달
		 **/
		@JavascriptInterface
		public void powerappPushRkey()
		{
			final String rKey = AppUtils.getRegistrationKey(MainActivity.this);

			String mKey = null;
			try {
				mKey = AppUtils.getMemberKey(MainActivity.this);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (mKey == null && rKey != null && rKey.equals("")) {
				return;
			}
			mKey = (mKey == null) ? "" : mKey;
			final String script = "javascript:return_powerapp_add_data('" + mKey + "' , '" + rKey + "');";

			if (mainWebView != null) {
				mainWebView.post(new Runnable() {
					@Override
					public void run()
					{
						AppUtils.runJavascript(mainWebView, script, valueCallback);

					}
				});
			}
		}

		@JavascriptInterface
		public void processContent(final String price, final String var, final String addr)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					String value = orderNumber;
					String mKey;
					try {
						mKey = AppUtils.getMemberKey(MainActivity.this);
					} catch (ParseException e) {
						e.printStackTrace();
						mKey = "";
					}

					AppUtils.log(AppUtils.LogLevel.ERROR, "get price :" + price);
					AppUtils.log(AppUtils.LogLevel.ERROR, "get value :" + value);
					AppUtils.log(AppUtils.LogLevel.ERROR, "get mKey :" + mKey);
					AppUtils.log(AppUtils.LogLevel.ERROR, "get var :" + var);
					AppUtils.log(AppUtils.LogLevel.ERROR, "get addr :" + addr);

					if (!mKey.isEmpty()) {
						PrefStore prefStore = new PrefStore(MainActivity.this);
						prefStore.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
					}
				}
			});
		}

		@JavascriptInterface
		public void showHTML(String html)
		{
			AppUtils.log(AppUtils.LogLevel.ERROR, "++showHTML++");
		}

		@JavascriptInterface
		public void barotalkUpload(String url, String AppVersion, String path, String backUrl, String RefererUrl,
								   String itemsno)
		{
			currentPage = PageState.INIT;
			try {
				url = URLDecoder.decode(url, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			pendingUrl = url;
			appVersion = AppVersion;
			cachedPath = path;
			lastUrl = backUrl;
			initialUrl = RefererUrl;
			itemNo = itemsno;

			openImagePicker();
		}

		@JavascriptInterface
		public void basket_call(String basket_content)
		{
			boolean rTemp;

			if (basket_content != null && !basket_content.isEmpty()) {

				long now = System.currentTimeMillis();
				Date date = new Date(now);

				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
				String formatDate = sdfNow.format(date).toString();

				PrefStore prefStore = new PrefStore(MainActivity.this);
				String tempDate = prefStore.getString("PREF_MANTOMANPUSH_DATE", null);

				// 하루에 한 번만 처리
				if (tempDate == null || Integer.parseInt(tempDate.replace("-", "")) < Integer
						.parseInt(formatDate.replace("-", ""))) {

					// 세 번 Base64 인코딩된 내용을 디코딩
					byte[] byte_basketcontent = Base64.decode(
							Base64.decode(Base64.decode(basket_content, Base64.DEFAULT), Base64.DEFAULT),
							Base64.DEFAULT);

					try {
						String str_basketcontent = new String(byte_basketcontent, "EUC-KR");
						str_basketcontent = URLDecoder.decode(str_basketcontent, "EUC-KR");
						JsonResult result = JsonParser.parse(str_basketcontent);

						if (result != null) {
							JsonObject bJson = result.getObject();
							if (bJson != null) {
								if (bJson.get("step") != null) {
									String _step = bJson.getString("step");
									if (_step != null && _step.equals("B")) {
										new BasketLogTask(MainActivity.this, AppUtils.getDeviceKey(MainActivity.this),
												AppConfig.serviceId, basket_content, "N").execute();
										prefStore.putString("PREF_MANTOMANPUSH_DATE", formatDate);
									}
								} else {
									String cXname = bJson.getString("cXname");
									String cMname = bJson.getString("cMname");
									String cSname = bJson.getString("cSname");

									String cname;
									if (cXname != null && !cXname.isEmpty()) {
										if (cMname != null && !cMname.isEmpty()) {
											cname = (cSname == null || cSname.isEmpty()) ? cMname : cSname;
										} else {
											cname = cXname;
										}
									} else {
										cname = null;
									}

									if (cname != null) {

										String cnamePreference = prefStore.getString("PREF_MANTOMANPUSH_CNAME", null);

										if (cnamePreference != null) {
											rTemp = (cname.equals(cnamePreference)) ? true : false;

											if (rTemp) {
												new BasketLogTask(MainActivity.this, AppUtils.getDeviceKey(MainActivity.this),
														AppConfig.serviceId, basket_content, "N").execute();
												prefStore.putString("PREF_MANTOMANPUSH_DATE", formatDate);
											}
										}
										prefStore.putString("PREF_MANTOMANPUSH_CNAME", cname);
									}
								}
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@JavascriptInterface
		public void checkPowerappLoginState(String AutoLogin, String LoginKey)
		{
			AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState Login :" + AutoLogin);
			AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState LoginKey :" + LoginKey);

			final PrefStore prefStore = new PrefStore(MainActivity.this);

			if (AutoLogin.equals("N")) {
				AppUtils.log(AppUtils.LogLevel.ERROR, AutoLogin);
				SessionManager.getInstance().setLoggedIn(false);
				prefStore.putString("PREF_AUTOLOGIN_VALUE", "N");
			} else {
				SessionManager.getInstance().setLoggedIn(true);
				prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
			}

			if (alimEnabled) {

				alimEnabled = false;

				if (!AutoLogin.equals("N")) {

					Intent i = new Intent(MainActivity.this, PushHistoryActivity.class);
					startActivityForResult(i, 1000);
				} else {
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.alimCheckAfterLogin_txt), Toast.LENGTH_SHORT).show();
					String cur_url = "";
					try {
						cur_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url=" + cur_url);
				}
				session.setPushType(SessionManager.PushType.NONE);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						new SessionEventHandler().sendEmptyMessage(1);
						updateScreen();
						syncAlarmSettings(LoginKey);
					}
				});
			}
		}
	}

    private static final String PREF_ALIM_VALUE = "PREF_ALIM_VALUE";
    private static final int REQUEST_CODE_ALIM_ON_ALERT_POPUP = 6666;

    private class AppWebViewClient extends MainWebViewClient {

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
            if (url.contains("instagram_link=") && view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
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
                    String orderJS = String.format("javascript:document.form1.powerapp_install_referrer.value = %s;", JSONObject.quote(installReferrer));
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
                    orderNumber = uri.getQueryParameter("ordernum");
                    AppUtils.log(AppUtils.LogLevel.ERROR, "url getQueryParameter : " + orderNumber);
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

                        String keyword = value.replaceAll("\"", "");
                        try {
                            keyword = URLEncoder.encode(keyword, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        new BasketLogTask(MainActivity.this, AppUtils.getDeviceKey(MainActivity.this),
                                AppConfig.shopId, keyword, "Y").execute();
                    }
                });
            }

            if (pageFinishCount == 3) {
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
            pageFinishCount++;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading( WebView mWebView, WebResourceRequest request ) {
            final String url = request.getUrl().toString();
            if (ignoreNextUrl) {
                return false;
            }

            if( !AppUtils.isNetworkAvailable(MainActivity.this)) {
                offlineUrl = url;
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
                CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabColorSchemeParams.Builder colorSchemeParams = new CustomTabColorSchemeParams.Builder();
                        colorSchemeParams.setSecondaryToolbarColor(Color.BLACK);
                        colorSchemeParams.setToolbarColor(Color.BLACK);
                        builder.setDefaultColorSchemeParams(colorSchemeParams.build());
                        builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_LIGHT);

                        CustomTabsIntent customTabsIntent = builder.build();

                        String packageName = findCustomTabsPackage(MainActivity.this, url);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "packageName :" + packageName);
                        if(packageName == null) {
                            mWebView.loadUrl(url);
                            return;
                        }
                        customTabsIntent.intent.setPackage(packageName);
                        final Bundle headers = new Bundle();
                        headers.putString("app", "powerapp");
                        customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);
                        client.warmup(0L);
                        customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };

                CustomTabsClient.bindCustomTabsService(appContext, findCustomTabsPackage(MainActivity.this, url), connection);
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
                    new ActionLimiter(MainActivity.this, false, container).execute(prefStore.getString("PREF_ALIM_VALUE", "N"));
                }

                new AlarmSyncTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N")).execute();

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
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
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
                String decryptedUserName = null;
                try {
                    decryptedUserId = CryptoUtil.decrypt(encUserId, "AES_KEY_PLACEHOLDER") ;
                    decryptedUserName = CryptoUtil.decrypt(encUserName, "AES_KEY_PLACEHOLDER") ;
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
                if(decryptedUserName != null) {
                    if(!decodedUserName.equals(decryptedUserName)) {
                        mPref.putString("PREF_USER_NAME", decryptedUserName);
                    }
                }

                if( SessionManager.getInstance().isLoggedIn() ) {
                    View container = findViewById( R.id.fl_activity_base_container );
                    new ActionLimiter(MainActivity.this, false, container).execute(mPref.getString("PREF_ALIM_VALUE", "N"));
                }

                new AlarmSyncTask(MainActivity.this, mPref.getString("PREF_ALIM_VALUE", "N")).execute();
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
                            Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent excepIntent = new Intent(Intent.ACTION_VIEW);
                            if (parsedIntent.getPackage().equals("com.kakao.talk")
                                    || parsedIntent.getPackage().equals("com.kakao.story")
                                    || parsedIntent.getPackage().equals("jp.naver.line.android")
                                    || parsedIntent.getPackage().equals("com.nhn.android.band")) {
                                mainWebView.stopLoading();
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                return true;
                            } else {
                                excepIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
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
                            Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            excepIntent = new Intent(Intent.ACTION_VIEW);
                            excepIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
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


    // offlineUrl :  네트워크 연결이 없어 로딩하지 못한 URL
    private String offlineUrl = null;

    private static Intent parseIntentUri(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }
	
	private FrameLayout userInfoFrame; 								// 회원 정보 영역
	private LinearLayout containerTop;
	
	public static Dialog alertDialog;								// 알럿다이얼로그
	private TextView userIdText;									// 사용자 아이디
	
	public static JsResult pendingJsResult;							// javascript alert의 결과 저장
	
	public static boolean dialogShowing = false;					// alertDialog 표시 상태
	
	public static String alertMessage;								// dialog에 메시지
	private boolean ignoreNextUrl = false;						// true면 URL 가로채기를 하지 않음
	
	private class MainWebViewClient extends WebViewClient {		// 웹뷰 클라이언트

		private Intent parseIntentUri(String uri) throws URISyntaxException {
			Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			return intent;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if(ignoreNextUrl){
				return false;
			}

			if(!AppUtils.isNetworkAvailable(MainActivity.this)) {							// 네트워크에러시 url 저장 후 에러 처리
				
				offlineUrl = url;
				showNetworkError(view);
				
				return false;
			}
			
			ignoreNextUrl = false;
			
			AppUtils.log(LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);
			
			if(url.startsWith("intent://addshortcut") && url.contains("naversearchapp")){					// 네이버 앱에서 , 해당 url에 의해 바로가기 추가
				
				view.stopLoading();
				
				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e2) {
					Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				return true;
				
			} else if(url.startsWith("naversearchapp://addshortcut")) {				// 안드로이드 네이버 앱과 연결
				
				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				return true;
				
			} else if(url.startsWith("intent:bandapp")){										// 네이버 밴드와 연결
				
				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				return true;
				
			} else if(url.contains("about:blank")) {
				
				return false;
				
			} else if(url.contains("app.html")) {											//  앱 리다이렉트 페이지
				
				Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.alreadyAppLanched_txt), Toast.LENGTH_LONG).show();
				
				return true;
				
			} else if(url.contains("facebook.com/dialog/oauth")) {								// 페이스북 로그인은 커스텀 탭으로 열기
				
				CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						
					}
					
					@Override
					public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
						// Create a custom tab intent
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						
						CustomTabColorSchemeParams.Builder colorSchemeParams = new CustomTabColorSchemeParams.Builder();
						colorSchemeParams.setSecondaryToolbarColor(Color.BLACK);
						colorSchemeParams.setToolbarColor(Color.BLACK);
						builder.setDefaultColorSchemeParams(colorSchemeParams.build());

						builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_LIGHT);
						
						CustomTabsIntent customTabsIntent = builder.build();
						
						String packageName = findCustomTabsPackage(MainActivity.this, url);
						
						AppUtils.log(LogLevel.ERROR, "packageName :" + packageName);
						
						if(packageName == null){
							view.loadUrl(url);
						}else{
							customTabsIntent.intent.setPackage(packageName);
							Bundle data = new Bundle();
							data.putString("app", "powerapp");
							customTabsIntent.intent.putExtra(
									Browser.EXTRA_HEADERS, data);
							client.warmup(0L);
							customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
						}
					}
				};
				
				CustomTabsClient.bindCustomTabsService(appContext, findCustomTabsPackage(MainActivity.this, url), connection);
				
				return true;
				
			} else if(url.contains("powerapp://powerappReg")) {					// 회원가입
				
				if(AppConfig.settings.get(AppConfig.KEY_JOIN_MOBILE).equals("false")){
					
					// 모바일 가입 불가 얼럿.
					
					clickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.getId() == R.id.commonAlertDialog_okLayout) {
								AppUtils.dismissDialog();
								dialogShowing = false;
							}
						}
					};
					
					alertMessage = MainActivity.this.getString(R.string.impossibleJoinInMobile_txt);
					
					alertDialog = AppUtils.createAlertDialog(appContext, alertMessage, clickListener, true);
					dialogShowing = true;
					
					alertDialog.show();
					
				} else if(AppConfig.settings.get(AppConfig.KEY_JOIN_IN_APP).equals("YES")) {			// 가입 연결
					
					SessionManager.getInstance().setActivity(MainActivity.this);
					
					String joinUrl = AppConfig.baseUrl + "m/powerapp_join.html";
					
					Intent intent = new Intent(MainActivity.this, CommonWebView.class);
					intent.putExtra("isAd", false);
					intent.putExtra("mUrl", joinUrl);
					intent.putExtra("isJoin", true);
					intent.putExtra("mTitle", MainActivity.this.getString(R.string.btn_join));
					
					MainActivity.this.startActivity(intent);
					mainWebView.goBack();
					
				} else {			// 약관 페이지로 이동
					
					mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
					
				}
				
				return true;
				
			} else if(url.contains("powerapp://login")) {					// 로그인: 앱에 로그인 정보 저장
				
				final PrefStore prefStore = new PrefStore(MainActivity.this);
				
				Uri uri= Uri.parse(url);
				secureKey = uri.getQueryParameter("msecure_key");
				memberKey = uri.getQueryParameter("mkey");
				
                String snsLoginType = uri.getQueryParameter("sns_login_type");
                String returnUrl = uri.getQueryParameter("returnurl");

				String encUserId = uri.getQueryParameter("u_id");
				String encName = uri.getQueryParameter("u_name");
				
				String userId = null; 
				String userName = null;
				try {
					userId = CryptoUtil.decrypt(encUserId, "DECRYPTION_KEY_PLACEHOLDER");
					userName = CryptoUtil.decrypt(encName, "DECRYPTION_KEY_PLACEHOLDER");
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
				
				SessionManager.getInstance().setLoggedIn(true);
				
				String[] split = url.split("&");
				
				if (split == null || split.length == 0) {
					return false;
				} else {
					
					String user_id = null;
					for (int i = 0; i < split.length; i++) {
						if (split[i].contains("user_id")) {
							user_id = split[i].replace("user_id=", "");
						}
					}
					
					if(user_id==null){
						return false;
					}
					String user_name = uri.getQueryParameter("user_name");
					if(user_name == null || user_name.length() == 0) {
						user_name = "";
					}
					
					String decodedUserName = "";
					String decodedUserId = null;
					
					try {
						decodedUserName = URLDecoder.decode(user_name, "EUC-KR");
						decodedUserId = URLDecoder.decode(user_id, "EUC-KR");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					AppUtils.log(LogLevel.ERROR, "decodedUserName : " + decodedUserName);
					
					if(decodedUserId == null) {
						return false;
					}
					
					prefStore.putString("PREF_USER_ID", decodedUserId);
					prefStore.putString("PREF_USER_NAME", decodedUserName);
					
					// 사용자 명, 아이디 표시 유무 설정
					if(AppConfig.settings.get(AppConfig.KEY_SHOW_USER_NAME).equals("Y")){			// 사용자 명, 아이디 필드 저장
						
						userNameText.setText("" + prefStore.getString("PREF_USER_NAME", ""));
						userIdText.setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");
						
					}
					
					if(!(userId == null) && !decodedUserId.equals(userId)) {
						prefStore.putString("PREF_USER_ID", userId);
					}
					
					if(!(userName == null) && !decodedUserName.equals(userName)) {
						prefStore.putString("PREF_USER_NAME", userName);
					}
					
					// 자동로그인 여부 저장
					prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
					
					if(SessionManager.getInstance().isLoggedIn()) {					// 알림 On,Off 서버 동기화
						
						View parentView = MainActivity.this.findViewById(R.id.fl_activity_base_container);
						new ActionLimiter(MainActivity.this, false, parentView).execute(prefStore.getString("PREF_ALIM_VALUE", "N"));
						
					}
					
					new AlarmSyncTask(MainActivity.this, 		// 알림 설정 동기화
							prefStore.getString("PREF_ALIM_VALUE", "N")).execute();
					
					// snsloginType 없을때 캐시 초기화
					if (snsLoginType == null || snsLoginType.length() == 0) {
						mainWebView.clearCache(true);
						flushCookies();
					}
					
					// 로그인 후 이동할 URL
					String returnUrlValue = AppConfig.baseUrl+"m/member.html?type=login&msecure_key="+secureKey+"&mkey="+memberKey+"&auto_login=Y&returnurl="+returnUrl;

                    // sns_login_type 있으면 파라미터 추가
					if(snsLoginType != null && snsLoginType.length() > 0) {
						returnUrlValue = returnUrlValue + "&sns_login_type=" + snsLoginType;
					}

					final String finalUrl = returnUrlValue;
					
					final Map<String, String> headers = new HashMap<>();
					headers.put("PowerApp", "PowerApp");

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainWebView.loadUrl(finalUrl, headers);
						}
					}, 500L);
					
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						CookieManager.getInstance().flush() ;
					else
						CookieSyncManager.getInstance().sync ( ) ;
					
				}
				
				return true;
				
			} else if(url.contains("powerapp://modify")) {			// 정보수정: 아이디, 이름 갱신
				
				final PrefStore prefStore = new PrefStore(MainActivity.this);
				
				Uri uri = Uri.parse(url);
				
				String returnUrl = uri.getQueryParameter("returnurl");
				String user_name = uri.getQueryParameter("user_name");
				
				String encUserId = uri.getQueryParameter("u_id");
				final String encUserName = uri.getQueryParameter("u_name");
				
				String userId = null; 
				String userName = null;
				try {
					userId = CryptoUtil.decrypt(encUserId, "DECRYPTION_KEY_PLACEHOLDER");
					userName = CryptoUtil.decrypt(encUserName, "DECRYPTION_KEY_PLACEHOLDER");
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
				
				if(user_name == null || user_name.length() == 0) {
					user_name = "";
				}

				String decodedUserName = "";
				
				try {
					decodedUserName = URLDecoder.decode(user_name, "EUC-KR");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				AppUtils.log(LogLevel.ERROR, "decodedUserName : " + decodedUserName);
				
				prefStore.putString("PREF_USER_NAME", decodedUserName); 
				
				String userIdOldValue = prefStore.getString("PREF_USER_ID", "");
				
				if(userIdOldValue == null || userIdOldValue.length() == 0)  {
					// 아무것도 하지 않음
				} else {
					if(!userIdOldValue.equals(userId)) {
						prefStore.putString("PREF_USER_ID", userId);
					}
				}
				
				if(!(userName == null) && !decodedUserName.equals(userName)) {			// 이름이 바뀌었을 때
					prefStore.putString("PREF_USER_NAME", userName);
				}
				
				// 로그인 중일 경우만 동기화 처리
				if(SessionManager.getInstance().isLoggedIn()) {					// 알림 On,Off 서버 동기화
					
					View parentView = MainActivity.this.findViewById(R.id.fl_activity_base_container);
					new ActionLimiter(MainActivity.this, false, parentView).execute(prefStore.getString("PREF_ALIM_VALUE", "N"));
					
				}
				
				new AlarmSyncTask(MainActivity.this, 		// 알림 설정 동기화
						prefStore.getString("PREF_ALIM_VALUE", "N")).execute();
				
				mainWebView.loadUrl(AppConfig.baseUrl + returnUrl);
				
			} else if(url.contains("m/product_detail.html")) {
				
				Intent intent = new Intent(MainActivity.this, PopupWebview.class) ;
				intent.putExtra("mTitle", AppUtils.getResString(appContext, R.string.zoomView_txt)) ;
				intent.putExtra("mUrl", url) ;
				
				MainActivity.this.startActivity(intent) ;
				
			} else if(url.startsWith("powerapp://powerappUpload")){									// 파일 업로드
				final Uri uri= Uri.parse(url);
				
				paramStore = new CallbackHolder(MainActivity.this);
				for(int i=0;i<paramStore.size(); i++){							// 콜백 파라미터 저장
					String temp = uri.getQueryParameter(paramStore.getKey(i));
					paramStore.put(paramStore.getKey(i), temp);
				}
				openImagePicker();
				
			} else if(url.startsWith("powerappad://powerappAD")) {							// 광고 링크 열기
				final Uri uri= Uri.parse(url);
				String temp = uri.getQueryParameter("load_url");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(temp));
				MainActivity.this.startActivity(intent);
				return true;
				
			} else if(url.startsWith("lguthepay")) {													// Dacom
				
				try {
					
					Intent intent = parseIntentUri(url);
	                MainActivity.this.startActivity(intent);
	                
                }catch (URISyntaxException e) {
                	
                	e.printStackTrace();
                	
                }catch (ActivityNotFoundException e) {
                	
                	e.printStackTrace();
                	
                }
				
				return true;
				
			} else if(url.contains("ispmobile")) {				// ISP 모바일
				
				try {
					
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				
				} catch (ActivityNotFoundException e) {
				
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
	                MainActivity.this.startActivity(intent);
                
				} catch (URISyntaxException e) {                	
					e.printStackTrace();                	
				}
				
				return true;
				
			} else if(url.startsWith("intent://") && url.contains("lottecard")){									// 롯데카드
				
				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            	String packageStr = "package=";
	            	String packageName = url.substring(url.lastIndexOf("package=")+packageStr.length(), url.indexOf(";end"));
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
					MainActivity.this.startActivity(intent);
	            } catch (URISyntaxException e) {
	            	e.printStackTrace();
	            }
				
				return true;
                
			} else if(url.contains("mpocket.online.ansimclick")){								// 삼성카드

				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					MainActivity.this.startActivity(intent);
	            } catch (URISyntaxException e) {
	            	e.printStackTrace();
	            }

                return true;
                
			} else if(url.startsWith("vguardcheck://")
					|| url.startsWith("vguardstart://")
					|| url.startsWith("vguardend://")
					|| url.startsWith("ahnlabv3mobileplus")
					|| url.startsWith("intent://mvaccine")){							//	백신 앱 (V-Guard, V3, mVaccine)
				
				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            	if(url.startsWith("intent://mvaccine")){
	            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
	            		MainActivity.this.startActivity(intent);
	            	}else{
	            		e.printStackTrace();
	            	}
	            } catch (URISyntaxException e) {
	            	e.printStackTrace();
	            }
				
				return true;
				
			} else if(url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")){				//	신한카드
				
				try {
					
					flushCookies();
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            	
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
					MainActivity.this.startActivity(intent);
	            } catch (URISyntaxException e) {
	            	e.printStackTrace();
	            }
				
				return true;
				
			} else if(url.contains("hdcardappcardansimclick://")){				//	현대카드
				
				try {
					
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
					MainActivity.this.startActivity(intent);
	            } catch (URISyntaxException e) {
	            	e.printStackTrace();
	            }
				
				return true;
				
			} else if(url.startsWith("wallet")){						// 삼성페이
				
				try {
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					MainActivity.this.startActivity(intent);
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				return true;
				
			}  else if(url.startsWith("intent://")) {										// intent:// 로 시작하는 경우 처리. 앱이 없으면 마켓으로 연결
				
				try{
					
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
					
				} catch (ActivityNotFoundException e){
					
					if(url.contains("com.hanaskcard.paycla")) {									// 하나SK카드

						Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        MainActivity.this.startActivity(marketLaunch);

                    } else if( url.contains("com.skp.android.paypin") ) {						// PAYPIN

                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        MainActivity.this.startActivity(marketLaunch);

                    } else if(url.indexOf("intent://citispayapp") > -1) {						// Citispay
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        MainActivity.this.startActivity(marketLaunch);
                    } else {

						try {

                            String yourSeCallBackScheme = url;
                            Intent intent = Intent.parseUri(yourSeCallBackScheme,Intent.URI_INTENT_SCHEME);
                            final String appPackage = intent.getPackage();

                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);

                            // 카카오톡, 카카오스토리, 라인, 밴드는 마켓 대신 설치 안내
                            if(appPackage.equals("com.kakao.talk") || appPackage.equals("com.kakao.story") || appPackage.equals("jp.naver.line.android") || appPackage.equals("com.nhn.android.band")){
                                mainWebView.stopLoading();
                                Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

                                return true;
                            }

                            marketLaunch.setData(Uri.parse("market://details?id="+appPackage));
                            MainActivity.this.startActivity(marketLaunch);

                        }catch (Exception e1){
                            e1.printStackTrace();
                            mainWebView.stopLoading();
                            Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

                            return true;
                        }

					}
					
					e.printStackTrace();
					
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
				
				return true;
				
			} else if( url.startsWith("market://details?id=") ) {	// 구글 플레이 상세페이지 바로 띄움처리
				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MainActivity.this.startActivity(intent);
					
				} catch (ActivityNotFoundException e) {
					
				}
				
				return true;
				
			} else if(url.contains("youtube.com")) {						// 유투브에서 엡으로 연결처리
				
				mainWebView.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setPackage("com.google.android.youtube");
				MainActivity.this.startActivity(intent);
				
				return true;
				
			} else if(url.startsWith("http://") || url.startsWith("https://")) {
				
				return super.shouldOverrideUrlLoading(view, url);
				
			} else if(url.startsWith("intent:kakaolink://send")) {							// 카카오톡
				
				try {
					
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
				
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				
				}
				
				return true;
				
			} else if(url.startsWith("intent:storylink://posting")) {						// 카카오스토리
				
				try {
					
					Intent intent = parseIntentUri(url);
					MainActivity.this.startActivity(intent);
				
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
				
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				
				}
				
				return true;
				
			} else {
				
				try{
					
				Intent intent = parseIntentUri(url);
				MainActivity.this.startActivity(intent);
				
				} catch (ActivityNotFoundException e) {
					
					if( url.indexOf("paypin://") > -1 ) {										// PAYPIN
						
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
	                    MainActivity.this.startActivity(marketLaunch);
						
					} else {
						
						try{
							
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		                    marketLaunch.setData(Uri.parse("market://details?id="+intent.getPackage()));
		                    MainActivity.this.startActivity(marketLaunch);
		                    
						} catch(URISyntaxException e2) {
							
							e2.printStackTrace();
						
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

    public class FullscreenChromeClient extends WebChromeClient {
        private Activity activity = null;
        private View customView;
        private FrameLayout fullscreenContainer;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;

        // Fill the Screen
        private final FrameLayout.LayoutParams fillParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public FullscreenChromeClient(Activity activity) {
            this.activity = activity;
        }

        private void setFullscreen(boolean enabled) {
            Window win = this.activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                if (customView != null) {
                    // Only on leaving fullscreen are the system UI flags the video view set reset.
                    customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            win.setAttributes(winParams);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // we already have an another custom view.
                if (customView != null) {
                    // A second custom view while one is showing is refused at once, so the view
                    // already in fullscreen stays and its callback is kept.
                    callback.onCustomViewHidden();
                    return;
                }

                // Saved so onHideCustomView can restore it after the video closes.
                originalOrientation = activity.getRequestedOrientation();
                // The cast assumes the window's decor view is a FrameLayout.
                FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                fullscreenContainer = new FullscreenContainer(activity);
                fullscreenContainer.addView(view, fillParams);
                fullscreenContainer.setBackgroundColor(Color.BLACK);
                decor.addView(fullscreenContainer, fillParams);
                customView = view;
                setFullscreen(true);
                customViewCallback = callback;
            }
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // A hide with no view showing does nothing, so repeated hides are harmless.
            if (customView == null) {
                return;
            }
            // Hide the custom view.
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            // The container is detached and both fields cleared before the callback fires, so a
            // new custom view shown from inside the callback is not refused.
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            // Restore the original orientation.
            activity.setRequestedOrientation(originalOrientation);
        }

        // Swallows touches so they don't reach the views behind the fullscreen video.
        private class FullscreenContainer extends FrameLayout {
            public FullscreenContainer(Context context) {
                super(context);
            }
            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                // Returning true consumes every touch, so none reach the page underneath.
                return true;
            }
        }
    }
}
