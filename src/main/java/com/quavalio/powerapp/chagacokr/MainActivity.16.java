package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.LoadingDialog;
import com.quavalio.powerapp.chagacokr.util.CallbackHolder;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
	private static Context appContext;
	public static WebView mainWebView;

	public static boolean dialogShowing;
	public static Dialog alertDialog;
	public static String alertMessage;
	public static View.OnClickListener clickListener;

	private CallbackHolder paramStore;

	private TextView userNameText;
	private TextView userIdText;
	private TextView badgeText;

	private LinearLayout cartBar;
	private LinearLayout reserveLayout;
	private LinearLayout emoneyLayout;
	private LinearLayout pointLayout;
	private LinearLayout couponLayout;

	private TextView reserveText;
	private TextView emoneyText;
	private TextView pointText;
	private TextView couponText;

	private DrawerLayout drawerLayout;

	public enum PageState {
		NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
	}

	private Bitmap barcodeBitmap;

	private PageState currentPage = PageState.NONE;
	private boolean isClickBlocked = false;
	private boolean autoLoginFlag = false;
	private boolean isShrunk = false;

	private ValueCallback<String> valueCallback = new ValueCallback<String>() {

		@Override
		public void onReceiveValue(String value) {
			AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
		}
	};

	@SuppressLint("HandlerLeak")
	public class WebMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1 is handled; any other what value is ignored.
			if (msg.what == 1) {
				String resultCode = (String) msg.obj;
				try {
					JSONObject json_data = new JSONObject(resultCode);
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
						AppUtils.runScript(mainWebView, return_param, valueCallback);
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
						alertDialog = AppUtils.showAlertDialog(appContext, alertMessage, clickListener, true);
						dialogShowing = true;
						alertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// a non-JSON message is handed to the web page as a chat callback
					if (resultCode != null && currentPage == PageState.COMPLETE) {
						mainWebView.evaluateJavascript("barotalkCallBackMessage(" + JSONObject.quote(resultCode) + ");", null);
						currentPage = PageState.NONE;
						paramStore.getCallbacks().clear();
					}
				}
			}
		}
	}

	private LinearLayout alimButton;
	private LinearLayout closeLayout;

	private LinearLayout headerLayout2;
	private float touchStartX;

	private EditText managerEndInput;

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

						cartBar.setVisibility(View.VISIBLE);

						reserveLayout.setVisibility(View.GONE);
						pointLayout.setVisibility(View.GONE);
						emoneyLayout.setVisibility(View.GONE);
						couponLayout.setVisibility(View.GONE);

						// The bar is hidden only when all four values are empty. If any one is
						// present, the bar stays visible.
						if ((userPoint == null || userPoint.isEmpty()) && (userReserve == null || userReserve.isEmpty()) && (userEmoney == null || userEmoney.isEmpty()) && (userCoupon == null || userCoupon.isEmpty())) {
							cartBar.setVisibility(View.GONE);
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
					// the server returned. get() waits on this thread for the task to finish.
					if (!curValue.equals(finalFCM_ALIM_VALUE)) {

						View baseContainer = findViewById(R.id.fl_activity_base_container);
						AsyncTask<String, Void, Boolean> actionLimiter = new ActionLimiter(MainActivity.this, false, baseContainer);
						try {
							actionLimiter.execute(new String[]{ps.getString("PREF_ALIM_VALUE", "N")}).get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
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
}
