// Stand-in for Facebook Audience Network AdError (ad service is not rebuilt): the type AdListener.onError names.
package com.facebook.ads;

public class AdError {
}
