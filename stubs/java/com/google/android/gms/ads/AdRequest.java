package com.google.android.gms.ads;

/**
 * Stand-in for AdMob, which the registry does not serve: a request for an ad, with nothing in it.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
