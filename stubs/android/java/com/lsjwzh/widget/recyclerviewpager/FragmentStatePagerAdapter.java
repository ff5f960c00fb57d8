// Stand-in for the RecyclerViewPager library's fragment adapter (the app used its own androidx
// copy of it): each page is a container that hosts the Fragment that getItem gives for it.
package com.lsjwzh.widget.recyclerviewpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.PageHolder> {
    private final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position, Fragment.SavedState savedState);

    public abstract void onDestroyItem(int position, Fragment fragment);

    public abstract void setActive(View rootView, int position);

    public abstract void deactivate(View rootView, int position);

    public abstract void stopPlayback(VideoPlayerManager videoPlayerManager);

    public abstract void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager);

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(container);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
    }

    @Override
    public void onViewAttachedToWindow(PageHolder holder) {
        holder.position = holder.getAdapterPosition();
        // Always passes null, so a page's fragment starts fresh each time; the library passes the
        // state it saved when that page was detached.
        holder.fragment = getItem(holder.position, null);
        fragmentManager.beginTransaction().replace(holder.itemView.getId(), holder.fragment).commitNowAllowingStateLoss();
        setActive(holder.itemView, holder.position);
    }

    @Override
    public void onViewDetachedFromWindow(PageHolder holder) {
        if (holder.fragment != null) {
            deactivate(holder.itemView, holder.position);
            // Removed without saving its state first; the library saves it here for the next
            // getItem of this position.
            fragmentManager.beginTransaction().remove(holder.fragment).commitNowAllowingStateLoss();
            onDestroyItem(holder.position, holder.fragment);
            holder.fragment = null;
        }
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        Fragment fragment;
        int position;

        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
