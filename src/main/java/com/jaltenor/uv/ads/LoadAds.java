/*
 * Lazily created single instance that holds one interstitial ad built on the application context,
 * so no activity is kept alive by it. The first ad is requested at creation, and each time an ad
 * is shown the next one is requested at once.
 */
package com.jaltenor.uv.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/** Keeps one full-screen ad loaded for the app and shows it now and then. */
public class LoadAds {
    private static LoadAds instance;
    private final InterstitialAd interstitialAd;
    private final Random random = new Random();

    private LoadAds(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static LoadAds getInstance(Context context) {
        // The first caller's context is used; every later call returns the same instance.
        if (instance == null) {
            instance = new LoadAds(context);
        }
        return instance;
    }

    /** Shows the loaded ad about once in every {@code oneIn} calls. */
    public void showFullAdRandom(int oneIn) {
        // Example: with oneIn = 3, nextInt(3) returns 0 one time in three. oneIn must be positive
        // or nextInt throws. If the ad has not finished loading, nothing is shown and nothing new
        // is requested.
        if (random.nextInt(oneIn) == 0 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
