/*
 * Loads the app's remote settings at startup on a background thread, then decides on the UI thread
 * whether the app may continue. doInBackground posts the admin id and a Base64 user id to the
 * settings endpoint and copies the reply's "data" object into AppConfig.values, with defaults for
 * optional keys. It also fills the BottomMenu slots and compares the server auth code with
 * AppUtils.getAuthCode; when the reply is missing or unreadable it calls fetchDomain to learn a
 * replacement domain. onPostExecute checks the end date and app version, shows an intro image
 * through applyIntroImage, and reports to MainActivity's LoadHandler as message codes, or starts a
 * new StartupTask to retry. The status field and AppConfig.status act as a handshake: the task
 * only works when they match, and how they differ after the run chooses the code sent.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.quavalio.powerapp.chagacokr.MainActivity;
import com.quavalio.powerapp.chagacokr.R;
import com.quavalio.powerapp.chagacokr.util.AppUtils.LogLevel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no useful execute arguments; everything it needs comes from the constructor and from
 * AppConfig, PrefStore and BottomMenu state, and its Boolean result says whether the settings
 * reply was accepted.
 */
public class StartupTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Progress dialog shown by onPreExecute and dismissed again at the start of onPostExecute.
	 */
	private LoadingDialog loadingDialog;
	private Activity activity;
	private ImageView imageView;
	/**
	 * Receives the outcome codes 0, 1, 8888 and 9999 from onPostExecute; SyncTask and any retry
	 * StartupTask get the same handler.
	 */
	private MainActivity.LoadHandler handler;
	/**
	 * Written on the background thread only when the shop is not free and the reply holds a
	 * parseable intro image array; applyIntroImage reads it later on the UI thread, and null there
	 * means show the single default intro image.
	 */
	private String introImagesJson = null;
	/**
	 * Starts as the status the caller passed and must equal AppConfig.status for the request to
	 * run; the background code overwrites it with "8888", "9999" or "403" so onPostExecute can
	 * tell which failure or retry path happened.
	 */
	private String status;
	/**
	 * Only set true in onPostExecute after a reply was accepted, and set back to false on the
	 * update-required and failure paths, so isReady stays false until post-processing has run.
	 */
	private boolean ready;
	/**
	 * Shared between doInBackground and fetchDomain, which both assign it; the value returned from
	 * doInBackground is what onPostExecute receives.
	 */
	private Boolean result;
	
	
	/**
	 * Only stores references; no work happens until execute is called, and the image view is the
	 * target applyIntroImage later loads into.
	 */
	public StartupTask(Activity activity, ImageView imageView,
			MainActivity.LoadHandler handler, String status) {
		this.activity = activity;
		this.imageView = imageView;
		this.handler = handler;
		this.status = status;
	}
	
	/**
	 * Dismisses a dialog left from an earlier run before showing a new one, so one task never
	 * keeps two loading dialogs open.
	 */
	@Override
	protected void onPreExecute() {
		if (this.loadingDialog != null) this.loadingDialog.dismiss();
		this.loadingDialog = LoadingDialog.show(activity, "", "", true, false, null);
	}
	
	/**
	 * Runs off the UI thread, so it writes only to shared config, preferences and fields and
	 * leaves all view work to onPostExecute.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		
		// Starting from false means every early exit and every failure branch below reports a
		// rejected load unless a branch sets true.
		this.result = false;

		// The task does nothing when AppConfig.status has changed since the caller read it; the
		// else branch just returns false.
		if(status.equals(AppConfig.status)) {

			HttpClient client = new HttpClient();
			AppUtils.resetSession(activity);
			PrefStore pref = new PrefStore(activity);
			// A replacement domain saved by an earlier fetchDomain call takes priority over the
			// built-in domain for this run.
			String backUpDomain = pref.get("PREF_NEW_DOMAIN", null);
			
			// An HTML page saved as a domain is unusable, so it is wiped from preferences and
			// treated as if nothing were saved.
			if(backUpDomain != null && backUpDomain.contains("<html")){
				pref.put("PREF_NEW_DOMAIN", null);
				backUpDomain = null;
			}
			
			// Only a saved value that URLUtil accepts as a URL replaces AppConfig.domain; any
			// other value is kept in preferences but ignored here.
			if(backUpDomain != null && URLUtil.isValidUrl(backUpDomain)) {
				AppConfig.setDomain(backUpDomain);			
			}		
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			
			// Built after the possible domain switch above, so a saved replacement domain decides
			// where the request goes.
			String url = AppConfig.domain + "/list/API/powerapp_info.html";

			AppUtils.log(LogLevel.ERROR, ">>>> url <<<<<<" + url);

			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
			postData.add(new BasicNameValuePair("type", "get_setting_data"));	

			PrefStore store = new PrefStore(activity);
			// A missing or empty stored user id becomes the empty string, so the Base64 field
			// below is then empty rather than the call failing on null.
			String userId = store.get("PREF_USER_ID", "");
		
			if(userId == null || userId.length() == 0) {
				userId = "";
			}	

			String authCode = "";			
				
			// NO_WRAP keeps the encoded id on one line, so no newline ends up inside the posted
			// form value.
			postData.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));
				
			// A null response means the request produced nothing; that case goes to the domain
			// fallback in the outer else branch instead of the JSON parsing.
			String response = client.request(url, HttpClient.POST, postData);

			AppUtils.log(LogLevel.ERROR, ">>>> member <<<<<<" + response);

			// Every JSON failure inside this block, including any required key below that is
			// absent, jumps to the catch, which treats the reply as broken and asks fetchDomain
			// for a new domain.
			if(response != null) {

				try {

					JSONObject json = new JSONObject(response);
					// Boolean.valueOf is true only for the text "true", ignoring case; any other
					// text, for example "Y", makes the overall result false even if the settings
					// parse.
					this.result = Boolean.valueOf(json.getString("result"));

					JSONObject object = json.getJSONObject("data");

					if(object == null) return this.result;
					
					// Each entry keeps its JSON quotes so the search below matches the key as it
					// appears in the raw reply text rather than inside some value.
					String[] path = new String[]{
							"\"back_path\"",
							"\"forward_path\"",
							"\"delivery_path\"",
							"\"invite_path\"",
							"\"review_path\"",
							"\"push_path\"",
							"\"menu_path\"",
							"\"home_path\"",
							"\"mypage_path\"",
							"\"basket_path\"",
							"\"refresh_path\"",					
							"\"custom_menu_1_path\"",
							"\"custom_menu_2_path\"",
							"\"custom_menu_3_path\"",
							"\"custom_menu_4_path\"",
							"\"custom_menu_5_path\"",
							"\"custom_menu_6_path\"",
							"\"custom_menu_7_path\"",
							"\"custom_menu_8_path\"",
							"\"custom_menu_9_path\"",
							"\"custom_menu_10_path\"",				
							"\"category_path\"",
							"\"scrap_path\""							
					};
					
					// 응답 문자열에서 각 경로 키가 나타나는 위치
					Map<String, Integer> pathOffsets = new HashMap<>();
					// Records the character offset of each quoted key in the raw response; keys
					// that never appear are left out of the map rather than stored as -1.
					for(int i = 0; i < path.length; i++) {
						int pos = response.indexOf(path[i]);

						if(pos > -1) {
							pathOffsets.put(path[i], pos);
						}
					}
					
					// Hands only these offsets to SessionManager, so the raw reply text itself is
					// not kept there.
					SessionManager.getInstance().saveMenuPaths(pathOffsets);
					
					// From here to shopname every key is read with getString and no default, so
					// the reply must carry all of them or the whole parse fails into the catch.
					String useBarcode = object.getString("use_barcode");
					
					// 후기 - 간편 후기 사용여부
					String useSimpleReview = object.getString("use_simple_review");
					String pushColor = object.getString("push_color");
					String introAndroid = object.getString("intro_android");
					String pushBenefit = object.getString("push_benefit");
					String pushReceiveDay = object.getString("push_receive_day");
					String invitationBenefit = object.getString("invitation_benefit");
					String usePopup = object.getString("use_popup");
					String popupImage = object.getString("popup_image");
					String popupLink = object.getString("popup_link");
					String isInvitation = object.getString("is_invitation");
					String server = object.getString("server");
					String isJoin = object.getString("is_join");
					String backPath = object.getString("back_path");
					String forwardPath = object.getString("forward_path");
					String deliveryPath = object.getString("delivery_path");
					String invitePath = object.getString("invite_path");
					String reviewPath = object.getString("review_path");
					String pushPath = object.getString("push_path");
					String menuPath = object.getString("menu_path");
					String passwordRule = object.getString("password_rule");
					String updateDate = object.getString("update_date");
					String homePath = object.getString("home_path");
					String categoryPath = object.getString("category_path");
					String mypagePath = object.getString("mypage_path");
					String basketPath = object.getString("basket_path");
					String useBackBtn = object.getString("use_back_btn");
					String useForwardBtn = object.getString("use_forward_btn");
					String useHomeBtn = object.getString("use_home_btn");
					String useCategoryBtn = object.getString("use_category_btn");
					String useMypageBtn = object.getString("use_mypage_btn");
					String useBasketBtn = object.getString("use_basket_btn");
					String useDeliveryBtn = object.getString("use_delivery_btn");
					String useInviteBtn = object.getString("use_invite_btn");
					String useReviewBtn = object.getString("use_review_btn");
					String usePushBtn = object.getString("use_push_btn");
					String useMenuBtn = object.getString("use_menu_btn");
					String enddate = object.getString("enddate");
					String authType = object.getString("auth_type");
					String menuColor = object.getString("menu_color");
					String shopname = object.getString("shopname");
				
					// 스크랩
					String useScrapBtn = object.isNull(AppConfig.KEY_SCRAP_FLAG) == true ? null : object.getString("use_scrap_btn");
					// Absent or null scrap keys become Java null here, and those nulls are later
					// stored in AppConfig.values as null entries.
					String scrapPath = object.isNull(AppConfig.KEY_SCRAP_PATH) == true ? null : object.getString("scrap_path");					
					
					// Auto login values default to empty strings rather than null, so code reading
					// them from AppConfig.values gets text in either case.
					String autoLoginId = object.isNull(AppConfig.KEY_AUTO_LOGIN_ID) == true ? "" : object.getString(AppConfig.KEY_AUTO_LOGIN_ID);
					String autoLoginKey = object.isNull(AppConfig.KEY_AUTO_LOGIN_KEY) == true ? "" : object.getString(AppConfig.KEY_AUTO_LOGIN_KEY);
					
					// 안드로이드 버전
					String androidVersion = object.isNull("android_version") == true ? "1.0.0" : object.getString("android_version");
					// The string "false" is the marker for a non-free shop; intro images, plan
					// type and the global flag below all branch on an exact match with it.
					String freeShop = object.isNull("free_shop") == true ? "false" : object.getString("free_shop");
					// When the key is absent or null the shop counts as free; the boolean is
					// stored later as the text "true" or "false".
					boolean isFree = object.isNull(AppConfig.KEY_IS_FREE) == true ? true : object.getBoolean(AppConfig.KEY_IS_FREE);
					
					// 초대 이용 여부
					String useInvitation = object.isNull("use_invitation") == true ? "" : object.getString("use_invitation");
					
					// Defaults differ in form between the two invite keys, "YES" here and "Y"
					// below, so readers must compare against the matching form.
					String inviteButton = object.isNull(AppConfig.KEY_INVITE_BUTTON) == true ? "YES" : object.getString(AppConfig.KEY_INVITE_BUTTON);
					String inviteShow = object.isNull(AppConfig.KEY_INVITE_SHOW) == true ? "Y" : object.getString(AppConfig.KEY_INVITE_SHOW);
					
					// Each slot flag counts as enabled only when the text is exactly "true";
					// absent keys default to "false" and leave that slot untouched below.
					String bottomMenuEnabled = object.isNull(AppConfig.KEY_BOTTOM_MENU_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_BOTTOM_MENU_ENABLED);
					String item0Enabled = object.isNull(AppConfig.KEY_ITEM_0_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_0_ENABLED);
					String item1Enabled = object.isNull(AppConfig.KEY_ITEM_1_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_1_ENABLED);
					String item2Enabled = object.isNull(AppConfig.KEY_ITEM_2_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_2_ENABLED);
					String item3Enabled = object.isNull(AppConfig.KEY_ITEM_3_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_3_ENABLED);
					String item4Enabled = object.isNull(AppConfig.KEY_ITEM_4_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_4_ENABLED);
					String item5Enabled = object.isNull(AppConfig.KEY_ITEM_5_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_5_ENABLED);
					String item6Enabled = object.isNull(AppConfig.KEY_ITEM_6_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_6_ENABLED);
					String item7Enabled = object.isNull(AppConfig.KEY_ITEM_7_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_7_ENABLED);					
					String item8Enabled = object.isNull(AppConfig.KEY_ITEM_8_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_8_ENABLED);
					String item9Enabled = object.isNull(AppConfig.KEY_ITEM_9_ENABLED) == true ? "false" : object.getString(AppConfig.KEY_ITEM_9_ENABLED);
								
					// The menu object holds icons and labels while slot URLs come from the
					// top-level data object, so both must be present for a full slot.
					JSONObject menu = object.isNull(AppConfig.KEY_MENU_MENU) == true ? null : object.getJSONObject(AppConfig.KEY_MENU_MENU);

					String bottomDisplay = object.isNull(AppConfig.KEY_BOTTOM_DISPLAY) == true ? "Y" : object.getString(AppConfig.KEY_BOTTOM_DISPLAY);
					
					// Popup repeat defaults to the text "false" when the server omits it.
					String popupRepeat = object.isNull(AppConfig.KEY_POPUP_REPEAT) == true ? "false" : object.getString(AppConfig.KEY_POPUP_REPEAT);
					
					// 인트로 이용 여부
					String introTime = object.isNull(AppConfig.KEY_INTRO_TIME) == true ? "2" : object.getString(AppConfig.KEY_INTRO_TIME);
					// The intro time is saved to preferences only when the server sends one, so an
					// absent key keeps the previously saved value for applyIntroImage instead of
					// resetting it to "2".
					if(!object.isNull(AppConfig.KEY_INTRO_TIME)) {
						store.put("PREF_INTRO_TIME", introTime);
					}
					
					// Without an image mode key the mode is "DISAPPEAR".
					String introImageMode = object.isNull(AppConfig.KEY_INTRO_IMAGE_MODE) == true ? "DISAPPEAR" : object.getString(AppConfig.KEY_INTRO_IMAGE_MODE);	

					// Kept as a JSON object here and only stored in AppConfig.values as text
					// further down, when present.
					JSONObject customConfig = object.isNull(AppConfig.KEY_CUSTOM_CONFIG) == true ? null : object.getJSONObject(AppConfig.KEY_CUSTOM_CONFIG);

					// The stored bottom display value is compared before it is overwritten below;
					// a change clears the tooltip flag, and reversing these steps would hide the
					// change.
					if(!store.get("PREF_BOTTOM_DISPLAY", "Y").equals(bottomDisplay)) {
						store.put("PREF_TOOLTIP", false);
					}
					
					store.put("PREF_BOTTOM_DISPLAY", bottomDisplay);
										
					// BottomMenu is a shared singleton, so slots written here stay visible to the
					// rest of the app after this task ends.
					BottomMenu bottomMenu = BottomMenu.getInstance();
					// Each slot gets its own freshly obtained item, so values written for one slot
					// never leak into the next.
					BottomMenu.BottomItem item = bottomMenu.obtainItem();

					// With no menu object no slot is written, even if some slot flags say "true".
					if(menu != null) {

						// These three locals are reset to null before every slot, so a missing
						// icon, label or URL key leaves that field null instead of carrying the
						// previous slot's value.
						String iconPath, label, link;
						iconPath = label = link = null;
						
						// The other nine slot blocks below repeat this same pattern with their own
						// keys and index.
						if(item0Enabled.equals("true")) {
							// menuItem0 셋팅
							if(!menu.isNull(AppConfig.KEY_ITEM_0_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_0_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_0_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_0_LABEL);
							}

							// The slot link is read from the top-level data object, not from the
							// menu object.
							if(!object.isNull(AppConfig.KEY_ITEM_0_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_0_URL);
							}

							// Fields are copied only when an icon is present; with an empty or
							// missing icon the slot still gets set, but with the item as
							// obtainItem returned it.
							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							// Slot 0 is written for every enabled flag, whether or not the item
							// was filled above.
							bottomMenu.setItem(0, item);
						}

						// Replaces the item even when slot 0 was skipped, so a skipped slot's item
						// is simply dropped.
						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item1Enabled.equals("true")) {

							// menuItem1 셋팅
							if(!menu.isNull(AppConfig.KEY_ITEM_1_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_1_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_1_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_1_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_1_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_1_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(1, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item2Enabled.equals("true")) {

							// menuItem2 셋팅
							if(!menu.isNull(AppConfig.KEY_ITEM_2_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_2_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_2_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_2_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_2_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_2_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(2, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item3Enabled.equals("true")) {

							// menuItem3 셋팅								
							if(!menu.isNull(AppConfig.KEY_ITEM_3_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_3_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_3_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_3_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_3_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_3_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}
							bottomMenu.setItem(3, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item4Enabled.equals("true")) {
							// menuItem4 셋팅
							if(!menu.isNull(AppConfig.KEY_ITEM_4_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_4_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_4_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_4_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_4_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_4_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(4, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item5Enabled.equals("true")) {
							// menuItem5 셋팅	
							if(!menu.isNull(AppConfig.KEY_ITEM_5_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_5_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_5_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_5_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_5_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_5_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(5, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item6Enabled.equals("true")) {							
							// menuItem6 셋팅	
							if(!menu.isNull(AppConfig.KEY_ITEM_6_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_6_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_6_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_6_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_6_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_6_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(6, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;
						
						if(item7Enabled.equals("true")) {
							// menuItem7 셋팅									
							if(!menu.isNull(AppConfig.KEY_ITEM_7_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_7_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_7_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_7_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_7_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_7_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(7, item);
						}
						
						item = bottomMenu.obtainItem();
						iconPath = label = link = null;
						
						if(item8Enabled.equals("true")) {
							// menuItem8 셋팅
							if(!menu.isNull(AppConfig.KEY_ITEM_8_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_8_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_8_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_8_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_8_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_8_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(8, item);
						}

						item = bottomMenu.obtainItem();
						iconPath = label = link = null;

						if(item9Enabled.equals("true")) {

							// menuItem9 셋팅	
							if(!menu.isNull(AppConfig.KEY_ITEM_9_ICON)) {
								iconPath = menu.getString(AppConfig.KEY_ITEM_9_ICON);
							}

							if(!menu.isNull(AppConfig.KEY_ITEM_9_LABEL)) {
								label = menu.getString(AppConfig.KEY_ITEM_9_LABEL);
							}

							if(!object.isNull(AppConfig.KEY_ITEM_9_URL)) {
								link = object.getString(AppConfig.KEY_ITEM_9_URL);
							}

							if(iconPath != null && iconPath.length() > 0) {
								item.icon = iconPath;
								item.label = label;
								item.url = link;
							}

							bottomMenu.setItem(9, item);
						}
					}

					// The three switches default to "N" and the extra value to the empty string
					// when absent.
					String featureSwitch = object.isNull(AppConfig.KEY_FEATURE_SWITCH) == true ? "N" : object.getString(AppConfig.KEY_FEATURE_SWITCH);
					String extraSwitch = object.isNull(AppConfig.KEY_EXTRA_SWITCH) == true ? "N" : object.getString(AppConfig.KEY_EXTRA_SWITCH);
					String addonSwitch = object.isNull(AppConfig.KEY_ADDON_SWITCH) == true ? "N" : object.getString(AppConfig.KEY_ADDON_SWITCH);
					String extraValue = object.isNull(AppConfig.KEY_EXTRA_VALUE) == true ? "" : object.getString(AppConfig.KEY_EXTRA_VALUE);
									
					String portionSplit = object.isNull(AppConfig.KEY_PORTION_SPLIT) == true ? "false" : object.getString(AppConfig.KEY_PORTION_SPLIT);
					
					String portion = object.isNull(AppConfig.KEY_PORTION) == true ? "false" : object.getString(AppConfig.KEY_PORTION);
										
					String recommend = object.isNull(AppConfig.KEY_RECOMMEND) == true ? "false" : object.getString(AppConfig.KEY_RECOMMEND);
					String recommendMonthly = object.isNull(AppConfig.KEY_RECOMMEND_MONTHLY) == true ? "false" : object.getString(AppConfig.KEY_RECOMMEND_MONTHLY);
					String recommendYearly = object.isNull(AppConfig.KEY_RECOMMEND_YEARLY) == true ? "false" : object.getString(AppConfig.KEY_RECOMMEND_YEARLY);
					String optionYn = object.isNull(AppConfig.KEY_OPTION_YN) == true ? "N" : object.getString(AppConfig.KEY_OPTION_YN);
					
					// When the log key is absent, the admin ids "shopadmin01" through
					// "shopadmin11" (eleven in all) default to "logapp1" and every other admin id
					// gets null; a present key always wins.
					String logApp = object.isNull(AppConfig.KEY_LOG_APP) == true ? 
									AppConfig.adminId.equals("shopadmin01") || 
									AppConfig.adminId.equals("shopadmin02") || 
									AppConfig.adminId.equals("shopadmin03") || 
									AppConfig.adminId.equals("shopadmin04") ||
									AppConfig.adminId.equals("shopadmin05") || 
									AppConfig.adminId.equals("shopadmin06") || 
									AppConfig.adminId.equals("shopadmin07") || 
									AppConfig.adminId.equals("shopadmin08") || 
									AppConfig.adminId.equals("shopadmin09") || 
									AppConfig.adminId.equals("shopadmin10") ||
									AppConfig.adminId.equals("shopadmin11") ? "logapp1" : null : 
									object.getString(AppConfig.KEY_LOG_APP);
					
					// Mode, enable flag, size mode and category type fall back to "DEFAULT", "Y",
					// "HALF" and "shop_category".
					String modeType = object.isNull(AppConfig.KEY_MODE_TYPE) == true ? "DEFAULT" : object.getString(AppConfig.KEY_MODE_TYPE);
					String enableFlag = object.isNull(AppConfig.KEY_ENABLE_FLAG) == true ? "Y" : object.getString(AppConfig.KEY_ENABLE_FLAG);
					String sizeMode = object.isNull(AppConfig.KEY_SIZE_MODE) == true ? "HALF" : object.getString(AppConfig.KEY_SIZE_MODE);
					String categoryType = object.isNull(AppConfig.KEY_CATEGORY_TYPE) == true ? "shop_category" : object.getString(AppConfig.KEY_CATEGORY_TYPE);
					
					String policyFlag = object.isNull(AppConfig.KEY_POLICY_FLAG) == true ? "N" : object.getString(AppConfig.KEY_POLICY_FLAG);					
					
					// Assigns the outer authCode declared before the request, because the check
					// after parsing reads it to decide whether to compare codes.
					authCode = object.isNull(AppConfig.KEY_AUTH_CODE) == true ? "" : object.getString(AppConfig.KEY_AUTH_CODE);
					String alimUse = object.isNull(AppConfig.KEY_ALIM_USE) == true ? null : object.getString(AppConfig.KEY_ALIM_USE);
					String notifyType = object.isNull(AppConfig.KEY_NOTIFY_TYPE) == true ? null : object.getString(AppConfig.KEY_NOTIFY_TYPE);
					String notifyTitle = object.isNull(AppConfig.KEY_NOTIFY_TITLE) == true ? null : object.getString(AppConfig.KEY_NOTIFY_TITLE);
					String notifyMessage = object.isNull(AppConfig.KEY_NOTIFY_MESSAGE) == true ? null : object.getString(AppConfig.KEY_NOTIFY_MESSAGE);
					String notifyLink = object.isNull(AppConfig.KEY_NOTIFY_LINK) == true ? null : object.getString(AppConfig.KEY_NOTIFY_LINK);
					String notifyImage = object.isNull(AppConfig.KEY_NOTIFY_IMAGE) == true ? null : object.getString(AppConfig.KEY_NOTIFY_IMAGE);
					JSONObject notifyConfig = object.isNull(AppConfig.KEY_NOTIFY_CONFIG) == true ? null : object.getJSONObject(AppConfig.KEY_NOTIFY_CONFIG);
					String serviceId = object.isNull(AppConfig.KEY_SERVICE_ID) == true ? null : object.getString(AppConfig.KEY_SERVICE_ID);
					String serviceKey = object.isNull(AppConfig.KEY_SERVICE_KEY) == true ? null : object.getString(AppConfig.KEY_SERVICE_KEY);
					String serviceUrl = object.isNull(AppConfig.KEY_SERVICE_URL) == true ? null : object.getString(AppConfig.KEY_SERVICE_URL);
					JSONArray serviceList = object.isNull(AppConfig.KEY_SERVICE_LIST) == true ? null : object.getJSONArray(AppConfig.KEY_SERVICE_LIST);
					
					String extraId = object.isNull(AppConfig.KEY_EXTRA_ID) == true ? null : object.getString(AppConfig.KEY_EXTRA_ID);
					String extraKey = object.isNull(AppConfig.KEY_EXTRA_KEY) == true ? null : object.getString(AppConfig.KEY_EXTRA_KEY);
					String planType = object.isNull(AppConfig.KEY_PLAN_TYPE) == true ? null : object.getString(AppConfig.KEY_PLAN_TYPE);
					String useGlobal = object.isNull(AppConfig.KEY_USE_GLOBAL) == true ? null : object.getString(AppConfig.KEY_USE_GLOBAL);
					// Country defaults to "kr" and may be forced back to "kr" further down when
					// global use is "N".
					String country = object.isNull(AppConfig.KEY_COUNTRY) == true ? "kr" : object.getString(AppConfig.KEY_COUNTRY);
					
					// A new map replaces the previous one, so values from an earlier run never
					// survive into this one.
					AppConfig.values = new HashMap<String, String>();
					// Settings not read by name below (power folder, share options, push-on popup, ...)
					// keep the reply's text under the reply's keys; the puts below override the rest.
					for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
						String key = keys.next();
						// First copies every non-null key of the data object as text; the explicit
						// puts that follow then replace the keys this method handles with their
						// defaulted values.
						if (!object.isNull(key)) AppConfig.values.put(key, object.getString(key));
					}
					// Puts run after the bulk copy on purpose: reversing the order would let the
					// raw server text override the defaults chosen above.
					AppConfig.values.put(AppConfig.KEY_USE_BARCODE, useBarcode);
					AppConfig.values.put(AppConfig.KEY_USE_SIMPLE_REVIEW, useSimpleReview);
					AppConfig.values.put(AppConfig.KEY_PUSH_COLOR, pushColor);
					AppConfig.values.put(AppConfig.KEY_PUSH_RECEIVE_DAY, pushReceiveDay);
					
					AppConfig.values.put(AppConfig.KEY_USE_POPUP, usePopup);
					AppConfig.values.put(AppConfig.KEY_POPUP_IMAGE, popupImage);
					AppConfig.values.put(AppConfig.KEY_POPUP_LINK, popupLink);
					AppConfig.values.put(AppConfig.KEY_INTRO_ANDROID, introAndroid);
					AppConfig.values.put(AppConfig.KEY_PUSH_BENEFIT, pushBenefit);
					AppConfig.values.put(AppConfig.KEY_INVITATION_BENEFIT, invitationBenefit);
					AppConfig.values.put(AppConfig.KEY_IS_INVITATION, isInvitation);
					AppConfig.values.put(AppConfig.KEY_SERVER, server);
					AppConfig.values.put(AppConfig.KEY_IS_JOIN, isJoin);
					AppConfig.values.put(AppConfig.KEY_BACK_PATH, backPath);
					AppConfig.values.put(AppConfig.KEY_FORWARD_PATH, forwardPath);
					AppConfig.values.put(AppConfig.KEY_DELIVERY_PATH, deliveryPath);
					AppConfig.values.put(AppConfig.KEY_INVITE_PATH, invitePath);
					AppConfig.values.put(AppConfig.KEY_REVIEW_PATH, reviewPath);
					AppConfig.values.put(AppConfig.KEY_PUSH_PATH, pushPath);
					AppConfig.values.put(AppConfig.KEY_MENU_PATH, menuPath);
					AppConfig.values.put(AppConfig.KEY_PASSWORD_RULE, passwordRule);
					AppConfig.values.put(AppConfig.KEY_UPDATE_DATE, updateDate);
					AppConfig.values.put(AppConfig.KEY_HOME_PATH, homePath);
					AppConfig.values.put(AppConfig.KEY_CATEGORY_PATH, categoryPath);
					AppConfig.values.put(AppConfig.KEY_MYPAGE_PATH, mypagePath);
					AppConfig.values.put(AppConfig.KEY_BASKET_PATH, basketPath);
					AppConfig.values.put(AppConfig.KEY_USE_BACK_BTN, useBackBtn);
					AppConfig.values.put(AppConfig.KEY_USE_FORWARD_BTN, useForwardBtn);
					AppConfig.values.put(AppConfig.KEY_USE_HOME_BTN, useHomeBtn);
					AppConfig.values.put(AppConfig.KEY_USE_CATEGORY_BTN, useCategoryBtn);
					AppConfig.values.put(AppConfig.KEY_USE_MYPAGE_BTN, useMypageBtn);
					AppConfig.values.put(AppConfig.KEY_USE_BASKET_BTN, useBasketBtn);
					AppConfig.values.put(AppConfig.KEY_USE_DELIVERY_BTN, useDeliveryBtn);
					AppConfig.values.put(AppConfig.KEY_USE_INVITE_BTN, useInviteBtn);
					AppConfig.values.put(AppConfig.KEY_USE_REVIEW_BTN, useReviewBtn);
					AppConfig.values.put(AppConfig.KEY_USE_PUSH_BTN, usePushBtn);
					AppConfig.values.put(AppConfig.KEY_USE_MENU_BTN, useMenuBtn);
					AppConfig.values.put(AppConfig.KEY_ENDDATE, enddate);
					AppConfig.values.put(AppConfig.KEY_AUTH_TYPE, authType);
					AppConfig.values.put(AppConfig.KEY_MENU_COLOR, menuColor);
					AppConfig.values.put(AppConfig.KEY_SHOPNAME, shopname);
					AppConfig.values.put(AppConfig.KEY_ANDROID_VERSION, androidVersion);
					AppConfig.values.put(AppConfig.KEY_FREE_SHOP, freeShop);
					// Stored as the text "true" or "false" because the map holds only strings.
					AppConfig.values.put(AppConfig.KEY_IS_FREE, String.valueOf(isFree));
					AppConfig.values.put(AppConfig.KEY_USE_INVITATION, useInvitation);
					AppConfig.values.put(AppConfig.KEY_INVITE_SHOW, inviteShow);
					AppConfig.values.put(AppConfig.KEY_INVITE_BUTTON, inviteButton);
					AppConfig.values.put(AppConfig.KEY_BOTTOM_MENU_ENABLED, bottomMenuEnabled);
					AppConfig.values.put(AppConfig.KEY_AUTO_LOGIN_ID, autoLoginId);
					AppConfig.values.put(AppConfig.KEY_AUTO_LOGIN_KEY, autoLoginKey);					
					AppConfig.values.put(AppConfig.KEY_FEATURE_SWITCH, featureSwitch);
					AppConfig.values.put(AppConfig.KEY_EXTRA_SWITCH, extraSwitch);
					AppConfig.values.put(AppConfig.KEY_ADDON_SWITCH, addonSwitch);
					AppConfig.values.put(AppConfig.KEY_BOTTOM_DISPLAY, bottomDisplay);
					AppConfig.values.put(AppConfig.KEY_SCRAP_FLAG, useScrapBtn);
					AppConfig.values.put(AppConfig.KEY_SCRAP_PATH, scrapPath);
					AppConfig.values.put(AppConfig.KEY_EXTRA_VALUE, extraValue);
					AppConfig.values.put(AppConfig.KEY_PORTION_SPLIT, portionSplit);
					AppConfig.values.put(AppConfig.KEY_PORTION, portion);
					AppConfig.values.put(AppConfig.KEY_RECOMMEND, recommend);
					AppConfig.values.put(AppConfig.KEY_RECOMMEND_MONTHLY, recommendMonthly);
					AppConfig.values.put(AppConfig.KEY_RECOMMEND_YEARLY, recommendYearly);
					AppConfig.values.put(AppConfig.KEY_OPTION_YN, optionYn);
					AppConfig.values.put(AppConfig.KEY_LOG_APP, logApp);
					AppConfig.values.put(AppConfig.KEY_MODE_TYPE, modeType);
					AppConfig.values.put(AppConfig.KEY_ENABLE_FLAG, enableFlag);
					AppConfig.values.put(AppConfig.KEY_SIZE_MODE, sizeMode);
					AppConfig.values.put(AppConfig.KEY_CATEGORY_TYPE, categoryType);
					AppConfig.values.put(AppConfig.KEY_POLICY_FLAG, policyFlag);
					AppConfig.values.put(AppConfig.KEY_AUTH_CODE, authCode);
					AppConfig.values.put(AppConfig.KEY_POPUP_REPEAT, popupRepeat);
					AppConfig.values.put(AppConfig.KEY_INTRO_TIME, introTime);
					AppConfig.values.put(AppConfig.KEY_INTRO_IMAGE_MODE, introImageMode);
					AppConfig.values.put(AppConfig.KEY_ALIM_USE, alimUse);
					// The alert setting also goes to preferences, so it is available without this
					// map; a null value is passed through as is.
					pref.put("ALIM_ON_USEYN", alimUse);
					
					AppConfig.values.put(AppConfig.KEY_NOTIFY_TYPE, notifyType);
					AppConfig.values.put(AppConfig.KEY_NOTIFY_TITLE, notifyTitle);
					AppConfig.values.put(AppConfig.KEY_NOTIFY_MESSAGE, notifyMessage);
					AppConfig.values.put(AppConfig.KEY_NOTIFY_LINK, notifyLink);
					
					
					// Intro images are only taken for non-free shops; for free shops
					// introImagesJson stays null and applyIntroImage shows only the single default
					// intro image.
					if(freeShop.equals("false")) {					
						if(!object.isNull(AppConfig.KEY_INTRO_IMAGES)) {
							String introImages = object.getString(AppConfig.KEY_INTRO_IMAGES);
							if(introImages != null) {
								try {
									// Parsing and re-serialising checks that the text is a JSON
									// array; on failure the exception is printed and
									// introImagesJson keeps its earlier value.
									introImagesJson = new JSONArray(introImages).toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Config objects and the service list are stored as JSON text only when
					// present, so absent ones are missing from the map rather than null.
					if(customConfig != null) AppConfig.values.put(AppConfig.KEY_CUSTOM_CONFIG, customConfig.toString());
					AppConfig.values.put(AppConfig.KEY_NOTIFY_IMAGE, notifyImage);
					
					if(notifyConfig != null) {
						AppConfig.values.put(AppConfig.KEY_NOTIFY_CONFIG, notifyConfig.toString());
					}
					AppConfig.values.put(AppConfig.KEY_SERVICE_ID, serviceId);
					AppConfig.values.put(AppConfig.KEY_SERVICE_KEY, serviceKey);
					AppConfig.values.put(AppConfig.KEY_SERVICE_URL, serviceUrl);
					
					if(serviceList != null) {
						AppConfig.values.put(AppConfig.KEY_SERVICE_LIST, serviceList.toString());
					}
					
					AppConfig.values.put(AppConfig.KEY_EXTRA_ID, extraId);
					AppConfig.values.put(AppConfig.KEY_EXTRA_KEY, extraKey);
					// Free shops always get plan type "basic", whatever the server sent.
					if(!freeShop.equals("false")) planType = "basic";
					AppConfig.values.put(AppConfig.KEY_PLAN_TYPE, planType);
					
					// Free shops are forced to "N" for global use, without changing country; for
					// non-free shops an explicit "N" also resets country to "kr".
					if(!freeShop.equals("false")) {
						useGlobal = "N";
					}
					else {
						if(useGlobal != null) {
							if(useGlobal.equals("N")) {
								country = "kr";
							}
						}
					}
					AppConfig.values.put(AppConfig.KEY_USE_GLOBAL, useGlobal);
					AppConfig.values.put(AppConfig.KEY_COUNTRY, country);					
					
					// The local auth code comes from AppUtils; when it is null the method returns
					// right away with the parsed result and the codes are never compared.
					String mGetAuthCode = AppUtils.getAuthCode(activity);
					
					AppUtils.log(LogLevel.ERROR, "mGetAuthCode : " + mGetAuthCode);
					AppUtils.log(LogLevel.ERROR, "AppConfig.CHECKAUTHCODE : " + AppConfig.values.get(AppConfig.KEY_AUTH_CODE));
						
					if(mGetAuthCode == null) return result;

					// An empty server auth code skips the comparison, so only a non-empty code
					// that differs from the local one rejects startup.
					if(!authCode.isEmpty()) {
						// On mismatch AppConfig.status becomes "403" and status "8888"; these no
						// longer match, so onPostExecute takes its mismatch branch and sends 8888,
						// and the saved replacement domain is cleared.
						if(!mGetAuthCode.equals(AppConfig.values.get(AppConfig.KEY_AUTH_CODE))) {
							AppUtils.log(LogLevel.ERROR, "인증키에 문제가 있음!");
							AppConfig.status = "403";
							status = "8888";
							result = false;
							pref.put("PREF_NEW_DOMAIN", null);
						} else {
							AppUtils.log(LogLevel.ERROR, "인증키와 동일함.");
						}
					} else {
						AppUtils.log(LogLevel.ERROR, "인증키가 비어있음.");
					}
					
				} catch (Exception ex) {

					// A broken reply while a saved replacement domain was in use marks that domain
					// as failed and forgets it; without a saved domain only fetchDomain below
					// decides status and result.
					if(backUpDomain != null) {
						AppConfig.status = "403";
						status = "9999";
						result = false;
						pref.put("PREF_NEW_DOMAIN", null);
					}					
					
					ex.printStackTrace();
					
					// Always asks for a new domain after a parse failure; when fetchDomain
					// succeeds it overwrites status with "403" and result with true.
					this.fetchDomain(client, response, pref);
				}
			}
			else {
				// A task already created with status "403" is a retry after a domain change; a
				// null reply then ends with "9999" instead of fetching again, which stops endless
				// retries.
				if(status.equals("403")) {
					status = "9999";
					result = false;
				}
				else {
					// When the saved replacement domain gives no reply it is forgotten and
					// AppConfig.status becomes "403", so onPostExecute sends 9999.
					if(backUpDomain != null) {
						AppConfig.status = "403";
						status = "9999";
						result = false;
						pref.put("PREF_NEW_DOMAIN", null);
					} else {
						// With only the built-in domain and no reply, the task asks fetchDomain
						// for a replacement domain.
						this.fetchDomain(client, response, pref);
					}
				}				
			}
			
		} else {
			// Covers the case where AppConfig.status changed before this task ran.
			result = false;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Dismissed first so the dialog closes on every path, including the retry and alert
		// branches below.
		if(this.loadingDialog != null) this.loadingDialog.dismiss();
		
        // Equal statuses mean no failure code was written in the background, so the settings
        // branch runs; any mismatch goes to the retry and error codes at the end.
        if (status.equals(AppConfig.status)) {
            // Needs both a rebuilt settings map and a true result; a failed parse can leave values
            // from this run with result false.
            if(AppConfig.values != null && result) {
                
            	this.ready = true;
            	// Shared by the expiry alert; pressing its OK area closes the dialog and finishes
            	// the activity.
            	final View.OnClickListener listener = new View.OnClickListener() {
					
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.commonAlertDialog_okLayout:
                        	AppUtils.dismissDialog();                            
                            activity.finish();
                            break;
                        }
                    }
                };
            	
                // Builds today's date as yyyyMMdd so it can be compared with the end date after
                // its hyphens are removed.
                final Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);
                
                final String cy = String.valueOf(year);
                // Calendar.MONTH counts from 0, so month index 2 becomes 3 and is padded to "03";
                // a day of 5 likewise becomes "05".
                String cm = (month + 1) < 10 ? "0" + String.valueOf((month + 1)) : String.valueOf((month + 1));
                String cd = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
                // Throws if the end date is missing from the map; the required enddate key in
                // doInBackground normally guarantees it on this branch.
                long compareDate = AppUtils.compareDate(cy + cm + cd, AppConfig.values.get(AppConfig.KEY_ENDDATE).replace("-", ""));

                // A negative comparison result shows the service-restriction alert and loading
                // stops there, with no message sent to the handler.
                if(compareDate < 0) {
                	String message = "어플 서비스 이용에 제한이 있습니다.\n쇼핑몰 고객센터로 문의 주세요.";
                	AppUtils.showAlert(activity, message, listener, true).show();
                } else {
					
		            try {
						
						// The installed version name is also kept in AppConfig.appVersion for
						// other code to read.
						String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
						AppConfig.appVersion = versionName;

						// When an update is needed, startup stops with ready false and a dialog
						// whose OK button opens this app's store page and finishes the activity.
						if(AppUtils.isUpdateRequired(versionName, AppConfig.values.get(AppConfig.KEY_ANDROID_VERSION))) {
							this.ready = false;
							
							// Handles only the OK area of the update dialog; clicks on any other
							// view id do nothing.
							final View.OnClickListener onClick = new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									
				                   switch(v.getId()) {
									   case R.id.commonAlertDialog_okLayout: {

										   AppUtils.dismissAlertDialog();
										   
										   Intent it = new Intent(Intent.ACTION_VIEW);
										   // Uses the market scheme with this package name, so the
										   // store app opens on this app's own page.
										   it.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
										   activity.startActivity(it);
										   
										   activity.finish();										   
									   }
									   break;
								   }
					               
								}
							};

							final String versionNotice = activity.getString(R.string.version_txt);
							AppUtils.createAlertDialog(activity, versionNotice, onClick, true).show();
							
						} else { 

	    					// Message 1 is sent before the intro image handling, on both the
	    					// cached and the changed-date paths below.
	    					this.handler.sendEmptyMessage(1);
	    					PrefStore pref = new PrefStore(activity);
	    					
	    					// The saved update date decides the path: equal to the server's date
	    					// means the cached intro images are still current.
	    					String prev = pref.get("PREF_IMGUPLOADDATE_VALUE", "");					
							// On the unchanged path the intro image is shown and message 0 is
							// sent; the auto-login value is only logged.
							if(prev.equals(AppConfig.values.get(AppConfig.KEY_UPDATE_DATE))) {						
								this.applyIntroImage(pref);
								String mAutoLogin = pref.get("PREF_AUTOLOGIN_VALUE", "");								
								AppUtils.log(LogLevel.ERROR, "mAutoLogin :" + mAutoLogin);								
								this.handler.sendEmptyMessage(0); 							
							} else { // 앱 첫 실행 하거나 이미지 변경되었을때
								//1.이미지 최신으로 가져오기
								DiskCacheUtils.removeFromCache(AppConfig.values.get(AppConfig.KEY_INTRO_ANDROID), ImageLoader.getInstance().getDiskCache());
								// Evicts the default intro image from both image loader caches, so
								// the next display downloads a new copy.
								MemoryCacheUtils.removeFromCache(AppConfig.values.get(AppConfig.KEY_INTRO_ANDROID), ImageLoader.getInstance().getMemoryCache());
								// startMain runs here and can run again inside applyIntroImage on
								// its default-image paths.
								AppUtils.startMain(activity);
								//2.랜덤으로 보여줌
								this.applyIntroImage(pref);
								// Passing null clears the app's cache directory rather than a
								// given folder.
								this.clearCache(null);
								// Saving the new date only after the refresh makes the next launch
								// take the cached path.
								pref.put("PREF_IMGUPLOADDATE_VALUE", AppConfig.values.get(AppConfig.KEY_UPDATE_DATE));
								// SyncTask gets the same handler, so it reports through the same
								// channel as this task.
								SyncTask sync = new SyncTask(activity, this.handler);
								sync.execute();							
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
            }
            else {
            	
            	// A status code of 403 means the load should be tried again, so a new task starts
            	// with the current AppConfig.status; other failures send 9999.
            	if(AppConfig.statusCode == 403) {
            		new StartupTask(activity, imageView, this.handler, AppConfig.status).execute();
            	} else {
                	this.ready = false;
                	this.handler.sendEmptyMessage(9999);
            	}
            }
        }
        else {
        	// A fetchDomain success leaves status "403" while AppConfig.status is still "0"; that
        	// pair starts a new task that requests settings from the new domain.
        	if(AppConfig.status.equals("0") && status.equals("403")) {
        		new StartupTask(activity, imageView, this.handler, AppConfig.status).execute();
        	}
        	
        	// Every mismatch leaves the task not ready, including when a retry task was just
        	// started.
        	this.ready = false;
        	
        	// "9999" paired with AppConfig.status "403" comes from a failed saved domain or a
        	// failed retry and sends 9999.
        	if(AppConfig.status.equals("403") && status.equals("9999")) {
        		this.handler.sendEmptyMessage(9999);
        	}
        	
        	// "8888" paired with "403" comes only from the auth code mismatch and sends 8888.
        	if(AppConfig.status.equals("403") && status.equals("8888")) {
        		this.handler.sendEmptyMessage(8888);
        	}
        	
        
        }
	}
	
	/**
	 * Readable at any time, but true only after onPostExecute accepted the settings and passed the
	 * end-date check.
	 */
	public boolean isReady() {
		return ready;
	}
	
	// 인트로 이미지 목록 중 하나를 무작위로 표시
	private void applyIntroImage(PrefStore pref) {
		// The intro time is read from preferences, so the value saved by an earlier run still
		// applies when the server omitted it.
		String introTime = pref.get("PREF_INTRO_TIME", null);
		// An intro time of "0" skips the image and also skips startMain, leaving the next step to
		// the handler messages.
		if(introTime != null && introTime.equals("0")) {
			return;
		}
		
		// Records when the intro started so MainActivity can measure elapsed time from this point.
		MainActivity.launchTime = System.currentTimeMillis();
		
		// Null means no usable image list for this run, so the code falls through to the single
		// default intro image at the end.
		if(introImagesJson != null) {
			try {
				JSONArray images = new JSONArray(introImagesJson);
				int length = images.length();
				
				// An empty list clears the saved random choice and shows the default intro image
				// instead.
				if(length == 0) {
					pref.put("PREF_INTRO_RANDOM_IMG", null);
					ImageLoader.getInstance().displayImage(AppConfig.values.get(AppConfig.KEY_INTRO_ANDROID), imageView, AppUtils.getImageOptions());
				} else {
					// The stored array is replaced only when none exists or the new list is
					// longer; a shorter or equal list leaves the stored one as it is.
					String savedImages = pref.get("PREF_INTRO_RANDOM_IMGARRAY", null);
					if(savedImages != null) {
						if(new JSONArray(savedImages).length() < length) {
							pref.put("PREF_INTRO_RANDOM_IMGARRAY", images.toString());
						}
					} else {
						pref.put("PREF_INTRO_RANDOM_IMGARRAY", images.toString());
					}
					
					// nextInt(length) returns 0 to length-1, so a list of three URLs picks index
					// 0, 1 or 2.
					int index = new Random().nextInt(length);
					String[] urls = new String[length];
					for(int i = 0; i < length; i++) {
						urls[i] = images.getString(i);
					}
					
					try {
						// The chosen URL is saved and shown, and the method returns without
						// calling startMain on this path.
						pref.put("PREF_INTRO_RANDOM_IMG", urls[index]);
						ImageLoader.getInstance().displayImage(urls[index], imageView, AppUtils.getImageOptions());
						return;
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						pref.put("PREF_INTRO_RANDOM_IMG", null);
						ImageLoader.getInstance().displayImage(AppConfig.values.get(AppConfig.KEY_INTRO_ANDROID), imageView, AppUtils.getImageOptions());
					}
				}
				
				// Reached after the empty-list or fallback display, so those paths still continue
				// into the main flow.
				AppUtils.startMain(activity);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Shared end for a null list or a JSON error: clears the saved random choice, shows the
		// default intro image, then continues into the main flow.
		pref.put("PREF_INTRO_RANDOM_IMG", null);
		ImageLoader.getInstance().displayImage(AppConfig.values.get(AppConfig.KEY_INTRO_ANDROID), imageView, AppUtils.getImageOptions());
		AppUtils.startMain(activity);
	}
	
	/**
	 * Deletes files recursively but keeps every directory, so the folder tree stays in place and
	 * only its files go.
	 */
	private void clearCache(final File target) {
		// A null target means start at the app's cache directory.
		final File dir = target != null ? target : activity.getCacheDir();		
		if(dir == null) {
			return;
		}
		
		// listFiles can return null, and that or any other exception during the walk is caught by
		// the empty catch, ending the walk quietly and leaving the rest of the files.
		File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) {
				// Subdirectories are emptied before the loop moves on; the directory itself is not
				// deleted.
				if(children[i].isDirectory()) {
					this.clearCache(children[i]);
					AppUtils.log(LogLevel.INFO, "children :" + children[i]);
				} else {
					AppUtils.log(LogLevel.INFO, "children :" + children[i]);
					// The boolean from delete is ignored, so a file that cannot be deleted is
					// simply left behind.
					children[i].delete();
				}
			}
		} catch(Exception ex) {}
	}
	
	// 대체 도메인을 조회해 저장
	private void fetchDomain(final HttpClient client, final String requestText, final PrefStore pref) {
		
		// Uses its own client; the client and request text passed in are not used here.
		HttpClient sub = new HttpClient();
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("id", AppConfig.adminId));
		
		// Sends only the admin id, under the key "id", to AppConfig.domainPath with method code 2,
		// and expects a bare domain as plain text.
		String response = sub.request(AppConfig.domainPath, 2, postData);
		
		// A null or empty reply fails with status "9999" and result false.
		if(response == null || response.length() == 0) {
			status = "9999";
            result = false;
            
            return;
		}
		
		// The reply is accepted only when it is not an HTML page and the whole text matches
		// Android's WEB_URL pattern; anything else fails with "9999".
		if(!response.contains("<html") && Patterns.WEB_URL.matcher(response).matches()) {
			// Success sets result true and status "403"; that differs from AppConfig.status, so
			// onPostExecute starts a new task against the new domain.
			this.result = true;
			status = "403";

			// The reply is stored with the https scheme prepended.
			response = "https://" + response;
			
			// A trailing slash is added only when missing, so a reply that already ends in one is
			// not doubled.
			if(!response.endsWith("/")) {
				response += "/";
			}
			
			// The new domain applies to this process at once and is saved, so the next StartupTask
			// reads it as the saved replacement domain.
			AppConfig.setDomain(response);
			pref.put("PREF_NEW_DOMAIN", response);
		} else {
			status = "9999";
            result = false;
		}
	}
}
