/*
 * Wraps one feed entry as an activity plus the broadcast it concerns. The entry is built either
 * from a server JSON object or from a Broadcast, and media addresses are made from the actor's
 * bid.
 */
package com.pelsavia.api.models;

import java.io.Serializable;

import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.settings.ApplicationSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed implements Serializable {

	public FeedActivity activity;
	public FeedActor actObj;

	/**
	 * Both "activity" and "actObject" are required. If either is missing, the exception is logged
	 * and the fields it would fill stay null. The activity is parsed first because its type
	 * decides which key FeedActor reads the broadcaster name from.
	 */
	public Feed(JSONObject root){

		try {
			JSONObject activityObj = root.getJSONObject("activity");
			JSONObject actorObj = root.getJSONObject("actObject");
			this.activity = new FeedActivity(activityObj);
			this.actObj = new FeedActor(actorObj,activity.getType());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public Feed(Broadcast broadcast){
		try{
			this.activity = new FeedActivity(broadcast);
			this.actObj = new FeedActor(broadcast);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * These three builders need actObj to be set, since each reads its bid.
	 */
	public String getVideosUrl(){
		String fsUrl = "http://media.example/streams/";
		String returnString = fsUrl+actObj.getBid()+".mp4";
		return returnString;
	}
	public String getLiveUrl(){
		String fsUrl = "http://" + ApplicationSettings.getInstance(CamraApplication.getInstance()).getLiveServerAddress() + ":8134/hls-live/appHTTP/_definst_/fcevent/";
		String fsUrlFinal ="_live.m3u8";
		String returnUrl = fsUrl+actObj.getBid()+fsUrlFinal;
		return returnUrl;
	}
	public String getThumbsUrl(){
		String fsUrl = "http://media.example/capture/";
		String returnString = fsUrl+actObj.getBid()+".jpg";
		return returnString;
	}

}
