/*
 * Reads a page's id and name from a JSON object, defaulting to 0 and null when a key is absent.
 */
package com.pelsavia.api.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPage {

    private long mPageId;
    private String mPageName;

    public FacebookPage(JSONObject obj) {
        try {
            mPageId = obj.has("id") ? obj.getLong("id") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A separate try means a bad id value does not stop the name from being read.
        try {
            mPageName = obj.has("name") ? obj.getString("name") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getmPageId() {
        return mPageId;
    }

    public String getmPageName() {
        return mPageName;
    }

}
