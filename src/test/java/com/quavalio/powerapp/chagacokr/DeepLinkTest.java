/*
 * Checks how a MainActivity that is already running handles new intents: links in the shop's own
 * mk- scheme, links in another shop's scheme, and a Facebook deferred URL extra. deliver hands one
 * intent to the live activity and idles the looper long enough for the delayed load. It then reads
 * back the last URL the screen's web view loaded. Every assertion therefore sees the page left by
 * the earlier deliveries in the same test, and the order of the calls matters.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * The intent goes through newIntent on the live controller, not a fresh launch; waitMillis
     * must cover the screen's load delay, 1100 ms for scheme links and 2100 ms for the deferred
     * URL.
     */
    private static String deliver(ActivityController<MainActivity> main, Intent intent, long waitMillis) {
        main.newIntent(intent);
        MainScreen.idle(waitMillis);
        return MainScreen.lastUrl(main.get());
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void shopSchemeLinkOpensItsPage() throws Exception {
        // The manifest must route the shop's scheme straight to MainActivity, whatever the url
        // value is.
        Intent returning = link("mk-chagacokr://pay?url=x");
        assertEquals(MainActivity.class.getName(), MainScreen.app().getPackageManager()
                .resolveActivity(returning, 0).activityInfo.name);
        ActivityController<MainActivity> main = MainScreen.controller(MainScreen.introIntent());
        // The url parameter is percent-decoded before it is loaded: %3A%2F%2F becomes "://", and
        // %3F and %3D become "?" and "=".
        assertEquals("https://chagaco.kr/m/order_end.html?ordernum=77",
                deliver(main, link("mk-chagacokr://pay?url=https%3A%2F%2Fchagaco.kr%2Fm%2Forder_end.html%3Fordernum%3D77"), 1100));
    }

    @Test
    public void shopSchemeLinkWithoutUrlCancelsToBasketOrOpensTheEmbeddedAddress() throws Exception {
        ActivityController<MainActivity> main = MainScreen.controller(MainScreen.introIntent());
        // A return that carries approval_key=Cancel3001 and no url sends the user back to the
        // basket page.
        assertEquals("https://chagaco.kr//m/basket.html",
                deliver(main, link("mk-chagacokr://pay?approval_key=Cancel3001"), 1100));
        // An address placed right after the scheme is opened as it stands.
        assertEquals("http://chagaco.kr/m/mypage.html",
                deliver(main, link("mk-chagacokr://http://chagaco.kr/m/mypage.html"), 1100));
        // Another app's scheme is not the shop's: nothing is loaded.
        assertEquals("http://chagaco.kr/m/mypage.html",
                deliver(main, link("mk-othershop://pay?url=https%3A%2F%2Fother.example%2F"), 1100));
        // The previous delivery came from another shop's scheme and left the mypage address in
        // place, so a new embedded address is needed to move the page on before the next checks.
        assertEquals("https://chagaco.kr/m/order.html",
                deliver(main, link("mk-chagacokr://https://chagaco.kr/m/order.html"), 1100));
        // A return without any link, or with another site's link, leaves the shop's page as it is.
        assertEquals("https://chagaco.kr/m/order.html", deliver(main, link("mk-chagacokr://pay"), 1100));
        // These "unchanged" checks only mean something because the delivery before them set a
        // known page.
        assertEquals("https://chagaco.kr/m/order.html",
                deliver(main, link("mk-chagacokr://pay?url=https%3A%2F%2Fother.example%2F"), 1100));
    }

    @Test
    public void facebookDeferredUrlOpensOnce() throws Exception {
        ActivityController<MainActivity> main = MainScreen.controller(MainScreen.introIntent());
        // The deferred URL loads only once: a later intent with a different deferred URL is
        // ignored, and the first address stays.
        String first = "https://chagaco.kr/m/event.html?utm_source=facebook";
        assertEquals(first, deliver(main, new Intent().putExtra("PERF_FACEBOOK_DEFERREDURL", first), 2100));
        assertEquals(first, deliver(main,
                new Intent().putExtra("PERF_FACEBOOK_DEFERREDURL", "https://chagaco.kr/m/other.html"), 2100));
    }
}
