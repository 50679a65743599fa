/*
 * Holds one broadcast's details and derives its playback, live-stream and thumbnail addresses from
 * the broadcast id. An instance is built either from an id, description and view count, or by
 * reading a JSON object field by field. Feed, FeedActivity and FeedActor copy its getters when a
 * feed entry is made from a broadcast.
 */
package com.pelsavia.api.models;

import com.pelsavia.utils.Util;

import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.settings.ApplicationSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class Broadcast {

    //data fields
    private int bid;
    private int totalViews;
    private String description;
    private boolean isLive;
    private String city;
    private String country;
    private String length;
    private String videoLength;
    private String timeAgo;
    private long facebookId;
    private long creatorId;
    private String creatorName;

    /**
     * Only id, description and views are set here. Every other field keeps its default, so
     * getLength, getCity and the creator getters return null and isLive returns false.
     */
    public Broadcast(int bid,String description,int totalViews){
        this.bid = bid;
        this.description = description;
        this.totalViews = totalViews;
    }

    /**
     * Each key is optional and falls back to 0, false or null. A JSONException from a key of the
     * wrong type stops parsing there, leaving that field and all later ones, videoLength included,
     * at their defaults.
     */
    public Broadcast(JSONObject obj) {
        try {
            bid = obj.has("bid") ? obj.getInt("bid") : 0;
            description = obj.has("description") ? obj.getString("description") : null;
            totalViews = obj.has("totalViews") ? obj.getInt("totalViews") : 0;
            isLive = obj.has("isLive") ? obj.getBoolean("isLive") : false;
            city = obj.has("city") ? obj.getString("city") : null;
            country = obj.has("country") ? obj.getString("country") : null;
            length = obj.has("length") ? obj.getString("length") : null;
            timeAgo = obj.has("timeAgo") ? obj.getString("timeAgo") : null;
            facebookId = obj.has("broadcasterFBID") ? obj.getLong("broadcasterFBID") : 0;
            creatorId =  obj.has("broadcasterID") ? obj.getLong("broadcasterID") : 0;
            creatorName = obj.has("broadcasterName") ? obj.getString("broadcasterName") : null;
            // Runs last because it needs length; a missing "length" passes null to
            // Util.getVideoTime.
            videoLength = Util.getVideoTime(length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTotalViews() {
        return totalViews;
    }
    public int getBid() {
        return bid;
    }
    public String getDescription(){
        return description;
    }
    public String getCountry(){return country;}
    public String getCity(){return city;}
    public String getLength(){
        return videoLength;
    }
    public String getTimeAgo(){return timeAgo;}
    public boolean isLive(){return isLive;}
    public long getFacebookId(){return facebookId;}
    /**
     * The address is the streams base plus the bid and ".mp4", so bid 42 ends in "42.mp4".
     */
    public String getVideosUrl(){
        String fsUrl = "http://media.example/streams/";
        String returnString = fsUrl+bid+".mp4";
        return returnString;
    }
    /**
     * The server address is read from application settings on every call, so a changed setting
     * applies to the next URL. For bid 42 the path on port 8134 ends in "fcevent/42_live.m3u8".
     */
    public String getLiveUrl(){
        String fsUrl = "http://" + ApplicationSettings.getInstance(CamraApplication.getInstance()).getLiveServerAddress() + ":8134/hls-live/appHTTP/_definst_/fcevent/";
        String fsUrlFinal ="_live.m3u8";
        String returnUrl = fsUrl+bid+fsUrlFinal;
        return returnUrl;
    }
    public String getThumbsUrl(){
        String fsUrl = "http://media.example/capture/";
        String returnString = fsUrl+getBid()+".jpg";
        return returnString;
    }
    public String getCreatorName(){return creatorName;}
    public long getCreatorId(){return creatorId;}
}
