/*
 * Reads one comment on a broadcast from a JSON object, mapping server keys such as "commentText"
 * and "posterFBID" onto fields with 0 or null defaults. Only the text, the poster name and the
 * poster Facebook id have getters.
 */
package com.pelsavia.api.models;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastComment {

    private int id;
    private int bid;
    private int posterId;
    private long posterFacebookId;
    private String posterName;
    private String comment;
    private String date;
    private String timeAgo;

    /**
     * Keys are read in order inside one try, so a key holding the wrong type stops parsing and
     * leaves that field and every later one at 0 or null.
     */
    public BroadcastComment(JSONObject root) {
        try {
            id = root.has("id") ? root.getInt("id") : 0;
            bid = root.has("broadcastID") ? root.getInt("broadcastID") : 0;
            posterId = root.has("posterID") ? root.getInt("posterID") : 0;
            posterFacebookId = root.has("posterFBID") ? root.getLong("posterFBID") : 0;
            posterName = root.has("posterName") ? root.getString("posterName") : null;
            comment = root.has("commentText") ? root.getString("commentText") : null;
            date = root.has("postDate") ? root.getString("postDate") : null;
            timeAgo = root.has("timeAgo") ? root.getString("timeAgo") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getComment() {
        return comment;
    }
    public String getPosterName() {
        return posterName;
    }
    public long getPosterFacebookId(){
        return posterFacebookId;
    }
}
