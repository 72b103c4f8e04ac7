/*
 * Checks how the main web view's WebChromeClient handles fullscreen video. The shown view is
 * wrapped in a holder added to the window's decor view, the window turns fullscreen and the holder
 * keeps touches for itself. While one video is up, a second one is refused by calling its callback
 * at once. Hiding removes the holder, calls the first callback once, clears fullscreen and
 * restores the orientation saved at show time, and a second hide changes nothing.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's video in fullscreen. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoTest {

    @Test
    public void videoFillsTheScreenUntilThePageLetsItGo() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = main.findViewById(R.id.web_view);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        int orientation = main.getRequestedOrientation();
        // hidden[0] counts callbacks for the first video, hidden[1] for the second.
        final int[] hidden = new int[2];

        View video = new View(main);
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // The video's parent is the holder made by the client, and that holder is the view added
        // to the decor view.
        ViewGroup holder = (ViewGroup) video.getParent();
        assertSame(main.getWindow().getDecorView(), holder.getParent());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Touches stay on the video.
        assertTrue(holder.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)));

        // A second video while one is shown is turned down at once.
        chrome.onShowCustomView(new View(main), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        assertSame(holder, video.getParent());

        // The orientation is changed while the video is showing, to prove that hiding restores the
        // orientation saved before the show.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        chrome.onHideCustomView();
        assertNull(holder.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(orientation, main.getRequestedOrientation());
        // A second hide with no video shown must not call the callback again.
        chrome.onHideCustomView();
        assertEquals(1, hidden[0]);
    }
}
