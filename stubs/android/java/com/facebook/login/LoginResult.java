// Stand-in for the Facebook SDK (a sign-in service that cannot start here).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public AccessToken getAccessToken() {
        // Null here; the SDK gives the new token.
        return null;
    }
}
