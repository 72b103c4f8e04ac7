/*
 * Loads the bookmarks from the bookmark store into a field and feeds them to BookmarkAdapter,
 * which also gets a share callback. refreshList is the single reload path, and it also sets the
 * edit mode and the edit button's text. openUrl looks a URL up in that field's list to find its
 * title before opening the page in CommonWebView.
 */
package com.quavalio.powerapp.chagacokr.powerfolder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalio.powerapp.chagacokr.CommonWebView;
import com.quavalio.powerapp.chagacokr.R;
import com.quavalio.powerapp.chagacokr.data.Bookmark;
import com.quavalio.powerapp.chagacokr.data.BookmarkDbHelper;

import java.util.ArrayList;

/**
 * The power folder's bookmark list. A tapped row opens its page; in edit mode each row's edit
 * button opens BookmarkDialog, which saves the new title and calls refreshList.
 */
public class BookMarkActivity extends AppCompatActivity {

	private ListView listView;
	private Button editButton;
	private BookmarkAdapter adapter;
	/**
	 * Replaced with a fresh list on every refreshList; openUrl reads the current one.
	 */
	private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	private boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerfolder_activity_bookmark);

		listView = (ListView) findViewById(R.id.bookMarkActivity_list);
		listView.setEmptyView(findViewById(R.id.bookMarkActivity_emptyTv));
		adapter = new BookmarkAdapter(this, bookmarks, new BookmarkAdapter.ShareListener() {
			@Override
			public void share(Bookmark bookmark, View view) {
				// Shares the page as plain text through the system chooser, with the title as the
				// subject and the URL as the body.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, bookmark.getTitle());
				intent.putExtra(Intent.EXTRA_TEXT, bookmark.getUrl());
				startActivity(Intent.createChooser(intent, bookmark.getTitle()));
			}
		});
		listView.setAdapter(adapter);

		editButton = (Button) findViewById(R.id.bookMarkActivity_editBtn);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode and keeps the scroll position by passing the first visible
				// row.
				refreshList(listView.getFirstVisiblePosition(), !editMode);
			}
		});

		// Must run after the adapter and editButton are assigned, since refreshList uses both.
		refreshList(0, false);
	}

	/**
	 * Reloads the bookmarks from the store, sets the edit mode and scrolls to position.
	 */
	public void refreshList(int position, boolean editMode) {
		this.editMode = editMode;
		BookmarkDbHelper helper = new BookmarkDbHelper(this);
		helper.open();
		bookmarks = helper.getBookmarks();
		helper.close();

		adapter.setEditMode(editMode);
		adapter.setBookmarks(bookmarks);
		// Scrolls so this position is the first row shown.
		listView.setSelection(position);
		editButton.setText(editMode ? R.string.bookMarkActivity_doneTxt : R.string.bookMarkActivity_editTxt);
	}

	/**
	 * Opens a bookmarked page under its bookmark's title.
	 */
	public void openUrl(String url) {
		// With no bookmark matching the URL, the URL itself becomes the title; when several match,
		// the first match, which is the newest, wins.
		String title = url;
		for (Bookmark bookmark : bookmarks) {
			if (url.equals(bookmark.getUrl())) {
				title = bookmark.getTitle();
				break;
			}
		}
		Intent intent = new Intent(this, CommonWebView.class);
		intent.putExtra("isAd", false);
		intent.putExtra("mUrl", url);
		intent.putExtra("isJoin", false);
		intent.putExtra("mTitle", title);
		startActivity(intent);
	}
}
