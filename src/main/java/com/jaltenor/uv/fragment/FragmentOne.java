/*
 * Shows one video from one of two model objects in a looping player, with like, share and download
 * controls. Each constructor stores its model in the arguments bundle, onCreate reads it back, and
 * onCreateView calls init, which fills the views from whichever model is non-null, with infodata
 * taking precedence. A like builds a JSON request, encrypts it with CryptLib, posts it through
 * ApiService and reverts the icon if the decrypted reply reports failure. Share and download both
 * build a file path with savedName; if the file is missing, DownloadFile fetches it after
 * getFinalURL resolves redirects, and sharing then goes through a FileProvider chooser.
 */
package com.jaltenor.uv.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.Player;
import com.potyvideo.library.AndExoPlayerView;
import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.Activity.MainActivity;
import com.jaltenor.uv.Activity.UserProfileActivity;
import com.jaltenor.uv.Activity.UserVideoActivity;
import com.jaltenor.uv.R;
import com.jaltenor.uv.model.Infodata;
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

public class FragmentOne extends Fragment implements View.OnClickListener, MainActivity.DataUpdateListener {
    private static final String URl = "url";
    private static final String MY_NUM_KEY = "num";
    private static final String MY_COLOR_KEY = "color";
    /**
     * Static, so it is shared by every instance: set true when the profile screen is opened and
     * cleared when request 101 returns in onActivityResult.
     */
    public static boolean nextfrag;
    public static boolean nextplayback;
    protected Activity activity1;
    AndExoPlayerView mVideoPlayer_1;
    ImageView iv_like, image;
    RelativeLayout layout;
    TextView txt_total_view;
    ObjectAnimator fadeIn, fadeOut;
    AnimatorSet mAnimationSet;
    /**
     * Zero means not liked and any other value means liked; init parses it from the model, and
     * only the like response callback changes it afterwards.
     */
    int like_num = 0;
    Activity activity;
    ApiService apiService;
    TextView txt_download;
    CryptLib cryptLib = null;
    private int mNum;
    private int mColor;
    private Infodata infodata;
    private MyPreference myPreference;
    private UploaData uploadData;
    private TextView username;
    private String weburl;
    private TextView song_name;

    private String hashmore;
    private String url;
    private File file;
    private LinearLayout download;
    private TextView user_name;

    private NumberProgressBar progressBar;
    private String response;
    private ImageView play;
    private String thumbnail1;
    private String imgPath;
    private String title;
    private ProgressDialog progressDialog;
    private SpinKitView spin_kit;
    private String path;
    private TextView hashtag;
    /**
     * Set by onClick before a DownloadFile starts, and read in onPostExecute to decide whether the
     * finished file is shared.
     */
    private boolean shareAfterDownload = false;
    private ImageView user_profile;
    private ImageView like, share;
    private Handler handler;
    private Runnable runnable;
    private int pStatus = 0;
    private String counterlimit = "0";
    private boolean stopstart = false;
    /**
     * True means a pause is still due for the current visible period; it is cleared once the
     * player is paused so repeated hide events pause only once, and set again when the page
     * becomes visible.
     */
    private boolean pause = true;

    public FragmentOne() {
    }

    /**
     * Writes the model into the arguments bundle under "infodata" as well as the field, so
     * onCreate can restore it when the fragment is recreated through the no-argument constructor.
     */
    public FragmentOne(Infodata object) {
        this.infodata = object;
        setArguments(new Bundle());
        getArguments().putSerializable("infodata", object);
    }

