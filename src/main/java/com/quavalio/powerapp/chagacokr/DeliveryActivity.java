/*
 * Shows a delivery list page in a WebView and fills it with delivery data fetched from the server.
 * onCreate loads the page with a country query parameter, and each finished page load starts a
 * DeliveryTask. The task posts a request covering the last three months for the stored user, then
 * passes the returned JSON array to the page's insertData function. JavaScript alert and confirm
 * calls are shown as app dialogs, and the page is answered through its JsResult when a dialog
 * button is tapped.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.LoadingDialog;
import com.quavalio.powerapp.chagacokr.util.PrefStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends Activity {

	/**
	 * onCreate appends the country query string, so after creation this holds the full page URL.
	 */
	private String deliveryUrl = "https://pushapp.example/api/delivery/delivery.html";
	private WebView webView;
	/**
	 * Last JSON array text sent to the page. If a fetch yields no data, this earlier value is
	 * resent, or null before any successful fetch, so the page receives insertData(null).
	 */
	private String deliveryJson;
	/**
	 * Set while a JavaScript alert dialog is open and cleared when its OK button is tapped.
	 */
	private boolean alertShowing;
	private Dialog alertDialog = null;
	private String alertMessage = null;
	private View.OnClickListener alertClickListener = null;

	/**
	 * Only logs whatever value the evaluated script returns; nothing else acts on it.
	 */
	private ValueCallback<String> mValueCallback = new ValueCallback<String>(){//웹뷰용 교차통신용 콜백 객체- 안드로이드와 자바스크립트간의 통신( 서버 API의 결과값을 웹 다시 넘겨줄때  )
		@Override
		public void onReceiveValue(String value) {
			AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);

		webView = (WebView) findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// onPageFinished fires for every completed load, so each navigation inside the WebView
		// starts another delivery fetch.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				//배송 조회를 위해서 웹뷰를 넘겨준다.
				DeliveryTask deliveryTask = new DeliveryTask(DeliveryActivity.this, view);
				deliveryTask.execute();
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){//자바스크립트의 alert, confirm 창을 앱 다이얼로그로 띄운다

			// Returning true tells the WebView the app handles the alert, so the page's script
			// stays blocked until result.confirm() is called from the OK button.
			@Override
			public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {//JS에서 Alert창을 띄우게 되면 發화 된다.

				alertClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View viewDialog) {
						switch (viewDialog.getId()) {
							case R.id.commonAlertDialog_okLayout: {
								AppUtils.dismissAlertDialog();
								// Releases the page script that is waiting on the alert.
								result.confirm();
								alertShowing = false;
								break;
							}
						}
					}
				};

				alertMessage = message;

				alertDialog = AppUtils.createAlertDialog(DeliveryActivity.this, alertMessage, alertClickListener, true);
				alertShowing = true;

				alertDialog.show();

				return true;
			}

			// OK answers the page's confirm() with true through result.confirm(), and cancel
			// answers false through result.cancel(). Clicks on other view ids leave the page
			// waiting.
			@Override
			public boolean onJsConfirm(WebView view, final String url, final String message, final JsResult result) {//JS에서 Confirm창을 띄우게 되면 發화 된다.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View viewDialog) {
						switch (viewDialog.getId()) {
							case R.id.commonConfirmDialog_okLayout: {
								AppUtils.dismissConfirmDialog();
								result.confirm();
								break;
							}
							case R.id.commonConfirmDialog_cancelLayout: {
								AppUtils.dismissConfirmDialog();
								result.cancel();
								break;
							}
						}
					}
				};
				Dialog dialog = AppUtils.createConfirmDialog(DeliveryActivity.this, message, clickListener, true);
				dialog.show();
				return true;
			}

		});

		PrefStore prefStore = new PrefStore(this);
		String currentLocale = prefStore.getString("PREF_SAVED_LOCALE", null);

		// With no saved locale the page loads as delivery.html?country=kr.
		if (currentLocale == null) {
			currentLocale = "kr";
		}

		deliveryUrl += "?country=" + currentLocale;
		webView.loadUrl(deliveryUrl);
	}

	/**
	 * Work is split across threads: onPreExecute shows a loading dialog on the UI thread,
	 * doInBackground makes the network call, and onPostExecute hands the data to the WebView and
	 * closes the dialog.
	 */
	private class DeliveryTask extends AsyncTask<Void, Void, ArrayList<String>> {

		private DeliveryActivity activity;
		private LoadingDialog progressDialog;
		private ArrayList<String> resultList = new ArrayList<String>();
		private JSONArray deliveryData;
		private DeliveryActivity activityRef;
		private WebView webView;

		public DeliveryTask(DeliveryActivity activity, WebView webView) {
			this.activity = activity;
			this.activityRef = activity;
			this.webView = webView;
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {

			HttpClient httpClient = new HttpClient();

			PrefStore prefStore = new PrefStore(this.activity);
			String userId = prefStore.getString("PREF_USER_ID", "");

			//Base64로 인코딩 해줌
			userId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

			// The first three entries of this list are joined into startDate.
			ArrayList<String> threeMonthsAgo = AppUtils.getPastDate(3);

			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the +1 below. For example, month 2 (March) and
			// day 5 become "03" and "05", so endDate is the year followed by "0305".
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);

			String monthText = String.valueOf(month + 1);

			if(monthText.length() == 1) {
				monthText = "0" + String.valueOf(month + 1);
			} else {
				monthText = String.valueOf(month + 1);
			}

			String dayText = String.valueOf(day);
			if(dayText.length() == 1) {
				dayText = "0" + String.valueOf(day);
			} else {
				dayText = String.valueOf(day);
			}

			String tempKey = AppUtils.getDeviceKey(activityRef);
			String strTemp = tempKey + "|make_delivery";
			// If encryption throws, encTemp keeps the unencrypted text and the request still goes
			// out with it.
			String encTemp = strTemp;

			try {
				encTemp = CryptoUtil.encrypt(strTemp, "ENCRYPTION_KEY_PLACEHOLDER");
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

			String endDate = String.valueOf(year) + monthText + dayText;
			String startDate = threeMonthsAgo.get(0) + threeMonthsAgo.get(1) + threeMonthsAgo.get(2);

			String urlAddress = AppConfig.serverUrl + "/list/API/powerapp_info.html";

			List<NameValuePair> param = new ArrayList<NameValuePair>();

			// Test mode sends a fixed admin id and no m_key.
			if (AppConfig.isTestMode) {
				param.add(new BasicNameValuePair("admin_id", "test_admin"));
				param.add(new BasicNameValuePair("type", "find_delivery"));
				param.add(new BasicNameValuePair("user_id", userId));
				param.add(new BasicNameValuePair("start_date", startDate));
				param.add(new BasicNameValuePair("end_date", endDate));
			} else {
				param.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
				param.add(new BasicNameValuePair("type", "find_delivery"));
				param.add(new BasicNameValuePair("user_id", userId.replace("\n", "")));
				param.add(new BasicNameValuePair("start_date", startDate));
				param.add(new BasicNameValuePair("end_date", endDate));
				param.add(new BasicNameValuePair("m_key", encTemp.replace("\n", "")));
			}

			String urlData = httpClient.request(urlAddress, 2, param);
			JSONObject jsonData;

			// A null response, a missing key or a JSON parse failure leaves deliveryData null.
			// resultList is returned empty in every case, so onPostExecute relies on deliveryData
			// instead of its argument.
			if (urlData != null) {

				try {

					jsonData = new JSONObject(urlData);

					Boolean result = Boolean.valueOf(jsonData.getString("result"));
					String msg = jsonData.getString("msg");
					String data = jsonData.getString("data");

					deliveryData = (JSONArray) jsonData.get("data");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {

			//리스트가 비었는지 아닌지 여부 판단
			if(deliveryData == null) {
				AppUtils.evaluateJavascript(this.webView, "javascript:insertData(" + deliveryJson + ")", mValueCallback);
			} else {
				deliveryJson = deliveryData.toString();
				AppUtils.evaluateJavascript(this.webView, "javascript:insertData(" + deliveryJson + ")", mValueCallback);
			}

			// Closes the loading dialog shown in onPreExecute once the data has been handed to the
			// page.
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {

			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			this.progressDialog = LoadingDialog.show(activityRef, "", "", true, false, null);
		}
	}
}
