package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	public static WebView mainWebView;	// 메인 웹뷰

	private LinearLayout headerLayout;
	private LinearLayout headerLayout2;
	private LinearLayout closeLayout;	// 닫기 아이콘 뷰
	private LinearLayout headerBar;
	private LinearLayout contentLayout;
	private LinearLayout bottomLayout;	// 하단 레이아웃
	private TextView titleText;
	private ImageView bannerView;

	private DrawerLayout drawerLayout;	// 메뉴 영역
	private int columnWidth = 0;

	private boolean autoLoginFlag = false;			// 스크롤 시 배너 애니메이션 사용 여부

	private boolean isShrunk = false; // 배너 축소 상태를 저장하는 플래그
	private boolean isEnlarged = false; // 배너 확대 상태를 저장하는 플래그

	private boolean alarmScheduled = false;		// 화면 가시 영역이 크게 줄어든 상태

	/**
	 * Both fields hold vertical scroll offsets, not X coordinates.
	 */
	private float downX, touchStartX;

	private FrameLayout baseContainer2;

	// 레이아웃 설정 완료 여부
	private boolean initialized = false;

	private static Context appContext;

	/**
	 * 화면 레이아웃 설정하는 함수
	 */
	private synchronized void applyLayoutSettings() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		int activityCheck = 0;
		int menuCheck = 0;

		// SCREEN_TYPE and MENU_TYPE must both be present, since equals is called on the stored
		// value. HALF with a non-DEFAULT menu uses drawer_type1, HALF with DEFAULT uses
		// drawer_default, and every other screen type uses drawer_type2.
		if (AppConfig.settings.get(AppConfig.SCREEN_TYPE).equals("HALF")
				&& !AppConfig.settings.get(AppConfig.MENU_TYPE).equals("DEFAULT")) {
			activityCheck = R.layout.drawer_type1;
			View.inflate(this, activityCheck, (ViewGroup) findViewById(R.id.fl_activity_base_container));

		} else if (AppConfig.settings.get(AppConfig.SCREEN_TYPE).equals("HALF")
				&& AppConfig.settings.get(AppConfig.MENU_TYPE).equals("DEFAULT")) {
			activityCheck = R.layout.drawer_default;
			View.inflate(this, activityCheck, (ViewGroup) findViewById(R.id.fl_activity_base_container));

		} else {
			activityCheck = R.layout.drawer_type2;
			View.inflate(this, activityCheck, (ViewGroup) findViewById(R.id.fl_activity_base_container));

		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		View slideMenuFrame = null;

		// 메뉴 백그라운드 색상 흰색
		if (AppConfig.settings.get(AppConfig.MENU_TYPE).equals("WHITE")) {
			menuCheck = R.layout.menu_type1;
			slideMenuFrame = View.inflate(this, menuCheck, (ViewGroup) findViewById(R.id.menu_right));

		// 메뉴 백그라운드 색상 회색
		} else if (AppConfig.settings.get(AppConfig.MENU_TYPE).equals("GRAY")) {
			menuCheck = R.layout.menu_type2;
			slideMenuFrame = View.inflate(this, menuCheck, (ViewGroup) findViewById(R.id.menu_right));

		// 메뉴 백그라운드 색상 검정
		} else if (AppConfig.settings.get(AppConfig.MENU_TYPE).equals("BLACK")) {
			menuCheck = R.layout.menu_type3;
			slideMenuFrame = View.inflate(this, menuCheck, (ViewGroup) findViewById(R.id.menu_right));

		} else { //  메뉴 디폴트

			menuCheck = R.layout.menu_default;
			slideMenuFrame = View.inflate(this, menuCheck, (ViewGroup) findViewById(R.id.menu_right));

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
						View subline1 = (View) slideMenuFrame.findViewById(R.id.slideMenu_setting_sublineLayout);

						LinearLayout easyTitleLayout = (LinearLayout) slideMenuFrame.findViewById(R.id.slideMenu_easy_titleLayout);
						ImageView easyImg = (ImageView) slideMenuFrame.findViewById(R.id.slideMenu_easy_title_img);
						TextView easyTxt = (TextView) slideMenuFrame.findViewById(R.id.slideMenu_easy_title_txt);
						View subline2 = (View) slideMenuFrame.findViewById(R.id.slideMenu_easy_sublineLayout);

						LinearLayout titleLayout3 = (LinearLayout) slideMenuFrame.findViewById(R.id.slideMenu_version_titleLayout);			//버전 정보
						ImageView titleImg2 = (ImageView) slideMenuFrame.findViewById(R.id.slideMenu_version_title_img);
						TextView titleTxt2 = (TextView) slideMenuFrame.findViewById(R.id.slideMenu_version_title_txt);
						View subline3 = (View) slideMenuFrame.findViewById(R.id.slideMenu_version_sublineLayout);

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
				if (alarmScheduled) {
					if (bannerView != null) {
						bannerView.setVisibility(View.GONE);
					}
					return false;
				}


				if (autoLoginFlag) {

					switch ( event.getAction() ) {

						case MotionEvent.ACTION_DOWN:		//눌렀을 때
							// Stores the scroll offset at touch down. The difference at touch up
							// gives the direction: down at 120 and up at 480 gives dist 360, which
							// shrinks the banner.
							downX = mainWebView.getScrollY();
							break;

						case MotionEvent.ACTION_UP:		//뗐을 때
							touchStartX = mainWebView.getScrollY();
							float dist = touchStartX - downX;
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
							alarmScheduled = true;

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
							alarmScheduled = false;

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

}
