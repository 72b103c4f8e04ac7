package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.chagacokr.json.JsonObject;
import com.quavalio.powerapp.chagacokr.json.JsonParser;
import com.quavalio.powerapp.chagacokr.json.JsonResult;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

// MainActivity 의 JavaScript 브리지: 웹페이지에서 호출하는 로그인, 로그아웃, 푸시, 알림 처리
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity
		implements
		View.OnClickListener,
		View.OnTouchListener
{
	// 01. Enum 관련
	public enum PageState
	{
		NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
	}

	// 06. WebView 관련
	public static WebView mainWebView;
	public static JsResult pendingJsResult;
	private final Handler handler = new Handler();
	// 14. Page, Location 관련
	private String initialUrl = null;

	// 03. TextView 관련
	private TextView userNameText;
	private TextView userIdText;
	private TextView subtitleText;

	// 16. DrawerLayout 관련
	private DrawerLayout drawerLayout;

	private float touchStartX;

	// 11. AppWebView 관련
	private AppWebView childWebView;

	// 14. Page, Location 관련
	private String fallbackUrl = "";
	private PageState currentPage = PageState.NONE;
	private String pendingUrl = null;
	private String appVersion = null;
	private String cachedPath = null;
	private String lastUrl = null;
	private String itemNo = null;
	private String currentUrl = null;
	private boolean isClickBlocked = false;
	private boolean autoLoginFlag = false;
	private boolean alimEnabled = false;

	// 17. Listener, ValueCallback 관련
	private ValueCallback<String> valueCallback = new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String s)
		{
			AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
		}
	};

	private SessionManager actionHandler;

	private EditText managerStartInput;

	private FrameLayout contentFrame;
	private LinearLayout headerLayout2;
	private LinearLayout barcodeInfoLayout;
	private Bitmap barcodeBitmap;

	private static Context appContext;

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
					if (Build.VERSION.SDK_INT >= 31) {
						Snackbar.make(findViewById(R.id.fl_activity_base_container), message, 0).g();
					} else {
						AppUtils.showToast(MainActivity.this, message);
					}
				}

				AlarmSyncTask alarmSyncTask = new AlarmSyncTask(MainActivity.this,
						prefStore.getString("PREF_ALIM_VALUE", "N"));
				alarmSyncTask.execute();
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
				AsyncTask<String, Void, Boolean> s = new ActionLimiter(MainActivity.this, false, view);
				try {
					s.execute(alimString).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}

			AlarmSyncTask alarmSyncTask = new AlarmSyncTask(MainActivity.this,
					prefStore.getString("PREF_ALIM_VALUE", "N"));
			alarmSyncTask.execute();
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
					AppUtils.runJavascript(childWebView, "javascript:window.close();", valueCallback);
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
					String value = fallbackUrl;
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
										if (cMname != null && cMname.isEmpty()) {
											cname = (cSname == null || !cSname.isEmpty()) ? cMname : cSname;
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
							AppUtils.getString(appContext, R.string.alimCheckAfterLogin_txt), 0).show();
					String cur_url = "";
					try {
						cur_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					mainWebView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url=" + cur_url);
				}
				actionHandler.setPushType(SessionManager.PushType.NONE);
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
}
