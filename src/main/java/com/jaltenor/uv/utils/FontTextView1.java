/*
 * A TextView that always renders in the google_sans_medium.ttf asset font, whichever constructor
 * layout inflation or code uses.
 */
package com.jaltenor.uv.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView1 extends TextView {

    public FontTextView1(Context context) {
        super(context);
        // createFromAsset reads the asset on every construction and throws if the file is missing
        // from assets, which fails inflation of the layout.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "google_sans_medium.ttf"));
    }

    public FontTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "google_sans_medium.ttf"));
    }

    public FontTextView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "google_sans_medium.ttf"));
    }

    /**
     * Adds nothing to the inherited drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
