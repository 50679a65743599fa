/*
 * Holds the broadcast side of a feed entry: location, view and like counts, live and follow flags,
 * and the broadcaster. It is filled from JSON or from a Broadcast. The activity type passed in by
 * Feed decides which key supplies the broadcaster name. getLength returns a display length derived
 * from the raw "length" string.
 */
package com.pelsavia.api.models;

import com.pelsavia.utils.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedActor implements Serializable {

    private boolean isLive;
    private String city;
    private String description;
    private String country;
    private String locationStr;
    private int guestLiveViews;
    private int totalViews;
    private int likes;
    /**
     * Raw length string from the server; only the derived videoLength is returned by getLength.
     */
    private String length;
    private String videoLength;
    private long broadcasterID;
    private long broadcasterFacebookID;
    private String broadcasterName;
    private String locationfacebookID;
    private int bid;
    private String timeAgo;
    private String taggedFriends;
    private boolean featured;
    private boolean isFollowed;

    /**
     * Every key is optional, with a 0, false or null default. A JSONException stops parsing at
     * that key, so later fields, including videoLength and broadcasterName, keep their defaults.
     * For type 5 the name comes from "userName", so {"userName":"host","broadcasterName":"other"}
     * gives "host".
     */
    FeedActor(JSONObject object, int type) {
        try {
            locationfacebookID = object.has("locationFBID") ? object.getString("locationFBID") : null;
            isLive = object.has("isLive") ? object.getBoolean("isLive") : false;
            taggedFriends = object.has("taggedFriends") ? object.getString("taggedFriends") : null;
            featured = object.has("featured") ? object.getBoolean("featured") : false;
            city = object.has("city") ? object.getString("city") : null;
            description = object.has("description") ? object.getString("description") : null;
            country = object.has("country") ? object.getString("country") : null;
            locationStr = object.has("locationStr") ? object.getString("locationStr") : null;
            guestLiveViews = object.has("guestLiveViews") ? object.getInt("guestLiveViews") : 0;
            totalViews = object.has("totalViews") ? object.getInt("totalViews") : 0;
            likes = object.has("likeCount") ? object.getInt("likeCount") : 0;
            length = object.has("length") ? object.getString("length") : null;
            broadcasterID = object.has("broadcasterID") ? object.getLong("broadcasterID") : 0;
            bid = object.has("bid") ? object.getInt("bid") : 0;
            timeAgo = object.has("timeAgo") ? object.getString("timeAgo") : null;
            isFollowed = object.has("isFollowing") ? object.getBoolean("isFollowing") : false;
            broadcasterFacebookID = object.has("broadcasterFBID") ? object.getLong("broadcasterFBID") : 0;
            videoLength = Util.getVideoTime(length);

            // activity type 5 carries the name under "userName"
            if (type == 5)
                broadcasterName = object.has("userName") ? object.getString("userName") : null;
            else
                broadcasterName = object.has("broadcasterName") ? object.getString("broadcasterName") : null;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast's getLength is already derived, so it goes straight into videoLength and
     * length stays null. Likes start at 0 and isFollowed at true. locationStr, guestLiveViews,
     * taggedFriends, featured and locationfacebookID are not set, so getLocationString returns
     * null.
     */
    FeedActor(Broadcast broadcast){
        isLive = broadcast.isLive();
        city = broadcast.getCity();
        description = broadcast.getDescription();
        country = broadcast.getCountry();
        totalViews = broadcast.getTotalViews();
        likes = 0;
        bid = broadcast.getBid();
        timeAgo = broadcast.getTimeAgo();
        isFollowed = true;
        broadcasterFacebookID = broadcast.getFacebookId();
        videoLength = broadcast.getLength();
        broadcasterID = broadcast.getCreatorId();
        broadcasterName = broadcast.getCreatorName();

    }

    public String getCountry() {
        return country;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationString() {
        return locationStr;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public int getLikes() {
        return likes;
    }

    public String getLength() {
        return videoLength;
    }

    public long getBroadcasterID() {
        return broadcasterID;
    }

    public int getBid() {
        return bid;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public long getBroadcasterFacebookID() {
        return broadcasterFacebookID;
    }

    public String getBroadcasterName() {
        return broadcasterName;
    }

    /**
     * True for every actor built from a Broadcast; from JSON it reflects "isFollowing".
     */
    public boolean isFollowed() {
        return isFollowed;
    }
}
