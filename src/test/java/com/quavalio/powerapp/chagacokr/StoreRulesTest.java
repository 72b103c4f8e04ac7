/*
 * Checks, under Robolectric's application context, that renaming a stored bookmark by its id
 * changes only its title and leaves its URL and the other bookmark as inserted.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;

import com.quavalio.powerapp.chagacokr.data.Bookmark;
import com.quavalio.powerapp.chagacokr.data.BookmarkDbHelper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void bookmarkInsertedThenRetitledIsReadBack() {
        BookmarkDbHelper db = new BookmarkDbHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.insert("Old", "https://chagaco.kr/m/a.html", null);
        db.insert("Other", "https://chagaco.kr/m/b.html", null);
        // The assertions expect getBookmarks to list the newest insert first, so index 1 is the
        // "Old" bookmark; its id is read back from the store rather than assumed.
        int id = db.getBookmarks().get(1).getId();
        db.updateTitle(id, "New");
        List<Bookmark> list = db.getBookmarks();
        db.close();
        assertEquals("New", list.get(1).getTitle());
        assertEquals("https://chagaco.kr/m/a.html", list.get(1).getUrl());
        assertEquals("Other", list.get(0).getTitle());
    }
}
