// Stand-in for the AppsFlyer SDK AppsFlyerLib (tracking service is not rebuilt): events are dropped.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }
}
