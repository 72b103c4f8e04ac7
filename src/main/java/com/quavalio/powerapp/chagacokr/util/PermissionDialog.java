/*
 * Wraps a push consent layout, already inflated by the caller, in a non-cancelable dialog. open
 * detaches the push_dialog_root view from dialogLayout, makes it the dialog's content, and wires
 * the agree and disagree buttons to answer. answer stores the choice, dismisses the dialog, shows
 * a localized message with the app name and today's date in a Snackbar when messageView is not
 * null, and finally signals the handler. Call open only once per instance, because afterwards the
 * view no longer lives under dialogLayout.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.chagacokr.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks the user to agree to the app's push notifications (push_dialog_new, inflated by the
 * caller into its layout). The answer is stored (PREF_ALIM_VALUE "Y"/"N", PREF_AGREE_DIALOG),
 * shown with its date in a Snackbar on {@code messageView}, and handed to {@code handler}:
 * message 1000 on agree, 0 on decline.
 */
public class PermissionDialog {

    private final Context context;
    private final View dialogLayout;
    private final Handler handler;
    private final View messageView;
    private Dialog dialog;

    public PermissionDialog(Context context, View dialogLayout, Handler handler, View messageView) {
        this.context = context;
        this.dialogLayout = dialogLayout;
        this.handler = handler;
        this.messageView = messageView;
    }

    public void open() {
        View content = dialogLayout.findViewById(R.id.push_dialog_root);
        ((ViewGroup) content.getParent()).removeView(content);
        // The view is made visible whatever its state was inside dialogLayout.
        content.setVisibility(View.VISIBLE);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // The back key cannot close the dialog, so exactly one of agree or disagree ends it.
        dialog.setCancelable(false);

        content.findViewById(R.id.push_dialog_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        content.findViewById(R.id.push_dialog_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        dialog.show();
    }

    private void answer(boolean agreed) {
        PrefStore pref = new PrefStore(context);
        pref.putString("PREF_ALIM_VALUE", agreed ? "Y" : "N");
        pref.putBoolean("PREF_AGREE_DIALOG", true);
        dialog.dismiss();

        // Locale.US keeps plain ASCII digits. The app name and the date are passed as the first
        // and second format arguments of the chosen string.
        String date = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        String message = context.getString(agreed ? R.string.push_dialog_agreed_msg : R.string.push_dialog_declined_msg,
                context.getString(R.string.app_name), date);
        if (messageView != null) {
            Snackbar.make(messageView, message, Snackbar.LENGTH_LONG).show();
        }
        // The preferences were applied above, so a handler that reads PREF_ALIM_VALUE sees the new
        // answer.
        handler.sendEmptyMessage(agreed ? 1000 : 0);
    }
}
