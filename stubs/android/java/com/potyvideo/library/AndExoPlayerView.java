// Stand-in for the AndExoPlayer library's view (not served by the registries here): a view that
// hands on to a real ExoPlayer from exoplayer-core.
package com.potyvideo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

public class AndExoPlayerView extends FrameLayout {
    private final ExoPlayer player;

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new ExoPlayer.Builder(context).build();
        // A bare surface with no playback controls, unlike the library's view, which shows
        // ExoPlayer's controller.
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setVideoSurfaceView(surface);
    }

    public void setSource(String source) {
        player.setMediaItem(MediaItem.fromUri(source));
        player.prepare();
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void pausePlayer() {
        player.pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }
}
