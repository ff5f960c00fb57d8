// Stand-in for the Facebook SDK's profile picture (a sign-in service that cannot start here): an empty frame.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the SDK loads this user's picture.
     */
    public void setProfileId(String profileId) {
    }
}
