// Stand-in for the Facebook SDK (a sign-in service that cannot start here): there is no profile.
package com.facebook;

public class Profile {
    public static Profile getCurrentProfile() {
        return null;
    }
}
