/*
 * Handles taps on push notifications. For the notification action it lowers the stored badge count
 * by one, then checks the push key. Keys other than "00" and "location" that are numbers above -2
 * are saved as a one-time key with a timestamp and reported by PushStatsTask. It then always
 * starts IntroActivity in a new, cleared task with direct-link extras and finishes. PushStatsTask
 * sends its report only while NotificationJobService has left a non-empty badge log, and clears
 * that log once the request returns a body.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import com.quavalio.powerapp.chagacokr.util.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationReceiveActivity extends Activity {
	private String pushKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noti_activity);

		Intent mIntent = getIntent();
		
		AppUtils.log(AppUtils.LogLevel.ERROR, "intent action : " + mIntent.getAction()); 
		
		// Any other action leaves this activity showing its layout and does nothing more.
		if (mIntent.getAction().equals(AppConfig.NOTIFICATION_ACTION)) {
			decrementBadgeCount(this);
			
			AppUtils.log(AppUtils.LogLevel.ERROR,"push : " + mIntent.getDataString());
			
			pushKey = mIntent.getStringExtra("push_key");
			// Example: "15|makepowerapp" becomes "15".
			pushKey = pushKey.replace("|makepowerapp", "");
			boolean mLocationCheck = pushKey.equals("location");
			
			// Short-circuiting means parseInt is reached only for keys other than "00" and
			// "location". Any other non-numeric key throws NumberFormatException.
			if (!(pushKey.equals("00")) && !mLocationCheck && (Integer.parseInt(pushKey) > -2)) {
				PrefStore pref = new PrefStore(this);
				pref.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
				pref.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
				
			    PushStatsTask pushCountTask = new PushStatsTask();
			    pushCountTask.configure(pushKey, this);
			    pushCountTask.execute(new String[]{"https://pushapp.example/api/daily_push_stats2.html"});
			
			    // Set as soon as the task is queued, whatever the outcome of the request.
			    pref.putBoolean("PREF_STATICINIT", true);
			}
			
		    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		    
			TopTaskInfo topRunningTaskInfo = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				topRunningTaskInfo = getTopTaskInfo(am);
			} else {
				topRunningTaskInfo = getForegroundAppLegacy(am);
			}

			Intent mPowerLinkIntent = new Intent();
			
			// Both branches build the same IntroActivity intent; the detected top package only
			// changes what is logged.
			if (topRunningTaskInfo == null) {
				AppUtils.log(AppUtils.LogLevel.ERROR,"topActivity : null");

				mPowerLinkIntent.setClass(this, IntroActivity.class);
			    mPowerLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    mPowerLinkIntent.putExtra("direct_link", "Y");
				mPowerLinkIntent.putExtra("noticlick", AppUtils.formatCurrentTime("yyyyMMddHHmmss"));
			    startActivity(mPowerLinkIntent);
			    finish();			
			} else {
				AppUtils.log(AppUtils.LogLevel.ERROR,"topActivity : " + topRunningTaskInfo.packageName);
			    if  (topRunningTaskInfo.packageName.equals("com.quavalio.powerapp.chagacokr")) {
			    	mPowerLinkIntent = new Intent();
			    } else {
			    	AppUtils.log(AppUtils.LogLevel.ERROR,"ELSE!!");
			    	mPowerLinkIntent = new Intent();
			    }

			    mPowerLinkIntent.setClass(this, IntroActivity.class);
			    mPowerLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    mPowerLinkIntent.putExtra("direct_link", "Y");
				mPowerLinkIntent.putExtra("noticlick", AppUtils.formatCurrentTime("yyyyMMddHHmmss"));
			    startActivity(mPowerLinkIntent);
			    finish();	
			}
		}
	}
	
	/**
	 * Holds just the package name of whatever is judged to be on top.
	 */
	private class TopTaskInfo {
		String packageName;
    }
	
	/**
	 * Reads the top activity of the first running task. The result carries that activity's package
	 * whatever its class name is, and is null when no task is listed.
	 */
	private TopTaskInfo getTopTaskInfo(ActivityManager am) {
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.size() == 0) {
			return null;
		}
		
		ComponentName componentName = tasks.get(0).topActivity;
		TopTaskInfo topRunningTaskInfo = new TopTaskInfo();
		topRunningTaskInfo.packageName = componentName.getPackageName();
        AppUtils.log(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + topRunningTaskInfo.packageName);
		
        if (componentName.getClassName().equals("com.quavalio.powerapp.chagacokr.PushHistoryActivity")) {
            return topRunningTaskInfo;
		}
        return topRunningTaskInfo;
	}
	
	/**
	 * Looks only at the first listed process and returns its process name as the package, and only
	 * when that process has foreground importance, refreshing the session in that case. Otherwise
	 * it returns null.
	 */
	private TopTaskInfo getForegroundAppLegacy(ActivityManager am) {
	    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
	    if (procInfos == null || procInfos.size() == 0) {
	        return null;
	    }

		final ActivityManager.RunningAppProcessInfo runningAppProcess = procInfos.get(0);
		
		TopTaskInfo taskInfo = null;
		if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			taskInfo = new TopTaskInfo();
			taskInfo.packageName = runningAppProcess.processName;
			SessionManager.getInstance().refresh();
		}
		
		return taskInfo;
	}

    /**
     * Examples: a stored count of 3 becomes 2, 0 stays 0, and a stored negative count is reset to
     * 0. The result is saved and applied to the launcher badge.
     */
    private void decrementBadgeCount(Context context) {
        PrefStore pref = new PrefStore(context);

        int mBadgeCount = pref.getInt("PREF_BADGE_COUNT", 0);
        if( mBadgeCount > 0 ) {
            mBadgeCount--;
        }

        if( mBadgeCount < 0 ){
            mBadgeCount = 0;
        }

        pref.putInt("PREF_BADGE_COUNT", mBadgeCount);

        AppUtils.setBadgeCount(context, mBadgeCount);
    }
	
    /**
     * The lifecycle order matters. configure must run before execute, because onPreExecute reads
     * the preferences through the stored context. onPreExecute then decides whether to send, and
     * onPostExecute clears the badge log after a non-null response.
     */
    public static class PushStatsTask extends AsyncTask<String, Void, Boolean> {

        private boolean send;

        private String pushKey;
        private PrefStore pref;
        private Context context;

        @Override
        protected Boolean doInBackground(String... params) {
        	if (send) {
	            HttpClient client = new HttpClient();
	            String url = params[0];
	
	            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<"+url);
	
	            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
	            params2.add(new BasicNameValuePair("shop_id", AppConfig.SHOP_ID));
	            params2.add(new BasicNameValuePair("skey", pushKey));
	            params2.add(new BasicNameValuePair("os", "ANDROID"));
	            
	            PrefStore mPrefStore = new PrefStore(context);
	            String mUserId = mPrefStore.getString("PREF_USER_ID", "");
	            if (mUserId == null || mUserId.length() == 0){
	            	mUserId = "";
	            }
	                        
                // The user id is sent twice: raw as userId, and URL-encoded with the platform
                // default charset as user_id.
                params2.add(new BasicNameValuePair("userId", mUserId));
                mUserId = URLEncoder.encode(mUserId);
	            params2.add(new BasicNameValuePair("user_id", mUserId));
	
	            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> params2 <<<<<<"+params2);
	
	            String jsonStr = client.request(url, 2, params2);
	
	            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> jsonStr <<<<<<"+jsonStr);
	
	            if (jsonStr != null) {
	                send = true;
	            } else {
	                send = false;
	            }
        	}
        	// When send was false from the start, no request is made and false is returned.
        	return send;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	AppUtils.log(AppUtils.LogLevel.ERROR, "result :" + result);
        	
            if (!result) {
                return;
            }
            // Clearing the log makes the next PushStatsTask skip its request until
            // NotificationJobService writes a new key.
            pref.putString("PREF_BADGE_PUSH_LOG", "");
        }

        @Override
        protected void onPreExecute() {
            pref = new PrefStore(context);
            send = !pref.getString("PREF_BADGE_PUSH_LOG", "").equals("");
        }

        public void configure(String pushKey, Context context) {
            this.pushKey = pushKey;
            this.context = context;
        }
    }
}
