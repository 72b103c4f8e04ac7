/*
 * Displays a bitmap passed in the intent in a single ImageView and closes on any tap on the
 * layout.
 */
package com.quavalio.powerapp.chagacokr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the member barcode from the "bitmap" extra enlarged to the screen width. A tap closes it.
 */
public class ResizeBarcode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize_barcode);

        Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
        ImageView barcodeView = (ImageView) findViewById(R.id.resizeBarcode_img);
        // A missing extra gives null, which leaves the ImageView empty.
        barcodeView.setImageBitmap(bitmap);

        // The listener is on the whole layout, so a tap anywhere, not only on the image, closes
        // the screen.
        findViewById(R.id.resizeBarcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
