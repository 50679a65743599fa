// Stand-in for Facebook Audience Network AdSize (ad service is not rebuilt): the one size the app asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
