package com.google.ads;

import android.app.Activity;

/** Stand-in for the ad SDK's banner: ads are a service that is not rebuilt here, so it shows nothing. */
public class AdView {

    public AdView(Activity activity, AdSize size, String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
