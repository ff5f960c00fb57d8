/*
 * A TextView that always renders in the roboto.regular.ttf asset font, whichever constructor
 * layout inflation or code uses.
 */
package com.jaltenor.uv.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        // createFromAsset reads the asset on every construction and throws if the file is missing
        // from assets, which fails inflation of the layout.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto.regular.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto.regular.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto.regular.ttf"));
    }

    /**
     * Adds nothing to the inherited drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
