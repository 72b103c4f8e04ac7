/*
 * Shows a dialog that either adds a bookmark or renames an existing one. Callers must construct
 * it, call setData, then show. show builds the window from the supplied view, reads isAdd for its
 * labels, and fills the fields from the stored values. One click listener, routed by view id,
 * serves both this dialog and the follow-up move dialog. On completion, add mode inserts a row
 * through BookmarkDbHelper and opens the move dialog, which can open BookMarkActivity. Modify mode
 * updates the stored title and makes the hosting BookMarkActivity reload its list.
 */
package com.quavalio.powerapp.chagacokr.powerfolder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalio.powerapp.chagacokr.R;
import com.quavalio.powerapp.chagacokr.data.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.util.AppUtils;

public class BookmarkDialog {

	private Dialog dialog;
	/**
	 * Stays null until an add completes; the move buttons check for null before dismissing.
	 */
	private Dialog moveDialog;
	private TextView topTitleText;
	private TextView topListText;
	private TextView completeText;
	private EditText titleEdit;
	private EditText urlEdit;
	
	private View dialogView;
	private Context context;
	private String title;
	private String url;
	private String imageUrl;
	/**
	 * Starts at -1 and is only read when modifying; setData overwrites it.
	 */
	private int bookmarkId;
	private boolean isAdd;
	
	/**
	 * Length of the title text before the latest change, which the text watcher compares against.
	 */
	private int textLength = 0;
	
	public BookmarkDialog (Context context, View dialogView) {
		this.bookmarkId = -1;
		this.isAdd = false;
		this.context = context;
		this.dialogView = dialogView;
	}
	
	@SuppressLint("NewApi")
	private void buildBookmarkDialog () {
		dialog = new Dialog(context);
		// Back and outside taps are ignored, so the dialog closes only through the cancel or
		// complete layouts.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = dialog.getWindow().getAttributes();
		Point size = new Point();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Width is 80% of the screen, e.g. 1080 px gives 864 px. Versions above Honeycomb use
		// getSize, and older ones use Display.getWidth.
		if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB){
			wm.getDefaultDisplay().getSize(size);
			params.width = (int) (size.x * 0.8);
		} else{
			Display d = wm.getDefaultDisplay();
			params.width = (int) (d.getWidth() * 0.8);
		}
		dialog.getWindow().setAttributes(params);
		
