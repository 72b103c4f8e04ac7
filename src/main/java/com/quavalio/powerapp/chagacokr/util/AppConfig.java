/*
 * Holds process-wide static configuration: fixed shop identifiers, the shop address under several
 * alias names, mutable flags shared by screens and tasks, and the server-sent settings map with
 * its key constants and their aliases. Everything is static, so there is one copy per process, and
 * run-time values return to their start values when the process restarts. The settings aliases
 * reach the map through ValuesView, so they follow whatever map currently sits in values. toServer
 * rewrites request URLs toward an override host named by a system property.
 */
package com.quavalio.powerapp.chagacokr.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings: the shop's ids and addresses, the state shared between screens and tasks,
 * and the settings the shop server sends at start (StartupTask fills {@link #values}).
 *
 * Where the code uses two names for one thing, the first name holds the value and the others are
 * set from it. The domain is set under all its names (setDomain); another field assigned at run
 * time (storeVersion, updateAvailable) is seen only under its own name; the other names keep the
 * start value.
 */
public class AppConfig {

    // ---------------------------------------------------------------- the shop

    /** The shop's id (image folder "shopimages/&lt;id&gt;/", push stats shop_id, deep-link scheme). */
    public static final String SHOP_ID = "chagacokr";
    /**
     * These aliases are compile-time constants equal to SHOP_ID, so changing SHOP_ID changes them
     * all. Other classes that inlined the constant see the change only when they are recompiled.
     */
    public static final String shopId = SHOP_ID;
    /** The id the shop's server knows the app by (admin_id of every request). */
    public static final String adminId = SHOP_ID;
    /** The shop id as BasketLogTask's shop parameter. */
    public static final String serviceId = SHOP_ID;
    /** The parameter ShopInfoTask is started with. */
    public static final String shopInfoParam = SHOP_ID;
    /** The shop's image; empty until known, which makes MainActivity ask for the shop info. */
    public static String shopImage = "";

    /** The shop's address, ending in "/". StartupTask replaces it with a backup domain (setDomain). */
    public static String domain = "https://chagaco.kr/";
    /**
     * These copies take domain's value once, when the class is initialised. A plain later
     * assignment to domain does not reach them, which is why setDomain assigns every name.
     */
    public static String DOMAIN = domain;
    public static String baseUrl = domain;
    public static String BASE_URL = domain;
    public static String shopUrl = domain;
    public static String SHOP_URL = domain;
    /** The server of the app API (list/API/powerapp_info.html). */
    public static String serverUrl = domain;
    /** A page whose address holds this counts as the shop's own page (MainActivity.isNotHomePage). */
    public static String SITE_URL = domain;
    /** The first page under this address asks the page for the login state. */
    public static String loginCheckUrl = domain + "m/";

    /** Sets the shop's address under all its names. */
    public static void setDomain(String url) {
        // The chained assignment writes url into all eight names in one statement. With url ending
        // in "/", loginCheckUrl becomes url plus "m/" with a single slash, but without that slash
        // the "m/" would be joined straight onto the host.
        domain = DOMAIN = baseUrl = BASE_URL = shopUrl = SHOP_URL = serverUrl = SITE_URL = url;
        loginCheckUrl = url + "m/";
    }
    /** Where a new shop domain is asked for (POST id=adminId, the answer is a bare host). */
    public static final String domainPath = "https://pushapp.example/api/get_domain.html";
    /** Loads the auto-login page from the fixed development address instead of the domain. */
    public static final boolean USE_LSW_DOMAIN = false;

    /** The push project's sender id (FCM / GCM "from"). */
    public static final String SENDER_ID = "000000000000";

    /** The action of a notification tap (NotificationReceiveActivity and NotificationReceiver). */
    public static final String NOTIFICATION_ACTION = "com.quavalio.powerapp.chagacokr.noti.RECEIVED";

    /** Advertising and pixel ids sent in requests and in the user agent; empty when there is none. */
    public static final String gadId = "";
    public static final String fbPixelId = "";
    /**
     * pixelId and fbPixelId are one constant, so the value is set on fbPixelId.
     */
    public static final String pixelId = fbPixelId;

    // ---------------------------------------------------------------- state

    /** Requests use test_admin instead of adminId. */
    public static boolean isTestMode = false;
    /** UserInfoTask sends demo_admin instead of adminId. */
    public static boolean isAdminMode = false;
    /** The app's screens are in front. */
    public static boolean foreground = false;
    /** IntroActivity has checked the phone permission once. */
    public static boolean INIT_VALUE = false;
    /** A push stats report was sent since the push history was opened. */
    public static boolean pushStatsInit = false;
    /** The WebView user agent IntroActivity builds. */
    public static String USER_AGENT = "";
    /** The installed version, set by StartupTask. */
    public static String appVersion = "";

    /**
     * The settings load token: "0" at start, "403" once a load failed. StartupTask runs only with
     * the token that equals it.
     */
    public static String status = "0";
    /** An HTTP status kept for StartupTask: 403 restarts the load. */
    public static int statusCode = 0;

    /** The version on the store page; empty until it is read. */
    public static String storeVersion = "";
    /** The store has a newer version. */
    public static boolean updateAvailable = false;

    // ---------------------------------------------------------------- server settings

    /** The shop server's settings, by the KEY_* names below. StartupTask replaces the map on each load. */
    public static Map<String, String> values = new HashMap<String, String>();
    /** The same settings under the other names the code reads them by: always the current values map. */
    public static final Map<String, String> settings = new ValuesView();
    /**
     * All four names refer to the same ValuesView instance. A put through any of them lands in the
     * current values map and is seen through the others and through values itself.
     */
    public static final Map<String, String> CONFIG = settings;
    public static final Map<String, String> configs = settings;
    public static final Map<String, String> urls = settings;

    // Keys of the settings reply ("data" of type=get_setting_data) and of values.
    public static final String KEY_USE_BARCODE = "use_barcode";
    /**
     * Each key string is the exact JSON name looked up in values. Changing a string changes which
     * setting is read, while renaming a constant affects only Java callers.
     */
    public static final String KEY_USE_SIMPLE_REVIEW = "use_simple_review";
    public static final String KEY_PUSH_COLOR = "push_color";
    public static final String KEY_INTRO_ANDROID = "intro_android";
    public static final String KEY_INTRO_IMAGES = "intro_images";
    public static final String KEY_PUSH_BENEFIT = "push_benefit";
    public static final String KEY_PUSH_RECEIVE_DAY = "push_receive_day";
    public static final String KEY_INVITATION_BENEFIT = "invitation_benefit";
    public static final String KEY_USE_POPUP = "use_popup";
    public static final String KEY_POPUP_IMAGE = "popup_image";
    public static final String KEY_POPUP_LINK = "popup_link";
    public static final String KEY_POPUP_REPEAT = "popup_repeat";
    public static final String KEY_IS_INVITATION = "is_invitation";
    public static final String KEY_USE_INVITATION = "use_invitation";
    public static final String KEY_INVITE_BUTTON = "invite_button";
    public static final String KEY_INVITE_SHOW = "invite_show";
    public static final String KEY_SERVER = "server";
    public static final String KEY_IS_JOIN = "is_join";
    public static final String KEY_PASSWORD_RULE = "password_rule";
    public static final String KEY_UPDATE_DATE = "update_date";
    public static final String KEY_ENDDATE = "enddate";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_AUTH_CODE = "auth_code";
    public static final String KEY_MENU_COLOR = "menu_color";
    public static final String KEY_SHOPNAME = "shopname";
    public static final String KEY_ANDROID_VERSION = "android_version";
    public static final String KEY_FREE_SHOP = "free_shop";
    public static final String KEY_IS_FREE = "is_free";
    public static final String KEY_AUTO_LOGIN_ID = "auto_login_id";
    public static final String KEY_AUTO_LOGIN_KEY = "auto_login_key";

    public static final String KEY_BACK_PATH = "back_path";
    public static final String KEY_FORWARD_PATH = "forward_path";
    public static final String KEY_DELIVERY_PATH = "delivery_path";
    public static final String KEY_INVITE_PATH = "invite_path";
    public static final String KEY_REVIEW_PATH = "review_path";
    public static final String KEY_PUSH_PATH = "push_path";
    public static final String KEY_MENU_PATH = "menu_path";
    public static final String KEY_HOME_PATH = "home_path";
    public static final String KEY_CATEGORY_PATH = "category_path";
    public static final String KEY_MYPAGE_PATH = "mypage_path";
    public static final String KEY_BASKET_PATH = "basket_path";
    public static final String KEY_SCRAP_PATH = "scrap_path";

    /**
     * These use_*_btn switches are also read under the *_MENU aliases defined further down.
     */
    public static final String KEY_USE_BACK_BTN = "use_back_btn";
    public static final String KEY_USE_FORWARD_BTN = "use_forward_btn";
    public static final String KEY_USE_HOME_BTN = "use_home_btn";
    public static final String KEY_USE_CATEGORY_BTN = "use_category_btn";
    public static final String KEY_USE_MYPAGE_BTN = "use_mypage_btn";
    public static final String KEY_USE_BASKET_BTN = "use_basket_btn";
    public static final String KEY_USE_DELIVERY_BTN = "use_delivery_btn";
    public static final String KEY_USE_INVITE_BTN = "use_invite_btn";
    public static final String KEY_USE_REVIEW_BTN = "use_review_btn";
    public static final String KEY_USE_PUSH_BTN = "use_push_btn";
    public static final String KEY_USE_MENU_BTN = "use_menu_btn";
    public static final String KEY_SCRAP_FLAG = "use_scrap_btn";

    // The custom bottom menu: the switch, the "custom_menu" object (icons, labels) and per item
    // its switch and address at the top level.
    public static final String KEY_BOTTOM_MENU_ENABLED = "bottom_menu_enabled";
    public static final String KEY_MENU_MENU = "custom_menu";
    /**
     * Java item n (KEY_ITEM_n_*) maps to server menu number n + 1. For example, KEY_ITEM_0_URL is
     * custom_menu_1_url and KEY_ITEM_9_URL is custom_menu_10_url, so a loop over 0 to 9 covers all
     * ten menus.
     */
    public static final String KEY_ITEM_0_ENABLED = "use_custom_menu_1_btn";
    public static final String KEY_ITEM_0_ICON = "custom_menu_1_icon";
    public static final String KEY_ITEM_0_LABEL = "custom_menu_1_label";
    public static final String KEY_ITEM_0_URL = "custom_menu_1_url";
    public static final String KEY_ITEM_1_ENABLED = "use_custom_menu_2_btn";
    public static final String KEY_ITEM_1_ICON = "custom_menu_2_icon";
    public static final String KEY_ITEM_1_LABEL = "custom_menu_2_label";
    public static final String KEY_ITEM_1_URL = "custom_menu_2_url";
    public static final String KEY_ITEM_2_ENABLED = "use_custom_menu_3_btn";
    public static final String KEY_ITEM_2_ICON = "custom_menu_3_icon";
    public static final String KEY_ITEM_2_LABEL = "custom_menu_3_label";
    public static final String KEY_ITEM_2_URL = "custom_menu_3_url";
    public static final String KEY_ITEM_3_ENABLED = "use_custom_menu_4_btn";
    public static final String KEY_ITEM_3_ICON = "custom_menu_4_icon";
    public static final String KEY_ITEM_3_LABEL = "custom_menu_4_label";
    public static final String KEY_ITEM_3_URL = "custom_menu_4_url";
    public static final String KEY_ITEM_4_ENABLED = "use_custom_menu_5_btn";
    public static final String KEY_ITEM_4_ICON = "custom_menu_5_icon";
    public static final String KEY_ITEM_4_LABEL = "custom_menu_5_label";
    public static final String KEY_ITEM_4_URL = "custom_menu_5_url";
    public static final String KEY_ITEM_5_ENABLED = "use_custom_menu_6_btn";
    public static final String KEY_ITEM_5_ICON = "custom_menu_6_icon";
    public static final String KEY_ITEM_5_LABEL = "custom_menu_6_label";
    public static final String KEY_ITEM_5_URL = "custom_menu_6_url";
    public static final String KEY_ITEM_6_ENABLED = "use_custom_menu_7_btn";
    public static final String KEY_ITEM_6_ICON = "custom_menu_7_icon";
    public static final String KEY_ITEM_6_LABEL = "custom_menu_7_label";
    public static final String KEY_ITEM_6_URL = "custom_menu_7_url";
    public static final String KEY_ITEM_7_ENABLED = "use_custom_menu_8_btn";
    public static final String KEY_ITEM_7_ICON = "custom_menu_8_icon";
    public static final String KEY_ITEM_7_LABEL = "custom_menu_8_label";
    public static final String KEY_ITEM_7_URL = "custom_menu_8_url";
    public static final String KEY_ITEM_8_ENABLED = "use_custom_menu_9_btn";
    public static final String KEY_ITEM_8_ICON = "custom_menu_9_icon";
    public static final String KEY_ITEM_8_LABEL = "custom_menu_9_label";
    public static final String KEY_ITEM_8_URL = "custom_menu_9_url";
    public static final String KEY_ITEM_9_ENABLED = "use_custom_menu_10_btn";
    public static final String KEY_ITEM_9_ICON = "custom_menu_10_icon";
    public static final String KEY_ITEM_9_LABEL = "custom_menu_10_label";
    public static final String KEY_ITEM_9_URL = "custom_menu_10_url";

    /**
     * Several of the keys from here on are read under screen-side aliases below, and some of those
     * aliases share one key.
     */
    public static final String KEY_BOTTOM_DISPLAY = "bottom_display";
    public static final String KEY_INTRO_TIME = "intro_time";
    public static final String KEY_INTRO_IMAGE_MODE = "intro_image_mode";
    public static final String KEY_CUSTOM_CONFIG = "custom_config";
    public static final String KEY_FEATURE_SWITCH = "feature_switch";
    public static final String KEY_EXTRA_SWITCH = "extra_switch";
    public static final String KEY_ADDON_SWITCH = "addon_switch";
    public static final String KEY_EXTRA_VALUE = "extra_value";
    public static final String KEY_EXTRA_ID = "extra_id";
    public static final String KEY_EXTRA_KEY = "extra_key";
    public static final String KEY_PORTION_SPLIT = "portion_split";
    public static final String KEY_PORTION = "portion";
    public static final String KEY_RECOMMEND = "recommend";
    public static final String KEY_RECOMMEND_MONTHLY = "recommend_monthly";
    public static final String KEY_RECOMMEND_YEARLY = "recommend_yearly";
    public static final String KEY_OPTION_YN = "option_yn";
    public static final String KEY_LOG_APP = "log_app";
    public static final String KEY_MODE_TYPE = "mode_type";
    public static final String KEY_ENABLE_FLAG = "enable_flag";
    public static final String KEY_SIZE_MODE = "size_mode";
    public static final String KEY_CATEGORY_TYPE = "category_type";
    public static final String KEY_POLICY_FLAG = "policy_flag";
    public static final String KEY_ALIM_USE = "alim_use";
    public static final String KEY_NOTIFY_TYPE = "notify_type";
    public static final String KEY_NOTIFY_TITLE = "notify_title";
    public static final String KEY_NOTIFY_MESSAGE = "notify_message";
    public static final String KEY_NOTIFY_LINK = "notify_link";
    public static final String KEY_NOTIFY_IMAGE = "notify_image";
    public static final String KEY_NOTIFY_CONFIG = "notify_config";
    public static final String KEY_SERVICE_ID = "service_id";
    public static final String KEY_SERVICE_KEY = "service_key";
    public static final String KEY_SERVICE_URL = "service_url";
    public static final String KEY_SERVICE_LIST = "service_list";
    public static final String KEY_PLAN_TYPE = "plan_type";
    public static final String KEY_USE_GLOBAL = "use_global";
    public static final String KEY_COUNTRY = "country";

    // The screens' names for those settings.
    /** Drawer size: "HALF" or full. */
    public static final String SCREEN_TYPE = KEY_SIZE_MODE;
    /** Menu colours: "DEFAULT", "WHITE", "GRAY", "BLACK"; also picks the toggle images. */
    public static final String MENU_TYPE = KEY_MODE_TYPE;
    /**
     * These seven names, like MENU_TYPE, all read the single mode_type value, so they cannot hold
     * different settings. Writing one through the map changes what all of them return.
     */
    public static final String PUSH_MODE_KEY = KEY_MODE_TYPE;
    public static final String keyTabSetting = KEY_MODE_TYPE;
    public static final String KEY_ALIM_STATE = KEY_MODE_TYPE;
    public static final String KEY_THEME = KEY_MODE_TYPE;
    public static final String KEY_LOCATION = KEY_MODE_TYPE;
    public static final String ALIM_SHOW_STATE = KEY_MODE_TYPE;
    /** The slide menu's design, JSON {"color","align"}. */
    public static final String SLIDE_MENU = KEY_CUSTOM_CONFIG;
    /** Bottom bar size: "basic", "middle", "high". */
    public static final String MENU_SIZE = "menu_size";
    /**
     * TEXT_SIZE reads the same menu_size value as MENU_SIZE, and menu_size has no KEY_* constant
     * of its own.
     */
    public static final String TEXT_SIZE = MENU_SIZE;

    /**
     * Each *_MENU name is the matching use_*_btn switch. MORE_MENU is use_menu_btn, SCRAP_MENU is
     * use_scrap_btn through KEY_SCRAP_FLAG, and REFRESH_MENU alone uses a literal key of its own.
     */
    public static final String BACK_MENU = KEY_USE_BACK_BTN;
    public static final String FORWARD_MENU = KEY_USE_FORWARD_BTN;
    public static final String HOME_MENU = KEY_USE_HOME_BTN;
    public static final String CATEGORY_MENU = KEY_USE_CATEGORY_BTN;
    public static final String MYPAGE_MENU = KEY_USE_MYPAGE_BTN;
    public static final String BASKET_MENU = KEY_USE_BASKET_BTN;
    public static final String DELIVERY_MENU = KEY_USE_DELIVERY_BTN;
    public static final String INVITE_MENU = KEY_USE_INVITE_BTN;
    public static final String REVIEW_MENU = KEY_USE_REVIEW_BTN;
    public static final String PUSH_MENU = KEY_USE_PUSH_BTN;
    public static final String MORE_MENU = KEY_USE_MENU_BTN;
    public static final String SCRAP_MENU = KEY_SCRAP_FLAG;
    public static final String REFRESH_MENU = "use_refresh_btn";
    public static final String MENU_BACKGROUND_COLOR = KEY_MENU_COLOR;

    public static final String INVITE_USE = KEY_USE_INVITATION;
    /** "NOT" hides the invite button of the slide menu. */
    public static final String INVITE_STATE = KEY_INVITE_BUTTON;
    /**
     * show_invite_member is a literal with no KEY_* constant and no other alias.
     */
    public static final String SHOW_INVITE_MEMBER = "show_invite_member";
    public static final String REVIEW_USE = KEY_USE_SIMPLE_REVIEW;
    public static final String BARCODE_USE = KEY_USE_BARCODE;
    /**
     * KEY_BARCODE and BARCODE_USE both read use_barcode.
     */
    public static final String KEY_BARCODE = KEY_USE_BARCODE;

    /** Multi-language use ("N": Korean only). */
    public static final String LANGUAGE_USE = KEY_USE_GLOBAL;
    /**
     * KEY_MULTI_LANGUAGE reads use_global like LANGUAGE_USE. KEY_FORCE_KOREAN reads free_shop
     * rather than use_global, and KEY_LOCALE reads country.
     */
    public static final String KEY_MULTI_LANGUAGE = KEY_USE_GLOBAL;
    public static final String KEY_FORCE_KOREAN = KEY_FREE_SHOP;
    public static final String KEY_LOCALE = KEY_COUNTRY;

    /** The shop's name, e.g. the sender in the push consent messages. */
    public static final String SHOP_NAME = KEY_SHOPNAME;
    /**
     * All these names, KEY_USER_NAME included, read the one shopname value.
     */
    public static final String shopNameKey = KEY_SHOPNAME;
    public static final String keyAppName = KEY_SHOPNAME;
    public static final String KEY_SENDER = KEY_SHOPNAME;
    public static final String KEY_USER_NAME = KEY_SHOPNAME;

    /** "Y" shows the member's name and id in the drawer. */
    public static final String KEY_SIDE_PROFILE = KEY_ENABLE_FLAG;
    /**
     * These four names read enable_flag, the same value as KEY_SIDE_PROFILE.
     */
    public static final String KEY_SHOW_MEMBER_INFO = KEY_ENABLE_FLAG;
    public static final String KEY_SHOW_USER_NAME = KEY_ENABLE_FLAG;
    public static final String KEY_LOGIN_ENABLED = KEY_ENABLE_FLAG;
    public static final String memberNameKey = KEY_ENABLE_FLAG;

    /** Joining in the app: "false" not in mobile, "YES" in the app's join page, else the terms page. */
    public static final String KEY_JOIN_FLAG = KEY_IS_JOIN;
    /**
     * All seven names read is_join, so whatever each caller expects, they all see one text value.
     */
    public static final String KEY_LOGGED_IN = KEY_IS_JOIN;
    public static final String KEY_MOBILE_JOIN_ENABLED = KEY_IS_JOIN;
    public static final String KEY_JOIN_MOBILE = KEY_IS_JOIN;
    public static final String KEY_JOIN_TEXT = KEY_IS_JOIN;
    public static final String KEY_APP_JOIN = KEY_IS_JOIN;
    public static final String KEY_JOIN_IN_APP = KEY_IS_JOIN;

    /** The free plan ("true"): fewer design and push options. */
    public static final String KEY_GUEST = KEY_IS_FREE;
    /**
     * pushNoClickKey reads is_free as well, the same value as KEY_GUEST.
     */
    public static final String pushNoClickKey = KEY_IS_FREE;
    /** Push use ("N": a push tap opens the push history without asking the page). */
    public static final String KEY_ALIM = KEY_ALIM_USE;
    /**
     * useAlimKey, KEY_LOGIN_RETRY and PUSH_TYPE all read alim_use, as KEY_ALIM does.
     */
    public static final String useAlimKey = KEY_ALIM_USE;
    public static final String KEY_LOGIN_RETRY = KEY_ALIM_USE;
    public static final String PUSH_TYPE = KEY_ALIM_USE;
    /** "HISTORY": a push tap opens the push history. */
    public static final String KEY_HISTORY_MODE = "push_open_mode";
    /**
     * pushPopupAlarmKey reads push_open_mode, which has no KEY_* constant.
     */
    public static final String pushPopupAlarmKey = KEY_HISTORY_MODE;
    /** "MAIN": with a badge the launch shows the alarm views instead of the push history. */
    public static final String KEY_BADGE_TARGET = "badge_target";

    /**
     * These aliases rename keys listed above: bottom_display, intro_time, intro_image_mode,
     * log_app and category_type.
     */
    public static final String KEY_SHOW_TOOLTIP = KEY_BOTTOM_DISPLAY;
    public static final String KEY_AUTO_CLOSE_SECONDS = KEY_INTRO_TIME;
    public static final String KEY_ANIMATION_TYPE = KEY_INTRO_IMAGE_MODE;
    public static final String KEY_LOG_URL = KEY_LOG_APP;
    public static final String KEY_CATEGORY = KEY_CATEGORY_TYPE;
    /** The shop's host name on the platform (UserInfoTask). */
    public static final String KEY_SHOP = KEY_SERVER;

    /** The one-day popup: "YES", and the address its image opens. */
    public static final String keyOneDayPopup = KEY_USE_POPUP;
    /**
     * keyOneDayPopupUrl and URL_KEY are both popup_link.
     */
    public static final String keyOneDayPopupUrl = KEY_POPUP_LINK;
    public static final String URL_KEY = KEY_POPUP_LINK;
    /** "true" shows the footer while push is on. */
    public static final String keyPushFooter = KEY_PUSH_BENEFIT;
    /**
     * Both names read push_benefit through keyPushFooter.
     */
    public static final String KEY_BOTTOM_BAR = keyPushFooter;
    public static final String AD_ZONE_HEADER = keyPushFooter;

    /** Back key: "Y" shows the exit popup, "N" the press-again toast. */
    public static final String exitPopupKey = KEY_OPTION_YN;
    /** "YES" offers the push-on popup after a few pages. */
    public static final String KEY_CONFIRM = "alim_popup_confirm";
    /**
     * alim_popup_push_flag is a literal key, separate from KEY_CONFIRM.
     */
    public static final String KEY_PUSH_FLAG = "alim_popup_push_flag";
    /** Present when order-complete pages are reported. */
    public static final String KEY_ORDER_COMPLETE = KEY_LOG_APP;

    // The push-on event popup.
    public static final String MAINTAIN_DAY = "alim_maintain_day";
    /**
     * The event popup keys are literals, not aliases of any KEY_* constant.
     */
    public static final String RE_NOTICE_TIME = "alim_renotice_time";
    public static final String COUPON_NUM = "alim_coupon_num";
    public static final String EVENT_PAGE_URL = "alim_event_page_url";

    // The power folder: switch ("Y"), address, button type ("B", "S", "SS"), items (JSON array of
    // {tag, url, position}) and panel colour (hex without "#") and alpha.
    public static final String POWER_FOLDER_USE = "power_folder_use";
    /**
     * The folder keys are top-level settings, while ITEM_TAG_KEY, ITEM_URL_KEY and
     * ITEM_POSITION_KEY name fields inside each element of the folder_list array.
     */
    public static final String FOLDER_URL = "folder_url";
    public static final String FOLDER_TYPE = "folder_type";
    public static final String FOLDER_LIST_KEY = "folder_list";
    /**
     * Despite the BOOKMARK prefix, these keys hold the folder panel's colour and alpha, as their
     * strings show.
     */
    public static final String BOOKMARK_COLOR_KEY = "folder_bg_color";
    public static final String BOOKMARK_ALPHA_KEY = "folder_bg_alpha";
    public static final String ITEM_TAG_KEY = "tag";
    public static final String ITEM_URL_KEY = "url";
    public static final String ITEM_POSITION_KEY = "position";

    /** Share options of the bookmark list ("false" each: no share button). */
    public static final String firstShareKey = "share_1";
    public static final String secondShareKey = "share_2";
    public static final String thirdShareKey = "share_3";
    public static final String fourthShareKey = "share_4";

    // ---------------------------------------------------------------- preference keys

    // File names (without ".png", in the app's files directory) of downloaded images.
    public static final String FOLDER_CLOSE_PATH_KEY = "FOLDER_TYPE_URL_CLOSE_PATH";
    /**
     * FOLDER_OPEN_IMAGE is the same key as FOLDER_OPEN_PATH_KEY.
     */
    public static final String FOLDER_OPEN_PATH_KEY = "FOLDER_TYPE_URL_OPEN_PATH";
    public static final String FOLDER_OPEN_IMAGE = FOLDER_OPEN_PATH_KEY;
    /**
     * Custom menu images are numbered 1 to 10 like the server keys. Java item n therefore uses
     * CUSTOM_MENU_(n+1)_IMAGE, for example item 0 uses powerapp_custom_menu_1.
     */
    public static final String CUSTOM_MENU_1_IMAGE = "powerapp_custom_menu_1";
    public static final String CUSTOM_MENU_2_IMAGE = "powerapp_custom_menu_2";
    public static final String CUSTOM_MENU_3_IMAGE = "powerapp_custom_menu_3";
    public static final String CUSTOM_MENU_4_IMAGE = "powerapp_custom_menu_4";
    public static final String CUSTOM_MENU_5_IMAGE = "powerapp_custom_menu_5";
    public static final String CUSTOM_MENU_6_IMAGE = "powerapp_custom_menu_6";
    public static final String CUSTOM_MENU_7_IMAGE = "powerapp_custom_menu_7";
    public static final String CUSTOM_MENU_8_IMAGE = "powerapp_custom_menu_8";
    public static final String CUSTOM_MENU_9_IMAGE = "powerapp_custom_menu_9";
    public static final String CUSTOM_MENU_10_IMAGE = "powerapp_custom_menu_10";
    // The power folder's item icons.
    public static final String KEY_ICON_SNS = "FOLDER_ICON_SNS";
    /**
     * There are six fixed icon kinds and fourteen numbered custom slots. Their values are fixed
     * key names, not settings from the server.
     */
    public static final String KEY_ICON_DELIVERY = "FOLDER_ICON_DELIVERY";
    public static final String KEY_ICON_TEL = "FOLDER_ICON_TEL";
    public static final String KEY_ICON_PRODUCT = "FOLDER_ICON_PRODUCT";
    public static final String KEY_ICON_CARTFREE = "FOLDER_ICON_CARTFREE";
    public static final String KEY_ICON_BOOKMARK = "FOLDER_ICON_BOOKMARK";
    public static final String KEY_ICON_CUSTOM_1 = "FOLDER_ICON_CUSTOM_1";
    public static final String KEY_ICON_CUSTOM_2 = "FOLDER_ICON_CUSTOM_2";
    public static final String KEY_ICON_CUSTOM_3 = "FOLDER_ICON_CUSTOM_3";
    public static final String KEY_ICON_CUSTOM_4 = "FOLDER_ICON_CUSTOM_4";
    public static final String KEY_ICON_CUSTOM_5 = "FOLDER_ICON_CUSTOM_5";
    public static final String KEY_ICON_CUSTOM_6 = "FOLDER_ICON_CUSTOM_6";
    public static final String KEY_ICON_CUSTOM_7 = "FOLDER_ICON_CUSTOM_7";
    public static final String KEY_ICON_CUSTOM_8 = "FOLDER_ICON_CUSTOM_8";
    public static final String KEY_ICON_CUSTOM_9 = "FOLDER_ICON_CUSTOM_9";
    public static final String KEY_ICON_CUSTOM_10 = "FOLDER_ICON_CUSTOM_10";
    public static final String KEY_ICON_CUSTOM_11 = "FOLDER_ICON_CUSTOM_11";
    public static final String KEY_ICON_CUSTOM_12 = "FOLDER_ICON_CUSTOM_12";
    public static final String KEY_ICON_CUSTOM_13 = "FOLDER_ICON_CUSTOM_13";
    public static final String KEY_ICON_CUSTOM_14 = "FOLDER_ICON_CUSTOM_14";

    // ---------------------------------------------------------------- server setting

    /**
     * With the system property powerapp.server set (e.g. "http://127.0.0.1:8123"), an http(s) URL
     * with its scheme, host and port replaced by that value, path and query kept; else the URL
     * unchanged.
     */
    public static String toServer(String url) {
        // The property is read on every call, so setting or clearing it takes effect for the next
        // URL passed in.
        String server = System.getProperty("powerapp.server");
        // Without an override, or with a null url, the input is returned unchanged. Callers can
        // therefore pass every URL through this method unconditionally.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        // Only the scheme check uses the lower-cased copy, so the returned text keeps the original
        // case of path and query.
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int rest = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i != -1 && i < rest) {
                rest = i;
            }
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // Everything before the path, including scheme, host, port and any user info, is replaced
        // by the override as given. The override must therefore carry its own scheme.
        return server + url.substring(rest);
    }

    /** The current values map (read, written and iterated through). */
    private static class ValuesView extends AbstractMap<String, String> {
        /**
         * entrySet returns the live entry set of whatever map values holds now. AbstractMap's
         * size, iteration, containsKey and removal go through it and so act on the current map.
         * When values is replaced, the view follows at once without being rebuilt.
         */
        @Override
        public Set<Entry<String, String>> entrySet() {
            return values.entrySet();
        }

        @Override
        public String get(Object key) {
            // get is overridden so that lookups use the HashMap directly instead of AbstractMap's
            // linear scan over the entries.
            return values.get(key);
        }

        @Override
        public String put(String key, String value) {
            // put must be overridden because AbstractMap's default throws
            // UnsupportedOperationException. It writes into the current map, so an entry put here
            // is lost when StartupTask later replaces values.
            return values.put(key, value);
        }
    }
}
