/*
 * Robolectric tests of the ChatSettings screen that pick a picture from the gallery or camera,
 * check the size it is shown at, save the settings to the local backend, and check after reopening
 * that the choices persisted. setUp starts the shared backend. The failure test then points the
 * proxy at a dead port and later at a server that always answers 500, and both redirects last
 * until Backend.start runs again. The helpers fake the gallery provider with a one-row cursor,
 * write PNG files of a chosen size, read the bitmap in userlogo and wait for the snackbar text.
 */
package com.AllaVia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.AllaVia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void galleryPictureAndSettingsAreUploadedAndShownOnReopen() throws Exception {
        ChatSettings activity = Robolectric.setupActivity(ChatSettings.class);
        pickFromGallery(activity, image(new File(activity.getCacheDir(), "picked.png"), 100, 200).getPath());
        // A 100×200 source is expected to appear at 407×730, so the screen resizes the picture
        // rather than showing its own size.
        assertSize(activity, 407, 730);
        ((CheckBox) activity.findViewById(R.id.introduction)).setChecked(true);
        ((EditText) activity.findViewById(R.id.intro)).setText("Hello");
        ((CheckBox) activity.findViewById(R.id.isLanguage)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.language)).setSelection(2);
        activity.findViewById(R.id.save).performClick();
        // Saving uploads first, and the activity finishes only after the backend has answered.
        Backend.waitFor(activity::isFinishing);
        // The upload is stored under the device's ANDROID_ID plus .jpg, so that name must now
        // exist in the backend folder.
        String name = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + ".jpg";
        assertTrue(Files.exists(Backend.data.resolve(name)));
        // The backend records the isVisible field under the picture name, so the line name=1 shows
        // that the upload sent isVisible 1.
        assertTrue(Files.readAllLines(Backend.data.resolve("visible.properties")).contains(name + "=1"));

        // A fresh activity must restore every choice and the picture from what was saved, without
        // any user input.
        activity = Robolectric.setupActivity(ChatSettings.class);
        assertTrue(((CheckBox) activity.findViewById(R.id.introduction)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.isLanguage)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.intro)).getText().toString());
        // Spinner index 2 is expected to hold English.
        assertEquals("English", ((Spinner) activity.findViewById(R.id.language)).getSelectedItem());
        assertSize(activity, 407, 730);
    }

    @Test
    public void galleryPictureWithoutPathIsRefused() throws Exception {
        ChatSettings activity = Robolectric.setupActivity(ChatSettings.class);
        // With a null path the cursor's _data column is null, and the screen must refuse it with
        // an error snackbar.
        pickFromGallery(activity, null);
        assertEquals("Something went wrong!", snackbar(activity));
    }

    @Test
    public void cameraPictureIsScaledAndShown() throws Exception {
        ChatSettings activity = Robolectric.setupActivity(ChatSettings.class);
        activity.findViewById(R.id.opencamera).performClick();
        // The camera click starts an activity for result with an EXTRA_OUTPUT Uri, and the test
        // writes the 200×100 image to that Uri's path itself.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 100);
        // The result intent is null, as when a camera app writes straight to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The landscape source comes out at 730×407, the portrait size with its two sides swapped.
        assertSize(activity, 730, 407);
    }

    @Test
    public void saveAsksForIntroductionAndLanguage() throws Exception {
        ChatSettings activity = Robolectric.setupActivity(ChatSettings.class);
        ((CheckBox) activity.findViewById(R.id.introduction)).setChecked(true);
        // Introduction is checked but its text is empty, so saving must stop with a prompt.
        activity.findViewById(R.id.save).performClick();
        assertEquals("Please enter introduction.", snackbar(activity));
        // A fresh activity keeps the first check from affecting the language check.
        activity = Robolectric.setupActivity(ChatSettings.class);
        ((CheckBox) activity.findViewById(R.id.isLanguage)).setChecked(true);
        activity.findViewById(R.id.save).performClick();
        assertEquals("Please select language.", snackbar(activity));
        // A failed check must not finish the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedUploadShowsErrorAndStays() throws Exception {
        Backend.unreachable();
        ChatSettings activity = Robolectric.setupActivity(ChatSettings.class);
        activity.findViewById(R.id.save).performClick();
        assertEquals("Something went wrong!", snackbar(activity));
        // After a failure the progress view must be hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertFalse(activity.isFinishing());
        // A server that answers with status 500 must also count as a failed upload.
        Backend.answering(500);
        activity = Robolectric.setupActivity(ChatSettings.class);
        activity.findViewById(R.id.save).performClick();
        assertEquals("Something went wrong!", snackbar(activity));
    }

    private static void pickFromGallery(Activity activity, String path) {
        activity.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://gallery/images/1");
        // Only the members the screen uses are faked: the _data column is index 0 and returns the
        // given path, and any other column is -1.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return "_data".equals(column) ? 0 : -1; }
            public String getString(int column) { return column == 0 ? path : null; }
            public void close() { }
        });
        // The result carries the content Uri as its data, which leads the screen to query the
        // cursor above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static File image(File file, int width, int height) throws Exception {
        // The camera's target folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap is written as PNG; PNG is lossless, so the quality of 100 has no
            // effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertSize(Activity activity, int width, int height) {
        // This assumes userlogo holds a BitmapDrawable, so any other drawable type throws
        // ClassCastException.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.userlogo)).getDrawable()).getBitmap();
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
    }

    private static String snackbar(Activity activity) throws Exception {
        // The snackbar text view exists only once a Snackbar is shown, so the wait polls for it
        // for up to about 20 seconds.
        Backend.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
