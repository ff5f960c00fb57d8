package com.jaltenor.uv.model;

/**
 * A video the user keeps: a liked video from the app's backend, or a file in the download folder
 * (then path and video_url name the local file).
 */
public class DownloadData extends UploaData {
}
