/*
 * Clicks each of ConnectTo's six choice views and checks that the screen finishes with RESULT_OK
 * and an "id" extra naming that choice; views and ids are parallel arrays paired by index.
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

@RunWith(RobolectricTestRunner.class)
public class ConnectToTest {
    @Test
    public void choiceFinishesWithItsId() {
        int[] views = {R.id.couple, R.id.male, R.id.female, R.id.gay, R.id.lesbian, R.id.transgender};
        String[] ids = {"Couple", "Male", "Female", "Gay", "Lesbian", "Transgender"};
        for (int i = 0; i < views.length; i++) {
            // A new activity is needed each round because a click finishes the screen.
            ConnectTo activity = Robolectric.setupActivity(ConnectTo.class);
            activity.findViewById(views[i]).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(ids[i], shadowOf(activity).getResultIntent().getStringExtra("id"));
        }
    }
}
