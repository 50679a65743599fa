// Stand-in for the Facebook SDK 3.x Request (Graph service is not rebuilt): only the members FacebookUtil uses.
// It answers from the stand-in's settings (see Session): GET "me" and "me/accounts"; POST "<id>/feed" is
// kept in those settings under "posts" (a JSON array of {"to","message","link","id"}).
package com.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	static final String KEY_POSTS = "posts";

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters != null ? parameters : new Bundle();
		mHttpMethod = httpMethod;
	}

	public Response executeAndWait() {
		if (mSession == null || !mSession.isOpened()) {
			return new Response(null);
		}
		SharedPreferences settings = mSession.getSettings();
		try {
			JSONObject result = null;
			if (mHttpMethod == HttpMethod.GET && mGraphPath.equals("me")) {
				result = new JSONObject();
				result.put("id", settings.getString(Session.KEY_ID, Session.DEFAULT_ID));
				result.put("name", settings.getString(Session.KEY_NAME, Session.DEFAULT_NAME));
			} else if (mHttpMethod == HttpMethod.GET && mGraphPath.equals("me/accounts")) {
				result = new JSONObject();
				result.put("data", new JSONArray(settings.getString(Session.KEY_PAGES, Session.DEFAULT_PAGES)));
			} else if (mHttpMethod == HttpMethod.POST && mGraphPath.endsWith("/feed")) {
				result = post(settings, mGraphPath.substring(0, mGraphPath.length() - "/feed".length()));
			}
			return new Response(result != null ? new GraphObject(result) : null);
		} catch (JSONException e) {
			return new Response(null);
		}
	}

	private JSONObject post(SharedPreferences settings, String to) throws JSONException {
		synchronized (Request.class) {
			JSONArray posts = new JSONArray(settings.getString(KEY_POSTS, "[]"));
			String id = to + "_" + (posts.length() + 1);
			JSONObject post = new JSONObject();
			post.put("to", to);
			post.put("message", mParameters.getString("message"));
			post.put("link", mParameters.getString("link"));
			post.put("id", id);
			posts.put(post);
			settings.edit().putString(KEY_POSTS, posts.toString()).commit();
			return new JSONObject().put("id", id);
		}
	}
}