    /**
     * Same as above under "infodata1"; each constructor makes a fresh bundle, so only one of the
     * two keys is ever present.
     */
    public FragmentOne(UploaData object) {
        this.uploadData = object;
        setArguments(new Bundle());
        getArguments().putSerializable("infodata1", object);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are read; the absent one yields null, and init uses that null to pick which
        // model feeds the views.
        if (getArguments() != null) {
            infodata = (Infodata) getArguments().getSerializable("infodata");
            uploadData = (UploaData) getArguments().getSerializable("infodata1");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        init(view);
        return view;
    }

    /**
     * Pauses at most once per visible period, because the pause flag is cleared here and only
     * re-armed by setUserVisibleHint(true); the play icon is shown so the user can see playback
     * stopped.
     */
    public void onVideoPause() {

        if (pause) {
            pause = false;
            mVideoPlayer_1.pausePlayer();
            play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Turns on play-when-ready whenever a child fragment attaches, which resumes the player
        // prepared in init.
        mVideoPlayer_1.setPlayWhenReady(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mVideoPlayer_1.setPlayWhenReady(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(Utility.TAG, "onDestroy: ");
        // Removes any pending runnable so it cannot run after the fragment is destroyed; the null
        // check covers the case where no handler was ever assigned.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void init(View view) {

        // Builds the Retrofit service used by setLikeApi.
        apiService = RestApi.getClient().create(ApiService.class);

        // If CryptLib cannot be built, cryptLib stays null, and setLikeApi then sends nothing.
        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        myPreference = new MyPreference(getActivity());
        user_name = view.findViewById(R.id.user_name);
        iv_like = view.findViewById(R.id.iv_like);
        layout = view.findViewById(R.id.layout);
        txt_total_view = view.findViewById(R.id.txt_total_view);
        progressBar = view.findViewById(R.id.progress_bar);
        image = view.findViewById(R.id.image);
        txt_download = view.findViewById(R.id.txt_download);
        image.setVisibility(View.GONE);
        mVideoPlayer_1 = view.findViewById(R.id.video_player_1);

        // An empty nickname or display name hides the name view instead of showing blank text.
        if (infodata != null) {
            if (infodata.getNickname().equalsIgnoreCase("")) {
                user_name.setVisibility(View.GONE);
            } else {
                user_name.setVisibility(View.VISIBLE);
                user_name.setText(infodata.getNickname());
            }
        } else if (uploadData != null) {
            if (uploadData.getDisplay_name().equalsIgnoreCase("")) {
                user_name.setVisibility(View.GONE);
            } else {
                user_name.setVisibility(View.VISIBLE);
                user_name.setText(uploadData.getDisplay_name());
            }
        }
        user_name.setVisibility(View.GONE);
        mVideoPlayer_1.setVisibility(View.VISIBLE);
        if (infodata != null) {
            // Loops the single clip and keeps it paused until onResume or onAttachFragment turns
            // play-when-ready on.
            mVideoPlayer_1.setSource(infodata.getPath());
            mVideoPlayer_1.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
            mVideoPlayer_1.setPlayWhenReady(false);
        } else if (uploadData != null) {
            mVideoPlayer_1.setSource(uploadData.getPath());
            mVideoPlayer_1.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
            mVideoPlayer_1.setPlayWhenReady(false);
        }
        play = view.findViewById(R.id.play);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Downloading");
        user_profile = view.findViewById(R.id.user_profile);
        // Glide shows ic_default while loading and on error, and caches both the source and
        // transformed images on disk; with no picture URL from either model the default drawable
        // is set directly.
        if (infodata != null && infodata.getUserImage() != null) {


            Glide.with(getActivity())
                    .load(infodata.getUserImage())
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(user_profile);
        } else if (uploadData != null && uploadData.getProfile_pic() != null) {
            Glide.with(getActivity())
                    .load(uploadData.getProfile_pic())
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(user_profile);
        } else user_profile.setImageResource(R.drawable.ic_default);

        like = view.findViewById(R.id.like);
        share = view.findViewById(R.id.share);
        download = view.findViewById(R.id.download);

        user_profile.setOnClickListener(this);
        like.setOnClickListener(this);
        share.setOnClickListener(this);
        download.setOnClickListener(this);

        song_name = view.findViewById(R.id.song_name);
        song_name.setVisibility(View.GONE);

        username = view.findViewById(R.id.username);
        if (infodata != null) {
            // infodata shows its unique id after the "@", while uploadData reuses its display
            // name.
            username.setText("@" + infodata.getUniqid());
        } else if (uploadData != null) {
            username.setText("@" + uploadData.getDisplay_name());
        }

        spin_kit = view.findViewById(R.id.spin_kit);
        hashtag = view.findViewById(R.id.hashtag);

        hashtag.setVisibility(View.GONE);

        if (infodata != null) {
            // The like value arrives as a string; a non-numeric value makes parseInt throw
            // NumberFormatException here and init stops.
            like_num = Integer.parseInt(infodata.getLikeUnlike());
            txt_total_view.setText(infodata.getTotal_views());
            txt_download.setText(infodata.getTotal_downloads());
        } else if (uploadData != null) {
            like_num = Integer.parseInt(uploadData.getLike_by_me());
            txt_total_view.setText(uploadData.getVideo_total_views());
            txt_download.setText(uploadData.getVideo_total_downloads());
        }

        // Chooses the outline or filled heart from the parsed like state so the icon matches the
        // server's value on first display.
        if (like_num == 0) {
            iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like));
        } else {
            iv_like.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_like_fill));
        }

        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A like needs both a signed-in user and a network connection; otherwise only a
                // toast is shown and nothing is sent.
                if (myPreference.isSignedIn()) {
                    if (Utility.isNetworkConnected(getContext())) {
                        // The icon is flipped before the request is sent; action 1 asks for a like
                        // and 2 for an unlike, while like_num itself is only updated in the
                        // response callback.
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
                } else {
                    Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Profiles are not opened from uploadData pages, so the avatar is hidden for them.
        if (uploadData != null) {
            user_profile.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a JSON object with the user id, token, video id from whichever model is set, and the
     * action as a string, so liking sends "action":"1". If building the JSON or encrypting fails,
     * nothing is sent and the already flipped icon stays as it is.
     */
    private void setLikeApi(final int likeDislike) {

        if (cryptLib != null) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("user_id", MyPreference.getUserId(getContext()));
                jsonObject.put("user_token", MyPreference.getUserToken(getContext()));
                if (infodata != null) {
                    jsonObject.put("video_auto_id", infodata.getVideo_id());
                } else if (uploadData != null) {
                    jsonObject.put("video_auto_id", uploadData.getVideo_auto_id());
                }
                jsonObject.put("action", String.valueOf(likeDislike));

            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }

            String test = null;
            if (jsonObject != null) {
                test = jsonObject.toString();
            }

            String encrypted = null;
            if (test != null) {
                try {
                    // Encrypts with a random IV; the same key is used to decrypt the reply in
                    // onResponse.
                    encrypted = cryptLib.encryptPlainTextWithRandomIV(test, "YOUR_ENCRYPTION_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (encrypted != null) {
                // The ciphertext is sent as a text/plain body instead of JSON, because the server
                // receives the encrypted string.
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"),
                        encrypted);

                Call<ResponseBody> repos = apiService.getLikeDislikeVideo(requestBody);
                repos.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        String decrypted = null;
                        String test = null;
                        try {
                            // The raw body is read into a string; this string is what gets
                            // decrypted below.
                            test = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            // like_num follows the requested action as soon as any response
                            // arrives, before the status is checked, so the rollback below can
                            // flip it back.
                            if (likeDislike == 1) {
                                like_num = 1;
                            } else {
                                like_num = 0;
                            }

                            Log.e("onResponse", "body string: " + response.body().string());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        if (test != null) {
                            try {
                                decrypted = cryptLib.decryptCipherTextWithRandomIV(test, "YOUR_ENCRYPTION_KEY");

                                Log.e("", "data:" + decrypted);

                                JSONObject answer = new JSONObject(decrypted);
                                String msg = answer.getString("msg");
                                int status_code = answer.getInt("status_code");
                                // status_code 1 confirms the change and raises the static
                                // DownloadFragment.isUpdateLike flag. Any other code rolls back: a
                                // failed like (action 1) puts like_num back to 0 and restores the
                                // outline heart.
                                if (status_code == 1) {
                                    DownloadFragment.isUpdateLike = true;
                                } else {
                                    like_num = likeDislike == 1 ? 0 : 1;
                                    iv_like.setImageDrawable(getContext().getResources().getDrawable(like_num == 0 ? R.drawable.ic_like : R.drawable.ic_like_fill));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("onFailure", t.getMessage());
                        Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d(Utility.TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (!isVisibleToUser && pause && play != null) {
            pause = false;
            play.setVisibility(View.VISIBLE);
            mVideoPlayer_1.pausePlayer();
        } else if (isVisibleToUser) {
            pause = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_profile:

                // Both static flags stay true while the profile screen is open; onActivityResult
                // clears them when request code 101 comes back.
                nextfrag = true;
                MainActivity.frag = true;
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // Only infodata is passed under "list"; for uploadData pages this extra is null,
                // but the avatar is hidden for those pages anyway.
                intent.putExtra("list", infodata);
                startActivityForResult(intent, 101);
                break;

            case R.id.like:
                break;

            case R.id.share:
                // The flag is set before the download starts so onPostExecute shares the file once
                // it is written. If the file already exists it is shared at once. For example, a
                // title "clip" maps to the app-named folder on external storage plus "clip.mp4".
                shareAfterDownload = true;
                if (infodata != null && infodata.getPath() != null) {
                    String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(infodata.getMusictitle());
                    if (!new File(path).exists()) {
                        new DownloadFile().execute(infodata.getPath(), infodata.getMusictitle());
                        // The static refresh flag is raised when the download starts, not when it
                        // finishes.
                        StorageDownloadFragement.isUpdateDownload = true;
                    } else {
                        file = new File(path);
                        shareVideo();
                    }
                } else if (uploadData != null && uploadData.getPath() != null) {
                    String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(uploadData.getVideo_title());
                    if (!new File(path).exists()) {
                        new DownloadFile().execute(uploadData.getPath(), uploadData.getVideo_title());
                        StorageDownloadFragement.isUpdateDownload = true;
                    } else {
                        file = new File(path);
                        shareVideo();
                    }
                }

                break;

            case R.id.download:
                // Cleared so a plain download never opens the share chooser, even if an earlier
                // share click set the flag.
                shareAfterDownload = false;

                if (infodata != null && infodata.getPath() != null) {

                    String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(infodata.getMusictitle());
                    if (!new File(path).exists()) {
                        new DownloadFile().execute(infodata.getPath(), infodata.getMusictitle());
                        StorageDownloadFragement.isUpdateDownload = true;
                    } else {
                        // Downloads are skipped when a file with the same saved name already
                        // exists.
                        Toast.makeText(getContext(), "File already download", Toast.LENGTH_SHORT).show();
                    }

                } else if (uploadData != null && uploadData.getPath() != null) {
                    String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + savedName(uploadData.getVideo_title());
                    if (!new File(path).exists()) {
                        new DownloadFile().execute(uploadData.getPath(), uploadData.getVideo_title());
                        StorageDownloadFragement.isUpdateDownload = true;
                    } else {
                        Toast.makeText(getContext(), "File already download", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }

    }

    /**
     * Needs the file field set, either by the share branch of onClick or by DownloadFile. The
     * FileProvider authority is the package name plus ".provider", and the read grant lets the
     * chosen app open the content URI.
     */
    public void shareVideo() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        String providerName = getActivity().getApplicationContext().getPackageName() + ".provider";
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), providerName, file));
        startActivity(Intent.createChooser(intent, "Select"));
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Any exception from pausing is swallowed, so onPause always finishes and logs.
            mVideoPlayer_1.pausePlayer();
        } catch (Exception e) {

        }
        Log.d(Utility.TAG, "onpause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers resumes that happen before onCreateView has built the player.
        if (mVideoPlayer_1 != null) {
            mVideoPlayer_1.setPlayWhenReady(true);

            if (MainActivity.userfeed) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when opening the profile; the image view is shown and both
        // flags are cleared whatever the result code is.
        if (requestCode == 101) {
            image.setVisibility(View.VISIBLE);
            MainActivity.frag = false;
            nextfrag = false;
            if (UserVideoActivity.isback) {
            }
        }
    }

    // The name DownloadFile saves a title under.
    private static String savedName(String title) {
        // Applies the same substring replacement and ".mp4" rule as doInBackground, so the
        // existence check in onClick finds the file DownloadFile wrote: "dance" becomes
        // "dance.mp4", while "dance.mp4" is kept as it is.
        String name = title.replace("原聲", "original sound");
        return name.endsWith(".mp4") ? name : name + ".mp4";
    }

    // Follows 301/302 redirects until the final location is reached.
    public static String getFinalURL(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Automatic redirects are turned off so the 301 or 302 status and its Location header can
        // be seen and followed by recursion here.
        con.setInstanceFollowRedirects(false);
        con.connect();
        // Opening and closing the stream makes the request complete; an error status makes
        // getInputStream throw IOException, which reaches the caller. Other redirect codes such as
        // 303 or 307 end the walk and return the current URL.
        con.getInputStream().close();

        if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            String redirectUrl = con.getHeaderField("Location");
            return getFinalURL(redirectUrl);
        }
        return url;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDataUpdate() {
    }

    /**
     * Takes the source URL as the first parameter and the title as the second. It writes the video
     * into the app folder with progress updates, registers it in MediaStore, and stores it in the
     * outer file field for shareVideo.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private String fileName;
        private String folder;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            Log.d(Utility.TAG, "doInBackground: " + f_url[0]);

            int count;
            try {
                // Redirects are resolved first so the content length and the data stream come from
                // the final location.
                URL url = new URL(getFinalURL(f_url[0]));
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();


                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Mirrors savedName: the substring is replaced and ".mp4" appended below, so the
                // path matches the one onClick checks.
                if (f_url[1].contains("原聲")) {
                    fileName = f_url[1].replace("原聲", "original sound");
                } else {
                    fileName = f_url[1];
                }

                folder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
                File directory = new File(folder);
                if (!directory.exists()) {
                    // mkdir creates only the last folder, which works because external storage
                    // itself already exists.
                    directory.mkdir();
                }

                // Output stream
                if (!fileName.endsWith(".mp4")) {
                    fileName = fileName + ".mp4";
                }
                Log.d(Utility.TAG, "doInBackground: " + folder + fileName);
                OutputStream output = new FileOutputStream(folder + fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d(Utility.TAG, "Progress: " + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

                file = new File(folder + fileName);
                isDownloaded = true;
                Log.d(Utility.TAG, "doInBackground: " + file);


                // Registers the finished file in MediaStore with its title, MIME type and absolute
                // path so gallery apps can list it.
                ContentValues content = new ContentValues(3);
                content.put(MediaStore.Video.VideoColumns.TITLE, fileName);
                content.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
                content.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return "Something went wrong";
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // Progress is published as a string and parsed back into the bar's integer percent.
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String message) {
            // Runs on the main thread after the background work: sets HomeActivity.onactivity,
            // hides the bar and sends a media-scan broadcast for external storage.
            HomeActivity.onactivity = true;
            progressBar.setVisibility(View.GONE);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent1.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                    getActivity().sendBroadcast(intent1);
                } else {
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    Log.d(Utility.TAG, "onPostExecute: " + message);
                }

                // Shares only when a share click started this download and the file was actually
                // written.
                if (shareAfterDownload && isDownloaded)
                    shareVideo();

            } catch (Exception e) {
                // Any exception from the broadcast or share still leaves the progress bar hidden.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
