// Small replacement for multiimagechooserV2 File (the library is not served): a picked gallery item as the app's callers read it.
package com.forgottensystems.multiimagechooserV2;

import java.io.Serializable;

/** Serializable, as a list of these travels in the chooser's result intent. */
public class File implements Serializable {

    public int id;
    public String path;
    public boolean isVideo;
    public boolean isChecked;

    public File() {
    }

    public File(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }
}
