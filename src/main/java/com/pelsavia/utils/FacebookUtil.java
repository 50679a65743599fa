package com.pelsavia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.FacebookPage;
import com.pelsavia.api.requests.PostBroadcastToFacebookRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook sign-in, the signed-in user, the user's pages and posting a broadcast.
 */
public class FacebookUtil {

	private static final String GRAPH_URL = "https://graph.facebook.com/";

	private static FacebookUtil sInstance;

	/** Facebook id of the signed-in user, set by getFacebookUser. */
	public String facebookUserId;

	/** Broadcaster user id, set from the initUserWith reply. */
	public int fsUserId;

	public interface LoginListener {
		void onLoginResult(boolean isLoggedIn);
	}

	public interface LoginUserListener {
		void onLoginResult();
	}

	public interface GetPagesListener {
		void onPagesResult(ArrayList<FacebookPage> pages);
	}

	public static FacebookUtil getInstance() {
		if (sInstance == null) {
			sInstance = new FacebookUtil();
		}

		return sInstance;
	}

	/**
	 * Opens the Facebook session. The int is 0 at every call site and is not used.
	 */
	public void login(Activity activity, final LoginListener listener, int mode) {
		Session.openActiveSession(activity, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				listener.onLoginResult(exception == null && session.isOpened());
			}
		});
	}

	/**
	 * Reads the signed-in user and fills facebookUserId and Helper's fbToken, myName and
	 * profilePicPath. The listener is called only when the user was read.
	 */
	public void getFacebookUser(Context context, LoginUserListener listener) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened())
			return;

		GraphObject user = new Request(session, "me", null, HttpMethod.GET).executeAndWait().getGraphObject();
		if (user == null)
			return;

		JSONObject obj = user.getInnerJSONObject();
		facebookUserId = obj.optString("id");
		Helper.getInstance().fbToken = session.getAccessToken();
		Helper.getInstance().myName = obj.optString("name");
		Helper.getInstance().profilePicPath = getFacebookFriendPicture(Long.parseLong(facebookUserId));

		listener.onLoginResult();
	}

	/**
	 * Pages the user manages (me/accounts). The list is null when there is no session or the
	 * request fails.
	 */
	public void getUserPages(GetPagesListener listener) {
		ArrayList<FacebookPage> pages = null;

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			GraphObject accounts = new Request(session, "me/accounts", null, HttpMethod.GET).executeAndWait().getGraphObject();
			if (accounts != null) {
				pages = new ArrayList<FacebookPage>();
				JSONArray data = accounts.getInnerJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					pages.add(new FacebookPage(data.optJSONObject(i)));
				}
			}
		}

		listener.onPagesResult(pages);
	}

	public String getFacebookFriendPicture(long facebookId) {
		return GRAPH_URL + facebookId + "/picture?type=large";
	}

	/**
	 * The broadcaster posts the broadcast to the user's timeline; privacy 1 is public and 3 is
	 * not, as in createNewBroadcast.
	 */
	public void postOnFacebook(Context context, String videoId) {
		String privacy = Helper.getInstance().isPublic ? "1" : "3";
		new PostBroadcastToFacebookRequest(context, videoId, privacy, null)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Posts a link to the broadcast, with the title as message, on the page's feed. Called from a
	 * worker thread, so the request runs in place.
	 */
	public void postOnFacebookPage(Context context, String videoId, long pageId) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened())
			return;

		Bundle params = new Bundle();
		params.putString("message", Helper.getInstance().postTitle);
		params.putString("link", Const.Url.getFrindseeFacebookPostUrl(context) + "?bid=" + videoId);
		new Request(session, pageId + "/feed", params, HttpMethod.POST).executeAndWait();
	}
}
