// Stand-in for Google Mobile Ads' banner (not served by the registries here; no ad service is
// reached): loadAd ends without an ad, so the listener never hears onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Dropped; the SDK reports ad events to it.
     */
    public void setAdListener(AdListener listener) {
    }
}
