/*
 * Tests the Countries screen against the local backend. The first test checks the progress dialog
 * shown on create, the three seeded rows in file order with their flags loaded, and that the
 * dialog then closes. The second test deletes countries.txt, then empties it, then cuts the
 * connection, and expects a matching toast each time. countries.txt is restored in finally because
 * Backend.data is shared by every test in the JVM.
 */
package com.AllaVia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.AllaVia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void listShowsBackendCountriesInOrder() throws Exception {
        // Only create() runs at first, so the dialog can be checked before the list arrives.
        ActivityController<Countries> controller = Robolectric.buildActivity(Countries.class).create();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please wait.....", shadowOf(dialog).getMessage().toString());
        Countries activity = controller.start().resume().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Backend.waitFor(() -> list.getChildCount() == 3);
        // These rows follow the seeded countries.txt; the number column is the backend's
        // totalOnlineUsers for each country.
        String[][] expected = {{"Denmark", "12"}, {"Sweden", "7"}, {"Norway", "3"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.desh)).getText().toString());
            assertEquals(expected[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.number)).getText().toString());
            ImageView flag = list.getChildAt(i).findViewById(R.id.flag);
            // Flags are fetched separately from the backend's file route, so each row waits for
            // its image.
            Backend.waitFor(() -> flag.getDrawable() != null);
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedAnswersShowToastAndCloseDialog() throws Exception {
        Path list = Backend.data.resolve("countries.txt");
        byte[] countries = Files.readAllBytes(list);
        try {
            // Without the file the backend answers status 0 with an empty list.
            Files.delete(list);
            assertToastAfterLoad("something went wrong");
            Files.write(list, new byte[0]);
            // An empty file gives status 1 with no rows, and the toast reports a count of 0.
            assertToastAfterLoad("Data is not added in the list 0");
            Backend.unreachable();
            // The toast starts with the class name of the connection error.
            assertToastAfterLoad("com.android.volley.NoConnectionError");
        } finally {
            Files.write(list, countries);
        }
    }

    private void assertToastAfterLoad(String toast) throws Exception {
        // The reset keeps a toast from an earlier load from satisfying the wait.
        ShadowToast.reset();
        Robolectric.setupActivity(Countries.class);
        // The latest dialog here is the progress dialog opened on create.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast));
        assertFalse(dialog.isShowing());
    }
}
