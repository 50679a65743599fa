// Stand-in for the Facebook SDK 3.x Session (sign-in service is not rebuilt): only the members the app calls.
// Sign-in always succeeds with the one user kept in the stand-in's own settings (SharedPreferences
// "facebook_stand_in": id, name, token, pages), which hold the defaults below until something writes them.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final String SETTINGS_NAME = "facebook_stand_in";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_TOKEN = "token";
	/** A JSON array of {"id","name"} objects: the pages the user manages. */
	public static final String KEY_PAGES = "pages";

	static final String DEFAULT_ID = "100000000000001";
	static final String DEFAULT_NAME = "Test User";
	static final String DEFAULT_TOKEN = "stand-in-access-token";
	static final String DEFAULT_PAGES = "[{\"id\":\"200000000000001\",\"name\":\"Test Page\"}]";

	private static Session sActiveSession;

	private final Context mContext;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;

	private Session(Context context) {
		mContext = context;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * Opens a new active session for the configured user; the callback hears OPENED at once.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity.getApplicationContext());
		sActiveSession = session;
		session.addCallback(callback);
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public String getAccessToken() {
		return isOpened() ? getSettings().getString(KEY_TOKEN, DEFAULT_TOKEN) : null;
	}

	void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	SharedPreferences getSettings() {
		return mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, null);
		}
	}
}
