/*
 * Moves a prepared view out of the caller's layout into a title-less Dialog, fills in the message
 * and wires two buttons. The OK path hands the choice back to the caller as an empty message on
 * its Handler, so the caller decides what follows.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavalio.powerapp.chagacokr.R;

/**
 * The "alarm on" benefit popup (alimonpush_dialog, inflated by the caller into its layout):
 * shows the caller's text; OK sends message 2000 to {@code handler} (keep alarms on for the
 * benefit period), close only closes.
 */
public class AlimPopupDialog {

    private final Context context;
    private final View layout;
    private final Handler handler;

    public AlimPopupDialog(Context context, View layout, Handler handler) {
        this.context = context;
        this.layout = layout;
        this.handler = handler;
    }

    public void show(String message) {
        View content = layout.findViewById(R.id.alimonpush_dialog_root);
        ((ViewGroup) content.getParent()).removeView(content);
        content.setVisibility(View.VISIBLE);
        ((TextView) content.findViewById(R.id.alimonpush_dialog_message)).setText(message);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);

        content.findViewById(R.id.alimonpush_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Message 2000 is the only signal the caller receives. The close button dismisses
                // without sending anything, so the caller cannot tell closing from ignoring.
                handler.sendEmptyMessage(2000);
            }
        });
        content.findViewById(R.id.alimonpush_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
