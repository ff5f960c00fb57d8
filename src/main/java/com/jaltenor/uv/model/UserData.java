package com.jaltenor.uv.model;

/**
 * One video of the feed server's hashtag or user lists. Its setters fill the matching Infodata
 * fields, so a page fragment can play it as any other feed video.
 */
public class UserData extends Infodata {
    private String shareurl;

    public void setUservideo(String uservideo) {
        setPath(uservideo);
    }

    public void setUserimage(String userimage) {
        setUserImage(userimage);
    }

    public void setMusictitlte(String musictitle) {
        setMusictitle(musictitle);
    }

    public void setCaption(String caption) {
        setHashtag(caption);
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }
}
