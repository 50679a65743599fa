// Stand-in for the StartApp SDK StartAppAd (ad service is not rebuilt): every load reports "no ad".
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    /** There is no ad service: the listener is told at once that no ad was received. */
    public void loadAd(AdEventListener listener) {
        listener.onFailedToReceiveAd(this);
    }
}
