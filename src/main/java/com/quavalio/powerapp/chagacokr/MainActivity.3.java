package com.quavalio.powerapp.chagacokr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.AppWebView;
import com.quavalio.powerapp.chagacokr.util.SessionManager;
import com.quavalio.powerapp.chagacokr.util.WebViewConfigurator;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{

    private static Context appContext;

    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;

    private LinearLayout contentLayout;

    // 프로그레스 바
    private ProgressBar progressBar;

    // 메인 웹뷰
    public static WebView mainWebView;

    // 자식 메인 웹뷰
    private AppWebView popupWebView;

    // 두번째 자식 메인 웹뷰
    private AppWebView childWebView;

    private String pendingUrl2 = null;
    private boolean ignoreNextUrl = false;

    private String lastUrl = null;
    private String initialUrl = null;
    private String savedValue = null;
    private boolean savedFlag = false;
    private String currentUrl = null;

    public static String alertMessage;
    public static JsResult pendingJsResult;

    // 네비게이션 드로어
    private DrawerLayout drawerLayout;

    // confirm 창에 표시할 메시지와 결과
    private String cancelLabel = null;
    private JsResult pendingConfirmResult = null;

    private ValueCallback<String> mValueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + s);
        }
    };

    private ImageView barcodeImage;
    private LinearLayout barcodeInfoLayout;
    private LinearLayout footerLayout;

    private ImageView alarmToggle;
    private ImageView bannerView;
    private TextView titleView;
    private LinearLayout alimManagerButton;

    private boolean isChildWindowOpen;
    private boolean isSecondChildWindowOpen;

    /**
     * 웹뷰와 연관된 값 설정
     */
    private void configureWebView() {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++setWebViewSetting++");

        WebView.setWebContentsDebuggingEnabled(false);

        mainWebView.getSettings().setUseWideViewPort(true);
        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setDatabaseEnabled(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.getSettings().setSupportMultipleWindows(true);
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mainWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        //파일 다운로드 리스너
        mainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (Build.VERSION.SDK_INT <= 32) {
                    if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MainActivity.this.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }

                // space %20으로 변경 필요
                url = url.replace(" ", "%20");
                // 파일명 파싱
                FileNameResolver fileNameResolver = new FileNameResolver();
                fileNameResolver.execute(url);
                String fileName = "";

                try {
                    fileName = fileNameResolver.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (CancellationException e) {
                    e.printStackTrace();
                }

                if (fileName == null || fileName.hashCode() == 0) {
                    fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("Cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading File");
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE);

                if (dm != null) {
                    dm.enqueue(request);
                }

                Toast.makeText(getApplicationContext(), getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
            }
        });

        //폰트 사이즈 조절 되지 않도록 하는 옵션
        mainWebView.getSettings().setTextZoom(100);

        WebViewConfigurator webViewConfigurator = new WebViewConfigurator(MainActivity.this);
        webViewConfigurator.configure(mainWebView);

        CookieManager.getInstance();

        mainWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Runnable runnable = new Runnable() {
                public void run() {
                    mainWebView.getSettings().setDisplayZoomControls(false);
                }
            };
            runnable.run();
        } else {
            // 구형 기기에서는 리플렉션으로 줌 컨트롤을 숨긴다
            ZoomButtonsController controller = null;
            try {
                controller = (ZoomButtonsController) mainWebView.getClass().getMethod("getZoomButtonsController", new Class[0])
                        .invoke(mainWebView, new Object[0]);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            controller.getContainer().setVisibility(View.GONE);
        }

        //JS 인터페이스
        mainWebView.addJavascriptInterface(new JsBridge(), "android");

        //이미지 긴 클릭시 이벤트 넣기
        mainWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                AppUtils.log(AppUtils.LogLevel.ERROR, "getExtra = " + hitTestResult.getExtra() + "\t\t Type=" + hitTestResult.getType());

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(AppUtils.getString(appContext, R.string.imageLongClick_txt));

                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_item);
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickSave_txt));
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickCopy_txt));
                    adapter.add(AppUtils.getString(appContext, R.string.imageLongClickShow_txt));

                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "id :" + which + ", name : " + adapter.getItem(which));
                            if (which == 0) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    new ImageSaveTask().execute(hitTestResult.getExtra());
                                } else {
                                    Date date = new Date() ;
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
                                    String fileName = dateFormat.format(date) + ".jpeg";
                                    String extra = hitTestResult.getExtra();
                                    try {
                                        DownloadManager.Request request = new DownloadManager.Request(
                                                Uri.parse(extra));

                                        // get download service and enqueue file
                                        request.setMimeType("image/*");
                                        String cookies = CookieManager.getInstance().getCookie(
                                                extra);
                                        request.addRequestHeader("Cookie", cookies);
                                        request.addRequestHeader("User-Agent", mainWebView.getSettings().getUserAgentString());
                                        request.setDescription("Downloading File");
                                        request.setTitle(fileName);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir(
                                                Environment.DIRECTORY_DOWNLOADS, fileName);
                                        DownloadManager dm = (DownloadManager) getSystemService(
                                                DOWNLOAD_SERVICE);
                                        if (dm != null) {
                                            dm.enqueue(request);
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.downloading_txt),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else if (which == 1) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("label", hitTestResult.getExtra());
                                clipboard.setPrimaryClip(clipData);
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.clipboardCopty_txt), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hitTestResult.getExtra()));
                                startActivity(intent);
                            }
                        }
                    });

                    builder.show();
                }
                return false;
            }
        });

        mainWebView.setWebViewClient(new AppWebViewClient());

        mainWebView.setWebChromeClient(new FullscreenChromeClient(this) {
            @Override
            public void onCloseWindow(WebView window) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow ++");
                AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView Url : " + view.getUrl());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                isChildWindowOpen = true;
                popupWebView = new AppWebView(MainActivity.this);

                popupWebView.getSettings().setAllowFileAccess(true);
                popupWebView.getSettings().setDatabaseEnabled(true);
                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.getSettings().setDomStorageEnabled(true);
                popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                popupWebView.getSettings().setSupportMultipleWindows(true);
                popupWebView.getSettings().setUseWideViewPort(true);
                popupWebView.getSettings().setLoadWithOverviewMode(true);
                popupWebView.getSettings().setBuiltInZoomControls(true);
                popupWebView.getSettings().setDisplayZoomControls(false);
                popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                popupWebView.getSettings().setAllowFileAccess(true);
                popupWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                popupWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

                appendUserAgent(popupWebView);

                //파일 다운로드 리스너
                popupWebView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
                        if (Build.VERSION.SDK_INT <= 32) {
                            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                MainActivity.this.requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                return;
                            }
                        }

                        // space %20으로 변경 필요
                        url = url.replace(" ", "%20");
                        // 파일명 파싱
                        FileNameResolver fileNameResolver = new FileNameResolver();
                        fileNameResolver.execute(url);
                        String fileName = "";
                        try {
                            fileName = fileNameResolver.get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (CancellationException e) {
                            e.printStackTrace();
                        }

                        if (fileName == null || fileName.hashCode() == 0) {
                            fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        }

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setMimeType(mimetype);
                        String cookies = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("Cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription("Downloading File");
                        request.setTitle(fileName);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE);

                        if (dm != null) {
                            dm.enqueue(request);
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
                        popupWebView.reset();
                    }
                });

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //폰트 사이즈 조절 되지 않도록 하는 옵션
                    popupWebView.getSettings().setTextZoom(100);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");
                    CookieManager.getInstance().setAcceptThirdPartyCookies(popupWebView, true);
                    popupWebView.getSettings().setMixedContentMode(0);
                }

                //JS 인터페이스
                popupWebView.addJavascriptInterface(new JsBridge(), "android");

                popupWebView.setWebChromeClient(new FullscreenChromeClient(MainActivity.this) {

                    @Override
                    public void onCloseWindow(WebView window) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");
                        super.onCloseWindow(window);

                        if (currentUrl != null && currentUrl.equals("Y") && bannerView != null) {
                            bannerView.setVisibility(View.VISIBLE);
                        }

                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        mainWebView.setVisibility(View.VISIBLE);

                        FrameLayout frameLayout = findViewById(R.id.fl_activity_child_container2);
                        frameLayout.removeView(popupWebView);
                        isChildWindowOpen = false;
                        popupWebView.destroy();
                        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
                    }

                    @Override
                    public boolean onCreateWindow(WebView view2, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
                        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView2 Url : " + view2.getUrl());
                        if (bannerView != null) {
                            bannerView.clearAnimation();
                            Animation anim = bannerView.getAnimation();
                            if (anim != null) {
                                anim.cancel();
                            }
                            bannerView.setVisibility(View.GONE);
                        }

                        isSecondChildWindowOpen = true;
                        childWebView = new AppWebView(MainActivity.this);

                        childWebView.getSettings().setAllowFileAccess(true);
                        childWebView.getSettings().setDatabaseEnabled(true);
                        childWebView.getSettings().setJavaScriptEnabled(true);
                        childWebView.getSettings().setDomStorageEnabled(true);
                        childWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        childWebView.getSettings().setSupportMultipleWindows(false);
                        childWebView.getSettings().setLoadWithOverviewMode(true);
                        childWebView.getSettings().setUseWideViewPort(true);
                        childWebView.getSettings().setBuiltInZoomControls(true);
                        childWebView.getSettings().setDisplayZoomControls(false);
                        childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        childWebView.getSettings().setAllowFileAccess(true);
                        childWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                        childWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

                        appendUserAgent(childWebView);

                        //파일 다운로드 리스너
                        childWebView.setDownloadListener(new DownloadListener() {
                            @Override
                            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                        String mimetype, long contentLength) {
                                if (Build.VERSION.SDK_INT <= 32) {
                                    if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        MainActivity.this.requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        return;
                                    }
                                }

                                // space %20으로 변경 필요
                                url = url.replace(" ", "%20");
                                // 파일명 파싱
                                FileNameResolver fileNameResolver = new FileNameResolver();
                                fileNameResolver.execute(url);
                                String fileName = "";

                                try {
                                    fileName = fileNameResolver.get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (CancellationException e) {
                                    e.printStackTrace();
                                }

                                if (fileName == null || fileName.hashCode() == 0) {
                                    fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                                }

                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                request.setMimeType(mimetype);
                                String cookies = CookieManager.getInstance().getCookie(url);
                                request.addRequestHeader("Cookie", cookies);
                                request.addRequestHeader("User-Agent", userAgent);
                                request.setDescription("Downloading File");
                                request.setTitle(fileName);
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE);

                                if (dm != null) {
                                    dm.enqueue(request);
                                }

                                Toast.makeText(getApplicationContext(), getString(R.string.downloading_txt), Toast.LENGTH_LONG).show();
                                childWebView.reset();
                            }
                        });

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            //폰트 사이즈 조절 되지 않도록 하는 옵션
                            childWebView.getSettings().setTextZoom(100);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
                            CookieManager.getInstance().setAcceptThirdPartyCookies(childWebView, true);
                            childWebView.getSettings().setMixedContentMode(0);
                        }

                        //JS 인터페이스
                        childWebView.addJavascriptInterface(new JsBridge(), "android");

                        childWebView.setWebChromeClient(new FullscreenChromeClient(MainActivity.this) {

                            @Override
                            public void onCloseWindow(WebView window) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow2 ++");
                                super.onCloseWindow(window);

                                popupWebView.setVisibility(View.VISIBLE);

                                FrameLayout frameLayout = findViewById(R.id.fl_activity_child_container2);
                                frameLayout.removeView(childWebView);
                                childWebView.destroy();
                                isSecondChildWindowOpen = false;

                                AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow2 --");
                            }

                            @Override
                            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                if (message.length() == 1) {
                                    result.confirm();
                                    return true;
                                }

                                alertMessage = message;
                                pendingJsResult = result;
                                showAlertDialog();
                                return true;
                            }

                            @Override
                            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                                cancelLabel = message;
                                pendingConfirmResult = result;
                                showConfirmDialog();
                                return true;
                            }

                            @Override
                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
                                filePathCallback = filePathCallback2;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
                                return true;
                            }

                            public void openFileChooser(ValueCallback<Uri> filePathCallback2) {
                                openFileChooser(filePathCallback2, "");
                            }

                            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType) {
                                fileCallback = filePathCallback2;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
                            }

                            @Override
                            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType, String capture) {
                                openFileChooser(filePathCallback2, "");
                            }
                        });

                        childWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view2, String url) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
                                String javaScript = "";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
                                } else {
                                    javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}";
                                }
                                AppUtils.evaluateJavascript(childWebView, javaScript, mValueCallback);
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                super.onPageFinished(view2, url);
                            }

                            @Override
                            public void onPageStarted(WebView view2, String url, Bitmap favicon) {
                                if (ignoreNextUrl) {
                                    return;
                                }

                                if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                    pendingUrl2 = url;
                                    showNetworkError(view2);
                                    return;
                                }

                                if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                                    childWebView.stopLoading();
                                    childWebView.reset();
                                    Intent intent;
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                if (url.startsWith("naversearchapp://addshortcut")) {
                                    childWebView.stopLoading();
                                    childWebView.reset();
                                    Intent intent;
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                if (!url.contains("com.kakao.story") && !url.contains("kakaolink://send") && !url.contains("intent://plusfriend") && !url.contains("storylink://posting") && !url.contains("kakaostory://") && !url.startsWith("market://details?id=")) {
                                    if (url.contains("youtube.com")) {
                                        childWebView.stopLoading();
                                        Intent i = new Intent(Intent.ACTION_VIEW);

                                        i.setData(Uri.parse(url));
                                        i.setPackage("com.google.android.youtube");

                                        startActivity(i);
                                        childWebView.reset();
                                    } else if (url.startsWith("intent://")) {
                                        Intent intent;
                                        childWebView.stopLoading();
                                        try {
                                            intent = parseBrowsableIntent(url);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            if (url.contains("com.hanaskcard.paycla")) {// 하나앱카드
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                                                startActivity(intent);

                                            } else if (url.contains("com.skp.android.paypin")) {// Tpoint
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                                                startActivity(intent);

                                            } else if (url.indexOf("intent://citispayapp") > -1) {
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                                                startActivity(intent);
                                            } else {
                                                //기타 유니버셜 앱 오픈시 설치가 되어 있지않다면 스토어로 이동(인텐트가 정상적이지 않음)
                                                try {
                                                    Intent callApp = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                                    Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                                    if (callApp.getPackage().equals("com.kakao.talk") || callApp.getPackage().equals("com.kakao.story") || callApp.getPackage().equals("jp.naver.line.android") || callApp.getPackage().equals("com.nhn.android.band")) {
                                                        childWebView.stopLoading();
                                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                    goMarket.setData(Uri.parse("market://details?id=" + callApp.getPackage()));
                                                    startActivity(goMarket);
                                                } catch (Exception callEx) {
                                                    callEx.printStackTrace();
                                                    childWebView.stopLoading();
                                                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                    return;
                                                }

                                            }

                                            e.printStackTrace();
                                        } catch (URISyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                    AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    super.onPageStarted(view2, url, favicon);
                                    return;
                                }

                                Intent intent;
                                AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                                childWebView.stopLoading();

                                if (url.startsWith("market://details?id=")) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else if (url.startsWith("intent:kakaolink://send")) {
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else if (url.startsWith("intent:storylink://posting")) {
                                    try {
                                        intent = parseBrowsableIntent(url);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    String pname = null;
                                    try {
                                        pname = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                                        if (getPackageManager().getLaunchIntentForPackage(pname) != null) {
                                            intent = parseBrowsableIntent(url);
                                            startActivity(intent);
                                        } else {
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=" + pname));
                                            if (pname == null) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                            } else if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                            } else {
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        if (pname == null) {
                                            int length = url.length();
                                            String returnURL = url.substring(url.indexOf("package=") + 8, length);
                                            pname = returnURL.substring(0, returnURL.indexOf(";"));
                                            if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                                childWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + pname));
                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onReceivedError(WebView view2, int errorCode, String description, String failingUrl) {
                                super.onReceivedError(view2, errorCode, description, failingUrl);

                                if (ignoreNextUrl) {
                                    return;
                                }

                                if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                                    showNetworkError(view2);
                                }
                            }
                        });

                        WebView.WebViewTransport transport2 = (WebView.WebViewTransport) resultMsg.obj;
                        mainWebView.setVisibility(View.GONE);
                        FrameLayout frameLayout = findViewById(R.id.fl_activity_child_container2);
                        frameLayout.addView(childWebView);
                        transport2.setWebView(childWebView);
                        resultMsg.sendToTarget();

                        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view2, String url, String message, final JsResult result) {
                        if (message.length() == 1) {
                            result.confirm();
                            return true;
                        }

                        alertMessage = message;
                        pendingJsResult = result;
                        showAlertDialog();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view2, String url, String message, JsResult result) {
                        cancelLabel = message;
                        pendingConfirmResult = result;
                        showConfirmDialog();
                        return true;
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
                        filePathCallback = filePathCallback2;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
                        return true;
                    }

                    public void openFileChooser(ValueCallback<Uri> filePathCallback2) {
                        openFileChooser(filePathCallback2, "");
                    }

                    public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType) {
                        fileCallback = filePathCallback2;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
                    }

                    @Override
                    public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType, String capture) {
                        openFileChooser(filePathCallback2, "");
                    }
                });
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
                        String javaScript = "";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
                        } else {
                            javaScript = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}";
                        }
                        AppUtils.evaluateJavascript(popupWebView, javaScript, mValueCallback);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (ignoreNextUrl) {
                            return;
                        }

                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                            pendingUrl2 = url;
                            showNetworkError(view);
                            return;
                        }

                        if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                            popupWebView.stopLoading();
                            popupWebView.reset();
                            Intent intent;
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        if (url.startsWith("naversearchapp://addshortcut")) {
                            popupWebView.stopLoading();
                            popupWebView.reset();
                            Intent intent;
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        if (!url.contains("com.kakao.story") && !url.contains("kakaolink://send") && !url.contains("intent://plusfriend") && !url.contains("storylink://posting") && !url.contains("kakaostory://") && !url.startsWith("market://details?id=")) {
                            if (url.contains("youtube.com")) {
                                popupWebView.stopLoading();
                                Intent i = new Intent(Intent.ACTION_VIEW);

                                i.setData(Uri.parse(url));
                                i.setPackage("com.google.android.youtube");

                                startActivity(i);
                                popupWebView.reset();
                            } else if (url.startsWith("intent://")) {
                                popupWebView.stopLoading();
                                Intent intent;
                                try {
                                    intent = parseBrowsableIntent(url);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    if (url.contains("com.hanaskcard.paycla")) {// 하나앱카드
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                                        startActivity(intent);

                                    } else if (url.contains("com.skp.android.paypin")) {// Tpoint
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                                        startActivity(intent);

                                    } else if (url.indexOf("intent://citispayapp") > -1) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                                        startActivity(intent);
                                    } else {
                                        //기타 유니버셜 앱 오픈시 설치가 되어 있지않다면 스토어로 이동(인텐트가 정상적이지 않음)
                                        try {
                                            Intent callApp = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                            Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                            if (callApp.getPackage().equals("com.kakao.talk") || callApp.getPackage().equals("com.kakao.story") || callApp.getPackage().equals("jp.naver.line.android") || callApp.getPackage().equals("com.nhn.android.band")) {
                                                popupWebView.stopLoading();
                                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            goMarket.setData(Uri.parse("market://details?id=" + callApp.getPackage()));
                                            startActivity(goMarket);
                                        } catch (Exception callEx) {
                                            callEx.printStackTrace();
                                            popupWebView.stopLoading();
                                            Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                    }

                                    e.printStackTrace();
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            super.onPageStarted(view, url, favicon);
                            return;
                        }

                        Intent intent;
                        AppUtils.log(AppUtils.LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
                        popupWebView.stopLoading();

                        if (url.startsWith("market://details?id=")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else if (url.startsWith("intent:kakaolink://send")) {
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else if (url.startsWith("intent:storylink://posting")) {
                            try {
                                intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String pname = null;
                            try {
                                pname = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                                if (getPackageManager().getLaunchIntentForPackage(pname) != null) {

                                    intent = parseBrowsableIntent(url);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + pname));
                                    if (pname == null) {
                                        childWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } else if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                        popupWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                    } else {
                                        startActivity(intent);
                                    }
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                if (pname == null) {
                                    int length = url.length();
                                    String returnURL = url.substring(url.indexOf("package=") + 8, length);
                                    pname = returnURL.substring(0, returnURL.indexOf(";"));
                                    if (pname.equals("com.kakao.talk") || pname.equals("com.kakao.story") || pname.equals("jp.naver.line.android") || pname.equals("com.nhn.android.band")) {
                                        popupWebView.stopLoading();
                                        Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + pname));
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        if (ignoreNextUrl) {
                            return;
                        }

                        if (!AppUtils.isNetworkConnected(MainActivity.this)) {
                            showNetworkError(view);
                        }
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                mainWebView.setVisibility(View.GONE);
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_activity_child_container2);
                frameLayout.addView(popupWebView);
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow --");

                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (message.length() == 1) {
                    result.confirm();
                    return true;
                }

                alertMessage = message;
                pendingJsResult = result;
                showAlertDialog();
                return true;
            }

            // 한 글자 메시지의 confirm은 푸시 설정 값("N"이면 끔)으로 처리한다
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (message.length() == 1) {
                    if (message.equals("N")) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, message);
                        SessionManager.getInstance().setEnabled(false);
                    } else {
                        SessionManager.getInstance().setEnabled(true);
                        AppUtils.log(AppUtils.LogLevel.ERROR, message);
                    }
                    result.confirm();
                    return true;
                }
                cancelLabel = message;
                pendingConfirmResult = result;
                showConfirmDialog();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback2, FileChooserParams fileChooserParams) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
                filePathCallback = filePathCallback2;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10004);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback2) {
                openFileChooser(filePathCallback2, "");
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType) {
                fileCallback = filePathCallback2;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback2, String acceptType, String capture) {
                openFileChooser(filePathCallback2, "");
            }
        });
        AppUtils.log(AppUtils.LogLevel.ERROR, "--setWebViewSetting--");
    }

    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }
}
