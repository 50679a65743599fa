/*
 * Signs in with the Facebook user id held by FacebookUtil and maps the server reply to a
 * LoginResult for a listener on the UI thread. On success doInBackground builds a User from the
 * data object and stores its id back in FacebookUtil. It also makes the User the current user in
 * ApplicationSettings, saves its level in UserSettings and in the local user settings table, and
 * clears the stored password when the server flags it as changed.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.User;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class InitUserWith extends AsyncTask<Void, Void, LoginResult> {

	private Context mContext;
	private OnCompleteListener mListener;
	private String mUserId;

	public InitUserWith(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected LoginResult doInBackground(Void... arg0) {
		
		// The full query string is written inline and passed to PelsaviaUrlGenerator in the
		// method-name position.
		String request = "initUserWith?with=facebook&id="
				+ FacebookUtil.getInstance().facebookUserId + "&jsonCallback=?&platform=android";

		PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext,
				request);
		
		JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext,
				urlGenerator);
		
		// The status checks run in order: "User Blocked" gives BLOCKED, "300" gives
		// DISABLED_SERVICE, and anything else goes on to read data. A null reply or a missing
		// field ends as FAILED through the two catches.
		try {
			if (res.getString("status").equals("User Blocked")) {
				return LoginResult.BLOCKED;
			}
			
			if (res.getString("status").equals("300")) {
				return LoginResult.DISABLED_SERVICE;
			}

			User user = new User(res.getJSONObject("data"));

			FacebookUtil.getInstance().fsUserId = user.getUserID();

			ApplicationSettings.getInstance(mContext).setCurrentUser(user);

			UserSettings.getInstance().setSetting(mContext,
					"preferences_user_level",
					String.valueOf(user.getUserLevel()));

			createUserSettingsDB(user);

			if (user.isChangedPassword()) {
				UserSettings.getInstance().setSetting(mContext,
						"userPass", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return LoginResult.FAILED;
		}catch (NullPointerException e) {
			e.printStackTrace();
			return LoginResult.FAILED;
		}
		return LoginResult.OK;
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	/**
	 * Does nothing for a null user. Otherwise it creates a settings row with both flags true when
	 * none exists, sets the user level, and saves the row.
	 */
	public void createUserSettingsDB(User user) {
		if (user != null) {
			Helper.getInstance().myUserId = user.getUserID();
			DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
			UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();

			if (userSettingsDB == null)
				userSettingsDB = new UserSettingsDB(user.getUserID(),
						user.getPhoneNumber(), user.getUserLevel(), true, true);

			userSettingsDB.setUserLevel(user.getUserLevel());

			databaseHelper.createUserSettings(userSettingsDB);
			databaseHelper.onDestroy();
		}
	}

	public interface OnCompleteListener {
		void onComplete(LoginResult result);
	}
}
