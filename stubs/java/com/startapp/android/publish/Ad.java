// Stand-in for the StartApp SDK Ad (ad service is not rebuilt): the type the AdEventListener callbacks name.
package com.startapp.android.publish;

public abstract class Ad {
}
