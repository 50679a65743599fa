// Stand-in for the StartApp SDK AdEventListener (ad service is not rebuilt): the two callbacks the app implements.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