		topTitleText = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_topTitleTv);
		topListText = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_topListTv);
		completeText = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_completeTv);
		TextView cancelText = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_cancelTv);
		
		topListText.setText(AppUtils.getString(context, R.string.bookmarkActivity_listTxt));
		cancelText.setText(AppUtils.getString(context, R.string.cancel_txt));
		
		// isAdd true sets the add texts and a link to the bookmark list. False sets the modify
		// texts and hides the link.
		if(isAdd) {
			topTitleText.setText(AppUtils.getString(context, R.string.addBookmark_txt));
			topListText.setVisibility(View.VISIBLE);
			topListText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();			
					Intent intent = new Intent(BookmarkDialog.this.context, BookMarkActivity.class);
					context.startActivity(intent);
				}
			});
			
			completeText.setText(AppUtils.getString(context, R.string.add_txt));
		} else {
			topTitleText.setText(AppUtils.getString(context, R.string.modifyBookmark_txt));
			topListText.setVisibility(View.GONE);
			topListText.setOnClickListener(null);
			
			completeText.setText(AppUtils.getString(context, R.string.modify_txt));
		}
		
		titleEdit = (EditText)dialogView.findViewById(R.id.powerFolderBookmarkDialog_titleEt);
		urlEdit = (EditText)dialogView.findViewById(R.id.powerFolderBookmarkDialog_urlEt);
		// Taps on the url field go to the shared listener, which only shows a toast that the link
		// cannot be changed.
		urlEdit.setOnClickListener(clickListener);
		
		titleEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Toasts only when the length was 30 before and is still 30 after the change, as
				// when a further keystroke leaves it unchanged. Going from 29 to 30 shows nothing.
				if(textLength == 30 && s.length() == 30) {
					Toast.makeText(context, AppUtils.getString(context,R.string.inputUpTo30Ch_txt), Toast.LENGTH_SHORT).show();
				}
				textLength = s.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		LinearLayout cancelLayout = (LinearLayout)dialogView.findViewById(R.id.powerFolderBookmarkDialog_cancelLayout);
		cancelLayout.setOnClickListener(clickListener);
		LinearLayout completeLayout = (LinearLayout)dialogView.findViewById(R.id.powerFolderBookmarkDialog_completeLayout);
		completeLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * Builds and shows the follow-up dialog in one call, at 70% of screen width, e.g. 1080 px
	 * gives 756 px. Its two buttons use the same shared listener.
	 */
	private void buildMoveDialog() {
		moveDialog = new Dialog(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.powerfolder_bookmarkmove_dialog, null);
		
		TextView contentTv = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_contentTv);
		contentTv.setText(AppUtils.getString(context, R.string.bookmarkAddActivity_contentTxt));
		
		TextView cancel = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_cancel_okTv);
		cancel.setText(AppUtils.getString(context, R.string.cancel_txt));
		TextView confirm = (TextView)dialogView.findViewById(R.id.powerFolderBookmarkDialog_confirm_okTv);
		confirm.setText(AppUtils.getString(context, R.string.complete_txt));
		
		LinearLayout cancelOk = (LinearLayout)dialogView.findViewById(R.id.powerFolderBookmarkDialog_cancel_okLayout);
		cancelOk.setOnClickListener(clickListener);
		LinearLayout confirmOk = (LinearLayout)dialogView.findViewById(R.id.powerFolderBookmarkDialog_confirm_okLayout);
		confirmOk.setOnClickListener(clickListener);
		
		moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		moveDialog.setContentView(dialogView);
		
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = moveDialog.getWindow().getAttributes();
		Point size = new Point();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB){
			wm.getDefaultDisplay().getSize(size);
			params.width = (int) (size.x * 0.7);
		} else{
			Display d = wm.getDefaultDisplay();
			params.width = (int) (d.getWidth() * 0.7);
		}
		moveDialog.getWindow().setAttributes(params);
		moveDialog.show();
	}
	
	/**
	 * A single listener serves both dialogs; the switch routes each tap by the clicked view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.powerFolderBookmarkDialog_cancelLayout:
				// Closes without saving; the edited title is discarded.
				dialog.dismiss();
				break;
				
			case R.id.powerFolderBookmarkDialog_completeLayout:
				dialog.dismiss();
				// A new helper is opened for each completion and closed after either branch.
				BookmarkDbHelper helper = new BookmarkDbHelper(context);
				helper.open();
				// With isAdd true, a new row is stored with the edited title and the url and
				// imageUrl from setData, then the move dialog offers to open the list. Otherwise
				// only the title of bookmarkId changes and the list reloads, which needs the
				// context to be a BookMarkActivity.
				if(isAdd) {
					// Only the title comes from the edit field; url and imageUrl are the values
					// given to setData.
					helper.insert(titleEdit.getText().toString(), url, imageUrl);
					buildMoveDialog();
				}
				else {
					String changedTitle = titleEdit.getText().toString();
					// The url is left untouched; only the title of bookmarkId changes.
					helper.updateTitle(bookmarkId, changedTitle);
					((BookMarkActivity)context).refreshList(0, true);
				}
				
				helper.close();
				break;
				
			case R.id.powerFolderBookmarkDialog_urlEt:
				Toast.makeText(context, context.getString(R.string.notModifyLink_txt), Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.powerFolderBookmarkDialog_cancel_okLayout:
				// The move buttons exist only after buildMoveDialog, and the null check covers the
				// dialog not having been built.
				if(moveDialog != null)
					moveDialog.dismiss(); 
				break;
				
			case R.id.powerFolderBookmarkDialog_confirm_okLayout:
				if(moveDialog != null)
					moveDialog.dismiss(); 
				// Confirm dismisses the move dialog and opens the bookmark list.
				Intent intent = new Intent(context, BookMarkActivity.class);
				context.startActivity(intent);
				break;
			}
		}
	};
	
	public void show () {
		buildBookmarkDialog();

		// Builds the dialog first because the edit fields are only looked up during the build.
		titleEdit.setText(this.title);
		urlEdit.setText(this.url);
		// Seeds the watcher's previous length, so a preset 30-character title toasts on its first
		// unchanged edit. A null title from missing setData fails here.
		textLength = this.title.length();
		dialog.show();
		
	}
	
	/**
	 * Stores the values that show and the completion branch read; isAdd chooses both the labels
	 * and whether completion inserts or updates.
	 */
	public void setData (int bookmarkId, String title, String url, String imageUrl, boolean isAdd) {
		this.bookmarkId = bookmarkId;
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
		this.isAdd = isAdd;
	}
}
