/*
 * Lets the signed-in user change their display name, email and profile picture. Name and email are
 * sent as one JSON object encrypted with CryptLib. The picture is chosen through the system
 * content chooser, copied into the cache and sent as a multipart upload. Both replies are
 * decrypted in ProfileCallback, which stores the returned name, email and picture URL in
 * MyPreference. The flag it is built with decides whether the screen closes after a text save or
 * stays open and shows the new picture after an upload.
 */
package com.jaltenor.uv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.jaltenor.uv.R;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.utils.Utility;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Edits the signed-in user's name, email and picture on the backend and stores them. */
public class EditProfileActivity extends AppCompatActivity {
    /**
     * Request code that links the chooser's result back to onActivityResult.
     */
    private static final int PICK_IMAGE = 5;
    private TextInputEditText edit_name, edit_email;
    private ImageView user_profile;
    private ApiService apiService;
    private CryptLib cryptLib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        apiService = RestApi.getClient().create(ApiService.class);
        try {
            // If construction throws, the failure is only logged and cryptLib stays null; every
            // later encrypt or decrypt call then ends in a catch block that shows "fail".
            cryptLib = new CryptLib();
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit_name = findViewById(R.id.edit_name);
        edit_email = findViewById(R.id.edit_email);
        user_profile = findViewById(R.id.user_profile);
        edit_name.setText(MyPreference.getname(this));
        edit_email.setText(MyPreference.getemail(this));
        // ic_default is shown while the stored picture URL loads and also if that load fails.
        Glide.with(this).load(MyPreference.getpic(this)).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(user_profile);
        findViewById(R.id.iv_backpress).setOnClickListener(view -> onBackPressed());
        user_profile.setOnClickListener(view ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        findViewById(R.id.btn_save).setOnClickListener(view -> saveProfile());
    }

    /**
     * The name must be non-empty after trimming, but the email may be empty. User id, token, name
     * and email travel together as one encrypted string in a text/plain body.
     */
    private void saveProfile() {
        String name = edit_name.getText().toString().trim();
        if (name.isEmpty()) {
            edit_name.setError("Name can't be empty");
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("user_id", MyPreference.getUserId(this));
            request.put("user_token", MyPreference.getUserToken(this));
            request.put("display_name", name);
            request.put("email", edit_email.getText().toString().trim());
            // The reply is decrypted in ProfileCallback with this same key string.
            String enc = cryptLib.encryptPlainTextWithRandomIV(request.toString(), "YOUR_ENCRYPTION_KEY");
            // true means a successful save closes the screen with RESULT_OK.
            apiService.getUpdateProfile(RequestBody.create(MediaType.parse("text/plain"), enc)).enqueue(new ProfileCallback(true));
        } catch (Exception e) {
            Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other request codes, a cancelled chooser, and a result that carries
        // no URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // The content URI is copied into a cache file with a fixed name, so OkHttp can send it
            // as a plain File.
            File picture = Utility.copyToCache(this, data.getData(), "profile.jpg");
            MediaType text = MediaType.parse("text/plain");
            // Unlike the profile save, the id and token go as unencrypted text parts, and the
            // image goes in the part named "file". false keeps the screen open.
            apiService.updateProfilePic(RequestBody.create(text, MyPreference.getUserId(this)),
                    RequestBody.create(text, MyPreference.getUserToken(this)),
                    MultipartBody.Part.createFormData("file", picture.getName(), RequestBody.create(MediaType.parse("image/*"), picture)))
                    .enqueue(new ProfileCallback(false));
        } catch (Exception e) {
            Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
        }
    }

    /** Stores what the backend answers for the user; a saved name and email also close the screen. */
    private class ProfileCallback implements Callback<ResponseBody> {
        /**
         * true for the name and email save, false for the picture upload.
         */
        private final boolean close;

        ProfileCallback(boolean close) {
            this.close = close;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // A reply with an error status has a null body, so string() throws here and the
                // catch shows "fail".
                JSONObject answer = new JSONObject(cryptLib.decryptCipherTextWithRandomIV(response.body().string(), "YOUR_ENCRYPTION_KEY"));
                // Any status_code other than 1 shows the server's msg and stores nothing.
                if (answer.getInt("status_code") != 1) {
                    Toast.makeText(EditProfileActivity.this, answer.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both kinds of reply are read for all three fields; if one is missing, the ones
                // before it are already stored when the exception leads to "fail".
                JSONObject info = answer.getJSONObject("info");
                MyPreference.setName(EditProfileActivity.this, info.getString("display_name"));
                MyPreference.setEmail(EditProfileActivity.this, info.getString("email"));
                MyPreference.setProfilePic(EditProfileActivity.this, info.getString("profile_pic"));
                if (close) {
                    // RESULT_OK tells the caller that the stored profile has changed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Shows the picture URL from the reply, which was also just stored.
                    Glide.with(EditProfileActivity.this).load(info.getString("profile_pic")).into(user_profile);
                }
            } catch (Exception e) {
                Toast.makeText(EditProfileActivity.this, "fail", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Covers network errors and calls that could not be completed.
            Toast.makeText(EditProfileActivity.this, "fail", Toast.LENGTH_SHORT).show();
        }
    }
}
