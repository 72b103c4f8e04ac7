/*
 * A titleless dialog built from confirm_dialog, with its buttons wired in the constructor. OK
 * dismisses the dialog and then calls the listener; cancel only dismisses. Both button ids must
 * exist in the layout, or findViewById returns null and the constructor throws.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.quavalio.powerapp.chagacokr.R;

/**
 * Asks whether to turn the app's push notifications off. OK calls back
 * {@link OnConfirmListener#onConfirm()}; cancel only closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, final OnConfirmListener listener) {
        super(context);
        // requestWindowFeature must come before setContentView, because it throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);

        findViewById(R.id.confirm_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closed when the listener runs. The listener must not be
                // null, or tapping OK throws.
                dismiss();
                listener.onConfirm();
            }
        });
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
