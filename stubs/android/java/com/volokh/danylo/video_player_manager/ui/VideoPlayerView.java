// Stand-in for the video-player-manager library's view (not served by the registries here): a
// plain view that keeps its listeners; nothing plays in it.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends View {
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners = new ArrayList<>();

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        // Kept but never called; the library calls them on player events.
        listeners.add(listener);
    }
}
