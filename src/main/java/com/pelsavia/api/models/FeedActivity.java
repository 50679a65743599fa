/*
 * Records who did what in a feed entry: the activity type, the user's ids and name, and how long
 * ago it happened. It is read from JSON or copied from a Broadcast's creator.
 */
package com.pelsavia.api.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedActivity implements Serializable {
	private int type;
	private String timeAgo;
	private long userID;
	private long userFacebookID;
	private String userName;
	private int broadcasterID;

	/**
	 * A key of the wrong type stops parsing, leaving later fields, broadcasterID last, at 0 or
	 * null.
	 */
	FeedActivity(JSONObject object){

		try {
			type = object.has("activityType") ? object.getInt("activityType") : 0;
			timeAgo = object.has("timeAgo") ? object.getString("timeAgo") : null;
			userID = object.has("userID") ? object.getInt("userID") :0;
			userFacebookID = object.has("userFBID") ? object.getLong("userFBID") :0;
			userName = object.has("userName") ? object.getString("userName") :null;
			broadcasterID = object.has("broadcasterID") ? object.getInt("broadcasterID") : 0;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A broadcast always becomes type 0 with its creator as the user; broadcasterID is not set and
	 * stays 0.
	 */
	FeedActivity(Broadcast broadcast){
		type = 0;
		timeAgo = broadcast.getTimeAgo();
		userID = broadcast.getCreatorId();
		userFacebookID = broadcast.getFacebookId();
		userName = broadcast.getCreatorName();
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public String getUserName() {
		return userName;
	}

	public long getUserFacebookID() {
		return userFacebookID;
	}

	public long getUserId() {
		return userID;
	}

	public int getType() {
		return type;
	}

}
