package com.quavalio.powerapp.chagacokr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{
    private boolean    autoLoginFlag = false;

    public static View.OnClickListener clickListener;

    private boolean isShrunk = false;
    private LinearLayout alimManagerButton;

    public class FullscreenChromeClient extends WebChromeClient {
        private Activity activity = null;
        private View customView;
        private FrameLayout fullscreenContainer;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;

        // Fill the Screen
        private final FrameLayout.LayoutParams fillParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public FullscreenChromeClient(Activity activity) {
            this.activity = activity;
        }

        private void setFullscreen(boolean enabled) {
            Window win = this.activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                if (customView != null) {
                    // Only on leaving fullscreen are the system UI flags the video view set reset.
                    customView.setSystemUiVisibility(0);
                }
            }
            win.setAttributes(winParams);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (Build.VERSION.SDK_INT >= 14) {
                // we already have an another custom view.
                if (customView != null) {
                    // A second custom view while one is showing is refused at once, so the view
                    // already in fullscreen stays and its callback is kept.
                    callback.onCustomViewHidden();
                    return;
                }

                // Saved so onHideCustomView can restore it after the video closes.
                originalOrientation = activity.getRequestedOrientation();
                // The cast assumes the window's decor view is a FrameLayout.
                FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                fullscreenContainer = new FullscreenContainer(activity);
                fullscreenContainer.addView(view, fillParams);
                fullscreenContainer.setBackgroundColor(Color.BLACK);
                decor.addView(fullscreenContainer, fillParams);
                customView = view;
                setFullscreen(true);
                customViewCallback = callback;
            }
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // A hide with no view showing does nothing, so repeated hides are harmless.
            if (customView == null) {
                return;
            }
            // Hide the custom view.
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            // The container is detached and both fields cleared before the callback fires, so a
            // new custom view shown from inside the callback is not refused.
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            // Restore the original orientation.
            activity.setRequestedOrientation(originalOrientation);
        }

        // Swallows touches so they don't reach the views behind the fullscreen video.
        private class FullscreenContainer extends FrameLayout {
            public FullscreenContainer(Context context) {
                super(context);
            }
            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                // Returning true consumes every touch, so none reach the page underneath.
                return true;
            }
        }
    }

    public enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    public enum AlimPopupState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * An unknown name makes valueOf throw, and a null name does too; both fall back to
         * DEFAULT.
         */
        public static AlimPopupState fromName(String name) {
            AlimPopupState ret;
            try {
                ret = AlimPopupState.valueOf(name);
            } catch (Exception e) {
                ret = DEFAULT;
                e.printStackTrace();
            }

            return ret;
        }
    }

    public static JsResult pendingJsResult;
}
