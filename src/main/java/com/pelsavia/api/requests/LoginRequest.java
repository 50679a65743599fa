/*
 * Logs a user in by phone number and user id in the background and turns the reply into a
 * LoginResult for a listener on the UI thread. Besides those two values, the loginUser URL carries
 * the platform and the app version from ApplicationSettings. On success the User becomes the
 * current user, its level is stored in UserSettings and in the local settings table, and a changed
 * password clears the stored one.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.User;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends AsyncTask<Void, Void, LoginResult> {

	private Context mContext;
	private OnCompleteListener mListener;
	private String mUserId;
	private String mPhoneNumber;

	public LoginRequest(Context context, String userId, String phoneNumber,
			OnCompleteListener listener) {
		mUserId = userId;
		mPhoneNumber = phoneNumber;
		mContext = context;
		mListener = listener;
	}

	@Override
	protected LoginResult doInBackground(Void... arg0) {

		UrlGenerator urlGenerator = new UrlGenerator(mContext, "loginUser",
				"phoneNumber", mPhoneNumber);

		urlGenerator.append("userId", mUserId);
		String ver = ApplicationSettings.getInstance(mContext).getCurrentVersion(mContext);
		urlGenerator.append("platform", "android");
		urlGenerator.append("version", ver);

		JSONObject res = ApiConnect.getInstance().httpGet(mContext,
				urlGenerator);

		// A null reply throws NullPointerException on getString, which the catch below turns into
		// FAILED. "User Blocked" and "300" are checked before data is read.
		try {
			if (res.getString("status").equals("User Blocked")) {
				return LoginResult.BLOCKED;
			}
			
			if (res.getString("status").equals("300")) {
				return LoginResult.DISABLED_SERVICE;
			}

			User user = new User(res.getJSONObject("data"));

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
		// OK is reached only after every store above has run without a JSON or null-pointer
		// exception.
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
	 * Takes user as non-null, unlike the check in InitUserWith. An existing row keeps its fields
	 * except the level, while a new row starts with both flags true.
	 */
	public void createUserSettingsDB(User user) {

		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
		UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();

		if (userSettingsDB == null)
			userSettingsDB = new UserSettingsDB(user.getUserID(),
					user.getPhoneNumber(), user.getUserLevel(), true, true);

		userSettingsDB.setUserLevel(user.getUserLevel());

		databaseHelper.createUserSettings(userSettingsDB);
		databaseHelper.onDestroy();
	}

	public interface OnCompleteListener {
		void onComplete(LoginResult result);
	}
}
