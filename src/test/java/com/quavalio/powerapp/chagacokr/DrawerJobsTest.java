package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    @Before
    public void startServer() throws Exception {
        ShopStub.start();
    }

    /** Starts MainActivity as IntroActivity does and lets the splash give way to the main screen. */
    private MainActivity launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return main;
    }

    /** Idles the main looper until cond holds or 10 s pass (tasks run on background threads). */
    private static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void drawerShowsMemberInfo() throws Exception {
        MainActivity main = launch();
        new PrefStore(main).putString("PREF_USER_ID", "hong");
        new PrefStore(main).putString("PREF_USER_NAME", "홍길동");
        DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_drawer);
        drawer.openDrawer(Gravity.RIGHT, false);
        // the page answers the app's checkPowerappLoginState() through the bridge
        main.new JsBridge().checkPowerappLoginState("Y", "key1");
        TextView reserve = main.findViewById(R.id.user_reserve_text);
        waitFor(() -> reserve.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("홍길동", text(main, R.id.user_name_text));
        assertEquals("(hong)", text(main, R.id.user_id_text));
        assertEquals("VIP", text(main, R.id.user_group_text));
        assertEquals("12,500", reserve.getText().toString());
        assertEquals("3,000", text(main, R.id.user_emoney_text));
        assertEquals("450", text(main, R.id.user_point_text));
        assertEquals("2장", text(main, R.id.user_coupon_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_linear).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals("hong", text(main, R.id.bacode_txt));
        assertNotNull(((ImageView) main.findViewById(R.id.bacode_img)).getDrawable());
        assertTrue(text(main, R.id.btn_version_txt).endsWith("1.0.1"));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
