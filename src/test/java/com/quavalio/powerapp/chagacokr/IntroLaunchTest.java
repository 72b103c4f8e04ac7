/*
 * Tests how IntroActivity starts up: a failing settings check, the permission screen, and deep
 * links passed on to MainActivity. Each test starts ShopStub first. Tests that should go straight
 * on call grantAll, since without the permissions the intro stops on its permission screen. The
 * deep-link tests read the extras on the intent the intro starts: direct_link as given,
 * keywordParam decoded from the param, and status set to true.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import com.quavalio.powerapp.chagacokr.util.PrefStore;
import java.net.URLEncoder;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroLaunchTest {

    @Before
    public void startServer() throws Exception {
        ShopStub.start();
    }

    private void grantAll() {
        // These are the same five permissions the permission screen requests, in the same order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void failingSettingsCheckShowsTheSettingFailAlert() {
        // ALWAYS_FINISH_ACTIVITIES set to 1 makes the intro's settings check fail, so the intro
        // shows the setting-fail alert and starts no activity.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(intro.getString(R.string.setting_fail),
                ((TextView) dialog.findViewById(R.id.commonAlertDialog_messageTv)).getText().toString());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void permissionScreenRequestsThePermissionsAndOpensAppInfo() {
        // Nothing is granted, so the intro shows its permission and push sections instead of
        // moving on.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.permission_linear).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.push_linear).getVisibility());

        // mid3_txt opens this app's details screen in the system settings.
        intro.findViewById(R.id.mid3_txt).performClick();
        Intent appInfo = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:" + intro.getPackageName(), appInfo.getDataString());

        intro.findViewById(R.id.ok_txt).performClick();
        // The 200 ms idle lets the permission request that OK triggers go out before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS}, asked);

        // The grant is also set in the shadow, so any later permission check agrees with the
        // all-granted result.
        grantAll();
        int g = PackageManager.PERMISSION_GRANTED;
        // 128 is the code of the intro's request, and the five grants match the five permissions
        // asked for.
        intro.onRequestPermissionsResult(128, asked, new int[]{g, g, g, g, g});
        // After the result, the intro starts MainActivity once the 300 ms idle has run its posted
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void deepLinkHandsDirectLinkAndKeywordToMain() throws Exception {
        grantAll();
        // With the install referrer already recorded, the intro goes on without waiting for
        // referrer setup.
        new PrefStore(RuntimeEnvironment.getApplication()).putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", true);
        // The param is built the way a link sender builds it: the keyword is URL-encoded in EUC-KR
        // and then Base64-encoded without line breaks, and the intro must undo both steps. The
        // UTF-8 bytes of the escapes are plain ASCII.
        String param = Base64.encodeToString(URLEncoder.encode("keyword=차가", "EUC-KR").getBytes("UTF-8"), Base64.NO_WRAP);
        // The manifest must route this scheme to IntroActivity, which is checked before the
        // activity is built.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chagacokr://open?direct_link=/m/product.html&param=" + param));
        assertEquals(IntroActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, link).setup().get();
        // setup alone is enough here, because the intro starts MainActivity without any idling.
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("/m/product.html", main.getStringExtra("direct_link"));
        assertEquals("keyword=차가", main.getStringExtra("keywordParam"));
        assertTrue(main.getBooleanExtra("status", false));
    }

    @Test
    public void firstLaunchDeepLinkHandsDirectLinkAndKeywordToMain() throws Exception {
        grantAll(); // the install referrer is not recorded yet
        // Uses the same direct_link with a fixed param; a first start must produce the same extras
        // as a start made after the referrer is recorded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chagacokr://open?direct_link=/m/product.html&param=a2V5d29yZD0lQzIlRjclQjAlQTE="));
        Intent main = shadowOf(Robolectric.buildActivity(IntroActivity.class, link).setup().get()).getNextStartedActivity();
        assertEquals("/m/product.html", main.getStringExtra("direct_link"));
        assertEquals("keyword=차가", main.getStringExtra("keywordParam"));
    }
}
