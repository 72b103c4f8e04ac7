/*
 * A full-screen notice with one retry button that closes the screen with RESULT_OK.
 */
package com.quavalio.powerapp.chagacokr;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when a page fails to load while offline. Retry closes it, and MainActivity's result for
 * request 400 reloads the page when a connection exists or opens this screen again.
 */
public class NetworkErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);

        findViewById(R.id.networkError_retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back skips this and ends the screen with the default RESULT_CANCELED, so the
                // caller can tell a retry from leaving.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
