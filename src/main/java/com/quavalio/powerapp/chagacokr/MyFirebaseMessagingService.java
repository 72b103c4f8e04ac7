/*
 * Handles incoming Firebase data messages and token refreshes for the app. onMessageReceived first
 * checks whether the app's push history screen is on top, then URL-decodes the payload and routes
 * it down one of four paths: keyword filtering, regular app pushes that honour the quiet-hour
 * settings, retry commands that edit stored pushes, or a device check for any other payload.
 * Pushes that are shown go through showNotification, which picks a layout by push type and SDK
 * level and posts under one fixed notification id. Stored records go through the static helpers,
 * each of which opens and closes its own BookmarkDbHelper. When the history screen was on top, the
 * method then lowers the badge, posts a read statistic and restarts that screen.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavalio.powerapp.chagacokr.db.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.ProcessHelper;
import com.quavalio.powerapp.chagacokr.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs as the app's Firebase messaging service, so the platform calls onMessageReceived for each
 * data message and onNewToken when the registration token changes.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Because this field is static, every instance of the service writes the same slot. Each of
     * the four record methods assigns a fresh helper to it and closes that helper before
     * returning.
     */
    private static BookmarkDbHelper recorder;
    /**
     * Hour, minute and second of the start of the daily display window, 08:01:00, which isDaytime
     * applies to today's date.
     */
    private static final int[] dayStartTime = {8, 1, 0};
    /**
     * Hour, minute and second of the end of the daily display window, 21:00:00. A time equal to or
     * after it counts as outside.
     */
    private static final int[] dayEndTime = {21, 0, 0};

    /**
     * Decides whether a regular push may be shown under the quiet-hour manager. The field keeps
     * its value between messages handled by the same service instance. It is recomputed only when
     * both bounds are stored, and it is set back to true only after a display path runs.
     */
    private boolean managerAllowed = true;

    /**
     * Used below API 29 to find the foreground process. It returns null when the list is empty or
     * when the first process listed is not in the foreground, so the caller then treats the
     * history screen as not on top.
     */
    private PushAppInfo getForegroundAppInfo(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();
        if (appProcess == null || appProcess.size() == 0) {
            return null;
        }
        // Only the first entry of the list is inspected; later processes are ignored even if one
        // of them is in the foreground.
        ActivityManager.RunningAppProcessInfo appProcessInfo = appProcess.get(0);
        PushAppInfo pushAppInfo = new PushAppInfo();
        if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return null;
        }
        pushAppInfo.packageName = appProcessInfo.processName;
        // On this path the history flag comes from the session state rather than from an activity
        // class name, unlike in getTopTaskInfo.
        pushAppInfo.isPushHistoryTop = SessionManager.getInstance().isPushHistoryShown();
        return pushAppInfo;
    }

    /**
     * Lowers the stored badge count by one, clamps it at zero, then writes it back and pushes it
     * to the launcher badge. Examples: 3 becomes 2, 0 stays 0, and a stored -2 is not decremented
     * but is clamped to 0.
     */
    private void decrementBadge(Context context) {
        PrefStore prefStore = new PrefStore(context);
        int badge = prefStore.getInt("PREF_BADGE_COUNT", 0);
        if (badge > 0) {
            badge--;
        }
        if (badge < 0) {
            badge = 0;
        }
        prefStore.putInt("PREF_BADGE_COUNT", badge);
        AppUtils.setBadgeCount(context, badge);
    }

    /**
     * Sets the delete flag ("Y" or "N") of the stored push with this key. Each database helper here
     * is opened and closed within the call, and the static field only holds the latest helper.
     */
    private static void updateDeleteFlag(Context context, String push_key, String deleteFlag) {
        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.updateDeleteFlag(push_key, deleteFlag);
        recorder.close();
    }

    /**
     * Builds and posts one notification. Unless the push is of type "BASIC", a non-empty imgUrl
     * selects a rich path whose layout depends on the SDK level; any other push takes the plain
     * path at the end. Both paths post with id 100, so each push replaces the notification of the
     * one before it.
     */
    private void showNotification(Context context, String contentText, String imgUrl, String contentTitle, String push_key, NotificationOptions opts, String mPushType) {
        String msg = contentText;
        String mTitle = contentTitle;
        // Pushes other than key "00" are only shown inside the daily time window
        if (!push_key.replace("|makepowerapp", "").equals("00") && !isDaytime()) {
            return;
        }
        // A non-empty title is checked for personalisation tokens; a null or empty title falls
        // through to the app name instead.
        if (contentTitle != null && !contentTitle.isEmpty()) {
            // If the title holds [NAME], or the body holds any of the listed tokens, only [NAME]
            // in the title is substituted. The whole body is swapped for a fixed prompt text, so
            // the other tokens are never filled in here.
            if (contentTitle.indexOf("[NAME]") != -1 || contentText.indexOf("[NAME]") != -1 || contentText.indexOf("[COUPON]") != -1 || contentText.indexOf("[RESERVE]") != -1 || contentText.indexOf("[POINT]") != -1 || contentText.indexOf("[EMONEY]") != -1) {
                String userName = new PrefStore(context).getString("PREF_USER_NAME", "");
                // An empty or missing stored user name is replaced by a fixed generic word, so the
                // title never shows an empty name slot.
                mTitle = contentTitle.replace("[NAME]", userName == null || userName.isEmpty() ? "고객" : userName);
                msg = "알림내용보기에서 내용을 확인하세요!";
            }
        } else {
            // Only the title gets the app name here; the body text passes through unchanged.
            mTitle = context.getString(R.string.app_name);
        }
        Intent intent = new Intent(context, NotificationReceiveActivity.class);
        intent.setAction(AppConfig.NOTIFICATION_ACTION);
        intent.putExtra("push_key", push_key);
        // Intents that differ only in extras match each other for PendingIntent. With request code
        // 0 and FLAG_CANCEL_CURRENT, the pending intent of the previous push is cancelled, so only
        // the newest notification carries the newest push_key.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Fetched once up front. The plain path and the API 31 rich path use it as a big picture,
        // and a null result leaves out the big-picture style.
        Bitmap bitmap = AppUtils.getBitmapFromUrl(imgUrl);
        Bitmap launcherIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String name = getString(R.string.app_name);
        // The channel id is the app name plus "_1", and the same id is used in all three places
        // that create a channel, so they share one channel.
        String channel = getString(R.string.app_name) + "_1";
        String description = getString(R.string.app_name);
        boolean isImage = imgUrl != null && !imgUrl.equals("");
        // mPushType is never null here because onMessageReceived defaults a missing pushtype to
        // "BASIC". A "BASIC" push with an image still reaches the plain path, which can show the
        // image as a big picture.
        if (!mPushType.equals("BASIC") && isImage) {
            int sdkInt = Build.VERSION.SDK_INT;
            NotificationManager notificationManager;
            Notification notification;
            // From API 31 the rich path uses the standard builder with a big-picture style and no
            // custom RemoteViews.
            if (sdkInt >= Build.VERSION_CODES.S) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The platform fixes channel settings once the channel exists. The vibration and
                // sound choices made here apply only on first creation, and later changes to
                // these preferences do not reach an existing channel.
                if (notificationManager.getNotificationChannel(channel) == null) {
                    NotificationChannel chan = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
                    if (opts.vibrateEnabled) {
                        chan.enableVibration(true);
                        chan.setVibrationPattern(new long[]{100, 1000});
                    } else {
                        chan.enableVibration(false);
                    }
                    if (!opts.soundEnabled) {
                        chan.setSound(null, null);
                    }
                    chan.setDescription(description);
                    notificationManager.createNotificationChannel(chan);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
                if (opts.ledEnabled) {
                    // The argb colour blinks 2000 ms on and 5000 ms off. This branch, like the API
                    // 26 to 30 branch and the plain API 26+ path, sets lights here instead of
                    // calling opts.applyTo.
                    builder.setLights(0xFFFF4500, 2000, 5000);
                }
                if (opts.screenWakeEnabled) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The wake lock is taken only while the screen is off. isInteractive is used
                    // from API 20 and isScreenOn before it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !pm.isInteractive() : !pm.isScreenOn()) {
                        // The timed acquire releases the lock by itself after 3000 ms, so no
                        // release call is needed.
                        pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock").acquire(3000L);
                    }
                }
                builder.setContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                builder.setSmallIcon(R.drawable.noti_bell);
                builder.setContentText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                builder.setTicker(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                // Set whatever vibrateEnabled says. From API 26 the channel's vibration setting
                // governs, so this value does not override a channel created with vibration off.
                builder.setVibrate(new long[]{100, 1000});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.noti_bell);
                    // isImage is always true inside this branch, so the large icon comes from a
                    // second call to getBitmapFromUrl rather than from the launcher icon.
                    builder.setLargeIcon(isImage ? AppUtils.getBitmapFromUrl(imgUrl) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    builder.setColor(Color.parseColor("#7A7A7A"));
                }
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                    bigPictureStyle.setSummaryText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                    bigPictureStyle.bigPicture(bitmap);
                    builder.setStyle(bigPictureStyle);
                }
                notification = builder.build();
            } else if (sdkInt < Build.VERSION_CODES.O || sdkInt >= Build.VERSION_CODES.S) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The expanded layout shows the posting time, the title and the text, plus either
                // the image or a text block, depending on isImage.
                RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_expand2);
                expandedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                // Html.fromHtml with a mode flag exists only from API 24, so older devices use the
                // one-argument form. The same choice repeats for each text set in this branch.
                expandedView.setTextViewText(R.id.content_text, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                expandedView.setTextViewText(R.id.content_title, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(mTitle));
                if (isImage) {
                    Bitmap img = null;
                    try {
                        // get() blocks the calling thread until the background download finishes.
                        // A failed download yields null, which leaves the image view without a
                        // bitmap.
                        img = new BitmapDownloader().execute(imgUrl).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e2) {
                        e2.printStackTrace();
                    }
                    expandedView.setImageViewBitmap(R.id.notification_img, img);
                    expandedView.setViewVisibility(R.id.notification_img, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.notification_message, View.GONE);
                } else {
                    expandedView.setViewVisibility(R.id.notification_img, View.GONE);
                    expandedView.setViewVisibility(R.id.notification_message, View.VISIBLE);
                    expandedView.setTextViewText(R.id.notification_message, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                }
                RemoteViews smallView;
                // API 23 and below get notification_collapsed, and API 24 and 25 get
                // notification_collapsed3.
                if (sdkInt <= Build.VERSION_CODES.M) {
                    smallView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
                } else if (sdkInt >= Build.VERSION_CODES.N && sdkInt < Build.VERSION_CODES.O) {
                    smallView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed3);
                } else {
                    smallView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed2);
                }
                if (isImage) {
                    smallView.setViewVisibility(R.id.second_view, View.VISIBLE);
                    smallView.setTextViewText(R.id.content_text, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                    smallView.setTextViewText(R.id.content_title, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(mTitle));
                    // The collapsed view takes its icon from another getBitmapFromUrl call,
                    // separate from the download used for the expanded view.
                    smallView.setImageViewBitmap(R.id.big_icon, AppUtils.getBitmapFromUrl(imgUrl));
                } else {
                    smallView.setViewVisibility(R.id.second_view, View.GONE);
                    smallView.setViewVisibility(R.id.collapsed2_fingerTxt, View.GONE);
                    smallView.setTextViewText(R.id.content_text, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg));
                    smallView.setTextViewText(R.id.content_title, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(mTitle));
                }
                smallView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                // A second intent with the same component, action and extra. It matches the first
                // one, so FLAG_CANCEL_CURRENT cancels the pending intent built earlier in this
                // call.
                Intent intent2 = new Intent(context, NotificationReceiveActivity.class);
                intent2.setAction(AppConfig.NOTIFICATION_ACTION);
                intent2.putExtra("push_key", push_key);
                PendingIntent contentIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder noti;
                // Both arms build the same notification and differ only in which fromHtml overload
                // is available on the device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    noti = new NotificationCompat.Builder(context);
                    noti.setSmallIcon(R.drawable.ic_launcher);
                    noti.setTicker(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                    noti.setContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                    noti.setContentText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    noti = new NotificationCompat.Builder(context);
                    noti.setSmallIcon(R.drawable.ic_launcher);
                    noti.setTicker(Html.fromHtml(msg));
                    noti.setContentTitle(Html.fromHtml(mTitle));
                    noti.setContentText(Html.fromHtml(msg));
                }
                // The custom collapsed and expanded layouts replace the standard template; the
                // title and text set above still feed the ticker and the builder's fallback text.
                noti.setCustomContentView(smallView);
                noti.setCustomBigContentView(expandedView);
                noti.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    noti.setSmallIcon(R.drawable.noti_bell);
                    noti.setColor(Color.parseColor("#7A7A7A"));
                }
                // Below API 26 there is no channel, so lights, default vibration, default sound
                // and the optional short wake lock are applied straight to the builder.
                opts.applyTo(context, noti);
                noti.setContentIntent(contentIntent2);
                // PRIORITY_MAX is the pre-channel way to rank the notification as urgent.
                noti.setPriority(NotificationCompat.PRIORITY_MAX);
                notification = noti.build();
            } else {
                RemoteViews expandedView2 = new RemoteViews(getPackageName(), R.layout.notification_expand2);
                StringBuilder body2 = new StringBuilder();
                // Each line of the body is followed by "<br>", so "a\nb" becomes "a<br>b<br>".
                // fromHtml would otherwise fold the newlines into spaces.
                Scanner in2 = new Scanner(msg);
                while (in2.hasNextLine()) {
                    body2.append(in2.nextLine()).append("<br>");
                }
                String bodyHtml2 = body2.toString();
                // The timestamp uses the service itself as context, which gives the same time
                // format as the context argument.
                expandedView2.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                expandedView2.setTextViewText(R.id.content_text, Html.fromHtml(bodyHtml2, Html.FROM_HTML_MODE_LEGACY));
                expandedView2.setTextViewText(R.id.content_title, Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                if (isImage) {
                    Bitmap img2 = null;
                    try {
                        img2 = new BitmapDownloader().execute(imgUrl).get();
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    } catch (ExecutionException e4) {
                        e4.printStackTrace();
                    }
                    expandedView2.setImageViewBitmap(R.id.notification_img, img2);
                    expandedView2.setViewVisibility(R.id.notification_img, View.VISIBLE);
                    expandedView2.setViewVisibility(R.id.notification_message, View.GONE);
                } else {
                    expandedView2.setViewVisibility(R.id.notification_img, View.GONE);
                    expandedView2.setViewVisibility(R.id.notification_message, View.VISIBLE);
                    expandedView2.setTextViewText(R.id.notification_message, Html.fromHtml(bodyHtml2, Html.FROM_HTML_MODE_LEGACY));
                }
                // This reuses the first intent. Within this branch the SDK is below 31, so the
                // ternary yields FLAG_CANCEL_CURRENT alone.
                intent.setAction(AppConfig.NOTIFICATION_ACTION);
                intent.putExtra("push_key", push_key);
                PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                RemoteViews smallView2;
                if (sdkInt >= Build.VERSION_CODES.S) {
                    smallView2 = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed4);
                    smallView2.setTextViewText(R.id.content_title, Html.fromHtml(mTitle));
                    smallView2.setTextViewText(R.id.content_text, Html.fromHtml(bodyHtml2));
                } else if (sdkInt <= Build.VERSION_CODES.M && sdkInt > Build.VERSION_CODES.S) {
                    smallView2 = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
                    smallView2.setTextViewText(R.id.content_title, Html.fromHtml(mTitle));
                    smallView2.setTextViewText(R.id.content_text, Html.fromHtml(bodyHtml2));
                } else {
                    smallView2 = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed2);
                    smallView2.setTextViewText(R.id.content_title, Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                    smallView2.setTextViewText(R.id.content_text, Html.fromHtml(bodyHtml2, Html.FROM_HTML_MODE_LEGACY));
                }
                // With an image, the collapsed view shows it as big_icon; without one, the second
                // view and its helper text are hidden. The timestamp is written in either case on
                // these SDK levels.
                if (isImage) {
                    smallView2.setViewVisibility(R.id.second_view, View.VISIBLE);
                    smallView2.setImageViewBitmap(R.id.big_icon, AppUtils.getBitmapFromUrl(imgUrl));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        smallView2.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    }
                } else {
                    smallView2.setViewVisibility(R.id.second_view, View.GONE);
                    smallView2.setViewVisibility(R.id.collapsed2_fingerTxt, View.GONE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        smallView2.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    }
                }
                // Channel creation here mirrors the API 31 branch: the preferences take effect
                // only when the channel does not yet exist.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.getNotificationChannel(channel) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
                    if (opts.vibrateEnabled) {
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 1000});
                    } else {
                        notificationChannel.enableVibration(false);
                    }
                    if (!opts.soundEnabled) {
                        notificationChannel.setSound(null, null);
                    }
                    notificationChannel.setDescription(description);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder builder3 = new NotificationCompat.Builder(this, channel);
                if (opts.ledEnabled) {
                    builder3.setLights(0xFFFF4500, 2000, 5000);
                }
                if (opts.screenWakeEnabled) {
                    PowerManager pm2 = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !pm2.isInteractive() : !pm2.isScreenOn()) {
                        pm2.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock").acquire(3000L);
                    }
                }
                builder3.setContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                builder3.setSmallIcon(R.drawable.noti_bell);
                builder3.setContentText(Html.fromHtml(bodyHtml2, Html.FROM_HTML_MODE_LEGACY));
                builder3.setAutoCancel(true);
                builder3.setContentIntent(pendingIntent2);
                // The ticker receives the raw HTML string with its "<br>" markers, not the parsed
                // text.
                builder3.setTicker(bodyHtml2);
                builder3.setCustomContentView(smallView2);
                builder3.setCustomBigContentView(expandedView2);
                builder3.setVibrate(new long[]{100, 1000});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder3.setSmallIcon(R.drawable.noti_bell);
                    // Unlike the API 31 branch, the large icon here is always the launcher icon,
                    // and the pushed image appears only inside the custom layouts.
                    builder3.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher));
                    builder3.setColor(Color.parseColor("#7A7A7A"));
                }
                notification = builder3.build();
            }
            // The fixed id 100 makes each push from either rich branch replace the previous
            // notification.
            notificationManager.notify(100, notification);
        } else {
            // The plain path, taken for "BASIC" pushes or pushes without an image URL.
            NotificationManager notificationManager;
            NotificationCompat.Builder builder;
            // From API 26 this path creates or reuses the shared channel and applies lights and
            // the screen wake lock itself, as the rich branches do.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.getNotificationChannel(channel) == null) {
                    NotificationChannel chan3 = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
                    if (opts.vibrateEnabled) {
                        chan3.enableVibration(true);
                        chan3.setVibrationPattern(new long[]{100, 1000});
                    } else {
                        chan3.enableVibration(false);
                    }
                    if (!opts.soundEnabled) {
                        chan3.setSound(null, null);
                    }
                    chan3.setDescription(description);
                    notificationManager.createNotificationChannel(chan3);
                }
                builder = new NotificationCompat.Builder(this, channel);
                if (opts.ledEnabled) {
                    builder.setLights(0xFFFF4500, 2000, 5000);
                }
                if (opts.screenWakeEnabled) {
                    PowerManager pm6 = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !pm6.isInteractive() : !pm6.isScreenOn()) {
                        pm6.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock").acquire(3000L);
                    }
                }
                builder.setContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                builder.setSmallIcon(R.drawable.noti_bell);
                builder.setContentText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                builder.setTicker(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                builder.setVibrate(new long[]{100, 1000});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.noti_bell);
                    // The large icon stays the launcher icon here, even when a big picture is
                    // attached below.
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    builder.setColor(Color.parseColor("#7A7A7A"));
                }
                // bitmap comes from the fetch at the top of the method, so a "BASIC" push that
                // still carries a working image URL gets the big-picture style here.
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle4 = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle4.setBigContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                    bigPictureStyle4.setSummaryText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                    bigPictureStyle4.bigPicture(bitmap);
                    builder.setStyle(bigPictureStyle4);
                }
            } else {
                // Below API 26 the plain path uses a channel-less builder and lets opts.applyTo
                // supply lights, vibration, sound and the wake lock.
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setTicker(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                    builder.setContentTitle(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
                    builder.setContentText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setTicker(Html.fromHtml(msg));
                    builder.setContentTitle(Html.fromHtml(mTitle));
                    builder.setContentText(Html.fromHtml(msg));
                }
                builder.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.noti_bell);
                    // launcherIcon was decoded at the top of the method and is used only on this
                    // branch.
                    builder.setLargeIcon(launcherIcon);
                    builder.setColor(Color.parseColor("#7A7A7A"));
                }
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle5 = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle5.setBigContentTitle(Html.fromHtml(mTitle));
                    bigPictureStyle5.setSummaryText(Html.fromHtml(msg));
                    bigPictureStyle5.bigPicture(bitmap);
                    builder.setStyle(bigPictureStyle5);
                }
                // applyTo returns the same builder, so its return value can be ignored here.
                opts.applyTo(context, builder);
                builder.setContentIntent(contentIntent);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            // Uses the same id 100 as the rich path, so plain and rich notifications replace each
            // other as well.
            notificationManager.notify(100, builder.build());
        }
    }

    /**
     * Stores a push so it can be shown again later, using insertRetry on a helper that is opened
     * and closed within the call.
     */
    private static void savePush(Context context, String message, String title, String push_key, String push_url, String push_target_url) {
        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.insertRetry(message, title, push_key, push_url, push_target_url);
        recorder.close();
    }

    /**
     * Records a received push with a full timestamp. The last two arguments are passed through as
     * the dday and read flags of the stored row.
     */
    private static void putPushStat(Context context, String push_message, String push_url, String push_title, String push_key, String push_target_url, String push_ctp, String dday, String read) {
        // The pattern "yyy" prints the full year, as "yyyy" would. The default locale and time
        // zone of the device are used.
        String today = new SimpleDateFormat("yyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.insertNotification(push_message, push_title, push_url, today, push_key, push_target_url, push_ctp, dday, read);
        recorder.close();
    }

    /**
     * Parses "H:mm" or "HH:mm" bounds and returns true when now is outside the range from start to
     * end. A time equal to either bound counts as inside. Example: start "09:30" is 34200 s and
     * end "18:00" is 64800 s, so at 20:00 (72000 s) the result is true. A start later than the
     * end is a range across midnight: "22:00" to "07:00" holds 23:00 and 06:00 inside.
     */
    private boolean isOutSideOfRejectTime(String startTime, String endTime) {
        // The current hour and minute come from the device's default time zone.
        Calendar cal = Calendar.getInstance();
        String[] mStartArray = startTime.split(":");
        String[] mEndArray = endTime.split(":");
        String mStartHour = null;
        String mStartMinute = null;
        for (int i = 0; i < mStartArray.length; i++) {
            if (i == 0) {
                mStartHour = mStartArray[0];
                // Strips one leading zero, so "08" becomes "8" and "00" becomes "0". A
                // one-character part such as "0" is kept as it is.
                if (mStartHour.length() > 1 && mStartHour.indexOf("0") == 0) {
                    mStartHour = mStartHour.substring(1, 2);
                }
            } else {
                mStartMinute = mStartArray[1];
                if (mStartMinute.length() > 1 && mStartMinute.indexOf("0") == 0) {
                    mStartMinute = mStartMinute.substring(1, 2);
                }
            }
        }
        String mEndHour = null;
        String mEndMinute = null;
        for (int i = 0; i < mEndArray.length; i++) {
            if (i == 0) {
                mEndHour = mEndArray[0];
                if (mEndHour.length() > 1 && mEndHour.indexOf("0") == 0) {
                    mEndHour = mEndHour.substring(1, 2);
                }
            } else {
                mEndMinute = mEndArray[1];
                if (mEndMinute.length() > 1 && mEndMinute.indexOf("0") == 0) {
                    mEndMinute = mEndMinute.substring(1, 2);
                }
            }
        }
        // Seconds are ignored.
        long currSec = toSeconds(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        // Both bounds need a minute part after the colon. A bound such as "9" leaves the minute
        // null, and Integer.parseInt(null) throws NumberFormatException, which is not caught here.
        long startSec = toSeconds(Integer.parseInt(mStartHour), Integer.parseInt(mStartMinute));
        long endSec = toSeconds(Integer.parseInt(mEndHour), Integer.parseInt(mEndMinute));
        // Wrap-around example: start "22:00" is 79200 s and end "07:00" is 25200 s. At 12:00
        // (43200 s) the start is above now and the end is below it, so the result is true.
        return startSec <= endSec ? startSec > currSec || endSec < currSec : startSec > currSec && endSec < currSec;
    }

    /**
     * Used from API 29. It reads the top task and marks the history screen as on top only when its
     * top activity class is PushHistoryActivity.
     */
    private PushAppInfo getTopTaskInfo(ActivityManager activityManager) {
        // Asks for at most one task, the one at the top of the stack.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        if (runningTaskInfoList == null || runningTaskInfoList.size() == 0) {
            return null;
        }
        ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
        PushAppInfo pushAppInfo = new PushAppInfo();
        pushAppInfo.packageName = topActivity.getPackageName();
        // Logged at ERROR level, so it shows even where debug logs are filtered out.
        AppUtils.log(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + pushAppInfo.packageName);
        pushAppInfo.isPushHistoryTop = false;
        if (topActivity.getClassName().equals("com.quavalio.powerapp.chagacokr.PushHistoryActivity")) {
            pushAppInfo.isPushHistoryTop = true;
        }
        return pushAppInfo;
    }

    /**
     * Sends the in-app badge broadcast only while the app is visible: either its package is on
     * top, found by the same SDK split as onMessageReceived uses, or AppUtils reports it as being
     * in the foreground. Otherwise nothing is sent.
     */
    private void sendBadgeBroadcast(Context context) {
        String packageName;
        if (getApplication() != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                packageName = AppUtils.getTopTaskPackage(activityManager);
            } else {
                packageName = AppUtils.getTopProcessPackage(activityManager);
            }
            boolean inForeground = AppUtils.isAppInForeground(context);
            // Either test is enough. A null package name still sends the broadcast if the
            // foreground check passes.
            if ((packageName != null && packageName.equals(context.getPackageName())) || inForeground) {
                sendBroadcast(new Intent("com.quavalio.powerapp.chagacokr.pushbadge"));
            }
        }
    }

    /**
     * Same as putPushStat except that the stored time is the date alone, so all pushes on one day
     * share the same time value.
     */
    private static void putDailyPushStat(Context context, String push_message, String push_url, String push_title, String push_key, String push_target_url, String push_ctp, String dday, String read) {
        String today = new SimpleDateFormat("yyy/MM/dd").format(new Date(System.currentTimeMillis()));
        recorder = new BookmarkDbHelper(context);
        recorder.open();
        recorder.insertNotification(push_message, push_title, push_url, today, push_key, push_target_url, push_ctp, dday, read);
        recorder.close();
    }

    // True while the current time lies between dayStartTime and dayEndTime of today
    private static boolean isDaytime() {
        Calendar now = Calendar.getInstance();
        Calendar dayStartCalendar = Calendar.getInstance();
        // Calendar.set keeps the milliseconds of the moment getInstance was called, so each bound
        // carries a fraction of the current second.
        dayStartCalendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), dayStartTime[0], dayStartTime[1], dayStartTime[2]);
        Calendar dayEndCalendar = Calendar.getInstance();
        dayEndCalendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), dayEndTime[0], dayEndTime[1], dayEndTime[2]);
        // Both comparisons are strict. For example 08:30 is inside, 07:59 is outside and 21:30 is
        // outside.
        return now.after(dayStartCalendar) && now.before(dayEndCalendar);
    }

    /**
     * Converts a clock time to seconds since midnight, for example 8:30 becomes 30600. Seconds are
     * not part of the result.
     */
    public int toSeconds(int hour, int minute) {
        return (hour * 3600) + (minute * 60);
    }

    /**
     * Entry point for each data message. The order matters: history detection first, then payload
     * routing, then the history refresh at the end, which the keyword path skips by returning
     * early.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Tells the code below to suppress notifications and badge broadcasts for regular pushes
        // and to refresh the history screen instead.
        boolean pushHistoryOnTop = false;
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            PushAppInfo pushAppInfo;
            // From API 29 the top task is inspected; below it, the first running process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pushAppInfo = getTopTaskInfo(activityManager);
            } else {
                pushAppInfo = getForegroundAppInfo(activityManager);
            }
            // True only when the top entry belongs to this app's package and the history screen is
            // marked as on top. Any exception while querying treats the screen as not on top.
            pushHistoryOnTop = pushAppInfo != null && pushAppInfo.packageName.equals("com.quavalio.powerapp.chagacokr") && pushAppInfo.isPushHistoryTop;
        } catch (Exception e) {
            e.printStackTrace();
            pushHistoryOnTop = false;
        }
        Map<String, String> data = message.getData();
        String mKey;
        // An empty or missing data map skips all routing and leaves mKey null.
        if (data != null && data.size() > 0) {
            String mFrom = message.getFrom();
            String mType = data.get("type");
            String mMessage = data.get("message");
            String mTitle = data.get("title");
            String mUrl = data.get("url");
            mKey = data.get("key");
            String mLoadUrl = data.get("load_url");
            String mCTP = data.get("ctp");
            String mRetry = data.get("retry");
            String mPushType = data.get("pushtype");
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mKey :" + mKey);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mUrl :" + mUrl);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mLoadUrl :" + mLoadUrl);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mMessage :" + mMessage);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mTitle :" + mTitle);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mCTP :" + mCTP);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mRetry :" + mRetry);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mPushType :" + mPushType);
            // A missing pushtype is treated as "BASIC", which keeps showNotification off the rich
            // path.
            if (mPushType == null) {
                mPushType = "BASIC";
            }
            // Message and title arrive URL-encoded in EUC-KR. A null message throws
            // NullPointerException before the title is decoded, so the title then stays encoded.
            try {
                mMessage = URLDecoder.decode(mMessage, "EUC-KR");
                mTitle = URLDecoder.decode(mTitle, "EUC-KR");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            PrefStore prefStore = new PrefStore(this);
            String mAlimValue = prefStore.getString("PREF_ALIM_VALUE", "Y");
            PrefStore appPrefStore = new PrefStore(getApplicationContext());
            String alimKeywordToggle = appPrefStore.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
            // Every option defaults to true when its preference has never been stored.
            NotificationOptions notificationOpts = new NotificationOptions();
            notificationOpts.ledEnabled = prefStore.getBoolean("PREF_LED_VALUE", true);
            notificationOpts.vibrateEnabled = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
            notificationOpts.soundEnabled = prefStore.getBoolean("PREF_SOUND_VALUE", true);
            notificationOpts.screenWakeEnabled = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
            // When the keyword preference was never stored, keywordCount stays 0 and the keyword
            // path below is skipped entirely.
            String mKeyword = appPrefStore.getString("PREF_ALIM_KEYWORD", null);
            int keywordCount = 0;
            boolean isKeywordMatch = false;
            if (mKeyword != null) {
                // The stored list is comma-separated. An empty stored string still splits into one
                // empty element, so keywordCount is 1. That empty keyword is skipped at the match
                // test, and a shop push takes the keyword path below without ever matching.
                String[] array = mKeyword.split(",");
                if (array != null) {
                    try {
                        keywordCount = array.length;
                        if (keywordCount > 0) {
                            // A null key throws NullPointerException here, which the catch turns
                            // into no match. keywordCount has already been set, so the keyword
                            // path below still runs.
                            String rkey = mKey.replace("|makepowerapp", "");
                            // A push with key "00" and ctp "Y" skips the search, so it never
                            // counts as a keyword match. Other pushes match when any non-empty
                            // keyword occurs in the title or the message.
                            if (rkey == null || !rkey.equals("00") || mCTP == null || !mCTP.equals("Y")) {
                                for (int i = 0; i < keywordCount; i++) {
                                    String keyword = array[i];
                                    if (keyword != null && keyword.length() != 0 && mTitle != null && mMessage != null
                                            && (mTitle.contains(keyword) || mMessage.contains(keyword))) {
                                        isKeywordMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException ne2) {
                        ne2.printStackTrace();
                        isKeywordMatch = false;
                    }
                }
            }
            // Once any keyword is configured, this path handles a push from SENDER_ID with type
            // "powerapp" and returns; retry commands and other senders or types go on to the
            // checks below. A shown notification is still
            // subject to the time window inside showNotification. Statistics are recorded with
            // inbox flag "Y" whether or not a keyword matched.
            if (keywordCount > 0 && mFrom != null && mType != null && mFrom.equals(AppConfig.SENDER_ID) && mType.equals("powerapp")) {
                // A match shows the push when notifications are on. With notifications off, only
                // the keyword toggle "on" still sends the badge broadcast. A push that does not
                // match only sends the badge broadcast.
                if (isKeywordMatch) {
                    if (mAlimValue.equals("Y")) {
                        showNotification(getApplicationContext(), mMessage, mUrl, mTitle, mKey, notificationOpts, mPushType);
                        sendBadgeBroadcast(getApplicationContext());
                    } else if (alimKeywordToggle != null && alimKeywordToggle.equals("on")) {
                        sendBadgeBroadcast(getApplicationContext());
                    }
                } else {
                    sendBadgeBroadcast(getApplicationContext());
                }
                AppUtils.notifyPushReceived(getApplicationContext());
                // Because of the return below, this path never reaches the history refresh at the
                // end of the method.
                putDailyPushStat(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");
                return;
            }
            // Both sender and type must be present. Only SENDER_ID with type "powerapp" is
            // handled; any other pair does nothing here and goes straight to the final history
            // check.
            if (mFrom != null && mType != null) {
                if (mFrom.equals(AppConfig.SENDER_ID) && mType.equals("powerapp")) {
                    // An empty title is replaced before storage, so the stored record always has a
                    // title.
                    if (mTitle == null || mTitle.isEmpty()) {
                        mTitle = getString(R.string.app_name);
                    }
                    AppUtils.notifyPushReceived(getApplicationContext());
                    // Stored with flags "Y" and "N", unlike the keyword and "ins" paths, which
                    // store "Y" and "Y" through the date-only variant.
                    putPushStat(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "N");
                    String rkey = mKey.replace("|makepowerapp", "");
                    // Example: key "15|makepowerapp" gives rkey "15", which is stored as the badge
                    // log entry. "-1" is stored and "-2" is not. A non-numeric key other than "00"
                    // or "location", with an empty ctp, throws NumberFormatException out of this
                    // method.
                    if (!rkey.equals("00") && !rkey.equals("location") && (mCTP == null || mCTP.isEmpty())
                            && Integer.parseInt(rkey) > -2) {
                        prefStore.putString("PREF_BADGE_PUSH_LOG", rkey);
                    }
                    String mAlimManagerValue = prefStore.getString("PREF_MANAGER_VALUE", "Y");
                    String mOnSet = prefStore.getString("PREF_MANAGER_START_VALUE", "");
                    String mOffSet = prefStore.getString("PREF_MANAGER_END_VALUE", "");
                    if (!mOnSet.isEmpty() && !mOffSet.isEmpty()) {
                        // True means the current time lies outside the stored rejection range, so
                        // the push may be shown.
                        this.managerAllowed = isOutSideOfRejectTime(mOnSet, mOffSet);
                    }
                    notificationOpts.ledEnabled = prefStore.getBoolean("PREF_LED_VALUE", true);
                    notificationOpts.vibrateEnabled = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
                    notificationOpts.soundEnabled = prefStore.getBoolean("PREF_SOUND_VALUE", true);
                    notificationOpts.screenWakeEnabled = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
                    AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + mAlimValue + ", mManagerValue : " + mAlimManagerValue);
                    // With notifications off, nothing is shown. With the quiet-hour manager off,
                    // the push is shown at any time. With it on, the push is shown only when
                    // managerAllowed is true. In every case the notification is suppressed while
                    // the history screen is on top.
                    if (mAlimValue.equals("Y")) {
                        if (mAlimManagerValue.equals("Y")) {
                            if (this.managerAllowed) {
                                if (!pushHistoryOnTop) {
                                    showNotification(getApplicationContext(), mMessage, mUrl, mTitle, mKey, notificationOpts, mPushType);
                                }
                                this.managerAllowed = true;
                            }
                        } else {
                            if (!pushHistoryOnTop) {
                                showNotification(getApplicationContext(), mMessage, mUrl, mTitle, mKey, notificationOpts, mPushType);
                            }
                            this.managerAllowed = true;
                        }
                    }
                    // Skipped while the history screen is on top, because the refresh at the end
                    // of the method rebuilds that screen.
                    if (!pushHistoryOnTop) {
                        sendBadgeBroadcast(getApplicationContext());
                    }
                }
            } else if (mRetry != null) {
                // Retry commands apply only when type is absent. "re" stores the push, "del_n" and
                // "del_y" set its delete flag, and "ins" records statistics and refreshes the badge
                // without showing anything. Other values do nothing.
                if (mType == null && mRetry.equals("re")) {
                    savePush(this, mMessage, mTitle, mKey, mUrl, mLoadUrl);
                } else if (mType == null && mRetry.equals("del_n")) {
                    updateDeleteFlag(this, mKey, "N");
                } else if (mType == null && mRetry.equals("del_y")) {
                    updateDeleteFlag(this, mKey, "Y");
                } else if (mType == null && mRetry.equals("ins")) {
                    String rkey = mKey.replace("|makepowerapp", "");
                    if (!rkey.equals("00") && !rkey.equals("location") && (mCTP == null || mCTP.isEmpty())
                            && Integer.parseInt(rkey) > -2) {
                        prefStore.putString("PREF_BADGE_PUSH_LOG", rkey);
                    }
                    AppUtils.notifyPushReceived(getApplicationContext());
                    putDailyPushStat(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");
                    sendBadgeBroadcast(getApplicationContext());
                }
            } else {
                // Payloads with no sender/type pair and no retry command only trigger a check for
                // one device-maintenance package, and ProcessHelper runs when that package is
                // installed.
                boolean isInstallSamsung = false;
                try {
                    getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
                    isInstallSamsung = true;
                } catch (PackageManager.NameNotFoundException e4) {
                }
                if (isInstallSamsung) {
                    ProcessHelper.handleSamsungDeviceManager(this);
                }
            }
        } else {
            mKey = null;
        }
        // Runs after the routing above for every path except the keyword path, which has already
        // returned.
        if (pushHistoryOnTop) {
            try {
                // The badge is lowered before the key is read. With an empty payload mKey is null,
                // so the next line throws and the catch ends the block after the badge has already
                // been decremented.
                decrementBadge(getApplicationContext());
                String rkey = mKey.replace("|makepowerapp", "");
                boolean isLocationKey = rkey.equals("location");
                // The same numeric-key rule as the badge log: "00", "location" and keys of -2 or
                // below are not sent, and a non-numeric key throws, which the catch absorbs.
                if (!rkey.equals("00") && !isLocationKey && Integer.parseInt(rkey) > -2) {
                    PrefStore prefs = new PrefStore(getApplication());
                    // Stores the key and the time it was recorded, so this read is kept locally
                    // alongside the remote statistic.
                    prefs.putString("PREF_ONETIME_RKEY_VALUE", rkey);
                    prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                    AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<http://stats.pushvendor.example/api/daily_push_stats2.html");
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("shop_id", AppConfig.SHOP_ID));
                    params.add(new BasicNameValuePair("skey", rkey));
                    params.add(new BasicNameValuePair("os", "ANDROID"));
                    String userId = new PrefStore(getApplication()).getString("PREF_USER_ID", "");
                    if (userId == null || userId.length() == 0) {
                        userId = "";
                    }
                    params.add(new BasicNameValuePair("userId", userId));
                    // The user id is sent twice: once as stored and once URL-encoded with the
                    // platform's default charset.
                    params.add(new BasicNameValuePair("user_id", URLEncoder.encode(userId)));
                    AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> params2 <<<<<<" + params);
                    new HttpClient().request("http://stats.pushvendor.example/api/daily_push_stats2.html", HttpClient.POST, params);
                    prefs.putBoolean("PREF_STATICINIT", true);
                }
                // Repeats the key test above. The static flag is only ever switched on, never off,
                // here.
                if (!rkey.equals("00") && !isLocationKey && Integer.parseInt(rkey) > -2) {
                    if (!AppConfig.pushStatsInit) {
                        AppConfig.pushStatsInit = true;
                    }
                }
                // Closes the current history screen through its static instance. If that instance
                // is null, the exception skips the restart below.
                PushHistoryActivity.instance.finish();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PushHistoryActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Requests a token for SENDER_ID instead of using the value passed in. The token is always
     * stored, but it is sent to the server only when both permissions are granted and the token is
     * not empty.
     */
    @Override
    public void onNewToken(String newToken) {
        PrefStore prefStore = new PrefStore(this);
        try {
            if (FirebaseInstanceId.getInstance() != null) {
                String token = FirebaseInstanceId.getInstance().getToken(AppConfig.SENDER_ID, "FCM");
                boolean permissionsGranted = false;
                try {
                    // Both permissions must be granted. If the check itself throws, a previously
                    // stored permission flag decides instead, defaulting to false.
                    if (checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = true;
                    }
                } catch (Exception e2) {
                    permissionsGranted = prefStore.getBoolean("PREF_IS_CHECK_PERMISSION", false);
                    e2.printStackTrace();
                }
                // Stored before the permission check takes effect, so even a null or unsent token
                // overwrites the previous value.
                prefStore.putString("PREF_TOKEN_VALUE", token);
                if (permissionsGranted && token != null && !token.isEmpty()) {
                    AppUtils.sendToken(getApplicationContext(), token, true, true);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Downloads one image off the calling thread. showNotification waits for the result through
     * get(), so the call site blocks until the download ends.
     */
    private class BitmapDownloader extends AsyncTask<String, Void, Bitmap> {
        Bitmap result = null;

        public Bitmap getBitmap() {
            return this.result;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String apiUrl = strings[0];
            try {
                this.result = BitmapFactory.decodeStream(new URL(apiUrl).openStream());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return this.result;
        }

        @Override
        protected void onPostExecute(Bitmap _bitmap) {
            getBitmap();
        }
    }

    /**
     * The result of top-app detection: the package name of the top entry and whether the push
     * history screen is the one shown.
     */
    private class PushAppInfo {
        String packageName;
        boolean isPushHistoryTop;
    }

    /**
     * Per-push notification preferences. Below API 26 sound is set through applyTo; from 26 on, the
     * channel created in showNotification carries it.
     */
    public static class NotificationOptions {
        public boolean ledEnabled;
        public boolean vibrateEnabled;
        public boolean soundEnabled;
        public boolean screenWakeEnabled;
        private PowerManager.WakeLock wakeLock;

        /**
         * Applies the enabled options to a pre-channel builder and returns the same builder. The
         * rich and plain paths for API 26 and up do not call it; they set lights and the screen
         * wake lock themselves.
         */
        public NotificationCompat.Builder applyTo(Context context, NotificationCompat.Builder builder) {
            if (this.ledEnabled) {
                builder.setLights(0xFFFF4500, 2000, 5000);
            }
            if (this.vibrateEnabled) {
                // setDefaults replaces the builder's default flags with vibration alone, so the
                // custom lights set above are not overridden by default lights.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            if (this.soundEnabled) {
                // Uses the device's default notification sound URI; a disabled option leaves the
                // builder's sound unset.
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (this.screenWakeEnabled) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A bright wake lock that turns the screen on and keeps it lit after release. The
                // 500 ms timed acquire releases it automatically, and each call replaces the
                // stored lock.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "powerapp:notification");
                wakeLock.acquire(500L);
            }
            return builder;
        }
    }
}
