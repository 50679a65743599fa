// Stand-in for the Millennial Media SDK MMSDK (ad service is not rebuilt): initialize does nothing.
package com.millennialmedia;

import android.app.Activity;

public class MMSDK {

    public static void initialize(Activity activity) {
    }
}
