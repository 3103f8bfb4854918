/*
 * Lets the user set chat options (show an introduction message, show an image, a language) and
 * upload an optional profile image. onCreate restores the check boxes, intro text and spinner from
 * the "settings" SharedPreferences and shows any image saved earlier under DCIM/AllaVia. The
 * gallery and camera buttons start pick or capture activities, and onActivityResult decodes their
 * result into the shared thumbnail field. Save checks the inputs, writes the preferences, sets
 * isVisible and calls upload. upload stores thumbnail as a JPEG and posts it with the visibility
 * flag; the activity closes only when the server answers "1".
 */
package com.AllaVia.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.AllaVia.R;
import com.AllaVia.UpdateImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChatSettings extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 2;
    private static final int RESULT_LOAD_IMAGE = 1;
    CheckBox messageCheck, imageCheck, languageCheck;
    TextView gallery, opencamera;
    /**
     * Set by the camera click to the capture target path, or by a gallery result from the media
     * store row; the CAMERA_REQUEST branch reads it back to find the captured file.
     */
    String picturePath;
    Spinner languageSpinner;
    EditText intro;
    ImageView img;
    Button save;
    /**
     * Either "1" or "0", set by the save handler just before upload, which sends it as the
     * isVisible part.
     */
    String isVisible;
    ProgressBar progress;

    /**
     * Index order matters: positions 1 and 2 match the stored codes "da" and "en", and the first
     * two letters of the selected entry, lowercased, become the stored code.
     */
    String[] lang = {"Language", "Danish", "English"};
    File file;
    /**
     * Stays null until an image is picked or captured; upload adds a file part only when this is
     * non-null, so saving without a new image sends no file.
     */
    Bitmap thumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);

        // The same preferences object is captured by the save listener, so restored and saved
        // values share these keys.
        final SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        progress = findViewById(R.id.progress);
        languageSpinner = findViewById(R.id.language);
        intro = findViewById(R.id.intro);
        img = findViewById(R.id.userlogo);
        messageCheck = findViewById(R.id.introduction);
        imageCheck = findViewById(R.id.checkBox);
        languageCheck = findViewById(R.id.isLanguage);
        gallery = findViewById(R.id.gallery);
        messageCheck.setChecked(sp.getBoolean("isMessage", false));
        imageCheck.setChecked(sp.getBoolean("isImage", false));
        languageCheck.setChecked(sp.getBoolean("isLanguage", false));
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/DCIM/AllaVia");
        String fname = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + ".jpg";
        // This local shadows the field, but it is the same per-device path that upload writes, so
        // an image from an earlier upload reappears when the screen opens.
        File file = new File(myDir, fname);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            img.setImageBitmap(bmp);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.cameraspin, lang);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(dataAdapter);
        intro.setText(sp.getString("message", ""));
        // A stored "da" selects Danish (1) and "en" English (2); anything else, including the
        // empty default, selects the placeholder at 0.
        if (sp.getString("language", "").equalsIgnoreCase("da")) {
            languageSpinner.setSelection(1);
        } else if (sp.getString("language", "").equalsIgnoreCase("en")) {
            languageSpinner.setSelection(2);
        } else {
            languageSpinner.setSelection(0);
        }
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        opencamera = findViewById(R.id.opencamera);
        opencamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File outputDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                // The capture target is named after the device's ANDROID_ID, with no extension, in
                // the public Pictures folder. The path is kept in picturePath because the camera
                // writes to EXTRA_OUTPUT and the result handler must locate the file from it.
                picturePath = outputDir.getAbsolutePath() + "/" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                File file = new File(picturePath);
                Uri outputFileUri = Uri.fromFile(file);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });
        ImageButton back = findViewById(R.id.cross);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introduction = intro.getText().toString();
                // Example: "Danish" gives "da" and "English" gives "en"; the placeholder
                // "Language" gives "la", which is saved when the language box is unchecked and
                // maps back to position 0 on the next launch.
                String language = languageSpinner.getSelectedItem().toString().substring(0, 2).toLowerCase();
                Log.e("language", language);
                // The introduction is checked first, so at most one message shows; nothing is
                // saved or uploaded until both checks pass.
                if (messageCheck.isChecked() && introduction.isEmpty()) {
                    Snackbar.make(save, "Please enter introduction.", Snackbar.LENGTH_LONG).show();
                } else if (languageCheck.isChecked() && languageSpinner.getSelectedItemPosition() == 0) {
                    Snackbar.make(save, "Please select language.", Snackbar.LENGTH_LONG).show();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isImage", imageCheck.isChecked());
                    editor.putBoolean("isMessage", messageCheck.isChecked());
                    editor.putBoolean("isLanguage", languageCheck.isChecked());
                    editor.putString("message", introduction);
                    editor.putString("language", language);
                    // commit writes synchronously, so the preferences are stored before the upload
                    // starts.
                    editor.commit();
                    if (imageCheck.isChecked()) {
                        isVisible = "1";
                    } else {
                        isVisible = "0";
                    }
                    upload();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and thumbnail keeps any earlier image.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE && data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                // The file path comes from the DATA column of the picked row; a null path or an
                // undecodable file shows an error and leaves thumbnail and file unchanged.
                Cursor c = getContentResolver().query(selectedImage, null, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
                c.close();
                Bitmap picked = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
                if (picked == null) {
                    Snackbar.make(img, "Something went wrong!", Snackbar.LENGTH_LONG).show();
                    return;
                }
                file = new File(picturePath);
                thumbnail = picked;
                // Example: a 1000x2000 portrait image becomes 407x730; square or landscape images
                // become 730x407. The aspect ratio is not kept.
                if (thumbnail.getHeight() > thumbnail.getWidth()) {
                    thumbnail = Bitmap.createScaledBitmap(thumbnail, 407, 730, true);
                } else {
                    thumbnail = Bitmap.createScaledBitmap(thumbnail, 730, 407, true);
                }
                img.setImageBitmap(thumbnail);
            } else if (requestCode == CAMERA_REQUEST) {
                // Depends on picturePath set by the camera click; if no file was written, nothing
                // changes.
                file = new File(picturePath);
                if (file.exists()) {
                    thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (thumbnail.getHeight() > thumbnail.getWidth()) {
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, 407, 730, true);
                    } else {
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, 730, 407, true);
                    }
                    img.setImageBitmap(thumbnail);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a multipart request from thumbnail and isVisible, shows the progress bar and sends it
     * asynchronously; the callbacks hide the bar and either close the screen or show an error.
     */
    public void upload() {
        MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain");
        MultipartBody.Part body = null;
        // Defaults let the request go out without an image: a null file part and an empty name,
        // with isVisible still sent.
        RequestBody filename = RequestBody.create(MEDIA_TYPE_PLAIN, "");
        if(thumbnail != null){
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/DCIM/AllaVia");
            myDir.mkdirs();
            String fname = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + ".jpg";
            // Overwrites the single per-device file that onCreate reads, deleting any old copy
            // first, and repoints the file field at it.
            file = new File(myDir, fname);
            if (file.exists()) file.delete();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Compresses the scaled thumbnail, not the original picture, at JPEG quality 50.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The media scan broadcast makes the saved image visible to gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            RequestBody mFile = RequestBody.create(MediaType.parse("image/*"), file);
            body = MultipartBody.Part.createFormData("fileToUpload", file.getName(), mFile);
            filename = RequestBody.create(MediaType.parse("text/plain"), file.getName());
        }
        RequestBody visible = RequestBody.create(MediaType.parse("text/plain"), isVisible);
        progress.setVisibility(View.VISIBLE);
        // No converter is added, so the call yields a raw ResponseBody that is read as a string
        // below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://chat-backend.example/api/")
                .build();
        UpdateImage uploadImage = retrofit.create(UpdateImage.class);
        Call<ResponseBody> fileUpload = uploadImage.uploadFile(body, filename,visible);
        fileUpload.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                try {
                    // A non-2xx status becomes an empty string and counts as failure; only a body
                    // equal to "1", ignoring case, finishes the activity.
                    String res = response.isSuccessful() ? response.body().string() : "";
                    Log.e("Success ", res);
                    if (res.equalsIgnoreCase("1")) {
                        finish();
                    } else {
                        Snackbar.make(img, "Something went wrong!", Snackbar.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar.make(img, "Something went wrong!", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Log.e("Retrofit", "Error " + t.getMessage());
                Snackbar.make(img, "Something went wrong!", Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
