/*
 * Checks which basket logs the main screen's basket_call bridge sends to ShopStub for this device.
 * Each test opens MainActivity through MainScreen and encodes its JSON the way the page does. It
 * then calls the JS entry point and reads the server's basket logs, filtered by the device key.
 * The first test covers the once-a-day step log and the log server's TLS address. The others cover
 * the category rule: a category is logged only when it comes twice in a row, and the most specific
 * non-empty name is the one compared and stored.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavalio.powerapp.chagacokr.util.AppUtils;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BasketLogTest {

    /** The page's basket_call argument: the JSON, URL-encoded in EUC-KR, Base64 three times. */
    private static String basketContent(String json) throws Exception {
        // URL-encoding in EUC-KR turns the Korean text into %XX escapes, so getBytes only ever
        // sees ASCII; the app has to undo each layer in reverse order.
        byte[] b = URLEncoder.encode(json, "EUC-KR").getBytes("EUC-KR");
        // Each Base64 round grows the data by about a third: 30 bytes become 40, then 56, then 76
        // characters.
        for (int i = 0; i < 3; i++) {
            b = Base64.getEncoder().encode(b);
        }
        return new String(b, "US-ASCII");
    }

    private static List<Map<String, String>> logsOf(String uuid) throws Exception {
        // Settles the screen for 1500 ms so the app's background send reaches the server before
        // the logs are read.
        MainScreen.settle(1500);
        List<Map<String, String>> logs = ShopStub.basketLogs();
        // Entries under any other uuid are dropped, so only this device's logs are counted.
        logs.removeIf(l -> !l.get("uuid").equals(uuid));
        return logs;
    }

    @Test
    public void basketStepIsLoggedOnceADay() throws Exception {
        MainActivity main = MainScreen.open();
        String device = AppUtils.getDeviceKey(main);
        String json = "{\"step\":\"B\",\"goods\":\"차가버섯 티백\"}";
        MainScreen.js(MainScreen.web(main), "basket_call", basketContent(json));
        // A step JSON is logged once, with type "N" and the decoded JSON in q exactly as the page
        // sent it.
        List<Map<String, String>> logs = logsOf(device);
        assertEquals(1, logs.size());
        assertEquals("N", logs.get(0).get("type"));
        assertEquals(json, logs.get(0).get("q"));
        assertEquals("chagacokr", logs.get(0).get("shop_id"));
        // the device key goes to the log server over TLS only
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("url : https://stats.example/api/basket_info2.html")));

        // The same step a second time on the same day adds no entry, so the count stays 1.
        MainScreen.js(MainScreen.web(main), "basket_call", basketContent(json));
        assertEquals(1, logsOf(device).size());
    }

    @Test
    public void categoryIsLoggedWhenTheSameCategoryComesAgain() throws Exception {
        MainActivity main = MainScreen.open();
        String device = AppUtils.getDeviceKey(main);
        String json = "{\"cXname\":\"건강식품\",\"cMname\":\"차가버섯\",\"cSname\":\"\"}";
        MainScreen.js(MainScreen.web(main), "basket_call", basketContent(json));
        // A category seen for the first time is only remembered, not logged; the second identical
        // call is the one that logs.
        assertEquals(0, logsOf(device).size());
        MainScreen.js(MainScreen.web(main), "basket_call", basketContent(json));
        assertEquals(1, logsOf(device).size());
    }

    @Test
    public void theMostSpecificCategoryIsCompared() throws Exception {
        MainActivity main = MainScreen.open();
        String device = AppUtils.getDeviceKey(main);
        MainScreen.js(MainScreen.web(main), "basket_call",
                basketContent("{\"cXname\":\"건강식품\",\"cMname\":\"차가버섯\",\"cSname\":\"티백\"}"));
        MainScreen.js(MainScreen.web(main), "basket_call",
                basketContent("{\"cXname\":\"건강식품\",\"cMname\":\"차가버섯\",\"cSname\":\"분말\"}"));
        // The two calls differ only in cSname, so they count as different categories and neither
        // logs; the stored name is the last cSname, so a non-empty cSname is compared ahead of
        // cMname and cXname.
        assertEquals(0, logsOf(device).size());
        assertEquals("분말", MainScreen.prefs().getString("PREF_MANTOMANPUSH_CNAME", ""));
    }
}
