/*
 * Two-button confirmation that closes itself after reporting the choice in the "end" extra.
 */
package com.quavalio.powerapp.chagacokr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The exit popup (request 30005). It returns "end" = "Y" to close the app or "N" to stay;
 * MainActivity finishes only on a value ending in "Y".
 */
public class PopupActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        findViewById(R.id.popup_exitBtn).setOnClickListener(this);
        findViewById(R.id.popup_cancelBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Any click other than the exit button, the cancel button included, gives "N". Back sets
        // no result, so the caller gets RESULT_CANCELED without the extra.
        data.putExtra("end", v.getId() == R.id.popup_exitBtn ? "Y" : "N");
        setResult(RESULT_OK, data);
        finish();
    }
}
