// Small replacement for multiimagechooserV2 ImageFetcher (the library is not served): the app only creates one and never uses it.
package com.forgottensystems.multiimagechooserV2;

public class ImageFetcher {
}
