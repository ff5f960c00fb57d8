/*
 * Plays one saved video in a page and lets the user save or share it. When built with
 * downloadvalue true, the page plays the local path from downloadData in a VideoView, and a tap on
 * the page pauses or resumes it. The download and share clicks first resolve the path's redirects
 * with getFinalURL. They then run DownloadFile, which streams the file into a folder named after
 * the app on external storage, reports whole-percent progress to the bar and registers the file in
 * the MediaStore. A share click sets shareAfterDownload so that onPostExecute passes the stored
 * file to shareVideo, and if the file already exists it is shared at once. setLikeApi sends an
 * encrypted like or dislike request and decrypts the reply to set the like state.
 */
package com.jaltenor.uv.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.ybq.android.spinkit.SpinKitView;
import com.potyvideo.library.AndExoPlayerView;
import com.jaltenor.uv.R;
import com.jaltenor.uv.model.DownloadData;
import com.jaltenor.uv.model.UploaData;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;
import com.jaltenor.uv.utils.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself is the click listener for the profile, like, share and download views;
 * onClick only acts on the download and share ids.
 */
public class DownloadOfflineFragment extends Fragment implements View.OnClickListener {
    private VideoView videoView;
    /**
     * Starts as a fresh instance and this class assigns it nowhere else; init reads its video and
     * thumbnail URLs only when downloadvalue is false.
     */
    private UploaData uploaData = new UploaData();
    /**
     * Replaced by the constructor argument, and again in onCreate from the arguments bundle.
     */
    private DownloadData downloadData = new DownloadData();

    private ImageView play;
    /**
     * Set by a share click and never cleared here, so every DownloadFile that finishes afterwards
     * ends in shareVideo.
     */
    private boolean shareAfterDownload = false;
    /**
     * True means downloadData holds a path to play and download; both playback in init and both
     * click cases depend on it.
     */
    boolean downloadvalue = false;
    /**
     * Despite its name, true means the video is playing; the page click flips it and shows the
     * play icon only while paused.
     */
    private boolean pause = true;
    private TextView username, currpt;
    private LinearLayout like_layout, download;
    private RelativeLayout layout;
    ImageView image;
    private ProgressDialog progressDialog;
    private TextView song_name;
    private ImageView user_profile, like, share;

    private SpinKitView spin_kit;

    private AndExoPlayerView mVideoPlayer_1;
    ApiService apiService;

    /**
     * Set from the requested action once a like response arrives: 1 for a like, 0 for anything
     * else.
     */
    int like_num = 0;

    /**
     * Stays null if the CryptLib constructor throws in init, and setLikeApi then sends nothing.
     */
    CryptLib cryptLib = null;
    TextView txt_total_view;

    private NumberProgressBar progressBar;
    /**
     * Written by DownloadFile after a save, or by a share click when the file already exists;
     * shareVideo needs it set first.
     */
    private File file;

    private String title, path, url, thumbnail1, imgPath;
    TextView txt_download;
    private static final String URl = "url";
    private static final String MY_NUM_KEY = "num";
    private static final String MY_COLOR_KEY = "color";

    private int mNum;
    private int mColor;


    /**
     * The framework recreates fragments through this no-argument constructor, and onCreate then
     * restores the fields from the arguments.
     */
    public DownloadOfflineFragment() {
    }

    public DownloadOfflineFragment(DownloadData downloadData, boolean downloadvalue) {
        this.downloadData = downloadData;
        this.downloadvalue = downloadvalue;
        // kept in the arguments, so a page the system recreates plays the same file
        Bundle args = new Bundle();
        // putSerializable requires DownloadData to be Serializable, and the keys here must match
        // the ones onCreate reads.
        args.putSerializable("downloadData", downloadData);
        args.putBoolean("downloadvalue", downloadvalue);
        setArguments(args);
    }


