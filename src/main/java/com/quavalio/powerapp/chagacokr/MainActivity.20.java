package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import c.c.b.b_2;
import c.c.b.c_2;
import c.c.b.d_2;
import c.c.b.a.a_2;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppUtils.LogLevel;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.CallbackHolder;
import com.quavalio.powerapp.chagacokr.util.ActionLimiter;
import com.quavalio.powerapp.chagacokr.util.AlarmSyncTask;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements OnClickListener,  OnTouchListener{
	
	private static Context appContext;						// 어플리케이션의 context객체
	
	private FrameLayout baseContainer; 								// 메인 컨테이너
	private LinearLayout containerTop;
	
	public static Dialog alertDialog;								// 알럿다이얼로그
	private DrawerLayout drawerLayout; 								// 드로어 레이아웃
	private TextView titleText;
	private TextView userNameText;									// 사용자 이름
	private TextView userIdText;									// 사용자 아이디
	
	private float touchStartX;
	
	public static JsResult pendingJsResult;							// javascript alert의 결과 저장
	
	public static WebView mainWebView;								// 메인 웹뷰
	
	private CallbackHolder paramStore;
	
	public static boolean dialogShowing = false;					// alertDialog 표시 상태
	
	public static String alertMessage;								// dialog에 메시지

	public static OnClickListener clickListener;
	
	private Bitmap barcodeBitmap;
	
	private String secureKey, memberKey;
	
	private String pendingUrl2 = null;							// 네트워크 오류 시 저장해 두는 URL
	private boolean ignoreNextUrl = false;						// true면 URL 가로채기를 하지 않음
	
	private final Handler handler = new Handler();
	private String lastUrl = null;
	private String currentUrl = null;
	private int retryCount = 0;
	
	private boolean isClickBlocked = false;
	
	private boolean autoLoginFlag = false;
	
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
				
				pendingUrl2 = url;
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
				
				d_2 connection = new d_2() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						
					}
					
					@Override
					public void a(ComponentName name, b_2 client) {
						// Create a custom tab intent
						c_2.a builder = new c_2.a();
						
						a_2 cs = new a_2();
						cs.b(Color.BLACK);
						cs.a(Color.BLACK);
						builder.a(cs.a());

						builder.a(1);
						
						c_2 customTabsIntent = builder.a();
						
						String packageName = findCustomTabsPackage(MainActivity.this, url);
						
						AppUtils.log(LogLevel.ERROR, "packageName :" + packageName);
						
						if(packageName == null){
							view.loadUrl(url);
						}else{
							customTabsIntent.a_4.setPackage(packageName);
							Bundle data = new Bundle();
							data.putString("app", "powerapp");
							customTabsIntent.a_4.putExtra(
									Browser.EXTRA_HEADERS, data);
							client.a(0L);
							customTabsIntent.a(MainActivity.this, Uri.parse(url));
						}
					}
				};
				
				b_2.a(appContext, findCustomTabsPackage(MainActivity.this, url), connection);
				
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
					
					alertDialog = AppUtils.showDialog(appContext, alertMessage, clickListener, true);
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
						ActionLimiter limiter = new ActionLimiter(MainActivity.this, false,
								parentView);							
						
						try {
							limiter.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						
					}
					
					AlarmSyncTask alarmSyncTask = new AlarmSyncTask(MainActivity.this, 		// 알림 설정 동기화
							prefStore.getString("PREF_ALIM_VALUE", "N"));
					
					alarmSyncTask.execute();
					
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
					
					final Map headers = new HashMap();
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
				
				String oldEncUserId = uri.getQueryParameter("u_id");
				final String oldEncUserName = uri.getQueryParameter("u_name");
				
				String userId = null; 
				String userName = null;
				try {
					userId = CryptoUtil.decrypt(oldEncUserId, "DECRYPTION_KEY_PLACEHOLDER");
					userName = CryptoUtil.decrypt(oldEncUserName, "DECRYPTION_KEY_PLACEHOLDER");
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
					ActionLimiter limiter = new ActionLimiter(MainActivity.this, false,
							parentView);							
					
					try {
						limiter.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					
				}
				
				AlarmSyncTask alarmSyncTask = new AlarmSyncTask(MainActivity.this, 		// 알림 설정 동기화
						prefStore.getString("PREF_ALIM_VALUE", "N"));
				
				alarmSyncTask.execute();
				
				mainWebView.loadUrl(AppConfig.baseUrl + returnUrl);
				
			} else if(url.contains("m/product_detail.html")) {
				
				Intent intent = new Intent(MainActivity.this, PopupWebview.class) ;
				intent.putExtra("mTitle", AppUtils.getResString(appContext, R.string.zoomView_txt)) ;
				intent.putExtra("mUrl", url) ;
				
				MainActivity.this.startActivity(intent) ;
				
			} else if(url.startsWith("powerapp://powerappUpload")){									// 파일 업로드
				final Uri uri= Uri.parse(url);
				
				paramStore = new CallbackHolder(MainActivity.this);
				for(int i=0;i<paramStore.getKeyCount(); i++){							// 콜백 파라미터 저장
					String temp = uri.getQueryParameter(paramStore.getKey(i));
					paramStore.putValue(paramStore.getKey(i), temp);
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
}
