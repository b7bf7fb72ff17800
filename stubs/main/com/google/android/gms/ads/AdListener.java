// Stand-in for Google Mobile Ads: no network, never paid content.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
