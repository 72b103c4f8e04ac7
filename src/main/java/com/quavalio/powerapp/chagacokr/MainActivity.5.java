package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.BottomMenu;
import com.quavalio.powerapp.chagacokr.util.ConfirmDialog;
import com.quavalio.powerapp.chagacokr.util.DrawerMenuDialog;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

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
    private LinearLayout cartBar;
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
    private ImageView bannerView;
    private LinearLayout folderLayout;
    private LinearLayout mHeaderLayout11;
    private FrameLayout childLayout;
    private LinearLayout ly_banner;
    private LinearLayout mAlimDetailButton;
    private EditText mStartEdit;
    private EditText mEndEdit;
    private ImageView barcodeImage;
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
    private boolean folderEnabled = false;
    private String appVersion2 = null;
    private int mRetryCount = 0;
    private boolean mMenuOpened = false;
    private boolean mBackPressed = false;
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            setTimeText("1", hourOfDay, minute);
        }
    };
    private ValueCallback<String> mValueCallback = new ValueCallback<String>() {

        @Override
        public void onReceiveValue(String value) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
        }
    };
    boolean hasPendingReload = false;

    private class AlimRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAlarmViews(true, true);
        }
    }

    // Builds the bottom menu from the configured paths and binds the slide menu views.
    private void buildMenuItems(Map<String, Integer> phoneKeyword, boolean isLetterboxDevice) {
        // isLetterboxDevice forces the #F5F5F5 slot background and drops custom items of type
        // "barotalk". Only the keys of phoneKeyword decide anything here; its values are only
        // logged.
        String menuIdSKey;
        // POWER_FOLDER_USE equal to "Y" does two things: it inserts the folder placeholder slot
        // and it enables the floating folder button further down.
        appVersion2 = AppConfig.values.get(AppConfig.POWER_FOLDER_USE);

        PrefStore gCls = new PrefStore(MainActivity.this);

        // The bottom menu order follows the order returned by AppUtils.sortedKeys.
        Iterator iterator = AppUtils.sortedKeys(phoneKeyword).iterator();
        while (iterator.hasNext()) {
            String keyname = (String) iterator.next();
            AppUtils.log(AppUtils.LogLevel.ERROR, keyname + "///" + String.valueOf(phoneKeyword.get(keyname)));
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
        if (appVersion2 != null && appVersion2.equals("Y")) {
            int idx2 = cookieList.size();
            cookieList.add((idx2 / 2), "powerFolder_empty");
        }

        // This records whether a push slot exists, which later decides whether the badge goes on
        // push or on more. Nothing here resets the field, so once it is true it stays true.
        int cnt = 0;
        while (cnt < cookieList.size()) {
            if (cookieList.get(cnt).equals("push")) {
                hasPendingReload = true;
                break;
            }
            cnt++;
        }

        mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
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
                if (hasPendingReload && cookieList.get(i).equals("push")) {
                    li.addView(wrapWithPushBadge(vi, subView));
                }
                else if (!hasPendingReload && cookieList.get(i).equals("more")) {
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
            mBottomLayout.addView(li);

            // These lookups and listener bindings run once per menu item, on every pass of the
            // loop. If cookieList is empty, none of these fields are assigned.
            mHeaderLayout2 = (LinearLayout) findViewById(R.id.ly_close);
            mHeaderLayout8 = (LinearLayout) findViewById(R.id.ly_close2);
            mAlimButton = (LinearLayout) findViewById(R.id.btn_alim);
            mAlimDetailButton = (LinearLayout) findViewById(R.id.btn_alim_manner);

            mStartEdit = (EditText) findViewById(R.id.start_edit);
            mEndEdit = (EditText) findViewById(R.id.end_edit);

            mHeaderLayout3 = (LinearLayout) findViewById(R.id.btn_update);
            mBottomLayout2 = (LinearLayout) findViewById(R.id.btn_language);
            mHeaderLayout4 = (LinearLayout) findViewById(R.id.btn_review);
            mHeaderLayout5 = (LinearLayout) findViewById(R.id.btn_delivery);
            mHeaderLayout6 = (LinearLayout) findViewById(R.id.btn_push);
            mAlimImage = (ImageView) findViewById(R.id.iconAlim);
            mAlimManagerMannerImage = (ImageView) findViewById(R.id.iconAlim2);
            mHeaderLayout7 = (LinearLayout) findViewById(R.id.btn_invite);
            mLocationNotifyImage = (ImageView) findViewById(R.id.locationAlim2);
            mAlimLocationNotifyButton = (LinearLayout) findViewById(R.id.btn_alim_location_setting);

            mUserInfoLayout = (LinearLayout) findViewById(R.id.user_info_linear);
            mUserInfoLayout.setOnClickListener(this);
            mUserInfoFrame = (FrameLayout) findViewById(R.id.menu_user_info_frame);

            mScrollLayout = (LinearLayout) findViewById(R.id.slide_scroll);
            mScrollLayout.setOnClickListener(this);
            mUserNameText = (TextView) findViewById(R.id.user_name_text);
            mUserIdText = (TextView) findViewById(R.id.user_id_text);
            mUserGroupText = (TextView) findViewById(R.id.user_group_text);
            cartBar = (LinearLayout) findViewById(R.id.menu_group_linear);

            mUserReserveLayout = (LinearLayout) findViewById(R.id.user_reserve_linear);
            mUserReserveLayout.setOnClickListener(this);
            mUserEmoneyLayout = (LinearLayout) findViewById(R.id.user_emoney_linear);
            mUserEmoneyLayout.setOnClickListener(this);
            mUserPointLayout = (LinearLayout) findViewById(R.id.user_point_linear);
            mUserPointLayout.setOnClickListener(this);
            mUserCouponLayout = (LinearLayout) findViewById(R.id.user_coupon_linear);
            mUserCouponLayout.setOnClickListener(this);

            mUserReserveText = (TextView) findViewById(R.id.user_reserve_text);
            mUserEmoneyText = (TextView) findViewById(R.id.user_emoney_text);
            mUserPointText = (TextView) findViewById(R.id.user_point_text);
            mUserCouponText = (TextView) findViewById(R.id.user_coupon_text);

            mUserLoginLayout = (LinearLayout) findViewById(R.id.btn_login);
            btnLogin = (TextView) findViewById(R.id.btn_child_login);
            btnLogin.setOnClickListener(this);
            // INVITE_STATE "NOT" hides the invite button in the slide menu, independent of the
            // invite bottom-menu flag.
            if (AppConfig.values.get(AppConfig.INVITE_STATE).equals("NOT")) mHeaderLayout7.setVisibility(View.GONE);

            mJoinText = (TextView) findViewById(R.id.join_txt);
            mAlimManagerMannerButton = (LinearLayout) findViewById(R.id.btn_alim_manager_setting);
            mHeaderLayout13 = (LinearLayout) findViewById(R.id.btn_join);
            mHeaderLayout4.setVisibility(AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES") ? View.VISIBLE : View.GONE);
            mAlimKeywordButton = (LinearLayout) findViewById(R.id.btn_alim_keyword);
            mHeaderLayout4.setVisibility(AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES") ? View.VISIBLE : View.GONE);

            mPushAlarmIcon = (ImageView) findViewById(R.id.pushBadgeBtn);
            mPushAlarmIcon.setVisibility(View.GONE);

            ly_noti_config = (LinearLayout) findViewById(R.id.noti_config_ly);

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
            ledBox.setOnCheckedChangeListener(notificationToggleListener);
            vibrationBox.setOnCheckedChangeListener(notificationToggleListener);
            soundBox.setOnCheckedChangeListener(notificationToggleListener);
            screenBox.setOnCheckedChangeListener(notificationToggleListener);

            mHeaderLayout13.setOnClickListener(this);
            mHeaderLayout2.setOnClickListener(this);
            // Only this view is null-checked. The other findViewById results here are used
            // directly, so those ids must exist in the layout.
            if (mHeaderLayout8 != null) {
                mHeaderLayout8.setOnClickListener(this);
            }
            mAlimButton.setOnClickListener(this);
            mAlimDetailButton.setOnClickListener(this);
            mAlimManagerMannerButton.setOnClickListener(this);
            mHeaderLayout3.setOnClickListener(this);
            mBottomLayout2.setOnClickListener(this);
            mHeaderLayout4.setOnClickListener(this);
            mHeaderLayout5.setOnClickListener(this);
            mHeaderLayout6.setOnClickListener(this);
            mHeaderLayout7.setOnClickListener(this);
            mAlimKeywordButton.setOnClickListener(this);

            mStartEdit.setOnTouchListener(this);
            mEndEdit.setOnTouchListener(this);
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
                mAlimValue = "Y";
                ly_noti_config.setVisibility(View.VISIBLE);
                mAlimDetailButton.setVisibility(View.VISIBLE);
                mAlimManagerMannerButton.setVisibility(View.VISIBLE);
            } else {
                mAlimValue = "N";
                ly_noti_config.setVisibility(View.GONE);
                mAlimDetailButton.setVisibility(View.GONE);
                mAlimManagerMannerButton.setVisibility(View.GONE);
            }

            mManagerValue = gCls.getString("PREF_MANAGER_VALUE", "N");
            String managerStart = gCls.getString("PREF_MANAGER_START_VALUE", "");
            String managerEnd = gCls.getString("PREF_MANAGER_END_VALUE", "");

            // This runs after the alim branch and overrides the detail button visibility set
            // there. The button stays visible only when both alim and manager are "Y".
            if (mManagerValue.equals("Y")) {
                mManagerValue = "Y";
                if (mAlimValue.equals("N")) mAlimDetailButton.setVisibility(View.GONE);
                else mAlimDetailButton.setVisibility(View.VISIBLE);
                // Stored start and end times are restored only in manager mode. Otherwise both
                // fields are cleared.
                mStartEdit.setText(managerStart);
                mEndEdit.setText(managerEnd);
            } else {
                mManagerValue = "N";
                mAlimDetailButton.setVisibility(View.GONE);
                mStartEdit.setText("");
                mEndEdit.setText("");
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
            if (appVersion2 != null && appVersion2.equals("Y")) {
                folderLayout = (LinearLayout) findViewById(R.id.folderParentLayout);
                childLayout = (FrameLayout) findViewById(R.id.folderFrameLayout);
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
                        // Only "SS" sets folderEnabled.
                        folderEnabled = true;
                    }
                    coordinatorParams.c(R.id.fl_activity_child_container);
                    coordinatorParams.d = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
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
}