    /**
     * Runs before onCreateView, so init sees the restored downloadData and downloadvalue. With no
     * arguments, the field defaults remain.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            downloadData = (DownloadData) getArguments().getSerializable("downloadData");
            downloadvalue = getArguments().getBoolean("downloadvalue");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        init(view);
        return view;

    }

    ImageView iv_like;

    /**
     * Binds the views, hides the like, profile, share, download, song name and ExoPlayer views,
     * builds the API service and cipher, then starts playback according to downloadvalue.
     */
    private void init(View view) {
        play = view.findViewById(R.id.play);
        layout = view.findViewById(R.id.main_layout);
        videoView = view.findViewById(R.id.video_player);
        videoView.setVisibility(View.VISIBLE);
        like_layout = view.findViewById(R.id.like_layout);
        like_layout.setVisibility(View.GONE);


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Downloading");


        user_profile = view.findViewById(R.id.user_profile);
        user_profile.setVisibility(View.GONE);

        like = view.findViewById(R.id.like);

        share = view.findViewById(R.id.share);
        download = view.findViewById(R.id.download);


        user_profile.setOnClickListener(this);


        like.setOnClickListener(this);

        share.setOnClickListener(this);
        download.setOnClickListener(this);
        share.setVisibility(View.GONE);
        download.setVisibility(View.GONE);

        song_name = view.findViewById(R.id.song_name);
        song_name.setVisibility(View.GONE);

        currpt = view.findViewById(R.id.currpt);
        username = view.findViewById(R.id.username);
        image = view.findViewById(R.id.image);
        spin_kit = view.findViewById(R.id.spin_kit);

        mVideoPlayer_1 = view.findViewById(R.id.video_player_1);
        mVideoPlayer_1.setVisibility(View.GONE);


        apiService = RestApi.getClient().create(ApiService.class);

        // Either checked exception leaves cryptLib null after logging, and the page still loads.
        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        txt_total_view = view.findViewById(R.id.txt_total_view);

        txt_download = view.findViewById(R.id.txt_download);
        progressBar = view.findViewById(R.id.progress_bar);
        iv_like = view.findViewById(R.id.iv_like);


        // Local mode plays downloadData's path directly. The other branch plays uploaData's remote
        // URI and shows its thumbnail through Glide with full disk caching.
        if (downloadvalue) {
            like_layout.setVisibility(View.GONE);

            videoView.setVideoPath(downloadData.getPath());
            videoView.start();
        } else {
            if (uploaData.getVideo_url() != null) {
                image.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(uploaData.getThumb_url()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(image);
                videoView.setVideoURI(Uri.parse(uploaData.getVideo_url()));
                videoView.start();

                Log.d(Utility.TAG, "onCreateView: " + uploaData.getPath());
            }
        }


        // Tapping anywhere on the main layout toggles playback, and the pause flag keeps the play
        // icon in step with the VideoView state.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pause) {
                    pause = false;
                    videoView.pause();
                    play.setVisibility(View.VISIBLE);
                } else {
                    pause = true;
                    play.setVisibility(View.GONE);
                    videoView.start();
                }
            }
        });


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.download:

                // Both cases need downloadvalue true and a non-null path; otherwise the click does
                // nothing.
                if (downloadvalue) {
                    if (downloadData.getPath() != null) {
                        // Builds the path where DownloadFile saves this title: the external
                        // storage root, the app name, then the video title. For example, an app
                        // named App and the title clip.mp4 give root/App/clip.mp4. If it already
                        // exists, no download starts.
                        String sDir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + downloadData.getVideo_title();

                        File dir = new File(sDir);
                        if (!dir.exists()) {
                            try {
                                // getFinalURL follows redirects before the task starts. If it
                                // throws an IOException, the error is logged and no download
                                // begins.
                                new DownloadFile().execute(getFinalURL(downloadData.getPath()), downloadData.getVideo_title());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getContext(), "File already download", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.share:

                // The flag is set before the existence check, so a fresh download also ends in the
                // share chooser.
                shareAfterDownload = true;
                if (downloadvalue) {
                    if (downloadData.getPath() != null) {
                        String sDir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + downloadData.getVideo_title();

                        File dir = new File(sDir);
                        if (!dir.exists()) {
                            try {
                                new DownloadFile().execute(getFinalURL(downloadData.getPath()), downloadData.getVideo_title());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An existing file is shared directly, without downloading it again.
                            file = new File(sDir);
                            shareVideo();
                        }
                    }
                }

                break;
        }
    }


    /**
     * Takes the resolved URL and the title as its two parameters. It publishes progress as percent
     * strings and returns a message string, which only onPostExecute receives.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        private String fileName;
        private String folder;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the bar is visible before any bytes arrive.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d(Utility.TAG, "doInBackground: " + strings[0]);
            int count;
            try {
                // connect is used only to read the content length, and url.openStream opens a
                // second request that supplies the bytes.
                URL url = new URL(strings[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conexion.getContentLength();


                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);


                // The title becomes the file name, with that substring replaced by the text
                // original sound, so the saved name can differ from the name onClick checks.
                if (strings[1].contains("原聲")) {
                    fileName = strings[1].replace("原聲", "original sound");
                } else {
                    fileName = strings[1];
                }

                folder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";

                File directory = new File(folder);

                // mkdir creates only the last folder level under the storage root. Its result is
                // ignored, and a failure surfaces when FileOutputStream throws into the catch
                // below.
                if (!directory.exists()) {
                    directory.mkdir();
                }

                Log.d(Utility.TAG, "doInBackground: " + folder + fileName);

                OutputStream output = new FileOutputStream(folder + fileName);

                // The stream is read in 1024-byte chunks on top of an 8192-byte buffer, and
                // progress is published after every chunk.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d(Utility.TAG, "Progress: " + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }


                output.flush();

                // closing streams
                output.close();
                input.close();

                // This is assigned on the background thread and read by shareVideo on the UI
                // thread after onPostExecute.
                file = new File(folder + fileName);
                Log.d(Utility.TAG, "doInBackground: " + file);

                ContentValues content = new ContentValues(3);
                content.put(MediaStore.Video.Media.TITLE, fileName);
                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // Storing the absolute path in the DATA column links the MediaStore row to the
                // saved file, and the MIME type is always set to video/mp4.
                content.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);


                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return "Something went wrong";
            }
        }


        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and parses the whole-percent string published by
            // doInBackground.
            progressBar.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        protected void onPostExecute(String message) {
            progressBar.setVisibility(View.GONE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                    getActivity().sendBroadcast(intent);

                } else {
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

                    Log.d(Utility.TAG, "onPostExecute: " + message);
                }

                if (shareAfterDownload) {
                    shareVideo();
                }

            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }


        }

    }


    /**
     * The URI comes from FileProvider with the authority package name plus .provider, so file must
     * lie in a path that provider declares. The read-grant flag lets the chosen app open the
     * content URI.
     */
    public void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file));

        startActivity(Intent.createChooser(shareIntent, "Select"));
    }


    /**
     * Follows only 301 and 302 responses, recursing on the Location header. Any other success
     * status returns the current URL, so A redirecting 302 to B, which answers 200, returns B.
     * getInputStream throws for 4xx and 5xx responses, and the exception propagates to the caller.
     */
    public static String getFinalURL(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setInstanceFollowRedirects(false);
        con.connect();
        con.getInputStream();

        if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            String redirectUrl = con.getHeaderField("Location");
            return getFinalURL(redirectUrl);
        }
        return url;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }


    /**
     * Builds a JSON request with the user id, token, video id and the action as a string. It
     * encrypts the request with a random IV under the key string, posts it as text/plain, then
     * decrypts the reply with the same key.
     */
    private void setLikeApi(final int likeDislike) {
        if (cryptLib != null) {
            JSONObject obj = new JSONObject();
            String encryptParamData = null;
            try {
                obj.put("user_id", MyPreference.getUserId(getContext()));
                obj.put("user_token", MyPreference.getUserToken(getContext()));
                obj.put("video_auto_id", downloadData.getVideo_auto_id());
                obj.put("action", String.valueOf(likeDislike));
                encryptParamData = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String encData = null;
            // If building the JSON failed, or encryption returned null or threw, no request is
            // sent.
            if (encryptParamData != null) {
                try {
                    encData = cryptLib.encryptPlainTextWithRandomIV(encryptParamData, "YOUR_ENCRYPTION_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (encData != null) {
                    RequestBody encBoday = RequestBody.create(MediaType.parse("text/plain"), encData);
                    Call<ResponseBody> call = apiService.getLikeDislikeVideo(encBoday);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String mainResponse = null;
                            try {
                                // The body is read as a string once here. A null mainResponse
                                // skips decryption and leaves the like state only partly updated.
                                mainResponse = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (likeDislike == 1) {
                                    like_num = 1;
                                } else {
                                    like_num = 0;
                                }
                                Log.e("onResponse", "body string: " + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mainResponse != null) {
                                try {
                                    String data = cryptLib.decryptCipherTextWithRandomIV(mainResponse, "YOUR_ENCRYPTION_KEY");
                                    Log.e("", "data:" + data);
                                    JSONObject jsonObject = new JSONObject(data);
                                    String mag = jsonObject.getString("msg");
                                    int status_code = jsonObject.getInt("status_code");
                                    // A status_code of 1 sets the static isUpdateLike flag on
                                    // DownloadFragment; any other code resets the like icon to
                                    // ic_like.
                                    if (status_code == 1) {
                                        DownloadFragment.isUpdateLike = true;
                                    } else {
                                        iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures only log and show a short toast; like_num and the
                            // icon stay unchanged.
                            Log.e("onFailure", t.getMessage());
                            Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

    }
}
