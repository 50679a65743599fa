// Stand-in for the Millennial Media SDK MMException (ad service is not rebuilt): the checked exception InlineAd.createInstance declares.
package com.millennialmedia;

public class MMException extends Exception {
}
