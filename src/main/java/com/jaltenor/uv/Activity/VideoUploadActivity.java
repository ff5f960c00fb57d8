/*
 * Uploads one video picked through the system chooser. A pick copies the video into the cache,
 * saves one of its frames as a JPEG thumbnail and previews it. Upload then sends the user id,
 * token, title, video and thumbnail as one multipart request. The reply is decrypted with
 * CryptLib: status 1 closes the screen with RESULT_OK, and any other status shows the server's
 * message and keeps the screen open for another try.
 */
package com.jaltenor.uv.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Uploads a chosen video with its title and a frame of it as thumbnail; the home feed then reloads. */
public class VideoUploadActivity extends AppCompatActivity {
    /**
     * Request code that links the chooser's result back to onActivityResult.
     */
    private static final int PICK_VIDEO = 4;
    private TextInputEditText video_title;
    private ImageView thumbnail;
    private View progress;
    /**
     * video is non-null only after a pick has fully succeeded, and upload checks it. A failed
     * later pick sets it back to null, so an older thumb is never sent alone.
     */
    private File video, thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        video_title = findViewById(R.id.video_title);
        thumbnail = findViewById(R.id.thumbnail);
        progress = findViewById(R.id.progress);
        findViewById(R.id.iv_backpress).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.choose_video).setOnClickListener(view ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO));
        findViewById(R.id.btn_upload).setOnClickListener(view -> upload());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Created outside the try so the finally block can release it even if the copy fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Copied into a cache file so the retriever and OkHttp can both work from a plain
            // path.
            video = Utility.copyToCache(this, data.getData(), "upload.mp4");
            retriever.setDataSource(video.getPath());
            // With no time given, the platform picks a representative frame. It can return null,
            // and compress then throws into the catch.
            Bitmap frame = retriever.getFrameAtTime();
            thumb = new File(getCacheDir(), "upload.jpg");
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                // Written as JPEG at quality 80, and this file is the one uploaded as the
                // thumbnail.
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            thumbnail.setImageBitmap(frame);
        } catch (Exception e) {
            // Clearing video makes upload refuse with "Choose a video" instead of sending a file
            // that was only half prepared.
            video = null;
            Toast.makeText(this, "This video can't be read", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // release can throw on newer APIs; the failure is ignored because the frame is
                // already taken.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The title is checked before the video, so an empty title is reported first. The progress
     * view stays visible until one of the callbacks hides it.
     */
    private void upload() {
        String title = video_title.getText().toString().trim();
        if (title.isEmpty()) {
            video_title.setError("Enter a title");
            return;
        }
        if (video == null) {
            Toast.makeText(this, "Choose a video", Toast.LENGTH_SHORT).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        MediaType text = MediaType.parse("text/plain");
        // The form parts go as plain text and files; only the reply comes back encrypted. The part
        // names file_video and file_thumbnail are the field names of the request.
        RestApi.getClient().create(ApiService.class).uploadVideo(
                RequestBody.create(text, MyPreference.getUserId(this)),
                RequestBody.create(text, MyPreference.getUserToken(this)),
                RequestBody.create(text, title),
                MultipartBody.Part.createFormData("file_video", video.getName(), RequestBody.create(MediaType.parse("video/mp4"), video)),
                MultipartBody.Part.createFormData("file_thumbnail", thumb.getName(), RequestBody.create(MediaType.parse("image/jpeg"), thumb)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progress.setVisibility(View.GONE);
                        try {
                            // A reply with an error status has a null body, so string() throws and
                            // the catch shows "fail".
                            JSONObject answer = new JSONObject(new CryptLib().decryptCipherTextWithRandomIV(response.body().string(), "YOUR_ENCRYPTION_KEY"));
                            if (answer.getInt("status_code") == 1) {
                                // The static flag is set before finish, so it is already true when
                                // the home screen resumes.
                                HomeFragment.isUpdateHome = true;
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(VideoUploadActivity.this, answer.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(VideoUploadActivity.this, "fail", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Hidden again so the user can retry after a network failure.
                        progress.setVisibility(View.GONE);
                        Toast.makeText(VideoUploadActivity.this, "fail", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
