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

/**
 * This turns off the lint API-level check for the whole class, so calls newer than the minimum SDK
 * are not flagged anywhere in it.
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

	private static Context appContext;
	/**
	 * These static fields are shared by every instance of the activity. A newer instance
	 * overwrites what an older one set.
	 */
	public static WebView mainWebView;
	public static long lastBackPressMillis;
	public static long pageLoadStartMillis;
	public static boolean dialogShowing;
	public static Dialog alertDialog;
	public static String alertMessage;
	public static JsResult pendingJsResult;
	public static View.OnClickListener clickListener;
	private LinearLayout topBarLayout;
	private AppWebView subWebView;
	private LinearLayout bottomBarLayout;
	private ImageView popupCloseImage;
	private LinearLayout menuLayout;
	private LinearLayout popupLayout;
	private LinearLayout contentLayout;
	private ValueCallback<Uri[]> filePathCallback;
	private ProgressBar progressBar;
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
	private ArrayList<String> pendingUrls;
	private TextView shareText;
	private LinearLayout alarmLayout;
	private LinearLayout searchLayout;
	private com.quavalio.powerapp.chagacokr.util.ConfirmDialog confirmDialog;
	private TextView searchText;
	private LinearLayout noticeLayout;
	private LinearLayout pushLayout;
	private ImageView logoImage;
	private TextView startTimeText;
	private TextView endTimeText;
	private String directLink;
	private String categoryUrl;
	private LinearLayout errorLayout;
	private String initialUrl;
	private String fallbackUrl;
	private String lastUrl;
	private ValueCallback<Uri> uploadMessage;
	private TextView errorText;
	private LinearLayout retryButton;
	private String currentUrl;
	private AlimRefreshReceiver alarmReceiver;
	private String fileName;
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
	private DrawerLayout drawerLayout;
	private EditText passwordInput;
	private ImageView menuIcon;
	private LinearLayout loginButton;
	private CoordinatorLayout.f floatingParams;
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
	private AppWebView popupWebView;
	private String pendingUrl = null;
	private boolean onWebScreen = false;
	private Dialog progressDialog = null;
	private long appWillStop = 0L;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Work
	 * posted through it therefore runs on that thread.
	 */
	private final Handler handler = new Handler();
	private ArrayList<String> urlList = new ArrayList<>();
	private String callback = null;
	boolean isFirstLoad = false;
	private boolean drawerToggling = false;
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
	private int retryCount = 0;
	private boolean isFullScreen = false;
	private int loadCount = 0;
	private boolean isDragging = false;
	private int dragCount = 0;
	private String secureKey = null;
	private int topMargin = 0;
	private boolean isLoading = false;
	private boolean isReloading = false;
	private boolean isPopupShowing = false;
	private boolean isBackPressed = false;
	private Dialog jsDialog = null;
	private String jsMessage = null;
	private JsResult jsResult = null;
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
			MainActivity.this.setAlarmTime("1", hourOfDay, minute);
		}
	};
	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
			MainActivity.this.setAlarmTime("2", hourOfDay, minute);
		}
	};
	private ValueCallback<String> valueCallback = new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String value) {
			// This callback only logs the value it receives. Nothing else reads it.
			AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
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
}
