/*
 * Presents three choice buttons and reports the chosen one to the calling screen as an activity
 * result, then closes. onCreate wires every button to the single onClick, which builds one result
 * Intent per tap; back takes its own path with an empty Intent.
 */
package com.quavalio.powerapp.chagacokr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The alarm-on alert popup (request 6666). Each choice returns RESULT_OK with one flag that
 * MainActivity reads: isShowPushAgreeDialog (turn alarms on), isCloseAlimOnAlertPopup (close,
 * counted) or isNeverNonShowAlimOnAlertPopup (do not show again). Back returns RESULT_OK with no
 * flag, which MainActivity treats as "later".
 */
public class AlimOnAlertPopupActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alim_on_alert_popup);
        // Keeps a tap outside the window from closing the popup, so it can only end through a
        // button or back, and each of these sets a result first.
        setFinishOnTouchOutside(false);

        findViewById(R.id.alimOnAlertPopup_agreeBtn).setOnClickListener(this);
        findViewById(R.id.alimOnAlertPopup_closeBtn).setOnClickListener(this);
        findViewById(R.id.alimOnAlertPopup_neverBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.alimOnAlertPopup_agreeBtn:
                data.putExtra("isShowPushAgreeDialog", true);
                break;
            case R.id.alimOnAlertPopup_closeBtn:
                data.putExtra("isCloseAlimOnAlertPopup", true);
                break;
            case R.id.alimOnAlertPopup_neverBtn:
                data.putExtra("isNeverNonShowAlimOnAlertPopup", true);
                break;
        }
        // A click on a view not listed above still lands here, giving RESULT_OK with no flag, the
        // same as back.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
