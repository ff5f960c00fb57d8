package com.jaltenor.uv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Utility {
    public static final String TAG = "UV";
    /** Scheme and host of the feed server's trending feed. */
    public static String FEED_HOST = "https://api2-t2.musical.ly";
    /** Scheme and host of the feed server's search, challenge and user calls. */
    public static String SEARCH_HOST = "https://api2-16-h2.musical.ly";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A count as shown to users: 950 stays 950, 1500 is 1.5K, 2300000 is 2.3M. */
    public static String getViews(double count) {
        if (count < 1000) {
            return String.valueOf((long) count);
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        String value = String.format(Locale.US, "%.1f", count / Math.pow(1000, exp)).replace(".0", "");
        return value + "KMBT".charAt(exp - 1);
    }

    /** Copies what a picker returned into the app's cache, so it can be sent as a file. */
    public static File copyToCache(Context context, Uri uri, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
