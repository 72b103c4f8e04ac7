/*
 * Handles a notification-click broadcast. It lowers the stored badge count, records a numeric push
 * key in preferences and reports it through PushStatsTask, then opens IntroActivity as a direct
 * link. The task's onPreExecute reads preferences to decide whether doInBackground posts the stats
 * at all, and its onPostExecute clears the stored push log once the post got a response. The
 * running-app lookups pick a package by API level, but the same IntroActivity intent is started
 * whatever they return, null included.
 */
package com.quavalio.powerapp.chagacokr.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.quavalio.powerapp.chagacokr.IntroActivity;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set from the intent extra on each matching broadcast and read only within that same
     * onReceive call.
     */
    private String pushKey;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "intent action : " + intent.getAction());

        // Other actions are ignored; the badge is decremented first, so it drops for every
        // matching broadcast whatever the key holds.
        if(intent.getAction().equals(AppConfig.NOTIFICATION_ACTION)) {
            decrementBadgeCount(context);

            AppUtils.log(AppUtils.LogLevel.ERROR, "push : " + intent.getDataString());
            pushKey = intent.getStringExtra("push_key");
            // Strips the suffix, so a key such as "123|makepowerapp" becomes "123" before it is
            // compared or parsed.
            pushKey = pushKey.replace("|makepowerapp", "");

            boolean isLoc = pushKey.equals("location");

            // The "00" and "location" checks come first so those keys never reach parseInt; "123"
            // passes, while "-2" or lower is skipped.
            if(!pushKey.equals("00") && !isLoc && Integer.parseInt(pushKey) > -2) {
                PrefStore prefs = new PrefStore(context);

                // The key and its time are stored before the task starts, because execute returns
                // at once and the request runs later.
                prefs.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
                prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

                PushStatsTask statsTask = new PushStatsTask();
                statsTask.setup(pushKey, context);
                statsTask.execute("http://pushapp.example/api/daily_push_stats2.html");

                prefs.putBoolean("PREF_STATICINIT", true);
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            RunningAppInfo info = null;
            // From Android Q the top task's activity is used; before it, the first running
            // process, and only if it is in the foreground.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                info = findTopActivity(am);
            }else{
                info = findForegroundProcess(am);
            }


            if(info != null){
                AppUtils.log(AppUtils.LogLevel.ERROR, "topActivity : " + info.packageName);

                // Both branches build an empty intent, so the package found only changes what is
                // logged.
                Intent i;
                if ( info.packageName.equals("com.quavalio.powerapp.chagacokr") ) {
                    i = new Intent();
                } else {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "ELSE!!");

                    i = new Intent();
                }

                i.setClass(context, IntroActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("direct_link", "Y");
                i.putExtra("noticlick", AppUtils.getCurrentTime("yyyyMMddHHmmss"));
                context.startActivity(i);
            }else{
                AppUtils.log(AppUtils.LogLevel.ERROR, "topActivity : null");

                Intent i = new Intent();
                i.setClass(context, IntroActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("direct_link", "Y");
                i.putExtra("noticlick", AppUtils.getCurrentTime("yyyyMMddHHmmss"));
                context.startActivity(i);
            }

        }

    }

    /**
     * Returns the first listed process only when its importance is IMPORTANCE_FOREGROUND,
     * refreshing the SessionManager instance in that case; a null or empty list, or a
     * non-foreground first process, gives null.
     */
    private RunningAppInfo findForegroundProcess(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        if(processes == null || processes.size() == 0) {
            return null;
        }

        //foreground process will be at position 0. Just check that it is actually a foreground process
        ActivityManager.RunningAppProcessInfo topProcess = processes.get(0);

        RunningAppInfo appProcessInfo = new RunningAppInfo();
        if(topProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            appProcessInfo.packageName = topProcess.processName;
            SessionManager.getInstance().refresh();
            return appProcessInfo;
        }

        return null;
    }

    /**
     * Asks for at most one task and returns its top activity's package; a null or empty list gives
     * null.
     */
    private RunningAppInfo findTopActivity(ActivityManager am) {
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);

        if(taskInfoList == null || taskInfoList.size() == 0) {
            return null;
        }
        ActivityManager.RunningTaskInfo topRunningTaskInfo = taskInfoList.get(0);
        ComponentName componentName = topRunningTaskInfo.topActivity;

        RunningAppInfo appProcessInfo = new RunningAppInfo();
        appProcessInfo.packageName = componentName.getPackageName();

        AppUtils.log(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + appProcessInfo.packageName);

        boolean isPushHistoryOpen = componentName.getClassName().equals("com.quavalio.powerapp.chagacokr.PushHistoryActivity");

        return appProcessInfo;
    }

    private class RunningAppInfo {
        String packageName;
    }

    /**
     * Clamps at zero before saving and passing the count to AppUtils.setBadgeCount: a stored 3
     * becomes 2, 0 stays 0, and -1 is reset to 0.
     */
    private void decrementBadgeCount(Context context) {
        PrefStore prefs = new PrefStore(context);
        int badgeCnt = prefs.getInt("PREF_BADGE_COUNT", 0);

        if (badgeCnt > 0) {
            badgeCnt--;
        }

        if (badgeCnt <  0 ) badgeCnt = 0;

        prefs.putInt("PREF_BADGE_COUNT", badgeCnt);
        AppUtils.setBadgeCount(context, badgeCnt);
    }

    /**
     * setup must be called before execute, because onPreExecute builds its PrefStore from the
     * context given there.
     */
    public static class PushStatsTask extends AsyncTask<String, Void, Boolean> {

        private String pushId;
        private Context context;
        private PrefStore prefs;

        /**
         * Set in onPreExecute from whether PREF_BADGE_PUSH_LOG is non-empty, then replaced by the
         * request outcome in doInBackground.
         */
        private boolean success;

        public void setup(String pushId, Context context) {
            this.pushId = pushId;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no stored push log the request is skipped and false is returned, so
            // onPostExecute changes nothing.
            if (success) {
                HttpClient client = new HttpClient();
                String jsonStr;
                String url = params[0];
                AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<" + url );

                List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
                params2.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
                params2.add(new BasicNameValuePair("skey", pushId));
                params2.add(new BasicNameValuePair("os", "ANDROID"));

                PrefStore pref = new PrefStore(context);
                String userId = pref.getString("PREF_USER_ID", "");

                // Falls back to an empty string so both user parameters are still added before any
                // user is stored.
                if (userId == null || userId.length() == 0) userId = "";

                params2.add(new BasicNameValuePair("userId", userId));

                // The id goes out twice, raw as userId and form-encoded as user_id, so "a b" is
                // passed as "a b" and "a+b".
                String param = URLEncoder.encode(userId);

                params2.add( new BasicNameValuePair("user_id", param) );

                AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> params2 <<<<<<" + params2);

                jsonStr = client.request(url, 2, params2);
                AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> jsonStr <<<<<<" + jsonStr);

                // Any non-null response counts as success; its content is not inspected.
                if (jsonStr != null) {
                    success = true;
                } else {
                    success = false;
                }

            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppUtils.log(AppUtils.LogLevel.ERROR,"result :" + result);

            // Clears the push log only after a successful post, using the PrefStore made in
            // onPreExecute.
            if (result) {
                prefs.putString("PREF_BADGE_PUSH_LOG", "");
            }
        }

        @Override
        protected void onPreExecute() {
            prefs = new PrefStore(context);
            success = !prefs.getString("PREF_BADGE_PUSH_LOG", "").equals("");
        }
    }

}
