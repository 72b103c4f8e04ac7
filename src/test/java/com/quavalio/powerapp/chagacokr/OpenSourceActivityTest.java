/*
 * Checks that OpenSourceActivity's text opens with the AUIL notice and has the bottom notice after
 * it.
 */
package com.quavalio.powerapp.chagacokr;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceActivityTest {

    @Test
    public void showsTheNoticesInOrder() {
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.source_text)).getText().toString();
        int auil = text.indexOf(activity.getString(R.string.open_sourceAUIL));
        int bottom = text.indexOf(activity.getString(R.string.open_sourceBottom));
        // indexOf gives -1 when text is missing, so auil == 0 together with bottom > auil also
        // proves the bottom notice is present.
        assertTrue(auil == 0 && bottom > auil);
    }
}
