/*
 * Smoke tests for single screens. Each builds an activity from a crafted intent and checks a view,
 * a result or the next started activity. The smart test follows the restart broadcast from
 * SmartService to SmartActivity and on to IntroActivity. The drawer test starts the local shop
 * server first, because MainActivity loads from it, and then measures the layout.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;
import com.quavalio.powerapp.chagacokr.smart.SmartActivity;
import com.quavalio.powerapp.chagacokr.smart.SmartService;
import com.quavalio.powerapp.chagacokr.util.HALFDrawerLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void commonWebViewShowsTheCallersPageAndTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebView.class);
        // isAd and isJoin are false, so the screen shows mUrl under the title mTitle.
        intent.putExtra("isAd", false);
        intent.putExtra("mUrl", "https://chagaco.kr/m/event.html");
        intent.putExtra("isJoin", false);
        intent.putExtra("mTitle", "Event");
        CommonWebView screen = Robolectric.buildActivity(CommonWebView.class, intent).setup().get();
        assertEquals("Event", ((TextView) screen.findViewById(R.id.commonWebView_titleTv)).getText().toString());
        WebView web = screen.findViewById(R.id.commonWebView_webView);
        assertEquals("https://chagaco.kr/m/event.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void resizeBarcodeShowsTheBitmapItWasHanded() {
        Bitmap barcode = Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResizeBarcode.class);
        // The Bitmap travels as a Parcelable extra; comparing its width of 300 shows the image
        // view holds that bitmap at its original size.
        intent.putExtra("bitmap", barcode);
        ResizeBarcode screen = Robolectric.buildActivity(ResizeBarcode.class, intent).setup().get();
        ImageView img = screen.findViewById(R.id.resizeBarcode_img);
        assertEquals(300, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void networkErrorRetryReturnsOk() {
        NetworkErrorActivity screen = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
        screen.findViewById(R.id.networkError_retryBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushHistorySettingsButtonReturnsIsNotiSettingY() {
        PushHistoryActivity screen = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        // The activity records itself in the static instance field when it is created.
        assertSame(screen, PushHistoryActivity.instance);
        screen.findViewById(R.id.pushHistory_settingBtn).performClick();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isNotiSettingY", false));
    }

    @Test
    public void smartRestartOpensSmartActivityOnlyWithTheScreenOff() {
        Context app = RuntimeEnvironment.getApplication();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the screen on, the restart action must start nothing.
        shadowOf(pm).turnScreenOn(true);
        new SmartService().onReceive(app, new Intent("ACTION.RESTART.Smart"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(pm).turnScreenOn(false);
        // This time a real broadcast, limited to the app's package, is sent. The main looper is
        // idled so the receiver runs before the started activity is read.
        app.sendBroadcast(new Intent("ACTION.RESTART.Smart").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent smart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmartActivity.class.getName(), smart.getComponent().getClassName());

        SmartActivity screen = Robolectric.buildActivity(SmartActivity.class, smart).setup().get();
        screen.findViewById(R.id.smart_openBtn).performClick();
        // The open button leads back into the app through IntroActivity.
        assertEquals(IntroActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void halfScreenDrawerTakesThreeQuartersOfTheWidth() throws Exception {
        // MainActivity fetches its settings from the server, which must already be running.
        ShopStub.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View drawer = main.findViewById(R.id.dl_activity_main_drawer);
        assertTrue(drawer instanceof HALFDrawerLayout);
        // Measured at an exact 1080 by 1920; the right menu is expected at three quarters of the
        // width, 1080 × 3 / 4 = 810.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(810, main.findViewById(R.id.menu_right).getMeasuredWidth());
    }
}
