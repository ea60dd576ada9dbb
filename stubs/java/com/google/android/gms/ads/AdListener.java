package com.google.android.gms.ads;

/**
 * Stand-in for AdMob, which the registry does not serve: what hears an interstitial's load and
 * close.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
