// Stand-in for Facebook Audience Network Ad (ad service is not rebuilt): the type the AdListener callbacks name.
package com.facebook.ads;

public interface Ad {
}
