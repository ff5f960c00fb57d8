/*
 * RecyclerView adapter for a grid of video thumbnails, shared by three owners. The constructor
 * that was used decides which owner receives taps. Each cell loads its image with Glide. The
 * adapter keeps the owner's list rather than a copy, so the owner changes that list and then calls
 * notifyDataSetChanged.
 */
package com.jaltenor.uv.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.DownloadFragment;
import com.jaltenor.uv.fragment.MyUploadFragment;
import com.jaltenor.uv.fragment.StorageDownloadFragement;
import com.jaltenor.uv.model.UploaData;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of video thumbnails: uploaded videos, liked videos or downloaded files. A tap hands the
 * position to the owner's offlineactivity.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    private final Activity context;
    /**
     * The wildcard lets lists of UploaData subtypes such as DownloadData fit.
     */
    private final List<? extends UploaData> videoList;
    /**
     * Only the owner passed to the constructor that ran is set; the other two stay null.
     */
    private MyUploadFragment myUploadFragment;
    private StorageDownloadFragement storageDownloadFragement;
    private DownloadFragment downloadFragment;

    public DownloadAdapter(Activity context, MyUploadFragment myUploadFragment, ArrayList<UploaData> videoList, boolean upload) {
        this.context = context;
        this.myUploadFragment = myUploadFragment;
        this.videoList = videoList;
    }

    public DownloadAdapter(Activity context, ArrayList<? extends UploaData> videoList, StorageDownloadFragement storageDownloadFragement) {
        this.context = context;
        this.videoList = videoList;
        this.storageDownloadFragement = storageDownloadFragement;
    }

    public DownloadAdapter(Activity context, ArrayList<? extends UploaData> videoList, DownloadFragment downloadFragment) {
        this.context = context;
        this.videoList = videoList;
        this.downloadFragment = downloadFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UploaData data = videoList.get(position);
        // A downloaded file has no thumbnail URL: Glide takes a frame of the local video.
        String thumbnail = data.getThumb_url() != null ? data.getThumb_url() : data.getPath();
        // override(250, 250) decodes the image at 250×250 px instead of full size, and
        // placeholder_img shows until it arrives.
        Glide.with(context)
                .load(thumbnail)
                .apply(new RequestOptions().override(250, 250).placeholder(R.drawable.placeholder_img))
                .into(holder.vid_thumb);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView vid_thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            vid_thumb = itemView.findViewById(R.id.vid_thumb);
            itemView.setOnClickListener(v -> {
                // Read at tap time, so it follows moves since binding; it is
                // RecyclerView.NO_POSITION (−1) while the item is being removed.
                int position = getAdapterPosition();
                // Checked in a fixed order; when neither of the first two owners is set, the tap
                // goes to the DownloadFragment owner.
                if (myUploadFragment != null) {
                    myUploadFragment.offlineactivity(position);
                } else if (storageDownloadFragement != null) {
                    storageDownloadFragement.offlineactivity(position);
                } else {
                    downloadFragment.offlineactivity(position);
                }
            });
        }
    }
}
