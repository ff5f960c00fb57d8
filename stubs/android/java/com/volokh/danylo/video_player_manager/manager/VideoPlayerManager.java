// Stand-in for the video-player-manager library (not served by the registries here): the type the app names.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;

public interface VideoPlayerManager<T extends MetaData> {
}
