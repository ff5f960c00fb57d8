package com.jaltenor.uv.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.jaltenor.uv.Activity.DownloadvideoActivity;
import com.jaltenor.uv.Adapter.DownloadAdapter;
import com.jaltenor.uv.R;
import com.jaltenor.uv.ads.LoadAds;
import com.jaltenor.uv.model.DownloadData;

import java.io.File;
import java.util.ArrayList;

public class StorageDownloadFragement extends Fragment {

    RecyclerView album_recyclerview;
    private RecyclerViewPager mRecyclerView;
    public static boolean isUpdateDownload;
    private LinearLayoutManager mlayout;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private TextView header_name;
    private TextView no_video;
    ImageView iv_no_data;

    //download
    String path;
    ArrayList<DownloadData> videoData = new ArrayList<>();
    DownloadAdapter mAdapter;
    GridLayoutManager mLayoutManager;
    LottieAnimationView icon_like;
    LoadAds loadAds;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloaded_fragment, container, false);
        loadAds = LoadAds.getInstance(getActivity());
        path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        no_video = view.findViewById(R.id.no_video);
        header_name = view.findViewById(R.id.header_name);
        icon_like = view.findViewById(R.id.icon_like);

        album_recyclerview = view.findViewById(R.id.album_recyclerview);
        iv_no_data = view.findViewById(R.id.iv_no_data);

        mRecyclerView = view.findViewById(R.id.viewpager1);
        mRecyclerView.setVisibility(View.GONE);
        header_name.setText("Downloaded  Videos");
        no_video.setText("No Downloaded Videos");

        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        album_recyclerview.setLayoutManager(mLayoutManager);
        album_recyclerview.setVisibility(View.VISIBLE);
    }

    public void offlineactivity(int position) {
        Intent intent = new Intent(getActivity(), DownloadvideoActivity.class);
        DownloadvideoActivity.setdownloadData(videoData);
        intent.putExtra("path",position);
        startActivity(intent);
        loadAds.showFullAdRandom(4);
    }

    private ArrayList<DownloadData> getVideos() {
        ArrayList<DownloadData> found = new ArrayList<>();
        File f = new File(path);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (int j = 0; j < files.length; j++) {
                    if (!files[j].isDirectory()) {
                        File file = files[j];
                        String type = getMimeTypeFromFilePath(file.getPath());
                        if (type != null && !type.equalsIgnoreCase("")) {
                            String ftype[] = type.split("/");
                            if (ftype[0].equalsIgnoreCase("video")) {
                                DownloadData data = new DownloadData();
                                data.setVideo_url(file.getPath());
                                data.setPath(file.getPath());
                                found.add(data);
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    public static String getMimeTypeFromFilePath(String filePath) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFilenameExtension(filePath));
    }

    public static String getFilenameExtension(String requestPath) {
        return requestPath.substring(requestPath.lastIndexOf(".") + 1);
    }


    @Override
    public void onResume() {
        super.onResume();
        new VideoTask().execute();
    }


    class VideoTask extends AsyncTask<Void, Void, ArrayList<DownloadData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (icon_like != null)
                icon_like.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<DownloadData> doInBackground(Void... voids) {
            return getVideos();
        }

        @Override
        protected void onPostExecute(ArrayList<DownloadData> found) {
            super.onPostExecute(found);
            // the list the grid reads changes on the main thread only
            videoData.clear();
            videoData.addAll(found);
            icon_like.setVisibility(View.GONE);
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    if (mAdapter == null) {
                        mAdapter = new DownloadAdapter(getActivity(), videoData, StorageDownloadFragement.this);
                        album_recyclerview.setAdapter(mAdapter);
                    } else
                        mAdapter.notifyDataSetChanged();
                });

            if (videoData.size() == 0) {
                no_video.setVisibility(View.VISIBLE);
                iv_no_data.setVisibility(View.VISIBLE);
            } else {
                no_video.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
            }
        }
    }
}
