/*
 * Supplies the rows of a bookmark list, each showing a thumbnail, title, url, a check glyph and a
 * share or edit glyph. getView reuses row views through a ViewHolder kept in the view's tag and
 * rebinds every field on each call, because a recycled row still carries the previous bookmark's
 * state. The editMode flag picks the row behaviour. In edit mode the check glyph shows and the
 * edit glyph opens a BookmarkDialog. Otherwise the share glyph calls the ShareListener and tapping
 * the row calls openUrl on the hosting BookMarkActivity. Check taps flip the flag on the bookmark
 * in the list and redraw all rows.
 */
package com.quavalio.powerapp.chagacokr.powerfolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.powerapp.chagacokr.R;
import com.quavalio.powerapp.chagacokr.data.Bookmark;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.FontUtil;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {
	private boolean editMode;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row most recently passed through getView; it is replaced on every
	 * call.
	 */
	private ViewHolder viewHolder;
	private ArrayList<Bookmark> bookmarks;

	private ShareListener shareListener;	
	private Context context;
    /**
     * Static, so one value is shared by every adapter instance; zero means no thumbnail has been
     * measured yet.
     */
    private static int measuredWidth = 0;
	
	// Keeps the data set, an inflater and the values that the click listeners need.
	public BookmarkAdapter(Context context, ArrayList<Bookmark> bookmarks, ShareListener shareListener) {
		inflater = LayoutInflater.from(context);
		this.bookmarks = bookmarks;
		
		AppUtils.init(context);
		this.context = context;

		this.shareListener = shareListener;
	}

	/**
	 * Replaces the list reference instead of copying it, then redraws so getCount and getView read
	 * the new list.
	 */
	public void setBookmarks(ArrayList<Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only stores the flag; rows show the new mode once they are rebound, for example after
	 * notifyDataSetChanged or setBookmarks.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they follow the order of the list rather than the bookmark
		// ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The title font is applied to the check glyph once per inflated row and to the share
		// glyph on every bind.
		Typeface font = FontUtil
				.getTypeface(context, FontUtil.FontType.TITLE_FONT);
		
		// True if a new view need to be inflate
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.powerfolder_activity_bookmark_row, null);
			// The tag lets a recycled convertView hand back its holder without calling
			// findViewById again.
			convertView.setTag(viewHolder);
			
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.bookmarkActivity_row_ogImg);			
			viewHolder.title = (TextView) convertView.findViewById(R.id.bookmarkActivity_row_title);
			viewHolder.share = (TextView) convertView.findViewById(R.id.bookmarkActivity_row_share);
			viewHolder.url = (TextView) convertView.findViewById(R.id.bookmarkActivity_row_url);
			viewHolder.contents = (LinearLayout) convertView.findViewById(R.id.bookmarkActivity_contents);
			
			viewHolder.check = (TextView) convertView.findViewById(R.id.bookmarkActivity_rowTvCheck);
			viewHolder.check.setTypeface(font);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Until a width is recorded, registers a one-time pre-draw listener on the thumbnail. It
		// stores the measured width, removes itself while the observer is alive, and returns true
		// so the frame still draws.
		if (measuredWidth == 0) {
			final ViewTreeObserver observer = viewHolder.thumbnail.getViewTreeObserver();
	        observer.addOnPreDrawListener(new OnPreDrawListener() {
	            public boolean onPreDraw() {
                measuredWidth = viewHolder.thumbnail.getMeasuredWidth();
                int measuredheight = viewHolder.thumbnail.getMeasuredHeight();
                if (observer.isAlive())
                    observer.removeOnPreDrawListener(this);
                return true;
	            }
	        });
		}
		
		final Bookmark bookmark = bookmarks.get(position);
		final int id = bookmark.getId();
		final String title = bookmark.getTitle();
		final String url = bookmark.getUrl();
		final String ogImgUrl = bookmark.getImageUrl();
		boolean checkState = bookmark.isChecked();
		
		// Style is reset on every bind because a recycled view may hold another row's settings.
		viewHolder.share.setTypeface(font);
		viewHolder.share.setTextColor(Color.parseColor("#000000"));
		
		if(editMode) {
			viewHolder.check.setVisibility(View.VISIBLE);
			viewHolder.share.setVisibility(View.VISIBLE);
			viewHolder.share.setText(R.string.fontAwesome_edit_bookmark);
			viewHolder.share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogView = inflater.inflate(R.layout.powerfolder_bookmark_dialog, null);
					
					BookmarkDialog bookmarkDialog = new BookmarkDialog(context, dialogView);
					// Passing isAdd false makes the dialog a title editor for this id. The url is
					// shown but not edited, and the image url is not needed.
					bookmarkDialog.setData(id, title, url, null, false);
					bookmarkDialog.show();					
				}
			});
			// Clearing the listener stops a recycled row from still opening its url while in edit
			// mode.
			viewHolder.contents.setOnClickListener(null);
		} else {
			viewHolder.check.setVisibility(View.GONE);
			
			// Share is hidden only when all four config values are exactly "false"; any other
			// value shows it.
			if (AppConfig.configs.get(AppConfig.thirdShareKey).equals("false")  &&
					AppConfig.configs.get(AppConfig.firstShareKey).equals("false")  && 
					AppConfig.configs.get(AppConfig.secondShareKey).equals("false")  && 
					AppConfig.configs.get(AppConfig.fourthShareKey).equals("false")) { // Hide 
				viewHolder.share.setVisibility(View.GONE);
			} else {
				viewHolder.share.setText(R.string.fontAwesome_share);
				viewHolder.share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick (View v) {
						// Re-checks the flag at click time, since the mode can change after this
						// row was bound.
						if (!editMode) {
							shareListener.share(bookmark, v);
						}						
					}
				});
			}
			
			// The cast in this listener needs the adapter's context to be a BookMarkActivity.
			viewHolder.contents.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((BookMarkActivity)context).openUrl(url);
					
				}
			});
		}	
		
		viewHolder.check.setText(checkState ? R.string.fontAwesome_selectedCheckSquare : R.string.fontAwesome_emptySquare);
		
		viewHolder.check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the bookmark at the captured position in the current list. The full
				// redraw then rebinds the check glyph from the new state.
				bookmarks.get(position).setChecked(!bookmarks.get(position).isChecked());
				notifyDataSetChanged();
			}
		});
		
		if (ogImgUrl != null && !ogImgUrl.isEmpty()) {
			// Any url containing ".gif" loads into a GlideDrawableImageViewTarget, which can play
			// animated drawables. Other urls load straight into the ImageView. Both show no_img
			// while loading.
			if (ogImgUrl.contains(".gif")) {
				GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(viewHolder.thumbnail);
				DrawableTypeRequest<String> builder = Glide.with(context).load(ogImgUrl);
				builder.placeholder(R.drawable.no_img);
			    builder.into(gifImage) ;
			} else {
				DrawableRequestBuilder<String> builder = Glide.with(context).load(ogImgUrl);
				builder.placeholder(R.drawable.no_img);
				builder.into(viewHolder.thumbnail);		
			}
		} else {
			// Clearing cancels any Glide request still bound to a recycled thumbnail, so an
			// earlier row's image cannot arrive late. no_img is then set as the background.
			Glide.clear(viewHolder.thumbnail);
			viewHolder.thumbnail.setImageDrawable(null);
			viewHolder.thumbnail.setBackgroundResource(R.drawable.no_img);
		}

		viewHolder.title.setText(title);
		viewHolder.url.setText(url);
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView share;
		TextView url;
		TextView check;
		LinearLayout contents;
	}
	
	/**
	 * Called with the bookmark and the tapped share view when share is pressed outside edit mode.
	 */
	public interface ShareListener {
		void share(Bookmark bookmark, View view);
	}
}
