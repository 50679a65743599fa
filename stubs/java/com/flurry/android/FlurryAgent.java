// Stand-in for the Flurry analytics FlurryAgent (analytics service is not rebuilt, the SDK is not served): init does nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }
}
