/*
 * Plays a single video record, either a DownloadData or an UploaData chosen by the downloadvalue
 * flag, and lets the user like it, save it to external storage or share the saved copy. A
 * constructor stores the record in the arguments Bundle, onCreate reads it back, and init wires
 * the views, the player and the click handlers from it. Download and share both run the
 * DownloadFile task, which resolves redirects with getFinalURL, writes the file, registers it with
 * MediaStore and calls shareVideo when shareAfterDownload is set. setLikeApi sends likes
 * encrypted, and its reply updates like_num, the icon and static fields on DownloadFragment.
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.Player;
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
 * The fragment is itself the click listener for the like, share and download views. onClick only
 * handles the share and download ids.
 */
public class OfflineFragment extends Fragment implements View.OnClickListener {

    private ImageView play, like, share, user_profile;

    private LinearLayout download, like_layout;

    private RelativeLayout layout;

    private static final String MY_NUM_KEY = "num";
    private static final String MY_COLOR_KEY = "color";
    private static final String URl = "url";
    /**
     * Of these, only title and the others declared here are never set in the shown code. The
     * record's own getters supply the values used for playback and download.
     */
    private String url, path, title, thumbnail1, imgPath;

    private int mNum, mColor;

    /**
     * Holds the last downloaded or found file. It is set by onClick when the file already exists
     * and by DownloadFile after writing, and shareVideo reads it. It must be non-null before
     * shareVideo runs.
     */
    private File file;

    private NumberProgressBar progressBar;

    private TextView currpt;

    /**
     * Both records start as empty instances, so the branch not chosen by downloadvalue still holds
     * a non-null object.
     */
    private UploaData uploaData = new UploaData();
    private DownloadData downloadData = new DownloadData();

    private TextView username, song_name;
    TextView txt_total_view, txt_download;

    ImageView image,iv_like;

    private SpinKitView spin_kit;

    private ProgressDialog progressDialog;

    /**
     * Set by onClick before a download starts. onPostExecute reads it, so a download started from
     * share ends in shareVideo and one started from download does not.
     */
    private boolean shareAfterDownload = false;

    /**
     * Picks which record drives the fragment: true means downloadData, false means uploaData.
     */
    boolean downloadvalue = false;

    /**
     * Tracks the tap-to-toggle state of the player. It starts true, matching playback begun by
     * onResume, so the first tap on the main layout pauses.
     */
    private boolean pause=true;

    /**
     * 0 means the current user has not liked the video and any other value means liked. It is read
     * when the like icon is tapped to choose between action 1 (like) and action 2 (unlike).
     */
    int like_num = 0;
    /**
     * Stays null if CryptLib construction throws, and setLikeApi then does nothing at all.
     */
    CryptLib cryptLib = null;
    /**
     * Echoed into DownloadFragment.mUnlikedPositions after a like reply.
     */
    int mPosition;

    ApiService apiService;

    /**
     * The framework recreates fragments through this constructor; the record then comes only from
     * the arguments Bundle that onCreate reads.
     */
    public OfflineFragment() {
    }

    /**
     * Stores the record and flags in the arguments as well as in the fields, so they survive
     * recreation through the empty constructor.
     */
    public OfflineFragment(DownloadData downloadData, boolean downloadvalue,int position) {
        this.downloadData = downloadData;
        this.downloadvalue = downloadvalue;
        this.mPosition = position;
        setArguments(new Bundle());
        getArguments().putSerializable("data", downloadData);
        getArguments().putBoolean("downloadvalue", downloadvalue);
        getArguments().putInt("position", position);
    }

