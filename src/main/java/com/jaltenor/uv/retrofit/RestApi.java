package com.jaltenor.uv.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/** The one Retrofit client of the app's backend; its answers arrive on the main thread. */
public class RestApi {
    /** The backend's base URL: the backend stub on this machine unless set otherwise. */
    public static String BASE_URL = "http://127.0.0.1:8088/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .callbackExecutor(mainThread::post)
                    .build();
        }
        return retrofit;
    }
}
