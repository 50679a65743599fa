/*
 * Sends a createNewBroadcast call to the Pelsavia API in the background, with parameter values
 * fixed in getUrlString. doInBackground builds the URL through PelsaviaUrlGenerator, issues a GET
 * and discards the reply. The task reports nothing to any caller, and onPostExecute only runs the
 * default behaviour.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.utils.Helper;

public class PelsaviaCreateBroadcast extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private Media mMedia;
	
	public PelsaviaCreateBroadcast(Context c) {
		mContext = c;
		
	}

	@Override
	protected Void doInBackground(Void... params) {

		PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, getUrlString());
        PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Builds the createNewBroadcast query; the privacy parameter is only
	 * sent for non-public broadcasts.
	 */
	private String getUrlString() {
		String returnString = null;
		// Each string is a ready "name=value" pair, and the pairs are joined with "&". Values go
		// in as written, so locationStr keeps its spaces and comma, since this method encodes
		// nothing.
		String funName = "createNewBroadcast?";
		String broadcasterId = "broadcasterID=57";
		String description = "bDescription=test";
		String tags = "bTags=tag";
		String orientation = "orientation=false";
		String extraParams = "extraParams=null";
		String locationId = "locationID=106371992735156";
		String locationLat = "locationLat=32.079729";
		String locationLon = "locationLon=34.781719";
		String locationStr = "locationStr=Tel Aviv, Israel";
		String country = "country=Israel";
		String city = "city=Tel Aviv";
		String bitrate = "bitrate=356";
		String privacy = "bPrivacy=4";
		String jsonCallback = "jsonCallback=callback?";
		String ampersand = "&";
		// isPublic is read when doInBackground runs, not when the task is built, so its value at
		// execute time decides whether bPrivacy goes in, placed just before jsonCallback.
		if (Helper.getInstance().isPublic) {
			returnString = funName + broadcasterId + ampersand + description + ampersand + tags + ampersand + orientation + ampersand + extraParams + ampersand +
					 locationId + ampersand + locationLat + ampersand + locationLon + ampersand + locationStr + ampersand + country + ampersand + city + ampersand + bitrate + ampersand + jsonCallback;
		} else {
			returnString = funName + broadcasterId + ampersand + description + ampersand + tags + ampersand + orientation + ampersand + extraParams + ampersand +
					 locationId + ampersand + locationLat + ampersand + locationLon + ampersand + locationStr + ampersand + country + ampersand + city + ampersand + bitrate + ampersand + privacy + ampersand + jsonCallback;
		}
		return returnString;
	}

}
