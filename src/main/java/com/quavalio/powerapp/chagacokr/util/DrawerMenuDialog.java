/*
 * A titleless dialog built from drawer_menu_dialog. The close button gets the caller's listener
 * directly; the open button runs that listener and then the drawer callback. Neither button
 * dismisses the dialog here, so closing it is up to the click listener.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.quavalio.powerapp.chagacokr.R;

/**
 * Shown once when the bottom bar is hidden: tells that the menu is in the side drawer.
 * Both buttons go to the caller's click listener; "open menu" also calls
 * {@link DrawerOpenListener#onOpenDrawer()}.
 */
public class DrawerMenuDialog extends Dialog {

    public interface DrawerOpenListener {
        void onOpenDrawer();
    }

    public DrawerMenuDialog(Context context, final View.OnClickListener clickListener,
                            final DrawerOpenListener drawerOpenListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drawer_menu_dialog);

        findViewById(R.id.drawer_menu_dialog_close).setOnClickListener(clickListener);
        findViewById(R.id.drawer_menu_dialog_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, so whatever it does is done before
                // onOpenDrawer is called.
                clickListener.onClick(v);
                drawerOpenListener.onOpenDrawer();
            }
        });
    }
}
