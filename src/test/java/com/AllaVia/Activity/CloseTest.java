/*
 * Checks that Countries, ConnectTo and ChatSettings each finish with RESULT_CANCELED both when
 * their close view is clicked and when back is pressed. Screens and close-button ids are parallel
 * lists matched by index, so a new screen needs both entries at the same position.
 */
package com.AllaVia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.AllaVia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloseTest {
    @Test
    public void closeButtonAndBackKeyFinishEachScreenWithNoResult() throws Exception {
        // Countries requests its list as soon as it is created, so the backend must be running.
        Backend.start();
        List<Class<? extends Activity>> screens = Arrays.asList(Countries.class, ConnectTo.class, ChatSettings.class);
        int[] closeButtons = {R.id.backk, R.id.cros, R.id.cross};
        for (int i = 0; i < screens.size(); i++) {
            Activity activity = Robolectric.setupActivity(screens.get(i));
            activity.findViewById(closeButtons[i]).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // A new instance is needed because the first one has already finished.
            activity = Robolectric.setupActivity(screens.get(i));
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }
}
