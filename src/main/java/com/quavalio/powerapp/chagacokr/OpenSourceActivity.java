/*
 * Shows the open-source notices screen. The layout's text view is filled with six string resources
 * in fixed order, each followed by a newline; there is no other logic.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenSourceActivity extends Activity {
	private TextView sourceText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opensource_activity);
		
		sourceText = (TextView) findViewById(R.id.source_text);
		sourceText.setText(getString(R.string.open_sourceAUIL) + 
						   "\n" +
						   getString(R.string.open_sourceGCM) +
						   "\n" +
						   getString(R.string.open_sourceJericho) +
						   "\n" + 
						   getString(R.string.open_sourceSupport) +
						   "\n" +
						   getString(R.string.open_sourceCore) +
						   "\n" +
						   getString(R.string.open_sourceBottom) +
						   "\n");
	}
}
