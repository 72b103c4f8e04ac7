/*
 * A titleless, non-cancelable dialog that loads the popup image URL from AppConfig.values into its
 * image view through ImageLoader. Its three buttons all go through select, which dismisses the
 * dialog and then reports a code to the listener. Only the "today" button writes to PrefStore;
 * comparing the stored date before showing the dialog is not done here.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavalio.powerapp.chagacokr.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The shop's popup image from the settings. Its choices reach
 * {@link OnSelectListener#onSelected(String)}: "Y" for the image (open the popup link),
 * "N" for close, "T" for "don't show today", which also stores today's yyyyMMdd under
 * PREF_CHECKONEDAY_VALUE so the popup stays hidden for the rest of the day.
 */
public class OneDayDialog extends Dialog {

    public interface OnSelectListener {
        void onSelected(String selected);
    }

    private final OnSelectListener listener;

    public OneDayDialog(Context context, OnSelectListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oneday_dialog);
        // The back key cannot close the dialog, so it ends only when one of the three choices is
        // tapped.
        setCancelable(false);

        ImageView imageView = findViewById(R.id.oneday_dialog_image);
        String imageUrl = AppConfig.values.get(AppConfig.KEY_POPUP_IMAGE);
        // With no image URL the view stays empty, but tapping it still reports "Y".
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, AppUtils.getImageOptions());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("Y");
            }
        });
        findViewById(R.id.oneday_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("N");
            }
        });
        findViewById(R.id.oneday_dialog_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps plain ASCII digits whatever the device locale, so the stored
                // string compares reliably with another string formatted the same way. The date
                // follows the device time zone.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                // The date is written before select runs. apply updates the shared in-memory
                // values at once, so a listener that reads PREF_CHECKONEDAY_VALUE already sees
                // today's date.
                new PrefStore(getContext()).putString("PREF_CHECKONEDAY_VALUE", today);
                select("T");
            }
        });
    }

    /**
     * The dialog is dismissed before the listener runs. The listener must not be null.
     */
    private void select(String selected) {
        dismiss();
        listener.onSelected(selected);
    }
}
