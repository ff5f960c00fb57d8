package com.jaltenor.uv.model;

import java.io.Serializable;

/**
 * One video of the app's backend, as its video lists give it. A row without a like state reads as
 * not liked.
 */
public class UploaData implements Serializable {
    private String video_auto_id;
    private String video_title;
    private String video_url;
    private String thumb_url;
    private String path;
    private String video_total_views;
    private String video_total_downloads;
    private String display_name = "";
    private String profile_pic;
    private String like_by_me = "0";

    public String getVideo_auto_id() {
        return video_auto_id;
    }

    public void setVideo_auto_id(String video_auto_id) {
        this.video_auto_id = video_auto_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideo_total_views() {
        return video_total_views;
    }

    public void setVideo_total_views(String video_total_views) {
        this.video_total_views = video_total_views;
    }

    public String getVideo_total_downloads() {
        return video_total_downloads;
    }

    public void setVideo_total_downloads(String video_total_downloads) {
        this.video_total_downloads = video_total_downloads;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getLike_by_me() {
        return like_by_me;
    }

    public void setLike_by_me(String like_by_me) {
        this.like_by_me = like_by_me;
    }
}
