/*
 * Tests the floating button and the folder panel it opens on the main screen. Panel items are
 * found by tag: each closes the panel and dials, loads, shares or, for a guest, redirects to
 * login. Bookmarks go from the og:title/og:image lookups through the add dialog into
 * BookmarkDbHelper, and BookMarkActivity lists and edits them. The button's scale animation
 * follows the WebView's scroll direction, and its visibility follows the child windows.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.quavalio.powerapp.chagacokr.data.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.powerfolder.BookMarkActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerFolderTest {

    /**
     * Panel items are looked up by their tag inside folderFrameLayout, not by view id.
     */
    private static View item(MainActivity main, String tag) {
        return main.findViewById(R.id.folderFrameLayout).findViewWithTag(tag);
    }

    @Test
    public void folderButtonOpensTheGridAndAnItemActs() throws Exception {
        MainActivity main = MainScreen.open();
        View fab = main.findViewById(R.id.fab);
        View panel = main.findViewById(R.id.folderParentLayout);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        // The button toggles the panel; one tap shows it.
        fab.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        for (String tag : new String[]{"bookmark", "tel", "product", "delivery", "sns", "custom_1"}) {
            assertNotNull(tag, item(main, tag));
        }

        // An item tap closes the panel before acting; here the tel item starts ACTION_DIAL.
        item(main, "tel").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // A second tap on the button closes the panel again; custom items load their page.
        fab.performClick();
        // The second of two taps closes the panel again.
        fab.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Reopens the panel so the custom item can be tapped; it loads its configured page.
        fab.performClick();
        item(main, "custom_1").performClick();
        assertEquals("https://chagaco.kr/m/event.html", MainScreen.lastUrl(main));

        fab.performClick();
        // The sns item shares the current page's URL through a chooser wrapping an ACTION_SEND
        // intent.
        item(main, "sns").performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://chagaco.kr/m/event.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // A guest asking for the delivery list is sent to the login page first.
        fab.performClick();
        // A guest gets the delivery toast and the login page, with the current page
        // percent-encoded as return_url.
        item(main, "delivery").performClick();
        assertEquals(main.getString(R.string.delivery_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("https://chagaco.kr/m/login.html?return_url=https%3A%2F%2Fchagaco.kr%2Fm%2Fevent.html",
                MainScreen.lastUrl(main));
    }

    /** Taps the folder's bookmark item; the page answers the og:title and og:image look-ups as given. */
    private static void bookmarkThisPage(MainActivity main, String ogTitle, String ogImage) {
        WebView web = MainScreen.web(main);
        main.findViewById(R.id.fab).performClick();
        item(main, "bookmark").performClick();
        // Two lookups run in turn, title then image. Each answer must go to the latest callback,
        // because answering the title is what starts the image lookup. The values are JSON
        // literals, as the WebView would return them.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(ogTitle);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(ogImage);
    }

    @Test
    public void bookmarkIsAddedListedAndRetitled() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        bookmarkThisPage(main, "\"Chaga event\"", "\"https://chagaco.kr/shopimages/chagacokr/1001.jpg\"");

        Dialog add = ShadowDialog.getLatestDialog();
        // The add dialog shows the title without its JSON quotes, and the WebView's current URL.
        assertEquals("Chaga event", ((EditText) add.findViewById(R.id.powerFolderBookmarkDialog_titleEt)).getText().toString());
        assertEquals(web.getUrl(), ((EditText) add.findViewById(R.id.powerFolderBookmarkDialog_urlEt)).getText().toString());
        // Complete opens a confirm dialog, and its OK opens BookMarkActivity.
        add.findViewById(R.id.powerFolderBookmarkDialog_completeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.powerFolderBookmarkDialog_confirm_okLayout).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(BookMarkActivity.class.getName(), list.getComponent().getClassName());

        // BookMarkActivity is built with the very intent the main screen started.
        BookMarkActivity bookmarks = Robolectric.buildActivity(BookMarkActivity.class, list).setup().get();
        ListView listView = bookmarks.findViewById(R.id.bookMarkActivity_list);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Chaga event", ((TextView) row.findViewById(R.id.bookmarkActivity_row_title)).getText().toString());
        // share_1 is "true", so the row keeps its share button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookmarkActivity_row_share).getVisibility());

        // In edit mode the row's share button opens the edit dialog instead of sharing.
        bookmarks.findViewById(R.id.bookMarkActivity_editBtn).performClick();
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.bookmarkActivity_row_share).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.powerFolderBookmarkDialog_titleEt)).setText("Chaga sale");
        // Complete saves the new title, and a freshly built row view shows it.
        edit.findViewById(R.id.powerFolderBookmarkDialog_completeLayout).performClick();
        row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Chaga sale", ((TextView) row.findViewById(R.id.bookmarkActivity_row_title)).getText().toString());
    }

    @Test
    public void bookmarkOfAPageWithoutImageKeepsNoIcon() throws Exception {
        MainActivity main = MainScreen.open();
        // A missing og:image comes back as the literal "null", which must be stored as a null
        // image URL rather than the text "null".
        bookmarkThisPage(main, "\"Chaga event\"", "null"); // no og:image
        ShadowDialog.getLatestDialog().findViewById(R.id.powerFolderBookmarkDialog_completeLayout).performClick();
        BookmarkDbHelper db = new BookmarkDbHelper(main);
        db.open();
        assertNull(db.getBookmarks().get(0).getImageUrl());
        db.close();
    }

    @Test
    public void recycledRowOfABookmarkWithoutImageDropsTheOldThumbnail() throws Exception {
        // The stub server is started before any thumbnail is requested.
        ShopStub.start();
        BookmarkDbHelper db = new BookmarkDbHelper(MainScreen.app());
        db.open();
        // The first bookmark has no image and the second has one.
        db.insert("Chaga event", "https://chagaco.kr/m/event.html", null);
        db.insert("Chaga tea", "https://chagaco.kr/m/product.html", "https://chagaco.kr/shopimages/chagacokr/product.png");
        db.close();
        BookMarkActivity bookmarks = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
        bookmarks.findViewById(R.id.bookMarkActivity_editBtn).performClick(); // no share settings needed
        ListView listView = bookmarks.findViewById(R.id.bookMarkActivity_list);
        View row = listView.getAdapter().getView(0, null, listView);
        // The thumbnail loads asynchronously, so the test waits before checking that the row at
        // position 0 has a drawable.
        MainScreen.settle(1500);
        ImageView thumbnail = row.findViewById(R.id.bookmarkActivity_row_ogImg);
        assertNotNull(thumbnail.getDrawable());
        // The same view is recycled for the bookmark without an image, so the old drawable must be
        // cleared rather than kept.
        listView.getAdapter().getView(1, row, listView);
        MainScreen.settle(500);
        assertNull(thumbnail.getDrawable());
    }

    /**
     * Reads the button's animation at its end: it is initialized at 100x100 and sampled at 10,000
     * ms, far past its duration. v[0] is the matrix's x scale.
     */
    private static float endScale(View fab) {
        Animation a = fab.getAnimation();
        assertNotNull(a);
        a.initialize(100, 100, 100, 100);
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation(10_000, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[0];
    }

    /**
     * Changes the scroll position between the down and up events, so the app sees the scroll
     * distance across one touch.
     */
    private static void drag(WebView web, int fromY, int toY) {
        web.scrollTo(0, fromY);
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.scrollTo(0, toY);
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void buttonShrinksOnScrollDownAndGrowsOnScrollUp() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        View fab = main.findViewById(R.id.fab);
        // Scrolling down by 400 shrinks the button to 0.6, and scrolling back up grows it to 1.0.
        drag(web, 0, 400);
        assertEquals(0.6f, endScale(fab), 0.01f);
        drag(web, 400, 100);
        assertEquals(1.0f, endScale(fab), 0.01f);

        // After the folder was opened and closed, the page's touches scroll and animate again.
        fab.performClick();
        // Opening and closing the panel must not leave the page's touches blocked; the next drag
        // still scales the button.
        fab.performClick();
        drag(web, 100, 500);
        assertEquals(0.6f, endScale(fab), 0.01f);
    }

    @Test
    public void buttonHidesForASecondWindowAndReturnsWhenThePopupCloses() throws Exception {
        MainActivity main = MainScreen.open();
        WebView web = MainScreen.web(main);
        View fab = main.findViewById(R.id.fab);
        // Each window request needs its own Message carrying a WebViewTransport for the new
        // WebView.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        // The first popup is the first child of the child container.
        WebView popup = (WebView) ((ViewGroup) main.findViewById(R.id.fl_activity_child_container2)).getChildAt(0);

        Message second = Message.obtain(new Handler(Looper.getMainLooper()));
        second.obj = popup.new WebViewTransport();
        shadowOf(popup).getWebChromeClient().onCreateWindow(popup, false, true, second);
        // A second window, opened from the popup, hides the floating button.
        assertEquals(View.GONE, fab.getVisibility());

        // Closing the popup shows the button and the main WebView again.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
