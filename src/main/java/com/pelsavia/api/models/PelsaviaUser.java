/*
 * Reads a user's id, Facebook id and name from a JSON object, each with a 0 or null default.
 */
package com.pelsavia.api.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PelsaviaUser {

    private long mUserId;
    private long mUserFacebookId;
    private String mUserName;

    /**
     * Each field has its own try, and a failed read resets that field to its default. So a
     * non-numeric "userID" gives id 0 while the Facebook id and the name are still read.
     */
    public PelsaviaUser(JSONObject object) {
        try {
            mUserId = object.has("userID") ? object.getLong("userID") : 0;
        } catch (JSONException e) {
            mUserId = 0;
            e.printStackTrace();
        }

        try {
            mUserFacebookId = object.has("facebookID") ? object.getLong("facebookID") : 0;
        } catch (JSONException e) {
            mUserFacebookId = 0;
            e.printStackTrace();
        }

        try {
            mUserName = object.has("userName") ? object.getString("userName") : null;
        } catch (JSONException e) {
            mUserName = null;
            e.printStackTrace();
        }
    }

    public long getmUserId() {
        return mUserId;
    }

    public long getmUserFacebookId() {
        return mUserFacebookId;
    }

    public String getmUserName() {
        return mUserName;
    }

}
