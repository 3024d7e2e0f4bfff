/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads): an ad service is not rebuilt
 * here. This plain replacement lets the app's code run and never loads an ad.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
