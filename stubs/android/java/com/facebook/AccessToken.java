// Stand-in for the Facebook SDK (a sign-in service that cannot start here): nobody is ever signed in.
package com.facebook;

public class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        // Fixed here; the SDK compares the expiry with now.
        return true;
    }
}
