// Stand-in for Facebook Audience Network AdView (ad service is not rebuilt): a view that shows nothing and never loads an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stays GONE, so the ad slot takes no space. loadAd neither loads nor fails: the app's ad
 * rotation (StartApp, then Facebook, then Millennial Media, then StartApp again) moves on only
 * through error callbacks, and the StartApp and Millennial Media stand-ins always fail, so an
 * error here would loop the rotation forever. The rotation therefore ends at this blank view.
 */
public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd() {
    }

    public void setAdListener(AdListener adListener) {
        // No ad ever loads or fails, so the listener is never called.
    }
}
