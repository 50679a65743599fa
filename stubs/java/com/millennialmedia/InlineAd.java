// Stand-in for the Millennial Media SDK InlineAd (ad service is not rebuilt): every request reports "no ad".
package com.millennialmedia;

import android.view.ViewGroup;

public class InlineAd {

    private InlineListener mListener;

    private InlineAd() {
    }

    /** Nothing is ever added to the container, as no ad ever loads. */
    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        return new InlineAd();
    }

    public void setListener(InlineListener listener) {
        mListener = listener;
    }

    /** There is no ad service: the listener is told at once that the request failed. */
    public void request(InlineAdMetadata metadata) {
        mListener.onRequestFailed(this, new InlineErrorStatus("no ad: Millennial Media is not available"));
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class InlineAdMetadata {

        public InlineAdMetadata setAdSize(AdSize adSize) {
            return this;
        }
    }

    public enum AdSize {
        BANNER
    }

    public static class InlineErrorStatus {

        private final String mDescription;

        InlineErrorStatus(String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }
}
