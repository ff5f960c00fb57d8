/*
 * Liked-videos tab: a three-column grid of the signed-in user's liked videos, fetched again on
 * every resume. The request carries the user id and token as JSON encrypted with CryptLib. Each
 * row of the decrypted info array becomes a DownloadData in likedVideos, the list the
 * DownloadAdapter shows. A tap hands that list and the tapped index to OfflineVideoActivity.
 * Positions unliked in the player are dropped at once on resume, before the reload replaces the
 * whole list.
 */
package com.jaltenor.uv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.Activity.OfflineVideoActivity;
import com.jaltenor.uv.Adapter.DownloadAdapter;
import com.jaltenor.uv.R;
import com.jaltenor.uv.model.DownloadData;
import com.jaltenor.uv.retrofit.ApiService;
import com.jaltenor.uv.retrofit.RestApi;
import com.jaltenor.uv.security.CryptLib;
import com.jaltenor.uv.utils.MyPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's liked videos, from the backend's list_my_like_video, in a grid. */
public class DownloadFragment extends Fragment {
    /** Set after a like or unlike. The list is loaded on each resume, so it is current anyway. */
    public static boolean isUpdateLike;
    /** Positions unliked in the player: they leave the list on the next resume. */
    public static List<Integer> mUnlikedPositions = new ArrayList<>();
    /**
     * One final list object shared with the adapter and, after a tap, with OfflineVideoActivity;
     * it is only cleared and refilled in place.
     */
    private final ArrayList<DownloadData> likedVideos = new ArrayList<>();
    private DownloadAdapter mAdapter;
    private TextView no_video;
    private ImageView iv_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloaded_fragment, container, false);
        no_video = view.findViewById(R.id.no_video);
        iv_no_data = view.findViewById(R.id.iv_no_data);
        // This layout's pager is hidden; only the grid is used here.
        view.findViewById(R.id.viewpager1).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.header_name)).setText("Liked Videos");
        no_video.setText("No Liked Videos");
        RecyclerView album_recyclerview = view.findViewById(R.id.album_recyclerview);
        // Three columns per row.
        album_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new DownloadAdapter(getActivity(), likedVideos, this);
        album_recyclerview.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mUnlikedPositions.isEmpty()) {
            // Removing from the highest index down keeps the lower indices valid. Example: with
            // unliked [1, 3] in a list of 5, index 3 goes first and then 1. In ascending order,
            // removing 1 first would shift the old index 3 to 2, and the wrong video would be
            // removed.
            Collections.sort(mUnlikedPositions, Collections.reverseOrder());
            for (int position : mUnlikedPositions) {
                // Positions past the end, for example from a list that has since shrunk, are
                // skipped.
                if (position < likedVideos.size()) {
                    likedVideos.remove(position);
                }
            }
            // Cleared so the same positions are not removed again on the next resume.
            mUnlikedPositions.clear();
            showList();
        }
        // Loaded each time the tab is shown: likes, a sign-in or a log out may have changed it.
        loadLikedVideos();
    }

    /**
     * Passes likedVideos through the static setter; the "path" extra carries the tapped index as
     * the start page.
     */
    public void offlineactivity(int position) {
        OfflineVideoActivity.setdownloadData(likedVideos);
        Intent intent = new Intent(getActivity(), OfflineVideoActivity.class);
        intent.putExtra("path", position);
        startActivity(intent);
    }

    /**
     * Redraws the grid and shows the empty-state text and image only when the list is empty.
     */
    private void showList() {
        mAdapter.notifyDataSetChanged();
        no_video.setVisibility(likedVideos.isEmpty() ? View.VISIBLE : View.GONE);
        iv_no_data.setVisibility(likedVideos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadLikedVideos() {
        String userId = MyPreference.getUserId(getActivity());
        // An empty id means no signed-in user: no request is sent and the grid is emptied, so the
        // tab is blank after a log out.
        if (userId.isEmpty()) {
            likedVideos.clear();
            showList();
            return;
        }
        try {
            // The same instance encrypts the request and decrypts the reply in the callback.
            CryptLib cryptLib = new CryptLib();
            JSONObject request = new JSONObject();
            request.put("user_id", userId);
            request.put("user_token", MyPreference.getUserToken(getActivity()));
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"),
                    cryptLib.encryptPlainTextWithRandomIV(request.toString(), "YOUR_ENCRYPTION_KEY"));
            RestApi.getClient().create(ApiService.class).getLikeVideo(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject answer = new JSONObject(cryptLib.decryptCipherTextWithRandomIV(response.body().string(), "YOUR_ENCRYPTION_KEY"));
                        // Any status other than 1 shows msg and leaves the current list unchanged.
                        if (answer.getInt("status_code") != 1) {
                            Toast.makeText(getContext(), answer.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONArray rows = answer.getJSONArray("info");
                        // Cleared only after a good reply, so a status error keeps what was
                        // already shown.
                        likedVideos.clear();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            DownloadData data = new DownloadData();
                            data.setVideo_auto_id(row.getString("video_auto_id"));
                            data.setVideo_title(row.getString("video_title"));
                            // thumb_url is always set here, so DownloadAdapter loads this URL and
                            // not the path.
                            data.setThumb_url(row.getString("video_thumb_url"));
                            data.setVideo_url(row.getString("video_url"));
                            // For liked videos, path holds the remote video URL, not a file on the
                            // device.
                            data.setPath(row.getString("video_url"));
                            data.setVideo_total_views(row.getString("video_total_views"));
                            data.setVideo_total_downloads(row.getString("video_total_downloads"));
                            data.setDisplay_name(row.getString("display_name"));
                            data.setProfile_pic(row.getString("profile_pic"));
                            data.setLike_by_me(row.getString("like_by_me"));
                            likedVideos.add(data);
                        }
                        // Drawn once, after all rows have been added.
                        showList();
                    } catch (Exception e) {
                        // A reply that can't be decrypted or parsed, including a null body from an
                        // error status, is only logged and no toast is shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Covers network errors and calls that could not be completed; the list is
                    // left as it was.
                    Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
