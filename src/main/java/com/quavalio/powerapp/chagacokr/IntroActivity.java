/*
 * Acts as the launch screen: it checks the app settings, asks for the runtime permissions the
 * Android version needs, then forwards to MainActivity. onCreate either shows a blocking failure
 * dialog or calls checkPermissions. checkPermissions either shows a consent panel, whose OK button
 * calls requestPermissions with code 128, or, when everything is already granted, runs
 * setUserAgent, saveLaunchTime and initialize directly. onRequestPermissionsResult resumes that
 * same sequence after a grant. initialize copies the launching Intent into fields and starts the
 * one-time install referrer lookup, and goToMain passes those fields to MainActivity as extras and
 * finishes this screen.
 */
package com.quavalio.powerapp.chagacokr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.ConfirmDialog;
import com.quavalio.powerapp.chagacokr.util.ReferrerLinkTask;
import com.quavalio.powerapp.chagacokr.util.PrefStore;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class IntroActivity extends Activity {
	
	private LinearLayout permissionLayout;
	private LinearLayout gpsLayout;
	private LinearLayout pushLayout;
	private TextView okText;
	private TextView midText;
	private TextView mid2Text;
	private TextView mid3Text;
	
	/**
	 * directLink, keyword, statusFlag and noticeClick are the values goToMain forwards as extras;
	 * they stay null or false when the launch Intent carries none of them.
	 */
	private String directLink=null;
	private String keyword=null;
	private PrefStore prefs;

	//권한설정 성공여부
	private boolean permissionsGranted = false;
	private boolean statusFlag = false;
	// 푸쉬 클릭 주소
	private String noticeClick  = null;
	/**
	 * Only checked for presence together with directLink, to decide whether directLink must be
	 * rebuilt from the raw URI.
	 */
	private String deepLink;
    /**
     * dialog, failMessage and okListener are kept with this flag so onConfigurationChanged can
     * rebuild the settings-failure dialog with the same text and handler.
     */
    private boolean dialogShowing = false;
    private Dialog dialog = null;
    private String failMessage = null;
    private boolean installReferrerFinished;
    //알럿의 메세지중 ok 클릭했을때 실행
    private OnClickListener okListener = null;

	public IntroActivity() {
		// confirm callback, created but not kept
		new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				goToMain();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		permissionLayout = findViewById(R.id.permission_linear);
		pushLayout = findViewById(R.id.push_linear);
		gpsLayout = findViewById(R.id.gps_linear);
		okText = findViewById(R.id.ok_txt);
		midText = findViewById(R.id.mid_txt);
		mid2Text = findViewById(R.id.mid2_txt);
		mid3Text = findViewById(R.id.mid3_txt);
		TextView title3Txt = findViewById(R.id.mid3_title_txt);
		View view1 = findViewById(R.id.view1);
		View view2 = findViewById(R.id.view2);
		View view3 = findViewById(R.id.view3);
		
		midText.setText(getResources().getString(R.string.app_name)+" 앱을 실행하기 위해서는 다음의 권한을 " +
			"허용해 주셔야 합니다.");
		mid2Text.setText("‘필수 접근권한’은 "+getResources().getString(R.string.app_name)+" 앱 실행을 위해 반드시 필요합니다.\n권한을 허용하지 않은 경우 앱 실행이 종료됩니다."); //권한이 없을 시 이어 질 문장
		
		// Opens the system app-details screen for this package, where the user can grant
		// permissions by hand.
		mid3Text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
			    intent.addCategory(Intent.CATEGORY_DEFAULT);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
				
			}
		});

		AppUtils.log(AppUtils.LogLevel.INFO, "onCreate++");
		AppUtils.checkLoginState(getApplicationContext());
		
		/* 설정 관련 */
		prefs = new PrefStore(this);
				
		// When settings are invalid, the permission flow never starts; the intro image and a
		// failure dialog are the only outcome.
		if(!AppUtils.isSettingValid(this)) {
			ImageView introView = (ImageView) findViewById(R.id.intro_layout);
			// A stored random intro image URL takes priority; otherwise the image is loaded from a
			// fixed path built from SHOP_URL and SHOP_ID.
			String randomIntroUrl = prefs.getString("PREF_INTRO_RANDOM_IMG", null);
			if(randomIntroUrl != null) {
				ImageLoader.getInstance().displayImage(randomIntroUrl, introView, AppUtils.getImageOptions());
			} else {
				String imageUrl = AppConfig.SHOP_URL+"shopimages/"+AppConfig.SHOP_ID+"/powerapp_intro_android.png";
				ImageLoader.getInstance().displayImage(imageUrl, introView, AppUtils.getImageOptions());
			}

			failMessage = AppUtils.getResString(this, R.string.setting_fail);

            // Only a click whose view id is the OK layout closes every activity and this one;
            // clicks from other views reach this listener and are ignored.
            okListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                  if ( v.getId()== R.id.commonAlertDialog_okLayout) {
						AppUtils.finishAllActivities();
                        finish();
						dialogShowing = false;
                    }
                }
            };
            dialog = AppUtils.createAlertDialog(this, failMessage, okListener, false);
			dialogShowing = true;
            dialog.show();
       	} else {
			checkPermissions();
		}
	}

	@SuppressLint("NewApi")
	private void checkPermissions() {
		// The GPS row is always hidden; only the permission panel and, on the newest branch, the
		// push row can become visible.
		gpsLayout.setVisibility(View.GONE);
		PrefStore prefs = new PrefStore(this);
		// PREF_IS_CHECK_PERMISSION becomes true once a POST_NOTIFICATIONS result has arrived or
		// all requested permissions were granted, so the notification prompt is not repeated.
		Boolean permissionChecked = prefs.getBoolean("PREF_IS_CHECK_PERMISSION", false);

		// Up to API 29 the app needs READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE; when both are
		// granted it skips the panel and continues straight away.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
				permissionLayout.setVisibility(View.VISIBLE);

				// clickEnabled lets only the first tap post a request; the shown code never sets
				// it back to true, so later taps do nothing.
				okText.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(clickEnabled){
							clickEnabled = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPermissions(new String[]{
											Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
									}, 128);
								}
							},100);
						}
					}
				});
			} else {
				setUserAgent();
				saveLaunchTime();
				initialize();
			}

		} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
			// Because && binds tighter than ||, !permissionChecked qualifies only the
			// POST_NOTIFICATIONS test; any missing phone or media permission always shows the
			// panel.
			if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !permissionChecked ) {
				permissionLayout.setVisibility(View.VISIBLE);
				pushLayout.setVisibility(View.VISIBLE);

				okText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(clickEnabled){
							clickEnabled = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// permissionChecked was read before the click, so after a
									// notification answer has been recorded the request leaves
									// POST_NOTIFICATIONS out.
									if(permissionChecked) {
										requestPermissions(new String[]{
												Manifest.permission.READ_PHONE_NUMBERS,
												Manifest.permission.READ_MEDIA_VIDEO,
												Manifest.permission.READ_MEDIA_IMAGES,
												Manifest.permission.READ_MEDIA_AUDIO
										},  128);
									} else {
										requestPermissions(new String[]{
												Manifest.permission.READ_PHONE_NUMBERS,
												Manifest.permission.READ_MEDIA_VIDEO,
												Manifest.permission.READ_MEDIA_IMAGES,
												Manifest.permission.READ_MEDIA_AUDIO,
												Manifest.permission.POST_NOTIFICATIONS
										}, 128);
									}
								}
							},100);
						}
					}
				});
			} else {
				setUserAgent();
				saveLaunchTime();
				initialize();
			}
		} else {
			if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
				permissionLayout.setVisibility(View.VISIBLE);

				okText.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(clickEnabled){
							clickEnabled = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPermissions(new String[]{
											Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE
									}, 128);
								}
							},100);
						}
					}
				});
			} else {
				setUserAgent();
				saveLaunchTime();
				initialize();
			}
		}
	}
	
	/**
	 * Runs only after the required permissions are in place, either already granted or just
	 * granted in onRequestPermissionsResult.
	 */
	private void initialize( ) {
		
		PrefStore prefStore = new PrefStore(IntroActivity.this);
		prefStore.getString("PREF_LAUNCH_TIME","");

		//퍼미션 권한이 부여 되었는지, 앱의 첫 실행 여부
		AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.INITVALUE  : " + AppConfig.INIT_VALUE);
		// INIT_VALUE is static, so this check runs once per process; later entries into this
		// activity skip straight to the Intent handling.
		if(!AppConfig.INIT_VALUE) {
			// Re-checks the phone permission of the matching API range and closes the screen with
			// a message when it is missing.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					//당신의 권한이 허용되어 있지 않습니다.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
					} else {
						Snackbar.make(findViewById(R.id.permission_linear), AppUtils.getResString(getApplicationContext(), R.string.loginActivityNoAgreeUsePermissionStr), Snackbar.LENGTH_SHORT).show();
					}
					finish();

				}
			} else {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
					//당신의 권한이 허용되어 있지 않습니다.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
					} else {
						Snackbar.make(findViewById(R.id.permission_linear), AppUtils.getResString(getApplicationContext(), R.string.loginActivityNoAgreeUsePermissionStr), Snackbar.LENGTH_SHORT).show();
					}
					finish();

				}
			}
			try {
				AppConfig.INIT_VALUE = true;
			} catch (SecurityException e) {
				e.printStackTrace();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					Snackbar.make(findViewById(R.id.permission_linear), AppUtils.getResString(getApplicationContext(), R.string.loginActivityNoAgreeUsePermissionStr), Snackbar.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}

		Intent intent = getIntent();

		/* 인스톨 리퍼러 발송을 1회만 실행 */
		installReferrerFinished = prefs.getBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", false);

		// The referrer lookup runs asynchronously; goToMain below does not wait for its callback.
		if(!installReferrerFinished) {
			// Create the referrer client
			final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					switch (responseCode) {
						case InstallReferrerClient.InstallReferrerResponse.OK:
							// Connection established.
							try {
								ReferrerDetails details = referrerClient.getInstallReferrer();

								String referrerUrl = details.getInstallReferrer();

								// Only referrers containing "powerapp_" are forwarded, with that
								// marker removed, to ReferrerLinkTask with its flag set to true.
								if (referrerUrl != null && referrerUrl.contains("powerapp_")) {
									referrerUrl = referrerUrl.replace("powerapp_", "");
									AppUtils.log(AppUtils.LogLevel.ERROR, referrerUrl);
									new ReferrerLinkTask(IntroActivity.this, referrerUrl, true).start();
								}

								// The done flag is saved only on a successful OK response;
								// FEATURE_NOT_SUPPORTED or SERVICE_UNAVAILABLE leave it false, so
								// the lookup is attempted again on the next launch.
								installReferrerFinished = true;
								prefs.putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", installReferrerFinished);
								referrerClient.endConnection();
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
							// API not available on the current PlayStore app.
							break;
						case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
							// Connection couldn't be established.
							break;
					}
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
				}
			});
		}
			// A data URI takes priority over a direct_link extra; either one sets statusFlag, and
			// neither clears it.
			if(intent != null) {
				Uri uriData = getIntent().getData();
				if(uriData != null) {
					statusFlag = true;
					directLink = uriData.getQueryParameter("direct_link");
					deepLink = uriData.getQueryParameter("dplink");

					if(directLink != null && deepLink != null) {
						String url = uriData.toString();
                		String target = "dplink=deeplink";
						String[] arrUrl = url.split("&");

						for(int i=0; i < arrUrl.length; i++){
							if(arrUrl[i].equals(target)){
								break;
							}

							if(i > 0){
								directLink = directLink + "&" + arrUrl[i];
							}
						}
					}

					// 샵키워드값 받기
					try {
						// The param value is Base64-decoded, read as UTF-8, then URL-decoded as
						// EUC-KR. Any exception is caught, and keyword keeps whatever was last
						// assigned, e.g. null when param is absent.
						keyword = uriData.getQueryParameter("param");
						byte[] temp = Base64.decode(keyword, Base64.DEFAULT);
						keyword = new String(temp,"UTF-8");
						keyword = URLDecoder.decode(keyword,"EUC-KR");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 광고 유입 체크
					if(directLink != null && directLink.contains("referrer_")) {
						String referrerUrl = directLink.replace("referrer_", "");
						new ReferrerLinkTask(this, referrerUrl, false).start();
					}
				} else if (intent.getStringExtra("direct_link") != null) {
					statusFlag = true;
					directLink =  intent.getStringExtra("direct_link");
				} else {
					statusFlag = false;
				}
			}
		// A noticlick extra is kept in noticeClick and also overwrites PREF_LAUNCH_TIME, replacing
		// the timestamp saveLaunchTime stored earlier.
		if(intent.getStringExtra("noticlick") != null) {
			prefStore.putString("PREF_LAUNCH_TIME", noticeClick = intent.getStringExtra("noticlick"));
		}

		goToMain();
	}
	
	/**
	 * Builds the MainActivity Intent from the fields filled by initialize; null fields are passed
	 * as null extras.
	 */
	private void goToMain() {
		AppUtils.log(AppUtils.LogLevel.ERROR, "intro onIntent()");			
		final Intent intent = new Intent(this, MainActivity.class);
		
		intent.putExtra("direct_link", directLink);
		intent.putExtra("keywordParam", keyword);
		intent.putExtra("status",statusFlag);
		intent.putExtra("noticlick",noticeClick);

		// CLEAR_TOP with NEW_TASK keeps one MainActivity on top of the task instead of stacking
		// another over old screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		//권한설정확인후 이동
		if(permissionsGranted) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
					finish();
				}
			}, 200);
		} else {
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds a string such as SHOP_ID/1.0 (package; Android 13; 5; model). If the package lookup
	 * fails, the version name and code stay empty, giving "SHOP_ID/ (package; Android 13; ;
	 * model)".
	 */
	private void setUserAgent() {
		String appVer ="";
		String verCode="";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVer = packageInfo.versionName;
			verCode= String.valueOf(packageInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String app = getPackageName();

		AppConfig.USER_AGENT = AppConfig.SHOP_ID+"/"+appVer+" ("+app+"; Android "+Build.VERSION.RELEASE+"; "+verCode+"; "+ Build.MODEL+")";
	}

	/**
	 * Stores the launch moment as a 14-digit yyyyMMddHHmmss string under PREF_LAUNCH_TIME.
	 */
	private void saveLaunchTime() {
		PrefStore prefStore = new PrefStore(IntroActivity.this);

		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		String today = simpleDate.format(new Date());
		AppUtils.log(AppUtils.LogLevel.ERROR, "launch Time  : " + today);
		prefStore.putString("PREF_LAUNCH_TIME", today);
	}

	/**
	 * When the activity handles a configuration change itself, an open failure dialog is dismissed
	 * and recreated, so it stays on screen with the same message and OK handler.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(dialogShowing) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = AppUtils.createAlertDialog(this, failMessage, okListener, false);
			dialogShowing = true;
			dialog.show();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shared by all three OK listeners in checkPermissions, so one request is issued per activity
	 * instance.
	 */
	private boolean clickEnabled = true;

	/**
	 * Every branch of checkPermissions uses request code 128; other codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 128:

				final int numOfRequest = grantResults.length;

				// Starts as granted and is cleared by the first denied permission other than
				// POST_NOTIFICATIONS; an empty result array leaves it true.
				permissionsGranted = true;
				for (int i = 0; i < numOfRequest; i++) {
					// Any answer to the notification prompt, granted or denied, is recorded so
					// checkPermissions will not ask for it again.
					if(Objects.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
						// 안드로이드 13이상 푸시 권한 체크 (거부시 재요청 방지)
						PrefStore prefs = new PrefStore(IntroActivity.this);
						prefs.putBoolean( "PREF_IS_CHECK_PERMISSION", true);
					}
					// & 연사자는 앞의 값이 FALSE라면 뒤의 구문을 실행하지않음
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED && !Objects.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
						permissionsGranted = false;
						break;
					}
				}

				if (permissionsGranted) {
					PrefStore prefs = new PrefStore(IntroActivity.this);
					prefs.putBoolean( "PREF_IS_CHECK_PERMISSION", true);
					// The stored token is sent only when it is non-empty; a missing token skips
					// the send and start-up continues.
					String tokenId = prefs.getString("PREF_TOKEN_VALUE", "");

					if(tokenId != null && !tokenId.isEmpty()) {
						AppUtils.sendToken(getApplicationContext(), tokenId, true, true);
					}

					// Same order as the already-granted path in checkPermissions: user agent,
					// launch time, then initialize, which ends in goToMain.
					setUserAgent();
					saveLaunchTime();

					initialize();

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
				} else {
					//당신의 권한이 허용되어 있지 않습니다.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
					// Any required permission denied closes this screen without opening
					// MainActivity.
					finish();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
