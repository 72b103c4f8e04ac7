/*
 * Receives cloud-messaging pushes as queued work and decides whether to store them, show them,
 * update a badge, or run a maintenance action. onHandleWork reads the intent extras and
 * URL-decodes the title and message as EUC-KR. It then loads the user's preferences and sends the
 * message down one of four routes: a keyword-filtered push, a regular push, a retry or delete
 * command, or a device-manager fallback. Records go through short-lived BookmarkDbHelper instances
 * held in the shared static recorder. showNotification builds a channel-based notification on
 * Android O and later and a legacy one before that, gated by a daytime window and, for regular
 * pushes, by quiet hours. Afterwards sendBadgeBroadcast tells in-app listeners to refresh when the
 * app is on top.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavalio.powerapp.chagacokr.db.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.ProcessHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationJobService extends JobIntentService {
    /**
     * Reassigned by every store and update helper below; each call opens its own helper, performs
     * one write and closes it before returning.
     */
    private static BookmarkDbHelper recorder;

    /**
     * Start of the daytime window as {hour, minute, second}, read by isDaytime: 08:01:00.
     */
    private static final int[] mStartDayTime = {8, 1, 0};
    /**
     * End of the daytime window as {hour, minute, second}: 21:00:00.
     */
    private static final int[] mEndDayTime = {21, 0, 0};

    /**
     * Sends a fixed broadcast action when this app is on top or reported as foreground, so open
     * screens can refresh their badge. If getApplication() returns null, nothing is sent.
     */
    private void sendBadgeBroadcast(Context context)
    {
        boolean running = false;
        if (getApplication() != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            String mPackage = "";
            // On Q and later the top package comes from the task list; on earlier releases it
            // comes from the process list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mPackage = AppUtils.getTopTaskPackage(am);
            } else {
                mPackage = AppUtils.getTopProcessPackage(am);
            }

            if (AppUtils.isAppInForeground(context)) {
                running = true;
            }

            // && binds tighter than ||, so this reads (package non-null and equal to ours) or
            // running. Either condition alone triggers the broadcast.
            if ( mPackage != null && mPackage.equals(context.getPackageName()) || running) {
                Intent intent = new Intent("com.quavalio.powerapp.chagacokr.pushbadge");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Sets the delete flag on the stored row for pushKey. It is called by the "del_n" and "del_y"
     * retry commands with "N" and "Y".
     */
    private static void updateDeleteFlag(Context context, String pushKey, String deleteFlag) {
        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.updateDeleteFlag(pushKey, deleteFlag);
        recorder.close();
    }

    /**
     * Writes a row through insertRetry; used only by the "re" retry command.
     */
    private static void storeNotification(Context context, String mMessage, String mTitle, String mKey, String mUrl, String mLoadUrl) {
        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.insertRetry(mMessage, mTitle, mKey, mUrl, mLoadUrl);
        recorder.close();
    }

    /**
     * Stores a push stamped with the current local date and time. "yyy" formats the full year
     * number, the same as "yyyy" would.
     */
    private static void storeNotificationTimed(Context context, String mMessage, String mUrl, String mTitle, String mKey, String mLoadUrl, String mCTP, String dday, String read) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
        final String time = sdf.format(new Date(System.currentTimeMillis()));

        recorder = new BookmarkDbHelper(context);
        recorder.open();
        // This method takes message, url, title, but insertNotification receives message, title,
        // url, so the order is swapped here on purpose to match the helper.
        recorder.insertNotification(mMessage, mTitle, mUrl, time, mKey, mLoadUrl, mCTP, dday, read);
        recorder.close();
    }

    /**
     * Same insert as storeNotificationTimed, but the stamp holds the date only, with no time of
     * day.
     */
    private static void storeNotificationDated(Context context, String mMessage, String mUrl, String mTitle, String mKey, String mLoadUrl, String mCTP, String dday, String read) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd");
        final String date = sdf.format(new Date(System.currentTimeMillis()));

        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.insertNotification(mMessage, mTitle, mUrl, date, mKey, mLoadUrl, mCTP, dday, read);
        recorder.close();
    }

    /**
     * Builds today's start and end instants from the two arrays and returns true only when now is
     * strictly between them. For example, 07:59 gives false, 12:00 gives true and 21:00:30 gives
     * false.
     */
    private static boolean isDaytime() {
        Calendar mCal = Calendar.getInstance();

        Calendar mCalDayTimeStart = Calendar.getInstance();
        mCalDayTimeStart.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH), mStartDayTime[0], mStartDayTime[1], mStartDayTime[2]);

        Calendar mCalDayTimeEnd = Calendar.getInstance();
        mCalDayTimeEnd.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH), mEndDayTime[0], mEndDayTime[1], mEndDayTime[2]);

        return mCal.after(mCalDayTimeStart) && mCal.before(mCalDayTimeEnd);
    }

    /**
     * Builds and posts one notification. Key "00" is shown at any hour; every other key is dropped
     * outside the daytime window. Placeholder messages get a substituted title and a fixed body,
     * and an image is downloaded from mUrl when present.
     */
    private void showNotification(Context context, String mMessage, String mUrl, String mTitle, String mKey, NotificationSettings notificationSettings) {
        String strKey = mKey.replace("|makepowerapp", "");
        String title;
        String msg = mMessage;

        // Example: key "00|makepowerapp" strips to "00" and shows at 22:00, while
        // "15|makepowerapp" at 22:00 returns here and nothing is posted.
        if (!(strKey.equals("00"))) {
            if (!(isDaytime())) {
                return;
            }
        }

        if (mTitle == null || mTitle.isEmpty()) {
            // Only [NAME] in the title is substituted. When any listed placeholder appears, the
            // message body is replaced wholesale by a fixed prompt, so no other placeholder text
            // ever reaches the user.
            title = context.getString(R.string.app_name);
        } else if (mTitle.indexOf("[NAME]") != -1 || mMessage.indexOf("[NAME]") != -1 || mMessage.indexOf("[COUPON]") != -1 || mMessage.indexOf("[RESERVE]") != -1 || mMessage.indexOf("[POINT]") != -1 || mMessage.indexOf("[EMONEY]") != -1) {
            PrefStore pref = new PrefStore(context);
            String mPrefUserName = pref.getString("PREF_USER_NAME", "");
            if (mPrefUserName == null || mPrefUserName.isEmpty()) {
                // Fallback display name, used when no user name is stored.
                mPrefUserName = "고객";
            }
            title = mTitle.replace("[NAME]", mPrefUserName);
            msg = "알림내용보기에서 내용을 확인하세요!";
        } else {
            title = mTitle;
        }

        // 알림 클릭시 이동할 인텐트 설정 및 PendingIntent를 생성한다.
        Intent clickingIntent = new Intent(context, NotificationReceiveActivity.class);
        clickingIntent.setAction(AppConfig.NOTIFICATION_ACTION);
        clickingIntent.putExtra("push_key", mKey);
        // Request code 0 with FLAG_CANCEL_CURRENT means each new push cancels the previous
        // PendingIntent. A tap therefore always delivers the latest push_key.
        PendingIntent m_PendingIntent = PendingIntent.getActivity(context, 0, clickingIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Runs on the work thread, so this download blocks only this job. A non-null bitmap
        // switches the notification to big-picture style below.
        Bitmap m_BitmapImage = AppUtils.getBitmapFromUrl(mUrl);
        Bitmap m_BitmapImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // 단말에서 통상적으로 사용되는 이름을 따로 설정합니다.
        CharSequence channelName = getString(R.string.app_name);

        // Notification Channel 생성 및 등록
        String CHANNEL_ID = getString(R.string.app_name) + "_1";
        String channelDescription = getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 알림 메니저를 생성합니다.
            NotificationManager m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The platform keeps a channel's settings once it is created. The vibration and sound
            // preferences therefore only take effect the first time this channel id is registered.
            NotificationChannel channel = m_NotificationManager.getNotificationChannel(CHANNEL_ID);

            if (channel == null) {
                // IMPORTANCE_HIGH applies only on first creation; an existing channel keeps
                // whatever importance it was given.
                channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                if (notificationSettings.vibrationEnabled) {
                    channel.enableVibration(true);
                    // The pattern is a 100 ms pause followed by 1000 ms of vibration.
                    channel.setVibrationPattern(new long[]{100, 1000});
                } else {
                    channel.enableVibration(false);
                }
                if (!notificationSettings.soundEnabled) {
                    // Clearing the sound makes the channel silent. Without this line a new channel
                    // uses the default notification sound.
                    channel.setSound(null, null);
                }
                channel.setDescription(channelDescription);
                m_NotificationManager.createNotificationChannel(channel);
            }

            // 알림 메시지 설정
            NotificationCompat.Builder m_NotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

            // On this branch LED is set directly on the builder, and vibration and sound behaviour
            // come from the channel.
            if (notificationSettings.ledEnabled) {
                // The colour is followed by the LED on-time and off-time in milliseconds: 2000 on,
                // 5000 off.
                m_NotificationBuilder.setLights(0xFFFF4500, 2000, 5000);
            }

            m_NotificationBuilder.setContentTitle(title);
            m_NotificationBuilder.setSmallIcon(R.drawable.noti_bell);  //아이콘 설정
            m_NotificationBuilder.setContentText(msg);
            m_NotificationBuilder.setAutoCancel(true);  //사용자가 알림 클릭하면 자동 삭제
            m_NotificationBuilder.setContentIntent(m_PendingIntent);  //알림 실행 시 Intent
            m_NotificationBuilder.setTicker(msg);
            m_NotificationBuilder.setVibrate(new long[]{100, 1000});

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                m_NotificationBuilder.setSmallIcon(R.drawable.noti_bell);  //상태바 아이콘 설정
                m_NotificationBuilder.setLargeIcon(m_BitmapImageIcon); //안드로이드 롤리팝버전에서의 아이콘 설정
                m_NotificationBuilder.setColor(Color.parseColor("#7A7A7A"));
            }

            // 큰 사진이 있는 알림인 경우
            if (m_BitmapImage != null) {
                // 알림 메시지 설정
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(msg);
                bigPictureStyle.bigPicture(m_BitmapImage);
                m_NotificationBuilder.setStyle(bigPictureStyle);
            }

            // 노티피케이션을 생성합니다.
            m_NotificationManager.notify(100, m_NotificationBuilder.build());
        } else {
            // 알림 메시지 설정
            NotificationManager m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Pre-O builder with no channel id; sound, vibration and LED are set per notification
            // by applyTo below.
            NotificationCompat.Builder m_NotificationBuilder = new NotificationCompat.Builder(context);
            m_NotificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            m_NotificationBuilder.setTicker(msg);
            m_NotificationBuilder.setContentTitle(title);
            m_NotificationBuilder.setContentText(msg);
            // 사용자가 알림 클릭하면 자동 삭제
            m_NotificationBuilder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                m_NotificationBuilder.setSmallIcon(R.drawable.noti_bell);  //상태바 아이콘 설정
                m_NotificationBuilder.setLargeIcon(m_BitmapImageIcon); //안드로이드 롤리팝버전에서의 아이콘 설정
                m_NotificationBuilder.setColor(Color.parseColor("#7A7A7A"));
            }
            // 큰 사진이 있는 알림인 경우
            if (m_BitmapImage != null) {
                // 알림 메시지 설정
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(msg);
                bigPictureStyle.bigPicture(m_BitmapImage);
                m_NotificationBuilder.setStyle(bigPictureStyle);
            }
            // Applies LED, vibration, sound and screen-wake preferences. On older releases there
            // is no channel to carry them.
            notificationSettings.applyTo(context, m_NotificationBuilder);
            // 알림 실행 시 Intent
            m_NotificationBuilder.setContentIntent(m_PendingIntent);
            // Without channels, priority is what asks older releases for a heads-up display.
            m_NotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // 노티피케이션을 생성합니다.
            m_NotificationManager.notify(100, m_NotificationBuilder.build());
        }
    }

    /**
     * Holds the last quiet-hours result and keeps its value between messages handled by the same
     * service instance. Only the reset after a notification is shown sets it back to true.
     */
    private boolean managerAllowed = true;

    /**
     * Expects both times as "H:M" or "HH:mm". Returns true when the current minute is before the
     * start or after the end. For example, with start "09:30" at 08:00, 34200 > 28800 gives true.
     * A start later than the end spans midnight, so "22:00" to "07:00" gives false at 23:00 and
     * at 06:00.
     */
    private boolean isOutsideManagerHours(String start, String end) {
        Calendar now = Calendar.getInstance();

        String[] arrStart = start.split(":");
        String[] arrEnd = end.split(":");

        String startHour = null;
        String startMin = null;

        String endHour = null;
        String endMin = null;

        // Index 0 is the hour and every later index reads element 1 as the minute. An input with
        // no colon, such as "9", leaves startMin null, and parseInt below then throws
        // NumberFormatException.
        for (int i = 0; i < arrStart.length; i++) {
            if (i == 0) {
                startHour = arrStart[0];
                if (startHour.length() > 1 && startHour.startsWith("0")) { // 만일 이 값이 0으로 시작한다면
                    // Drops one leading zero: "05" becomes "5" and "00" becomes "0"; "0" stays.
                    startHour = startHour.substring(1, 2);
                }
            } else {
                startMin = arrStart[1];
                if (startMin.length() > 1 && startMin.startsWith("0")) { // 만일 이 값이 0으로 시작한다면
                    startMin = startMin.substring(1, 2);
                }
            }
        }

        for (int j = 0; j < arrEnd.length; j++) {
            if (j == 0) {
                endHour = arrEnd[0];
                if (endHour.length() > 1 && endHour.startsWith("0")) { // 만일 이 값이 0으로 시작한다면
                    endHour = endHour.substring(1, 2);
                }
            } else {
                endMin = arrEnd[1];
                if (endMin.length() > 1 && endMin.startsWith("0")) { // 만일 이 값이 0으로 시작한다면
                    endMin = endMin.substring(1, 2);
                }
            }
        }

        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMin = now.get(Calendar.MINUTE);

        // Times are compared in seconds since midnight at minute resolution; for example, 08:00
        // becomes 28800.
        int targetNow = toSeconds(nowHour, nowMin);
        int targetStart = toSeconds(Integer.parseInt(startHour), Integer.parseInt(startMin));
        int targetEnd = toSeconds(Integer.parseInt(endHour), Integer.parseInt(endMin));

        boolean beforeStart = targetStart > targetNow;
        boolean afterEnd = targetEnd < targetNow;

        // With start at or before end, outside means before start or after end. With an overnight
        // window, outside means both flags hold. Example: "22:00" to "07:00" at 12:00 gives 79200
        // > 43200 and 25200 < 43200, so the result is true. Being at the exact start minute counts
        // as inside.
        return targetStart <= targetEnd ? beforeStart || afterEnd : beforeStart && afterEnd;
    }

    /**
     * Plain arithmetic with no range check: 9 and 30 give 34200.
     */
    public int toSeconds(int hour, int minute) {
        return (hour * 3600) + (minute * 60);
    }

    /**
     * Runs on the JobIntentService worker thread for each queued intent. Most routes return early;
     * only the regular push route and the "ins" command reach the badge broadcast at the end.
     */
    @Override
    protected void onHandleWork(final Intent intent) {
        Context context = getBaseContext();

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging messaging = GoogleCloudMessaging.getInstance(this);
        String messageType = messaging.getMessageType(intent);

        AppUtils.log(AppUtils.LogLevel.ERROR, "GCMIntentService received message type : " + messageType);

        // Intents with no extras, or with a type other than a normal message, are ignored without
        // any side effect.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String from = intent.getStringExtra("from");
                String type = intent.getStringExtra("type");
                String mMessage = intent.getStringExtra("message");
                String mTitle = intent.getStringExtra("title");
                String mUrl = intent.getStringExtra("url");
                String mKey = intent.getStringExtra("key");
                String mLoadUrl = intent.getStringExtra("load_url");
                String mCTP = intent.getStringExtra("ctp");
                String mRetry = intent.getStringExtra("retry");

                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mKey :" + mKey);
                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mUrl :" + mUrl);
                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mLoadUrl :" + mLoadUrl);
                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mMessage :" + mMessage);
                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mTitle :" + mTitle);
                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mCTP :" + mCTP);
                AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mRetry :" + mRetry);

                try {
                    // Decoding turns percent escapes and '+' into EUC-KR text. If mMessage is null
                    // the NullPointerException aborts before the title is decoded, so mTitle keeps
                    // its raw form.
                    mMessage = URLDecoder.decode(mMessage, "EUC-KR");
                    mTitle = URLDecoder.decode(mTitle, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                PrefStore pref = new PrefStore(this);
                // A missing setting counts as "Y", so notifications are on by default.
                final String mPrefAlimValue = pref.getString("PREF_ALIM_VALUE", "Y");
                final PrefStore appPrefs = new PrefStore(context);
                final String mPrefAlimKeywordToggle = appPrefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
                NotificationSettings notificationSettings = new NotificationSettings();

                // Every display preference defaults to true when unset.
                notificationSettings.ledEnabled = pref.getBoolean("PREF_LED_VALUE", true);
                notificationSettings.vibrationEnabled = pref.getBoolean("PREF_VIBRATION_VALUE", true);
                notificationSettings.soundEnabled = pref.getBoolean("PREF_SOUND_VALUE", true);
                notificationSettings.wakeScreen = pref.getBoolean("PREF_SCREEN_VALUE", true);

                String mPrefAlimKeyword = appPrefs.getString("PREF_ALIM_KEYWORD", null);
                boolean isKeywordMatch = false;
                int keywordCount = 0;
                try {
                    String[] mUserListKeyword;
                    if (mPrefAlimKeyword != null) {
                        // split never returns null. Any stored keyword string, even an empty one,
                        // gives at least one element and sends a "powerapp" message from the
                        // configured sender down the keyword path below.
                        mUserListKeyword = mPrefAlimKeyword.split(",");
                        if (mUserListKeyword != null) {
                            // keywordCount is set before mKey is touched. If mKey is null, the
                            // NullPointerException is caught below with keywordCount still
                            // positive and isKeywordMatch false, so the message still takes the
                            // keyword route as a non-match.
                            keywordCount = mUserListKeyword.length;

                            if (keywordCount > 0) {
                                String strKey = mKey.replace("|makepowerapp", "");

                                // Scanning is skipped only for key "00" with ctp "Y". Such
                                // messages count as non-matching.
                                if (strKey == null || !(strKey.equals("00")) || (mCTP == null || !(mCTP.equals("Y")))) {
                                    for (int i = 0; i < keywordCount; i++) {
                                        String keyword = mUserListKeyword[i];
                                        if (keyword != null && keyword.length() != 0 && mTitle != null && mMessage != null) {
                                            // Matching is a case-sensitive substring test on title
                                            // or message. With keywords "sale,,new", the empty
                                            // entry is skipped and the title "New arrivals" does
                                            // not match "new".
                                            if (mTitle.contains(keyword) || mMessage.contains(keyword)) {
                                                isKeywordMatch = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Whenever keywords are set, a "powerapp" message from the configured sender ends
                // here; retry and other messages go on below. The message is shown only
                // if a keyword matched and notifications are on. It is always stored as read with
                // a date-only stamp.
                if (keywordCount > 0 && from != null && type != null && from.equals(AppConfig.SENDER_ID) && type.equals("powerapp")) {
                    if (isKeywordMatch) {
                        // Outcomes: a match with notifications on shows and broadcasts; a match
                        // with notifications off broadcasts only if the keyword toggle is "on"; no
                        // match always broadcasts. A match with notifications off and the toggle
                        // not "on" sends nothing.
                        if (mPrefAlimValue.equals("Y")) {
                            showNotification(context, mMessage, mUrl, mTitle, mKey, notificationSettings);
                            sendBadgeBroadcast(context);
                        } else
                            if (mPrefAlimKeywordToggle != null && mPrefAlimKeywordToggle.equals("on")) {
                            sendBadgeBroadcast(context);
                        }
                    } else {
                        sendBadgeBroadcast(context);
                    }

                    AppUtils.notifyPushReceived(context);
                    // The two trailing arguments store dday "Y" and read "Y".
                    storeNotificationDated(context, mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");
                    return;
                }

                // Regular push route: the sender and type must both be present and match,
                // otherwise the method returns at the else below without storing anything.
                if (from != null && type != null) {
                    if (from.equals(AppConfig.SENDER_ID) && type.equals("powerapp")) {
                        String title;
                        if (mTitle == null || mTitle.isEmpty())
                            title = context.getString(R.string.app_name);
                        else
                            title = mTitle;

                        AppUtils.notifyPushReceived(context);

                        // Unlike the keyword route, this row keeps the full time stamp and read
                        // "N". The stored title has already fallen back to the app name.
                        storeNotificationTimed(context, mMessage, mUrl, title, mKey, mLoadUrl, mCTP, "Y", "N");

                        String strOnetimeRkeyValue = mKey.replace("|makepowerapp", "");

                        if (!(strOnetimeRkeyValue.equals("00")) && !(strOnetimeRkeyValue.equals("location"))) {
                            if (mCTP == null || mCTP.isEmpty()) {
                                // Keys other than "00" and "location" must be numeric, otherwise
                                // parseInt throws NumberFormatException, which is not caught here.
                                // Example: "15" is saved; "-2" is not.
                                if (Integer.parseInt(strOnetimeRkeyValue) > -2) {
                                    // NotificationReceiveActivity.PushStatsTask sends its report
                                    // only while this value is non-empty, and clears it after a
                                    // successful request.
                                    pref.putString("PREF_BADGE_PUSH_LOG", strOnetimeRkeyValue);
                                }
                            }
                        }

                        String mManagerValue = pref.getString("PREF_MANAGER_VALUE", "Y");
                        String mStartTime = pref.getString("PREF_MANAGER_START_VALUE", "");
                        String mEndTime = pref.getString("PREF_MANAGER_END_VALUE", "");

                        // Quiet hours are checked only when both bounds are stored; otherwise
                        // managerAllowed keeps its previous value.
                        if (!mStartTime.isEmpty() && !mEndTime.isEmpty()) {
                            managerAllowed = isOutsideManagerHours(mStartTime, mEndTime);
                        }

                        notificationSettings.ledEnabled = pref.getBoolean("PREF_LED_VALUE", true);
                        notificationSettings.vibrationEnabled = pref.getBoolean("PREF_VIBRATION_VALUE", true);
                        notificationSettings.soundEnabled = pref.getBoolean("PREF_SOUND_VALUE", true);
                        notificationSettings.wakeScreen = pref.getBoolean("PREF_SCREEN_VALUE", true);

                        /*
                         * PREF_ALIM_VALUE 알림 수신 설정 O, X
                         * PREF_MANAGER_VALUE 야간 알림 수신 on, off
                         */

                        AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + mPrefAlimValue + ", mManagerValue : " + mManagerValue);

                        if (mPrefAlimValue.equals("Y")) {
                            // The notification is shown when the manager setting is not "Y", or
                            // when it is "Y" and now is outside the stored window. Example: with
                            // the window "22:00" to "07:00", a push at 23:00 is suppressed.
                            // showNotification may still drop it through its own daytime check.
                            if (!mManagerValue.equals("Y") || managerAllowed) { // 매니저 기능을 off 중일때 || 매니저 기능을 on일 때 시간 체크
                                showNotification(context, mMessage, mUrl, title, mKey, notificationSettings);
                                managerAllowed = true; // 결과를 보낸 뒤에는 반드시 true로 돌려놓는다.
                            }
                        }
                    } else {
                        return;
                    }
                } else if (mRetry != null) {
                    if (type == null && mRetry.equals("re")) {
                        // Retry rows are written with this service as the context, while the other
                        // routes use the base context.
                        storeNotification(this, mMessage, mTitle, mKey, mUrl, mLoadUrl);
                        return;
                    } else if (type == null && mRetry.equals("del_n")) {
                        updateDeleteFlag(this, mKey, "N");
                        return;
                    } else if (type == null && mRetry.equals("del_y")) {
                        updateDeleteFlag(this, mKey, "Y");
                        return;
                    } else if (type == null && mRetry.equals("ins")) {
                        // Same badge-log rule as the regular route. The row is then stored as read
                        // with a date-only stamp, and control falls through to the badge
                        // broadcast.
                        String strOnetimeRkeyValue = mKey.replace("|makepowerapp", "");

                        if (!(strOnetimeRkeyValue.equals("00")) && !(strOnetimeRkeyValue.equals("location"))) {
                            if (mCTP == null || mCTP.isEmpty()) {
                                if (Integer.parseInt(strOnetimeRkeyValue) > -2) {
                                    pref.putString("PREF_BADGE_PUSH_LOG", strOnetimeRkeyValue);
                                }
                            }
                        }

                        AppUtils.notifyPushReceived(context);
                        storeNotificationDated(context, mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");
                    } else {
                        return;
                    }
                } else {
                    // Fallback for messages with no sender, no type and no retry value:
                    // ProcessHelper runs only when a fixed device-manager package is installed,
                    // and the method then returns.
                    boolean isInstallSamsung = true;
                    try {
                        context.getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        isInstallSamsung = false;
                    }

                    if (isInstallSamsung) {
                        ProcessHelper.handleSamsungDeviceManager(this);
                    }
                    return;
                }

                // Reached only after the regular push route or the "ins" command.
                sendBadgeBroadcast(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Carries the four display preferences. On O and later they shape the channel and the LED
     * setting; before O they are all applied to the builder by applyTo.
     */
    private class NotificationSettings {
        public boolean ledEnabled;
        public boolean vibrationEnabled;
        public boolean soundEnabled;
        public boolean wakeScreen;

        /**
         * Kept in a field so the timed lock stays referenced after applyTo returns.
         */
        private PowerManager.WakeLock wakeLock;

        public NotificationCompat.Builder applyTo(Context context, NotificationCompat.Builder notificationBuilder) {
            if (ledEnabled) {
                notificationBuilder.setLights(0xFFFF4500, 2000, 5000);
            }

            if (vibrationEnabled) {
                // Only the vibrate default is requested, so the custom light settings from the
                // step above stay in effect.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            if (soundEnabled) {
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            if (wakeScreen) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The flags turn the screen on at full brightness and keep it on briefly after the
                // lock is released.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "myapp:mywakelocktag");
                // The timed acquire releases the lock itself, so no release call is made.
                wakeLock.acquire(500); //0.5seconds
            }

            return notificationBuilder;
        }
    }
}
