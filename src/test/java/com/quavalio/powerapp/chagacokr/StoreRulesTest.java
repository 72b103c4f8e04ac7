package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import com.quavalio.powerapp.chagacokr.data.Bookmark;
import com.quavalio.powerapp.chagacokr.data.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.util.OneDayDialog;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void bookmarkInsertedThenRetitledIsReadBack() {
        BookmarkDbHelper db = new BookmarkDbHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.insert("Old", "https://chagaco.kr/m/a.html", null);
        db.insert("Other", "https://chagaco.kr/m/b.html", null);
        int id = db.getBookmarks().get(1).getId();
        db.updateTitle(id, "New");
        List<Bookmark> list = db.getBookmarks();
        db.close();
        assertEquals("New", list.get(1).getTitle());
        assertEquals("https://chagaco.kr/m/a.html", list.get(1).getUrl());
        assertEquals("Other", list.get(0).getTitle());
    }

    private static boolean oneDayPopupShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof OneDayDialog && d.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void oneDayPopupStaysHiddenForTheDayAfterItsChoice() throws Exception {
        ShopStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(oneDayPopupShows());
        OneDayDialog popup = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof OneDayDialog) popup = (OneDayDialog) d;
        }
        popup.findViewById(R.id.oneday_dialog_today).performClick();
        ShadowDialog.reset();
        assertFalse(oneDayPopupShows());
    }
}
