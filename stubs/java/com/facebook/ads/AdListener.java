// Stand-in for Facebook Audience Network AdListener (ad service is not rebuilt): the three callbacks the app implements.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
