// Stand-in for the video-player-manager library (not served by the registries here): the type the app names.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
