/*
 * Simple XML mapping for a "Root" element with one optional startURL child; unknown elements are
 * ignored and a missing startURL stays empty.
 */
package com.pelsavia.api.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Root", strict = false)
public class StartXmlRoot {

    @Element(required = false)
    String startURL = "";

    public String getStartURL() {
        return startURL;
    }

    public void setStartURL(String startURL) {
        this.startURL = startURL;
    }
}
