package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.CryptoUtil;
import com.quavalio.powerapp.chagacokr.util.MediaScanner;
import com.quavalio.powerapp.chagacokr.util.HttpClient;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static Context appContext;

    public static View.OnClickListener clickListener;

    private boolean isCheckedNotiPopup = false;
    private LinearLayout alimButton;
    private ImageView alimImage;
    private TextView alimText;
    private TextView alimStatusText;
    private LinearLayout alimBottomBanner;
    private TextView alimBannerMessage;

    private LinearLayout folderPanel;

    private String initialUrl = null;
    private String currentUrl = null;

    private int retryCount = 0;
    private String appVersion2 = null;

    /**
     * Asks the server whether the given push target carries a benefit. The answer is the Boolean
     * result.
     */
    private class BenefitCheckTask extends AsyncTask<Void, Void, Boolean> {
        private Activity activity;
        private String pushTarget;
        private boolean benefit = false;

        BenefitCheckTask(Activity context, String target) {
            this.activity = context;
            // Removes the marker wherever it occurs, so "123|makepowerapp" becomes "123". The
            // stripped value is sent as push_list and also used as the key into the response data.
            // A null target throws here.
            this.pushTarget = target.replace("|makepowerapp", "");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = AppConfig.baseUrl + "/list/API/powerapp_info.html";
            HttpClient client = new HttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
            nameValuePairs.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));

            // The plain form is adminId|deviceId|powerapp. It is encrypted before being sent as
            // "q".
            String qParam = AppConfig.adminId + "|" + AppUtils.getDeviceId(activity) + "|powerapp";
            AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);

            try {
                qParam = CryptoUtil.encrypt(qParam, "YOUR_ENCRYPTION_KEY");
                AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);
                nameValuePairs.add(new BasicNameValuePair("q", qParam));

                nameValuePairs.add(new BasicNameValuePair("push_list", pushTarget));
                AppUtils.log(AppUtils.LogLevel.ERROR, "push_list : " + pushTarget);

                String result = client.request(url, 2, nameValuePairs);

                AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + result);
                JSONObject jo = new JSONObject(result);

                // benefit becomes true only when result is true, data is non-empty, and data holds
                // an entry under pushTarget. A missing entry throws JSONException and the task
                // returns false.
                if (jo.getBoolean("result")) {
                    JSONObject data = jo.getJSONObject("data");
                    if (data.length() > 0) {
                        JSONObject js = data.getJSONObject(pushTarget);
                        benefit = js.getBoolean("benefit");
                    }
                }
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
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return benefit;
        }

        @Override
        protected void onPostExecute(Boolean done) {
        }
    }

    /**
     * Resolves the download file name for the URL in args[0]. The result is null when the server
     * names no file.
     */
    private static class FileNameResolver extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection conn = null;
            String name = null;

            URL url;
            try {
                url = new URL(args[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.setInstanceFollowRedirects(false);

                String redirectUrl;
                // Follows Location headers by hand for at most 100 hops and stops at the first
                // response that has none. If a hop throws, the last connection that opened is
                // kept.
                for (int redirectCount = 0; redirectCount < 100; redirectCount++) {
                    try {
                        redirectUrl = conn.getHeaderField("Location");
                        if (redirectUrl == null)
                            break;
                        url = new URL(redirectUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        conn.setInstanceFollowRedirects(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // The header is read from the final connection in the chain, not the first.
                String contentDisposition = conn.getHeaderField("Content-Disposition");
                if (contentDisposition != null) {
                    String[] tmp = contentDisposition.split(";");
                    for (int i = 0; i < tmp.length; i++) {
                        if (tmp[i].startsWith("filename=")) {
                            // Pulls the value out of a token such as filename="report.pdf" and
                            // strips the optional quotes, giving report.pdf. An unquoted token
                            // gives the same result.
                            name = tmp[i].replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1").trim();
                            break;
                        }
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only the last connection opened is disconnected here.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Stays null when there is no Content-Disposition header, no token starts with
            // "filename=", or any step throws.
            return name;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private boolean isShrunk = false;

    /**
     * Downloads the image at args[0] into the Download folder, then media-scans it and shows a
     * toast.
     */
    private class ImageSaveTask extends AsyncTask<String, Void, Void> {

        private String filePath;
        private String fileName;

        @Override
        protected Void doInBackground(final String... args) {
            File file;

            // The Download folder under the external storage root is created first when it does
            // not exist.
            String _sdCardPath = Environment.getExternalStorageDirectory().toString() + "/Download";

            file = new File(_sdCardPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
            // The name has one-second resolution, so two saves in the same second write to the
            // same path and the later one truncates the earlier file.
            fileName = String.valueOf(simpleDateFormat.format(date));

            URL url = null;
            String imageUrl = args[0];
            new File(_sdCardPath + "/" + fileName).exists();
            // The .jpeg extension is added whatever the content type is.
            filePath = _sdCardPath + "/" + fileName + ".jpeg";
            try {
                url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The length only sizes the buffer. For example, 500 gives a 500-byte buffer and
                // 1,000,000 gives 8192. The loop reads to end of stream either way.
                int len = conn.getContentLength();
                // the content length is -1 when the server does not send it
                byte[] tmpByte = new byte[len > 0 ? Math.min(len, 8192) : 8192];
                int readLen;
                InputStream is = conn.getInputStream();
                File file2 = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file2);
                for (; ; ) {
                    readLen = is.read(tmpByte);
                    // read returns -1 at end of stream. The buffer is never empty, so 0 does not
                    // occur here.
                    if (readLen <= 0) {
                        break;
                    }
                    fos.write(tmpByte, 0, readLen);
                }
                is.close();
                fos.close();
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            MediaScanner.getInstance(MainActivity.this).scanFile(filePath);
            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.completeImgSave_txt), Toast.LENGTH_LONG).show();
        }
    }



    private class AlimRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAlarmViews(true, true);
        }
    }

    @SuppressLint("HandlerLeak") public class LoadHandler extends Handler {

        private boolean pendingFlag = false;
    }
}
