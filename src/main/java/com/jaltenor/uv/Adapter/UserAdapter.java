/*
 * Lists UserData uploads as thumbnail rows, with a spinner row for any item whose type is not 1. A
 * tapped row's adapter position goes to either a MyUploadFragment or a SearchdataActivity,
 * depending on which constructor built the adapter. Each bind shows the item's thumbnail through
 * Glide, hides the row's video player and attaches a player listener. When a video is prepared,
 * the player is shown and the thumbnail fades and then disappears; when the video completes, the
 * thumbnail comes back. add and addAll append to the caller's list with one insert notification
 * per item.
 */
package com.jaltenor.uv.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltenor.uv.Activity.SearchdataActivity;
import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.MyUploadFragment;
import com.jaltenor.uv.model.UserData;
import com.jaltenor.uv.utils.Utility;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both constructors assign the caller's list here, so add and addAll append to that same list.
     */
    public ArrayList<UserData> VideoList = new ArrayList<UserData>();
    private String[] VideoValues;
    private String path;
    private Activity context;
    MyUploadFragment myUploadFragment;
    private SearchdataActivity searchdataActivity;
    private boolean fromSearch;
    /**
     * Overwritten on each bind, so it holds the item bound last, not the item of any given row.
     */
    UserData userData;

    private Handler handler = new Handler();

    private boolean isLoading;
    private boolean loading;


    /**
     * fromSearch stays false, so clicks go to myUploadFragment.
     */
    public UserAdapter(Activity context, ArrayList<UserData> VideoList, MyUploadFragment myUploadFragment) {
        this.VideoList = VideoList;
        this.context = context;
        this.myUploadFragment = myUploadFragment;
        notifyDataSetChanged();
        isLoading = false;
        Log.d(Utility.TAG, "DownloadAdapter123: " + VideoList.size());


    }

    /**
     * Pass fromSearch as true here: this constructor never sets myUploadFragment, and clicks use it
     * when fromSearch is false.
     */
    public UserAdapter(SearchdataActivity context, ArrayList<UserData> VideoList, SearchdataActivity searchdataActivity, boolean fromSearch) {
        this.VideoList = VideoList;
        this.context = context;
        this.searchdataActivity = searchdataActivity;
        this.fromSearch = fromSearch;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        public VideoPlayerView tvVideoListingThumbnail;
        private ImageView vid_thumb;
        public VideoPlayerView icon_like_main;

        public ViewHolder(View itemView) {
            super(itemView);


            // vid_thumb shows the still thumbnail. video_view is the player that takes its place
            // once a video is prepared.
            vid_thumb = itemView.findViewById(R.id.vid_thumb);
            tvVideoListingThumbnail = itemView.findViewById(R.id.video_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromSearch) {
                        searchdataActivity.nextuseractivity(getAdapterPosition());
                    } else {
                        myUploadFragment.nextuseractivity(getAdapterPosition());
                    }
                    Log.d(Utility.TAG, "onClick: " + getAdapterPosition());

                }
            });


        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 1 items get the download_layout row. Any other type gets the spinner row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.download_layout, parent, false);
            vh = new ViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserAdapter.ProgressViewHolder) {
            ((UserAdapter.ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else if (holder instanceof UserAdapter.ViewHolder) {
            final UserAdapter.ViewHolder viewHolder = (UserAdapter.ViewHolder) holder;

            userData = VideoList.get(position);

            // Holders are recycled, so each bind first resets to the still thumbnail and hides any
            // player a previous item left visible.
            viewHolder.tvVideoListingThumbnail.setVisibility(View.GONE);
            viewHolder.vid_thumb.setVisibility(View.VISIBLE);
            // override(250, 250) decodes the image at 250x250 pixels, and the placeholder shows
            // until the image loads.
            Glide.with(context)
                    .load(VideoList.get(position).getThumnail())
                    .apply(new RequestOptions().override(250, 250)
                            .placeholder(R.drawable.placeholder_img))
                    .into(viewHolder.vid_thumb);

            // Returning false leaves the touch unconsumed, so the click listener set in ViewHolder
            // still receives taps.
            viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });


            // Nothing in this adapter starts playback. These callbacks only react to player events
            // on video_view.
            viewHolder.tvVideoListingThumbnail.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                @Override
                public void onVideoSizeChangedMainThread(int width, int height) {
                }

                @Override
                public void onVideoPreparedMainThread() {
                    // Dims the thumbnail from full opacity to 30% over 600 ms, then raises it back
                    // over another 600 ms, 1200 ms in all. Only after that is it hidden.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.vid_thumb, "alpha", 1.0f, 0.3f);

                    animator.setDuration(600);

                    ObjectAnimator txtanimator = ObjectAnimator.ofFloat(viewHolder.vid_thumb, "alpha", 0.3f, 1.0f);

                    txtanimator.setDuration(600);

                    AnimatorSet set = new AnimatorSet();

                    // after() makes the fade-up wait until the fade-down has finished.
                    set.play(txtanimator).after(animator);

                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // The thumbnail's alpha is back at 1.0 when it is hidden, so a later
                            // completion shows it fully opaque.
                            viewHolder.vid_thumb.setVisibility(View.GONE);

                        }
                    });

                    set.start();

                    // The player is shown at the start of the 1200 ms, while the thumbnail is
                    // still visible and dimming.
                    viewHolder.tvVideoListingThumbnail.setVisibility(View.VISIBLE);

                }

                @Override
                public void onVideoCompletionMainThread() {

                    // Completion returns the row to its bound state: thumbnail shown, player
                    // hidden.
                    viewHolder.vid_thumb.setVisibility(View.VISIBLE);
                    viewHolder.tvVideoListingThumbnail.setVisibility(View.GONE);
                }

                @Override
                public void onErrorMainThread(int what, int extra) {
                    // On an error the player is shown, and the thumbnail keeps whatever visibility
                    // it had.
                    viewHolder.tvVideoListingThumbnail.setVisibility(View.VISIBLE);

                }

                @Override
                public void onBufferingUpdateMainThread(int percent) {
                }

                @Override
                public void onVideoStoppedMainThread() {

                    viewHolder.tvVideoListingThumbnail.setVisibility(View.VISIBLE);

                }
            });


        }

    }

    public ArrayList<UserData> getArrylist() {
        return VideoList;
    }

    public void addAll(List<UserData> lst) {
        // Sends one notification per item rather than one per batch.
        for (UserData result : lst) {
            add(result);
        }
    }

    public void add(UserData r) {
        VideoList.add(r);
        // Each insert is reported at the new last index. For example, adding to a 4-item list
        // reports position 4.
        notifyItemInserted(VideoList.size() - 1);
    }


    @Override
    public int getItemCount() {
        Log.d("TAG", "getItemCount:size " + VideoList.size());
        return VideoList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Items show the video row only when getType() returns 1.
        return VideoList.get(position).getType();
    }
}