    /**
     * No "downloadvalue" key is written here, so onCreate's getBoolean returns false and the
     * upload branch is taken.
     */
    public OfflineFragment(UploaData uploaData,int position) {
        this.uploaData = uploaData;
        this.mPosition = position;
        setArguments(new Bundle());
        getArguments().putSerializable("data", uploaData);
        getArguments().putInt("position", position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments override whatever the constructor set in the fields. The record is cast to the
        // type matching downloadvalue, so the Serializable under "data" must be that type or the
        // cast throws ClassCastException.
        if (getArguments() != null) {
            downloadvalue = getArguments().getBoolean("downloadvalue");
            mPosition = getArguments().getInt("position");
            if (downloadvalue)
                downloadData = (DownloadData) getArguments().getSerializable("data");
            else
                uploaData = (UploaData) getArguments().getSerializable("data");
        }
    }

    /**
     * Inflates fragment_one and hands the root to init, which needs every id looked up there to
     * exist in that layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * The player view. onPause, onResume and the layout tap handler all check or drive it.
     */
    AndExoPlayerView mVideoPlayer_1;

    /**
     * Binds the views, hides the optional controls, then shows them again only for a record that
     * can play. The DownloadData branch always shows them. The UploaData branch shows them only
     * when getVideo_url is non-null, so an upload without a URL leaves like, share, download and
     * the profile image hidden.
     */
    private void init(View view) {

        play = view.findViewById(R.id.play);
        layout = view.findViewById(R.id.main_layout);

        like_layout = view.findViewById(R.id.like_layout);
        like_layout.setVisibility(View.GONE);

        // The dialog is created with its message, but nothing in the shown methods shows it.
        // Download progress goes to progressBar instead.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Downloading");
        user_profile = view.findViewById(R.id.user_profile);
        user_profile.setVisibility(View.GONE);
        like = view.findViewById(R.id.like);

        share = view.findViewById(R.id.share);
        download = view.findViewById(R.id.download);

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
        image.setVisibility(View.GONE);

        // One Retrofit service instance is created per view creation and used by setLikeApi.
        apiService = RestApi.getClient().create(ApiService.class);

        // Encryption setup failures are only logged. cryptLib remains null and liking becomes a
        // no-op.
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


        if (downloadvalue) {

            like_layout.setVisibility(View.VISIBLE);

            // A null picture URL uses the default drawable directly. A non-null one goes through
            // Glide, with the same drawable as placeholder and error image.
            if (downloadData.getProfile_pic() != null)
                Glide
                        .with(getActivity())
                        .load(downloadData.getProfile_pic())
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(user_profile);
            else
                user_profile.setImageResource(R.drawable.ic_default);

            download.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);

            // The player is set to loop the one source and starts not playing. Playback begins
            // when onResume sets playWhenReady to true.
            mVideoPlayer_1.setSource(downloadData.getVideo_url());
            mVideoPlayer_1.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);

            mVideoPlayer_1.setPlayWhenReady(false);

            txt_total_view.setText(downloadData.getVideo_total_views());
            txt_download.setText(downloadData.getVideo_total_downloads());
            // getLike_by_me must be a numeric string. Integer.parseInt throws
            // NumberFormatException on null or non-numeric text, which would abort init.
            like_num = Integer.parseInt(downloadData.getLike_by_me());

            if (like_num == 0) {
                iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like));
            } else {
                iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_fill));
            }


            // The icon is flipped at once, before the server answers. onResponse later reverts it
            // if the status code is not 1. like_num itself is not changed here but only in the
            // response callback, so a second tap before the reply sends the same action again.
            iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a connection nothing is sent and the icon is left unchanged.
                    if (Utility.isNetworkConnected(getContext())) {
                        if (like_num == 0) {
                            iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_fill));
                            setLikeApi(1);
                        } else {
                            iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like));
                            setLikeApi(2);
                        }
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // Same setup as the DownloadData branch, keyed on the UploaData record.
            if (uploaData.getVideo_url() != null) {

                like_layout.setVisibility(View.VISIBLE);
                if (uploaData.getProfile_pic() != null)
                    Glide
                            .with(getActivity())
                            .load(uploaData.getProfile_pic())
                            .placeholder(R.drawable.ic_default)
                            .error(R.drawable.ic_default)
                            .into(user_profile);
                else
                    user_profile.setImageResource(R.drawable.ic_default);

                download.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);

                mVideoPlayer_1.setSource(uploaData.getVideo_url());
                mVideoPlayer_1.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
                mVideoPlayer_1.setPlayWhenReady(false);

                txt_total_view.setText(uploaData.getVideo_total_views());
                txt_download.setText(uploaData.getVideo_total_downloads());
                like_num = Integer.parseInt(uploaData.getLike_by_me());

                if (like_num == 0) {
                    iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like));
                } else {
                    iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_fill));
                }


                iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (Utility.isNetworkConnected(getContext())) {
                            if (like_num == 0) {
                                iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_fill));
                                setLikeApi(1);
                            } else {
                                iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like));
                                setLikeApi(2);
                            }
                        } else {
                            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                Log.d(Utility.TAG, "onCreateView: " + uploaData.getPath());
            }

        }

        // Tapping anywhere on the main layout toggles playback through pause. Pausing uses
        // pausePlayer and shows the play icon; resuming hides it and sets playWhenReady to true.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pause){
                    pause=false;
                    mVideoPlayer_1.pausePlayer();
                    play.setVisibility(View.VISIBLE);

                }else{
                    pause=true;
                    play.setVisibility(View.GONE);
                    mVideoPlayer_1.setPlayWhenReady(true);

                }

            }
        });

    }

    /**
     * Both actions build the target path with savedName so the existence check matches the name
     * DownloadFile writes. If the record's getPath is null, the tap does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download:
                shareAfterDownload = false;
                if (downloadvalue) {

                    if (downloadData.getPath() != null) {
                        // For example, with an app name of "UV" and a title of "clip", the path is
                        // <external storage>/UV/clip.mp4.
                        String filePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(downloadData.getVideo_title());

                        // Only a missing file starts a new download. An existing one just shows a
                        // toast. The StorageDownloadFragement flag is set as soon as the task is
                        // queued, not when it finishes.
                        if (!new File(filePath).exists()) {
                            new DownloadFile().execute(downloadData.getPath(), downloadData.getVideo_title());
                            StorageDownloadFragement.isUpdateDownload = true;
                        } else
                            Toast.makeText(getContext(), "File already download", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (uploaData.getPath() != null) {
                        String filePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(uploaData.getVideo_title());

                        if (!new File(filePath).exists()) {
                            new DownloadFile().execute(uploaData.getPath(), uploaData.getVideo_title());
                            StorageDownloadFragement.isUpdateDownload = true;
                        } else
                            Toast.makeText(getContext(), "File already download", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.share:
                // Share downloads first if needed and lets onPostExecute call shareVideo. An
                // existing file is shared right away after file is pointed at it.
                shareAfterDownload = true;
                if (downloadvalue) {

                    if (downloadData.getPath() != null) {
                        String filePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(downloadData.getVideo_title());

                        if (!new File(filePath).exists()) {
                            new DownloadFile().execute(downloadData.getPath(), downloadData.getVideo_title());
                            StorageDownloadFragement.isUpdateDownload = true;
                        } else {
                            file = new File(filePath);
                            shareVideo();
                        }
                    }
                } else {

                    if (uploaData.getPath() != null) {
                        String filePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(uploaData.getVideo_title());

                        if (!new File(filePath).exists()) {
                            new DownloadFile().execute(uploaData.getPath(), uploaData.getVideo_title());
                            StorageDownloadFragement.isUpdateDownload = true;
                        } else {
                            file = new File(filePath);
                            shareVideo();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shares file through a FileProvider content URI with a one-shot read grant. The provider
     * authority is the package name plus ".provider", which must match a provider declared for the
     * app.
     */
    public void shareVideo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        // getUriForFile throws IllegalArgumentException if file lies outside the paths the
        // provider exposes.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(shareIntent, "Select"));
    }

    // The name DownloadFile saves a title under.
    private static String savedName(String title) {
        // Must stay in step with the naming in DownloadFile.doInBackground, or the existence
        // checks in onClick look for a different file. For example, "clip" becomes "clip.mp4",
        // while "clip.mp4" is kept as is.
        String name = title.replace("原聲", "original sound");
        return name.endsWith(".mp4") ? name : name + ".mp4";
    }

    /**
     * Follows 301 and 302 responses by hand, recursing on the Location header until another code
     * comes back, and returns that last URL. For example, A answering 302 to B, and B answering
     * 200, returns B.
     */
    public static String getFinalURL(String urlString) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
        // Automatic following is off so the 3xx response and its Location header can be read here.
        con.setInstanceFollowRedirects(false);
        con.connect();
        // getInputStream throws IOException for error codes such as 404, so such URLs raise out of
        // this method instead of being returned.
        con.getInputStream().close();

        if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
            return getFinalURL(con.getHeaderField("Location"));
        else
            return urlString;
    }

    /**
     * Downloads one video on a background thread. The parameters are the source URL and the title,
     * progress is sent as percentage strings, and the result is a status message that is only
     * logged.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        private String folder;
        private String fileName;
        /**
         * Set only after the file is fully written. onPostExecute needs it, together with
         * shareAfterDownload, before it shares.
         */
        private boolean isDownloaded;

        /**
         * Runs on the UI thread before doInBackground, so the bar is visible when progress starts
         * arriving.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Any exception, whether network, file or MediaStore, is caught and logged, and the method
         * returns "Something went wrong". In that case isDownloaded stays false and no share
         * follows.
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.d(Utility.TAG, "doInBackground: " + strings[0]);
            int count;
            try {
                // The redirect-resolved URL is opened twice: once for the length and once for the
                // stream that is read.
                URL url = new URL(getFinalURL(strings[0]));
                URLConnection connection = url.openConnection();

                connection.connect();
// this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

// download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Applies the same renaming as savedName, so this path equals the one onClick
                // checked.
                if (strings[1].contains("原聲")){
                    fileName = strings[1].replace("原聲","original sound");
                }
                else
                    fileName = strings[1];

                // The folder is created with mkdir, which makes only the last level, directly
                // under external storage.
                folder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";

                File file = new File(folder);
                if (!file.exists()) {
                    file.mkdir();
                }

                if (!fileName.endsWith(".mp4")) {
                    fileName += ".mp4";
                }

                Log.d(Utility.TAG, "doInBackground: " + folder + fileName);
                // An existing file with the same name is overwritten.
                OutputStream output = new FileOutputStream(folder + fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {

                    // The percentage is total times 100 divided by the content length. For
                    // example, 512000 bytes read of 1024000 gives 50.
                    total += count;
// publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    Log.d(Utility.TAG, "Progress: " + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
                // Writing the outer field from the background thread lets shareVideo in
                // onPostExecute share the new file.
                OfflineFragment.this.file = new File(folder + fileName);
                isDownloaded = true;
                Log.d(Utility.TAG, "doInBackground: " + OfflineFragment.this.file);


                // Registers the file in the video table by title, MIME type and absolute path so
                // media apps can list it.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Video.Media.TITLE, fileName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, OfflineFragment.this.file.getAbsolutePath());
                getActivity().getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return "Something went wrong";
        }

        /**
         * Receives the string percentages from publishProgress on the UI thread and parses them
         * back to int for the bar.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            progressBar.setProgress(Integer.parseInt(values[0]));
        }

        /**
         * Asks the media scanner to rescan external storage, then shares if this task came from
         * share and succeeded. Failures here only hide the bar.
         */
        @Override
        protected void onPostExecute(String message) {
            progressBar.setVisibility(View.GONE);
            try {
                // Every API level from KITKAT up takes the scan-file broadcast. Older levels send
                // ACTION_MEDIA_MOUNTED instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                    getActivity().sendBroadcast(intent);
                } else {
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    Log.d(Utility.TAG, "onPostExecute: " + message);
                }

                if (shareAfterDownload && isDownloaded)
                    shareVideo();
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Pausing the fragment pauses playback, and errors from the player are only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mVideoPlayer_1 != null)
                mVideoPlayer_1.pausePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every resume restarts playback, even if the user had paused it by tapping the layout.
     */
    @Override
    public void onResume() {
        if (mVideoPlayer_1 != null)
            mVideoPlayer_1.setPlayWhenReady(true);
        super.onResume();
    }

    /**
     * Sends a like (1) or unlike (2) for the current record. It builds a JSON body with the stored
     * user id, token, video_auto_id and action, encrypts it with a random IV, and posts it as
     * text/plain. Each early exit hides the progress bar it showed.
     */
    private void setLikeApi(int likeDislike) {

        if (cryptLib!=null) {

            progressBar.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            String encryptedString = null, jsonString = null;

            try {

                // A JSONException leaves jsonString null, and the request is skipped.
                jsonObject.put("user_id", MyPreference.getUserId(getContext()));
                jsonObject.put("user_token", MyPreference.getUserToken(getContext()));
                if (downloadvalue)
                    jsonObject.put("video_auto_id",downloadData.getVideo_auto_id());
                else
                    jsonObject.put("video_auto_id",uploaData.getVideo_auto_id());
                jsonObject.put("action",String.valueOf(likeDislike));
                jsonString = jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonString != null) {
                try {
                    // If encryption throws, encryptedString stays null, and only the progress bar
                    // is hidden.
                    encryptedString = cryptLib.encryptPlainTextWithRandomIV(jsonString, "YOUR_ENCRYPTION_KEY");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (encryptedString != null) {
                    RequestBody textBody = RequestBody.create(MediaType.parse("text/plain"), encryptedString);

                    apiService.getLikeDislikeVideo(textBody
                    ).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            // like_num is set to match the action sent as soon as any reply
                            // arrives, before the body is decrypted or its status is checked.
                            progressBar.setVisibility(View.GONE);
                            String data = null;
                            try {
                                data = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {

                                // For example, action 1 sets like_num to 1, so the next tap sends
                                // action 2.
                                if (likeDislike == 1)
                                    like_num = 1;
                                else
                                    like_num = 0;

                                Log.e("onResponse", "body string: " + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {

                                try {

                                    // The reply body is expected to be ciphertext with the same
                                    // random-IV scheme. Decryption or JSON errors are caught below
                                    // and leave like_num as just set.
                                    String decrypted_object = cryptLib.decryptCipherTextWithRandomIV(data, "YOUR_ENCRYPTION_KEY"); // decrypt

                                    Log.e("", "data:" + decrypted_object);
                                    JSONObject mainObject = new JSONObject(decrypted_object);
                                    mainObject.getString("msg");
                                    int ApiStatusCode = mainObject.getInt("status_code");

                                    // Status 1 means the server accepted the action. Any other
                                    // status undoes it: like_num goes back to its value before the
                                    // tap, and the icon is redrawn to match.
                                    if (ApiStatusCode == 1) {

                                        DownloadFragment.isUpdateLike = true;

                                    } else {
                                        like_num = likeDislike == 1 ? 0 : 1;
                                        iv_like.setImageDrawable(getContext().getResources().getDrawable(like_num == 0 ? R.drawable.ic_like : R.drawable.ic_like_fill));
                                    }

                                    // This runs for either status, so the position is added even
                                    // when the action was rejected.
                                    DownloadFragment.mUnlikedPositions.add(mPosition);

                                    // A decoded reply of either status closes the hosting
                                    // activity.
                                    if (getActivity() !=null)
                                        getActivity().finish();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // On a transport failure, like_num is not touched, but the icon stays as
                        // flipped by the tap.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Log.e("onFailure", t.getMessage());
                            Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
