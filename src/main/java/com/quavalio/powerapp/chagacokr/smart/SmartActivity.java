/*
 * Shows a full-screen prompt that can appear above the keyguard and wake the display. Its open
 * button starts IntroActivity and closes the prompt, and its close button only closes it.
 */
package com.quavalio.powerapp.chagacokr.smart;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalio.powerapp.chagacokr.IntroActivity;
import com.quavalio.powerapp.chagacokr.R;

/**
 * Opened by SmartService while the screen is off: it turns the screen on, shows over the lock
 * screen and offers to open the shop app.
 */
public class SmartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 27 the activity methods replace the window flags, and older releases get
        // FLAG_SHOW_WHEN_LOCKED and FLAG_TURN_SCREEN_ON on the window instead. Both branches run
        // before setContentView, so the window carries them before the layout is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_smart);

        findViewById(R.id.smart_openBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartActivity.this, IntroActivity.class);
                // IntroActivity starts in a new task. finish() then removes the prompt so the back
                // key does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.smart_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
