/*
 * A titleless dialog with a transparent window background, built from loading_dialog. show builds,
 * configures and displays it in one call, and returns the instance so the caller can dismiss it
 * later. create does the same thing. The constructor is private, so instances come only from these
 * two methods.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavalio.powerapp.chagacokr.R;

/**
 * The spinner shown while a request runs. Same arguments as ProgressDialog.show:
 * title, message, indeterminate (it always spins), cancelable, cancel listener.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
                                     boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        // The transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Title and message are merged. Title "" with message "Wait" gives "Wait", title "Upload"
        // with message "" gives "Upload", and both together give "Upload\nWait". When both are
        // empty, the text is empty.
        CharSequence text = TextUtils.isEmpty(title) ? message
                : TextUtils.isEmpty(message) ? title : title + "\n" + message;
        TextView messageView = dialog.findViewById(R.id.loading_dialog_message);
        // Visibility is only ever switched on here. With no text, the view keeps the visibility
        // the layout gives it.
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        }

        // When cancelable is false, the back key cannot close the dialog. The cancel listener may
        // be null, and it runs on cancel only, not on dismiss.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Showing the dialog needs a context that can host a window, such as an Activity.
        dialog.show();
        return dialog;
    }

    /** Same as {@link #show}: the loading dialog is on screen from the moment it is made. */
    public static LoadingDialog create(Context context, CharSequence title, CharSequence message,
                                       boolean indeterminate, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        return show(context, title, message, indeterminate, cancelable, cancelListener);
    }
}
