// Stand-in for Google Mobile Ads (not served by the registries here; no ad service is reached): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
