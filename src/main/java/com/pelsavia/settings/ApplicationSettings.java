package com.pelsavia.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.models.User;
import com.pelsavia.app.register.RegisterActivity;
import com.pelsavia.utils.ConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings sent by the servers (getAppSettings and the replies that carry settings) and
 * the current user, both kept in SharedPreferences so they survive a restart.
 */
public class ApplicationSettings {

	private static final String PREFERENCES_NAME = "application_settings";

	private static final String CURRENT_USER = "current_user";
	private static final String FUNCTIONS_START_URL = "functions_start_url";

	// keys of the server settings
	private static final String FUNCTIONS_URL = "functionsUrl";
	private static final String BASE_DOMAIN = "baseDomain";
	private static final String TOTAL_STORAGE = "totalStorage";
	private static final String MAX_VIDEO_LENGTH = "maxVideoLength";
	private static final String VIDEO_WIDTH = "videoWidth";
	private static final String VIDEO_HEIGHT = "videoHeight";
	private static final String VIDEO_WIDTH_HD = "videoWidthHD";
	private static final String VIDEO_HEIGHT_HD = "videoHeightHD";
	private static final String PICTURE_WIDTH = "pictureWidth";
	private static final String PICTURE_HEIGHT = "pictureHeight";
	private static final String VIDEO_BIT_RATE = "videoBitRate";
	private static final String VIDEO_BIT_RATE_4G = "videoBitRate4g";
	private static final String FACEBOOK_BIT_RATE = "facebookBitRate";
	private static final String ADS = "ads";
	private static final String ADS_TYPE = "adsType";
	private static final String VERSION = "version";
	private static final String SERVER_ADDRESS = "serverAddress";
	private static final String LIVE_SERVER_ADDRESS = "liveServerAddress";

	private static ApplicationSettings mInstance;

	private Context mContext;
	private SharedPreferences mPreferences;
	private User mCurrentUser;

	/**
	 * Set when the OneBip payment page reported success.
	 */
	public boolean isAfterOnebip = false;

	private ApplicationSettings(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ApplicationSettings getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new ApplicationSettings(appContext);
		}
		return mInstance;
	}

	/**
	 * Adds the given settings to the stored ones; keys not in the map keep their values. Keys and
	 * values are trimmed, since the last value of a reply still carries its line end.
	 */
	public void setApplicationSettings(Context context, HashMap<String, String> settings) {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			editor.putString(entry.getKey().trim(), entry.getValue().trim());
		}
		editor.apply();
	}

	private String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	private int getInt(String key, int defaultValue) {
		String value = mPreferences.getString(key, null);
		if (value == null || value.equals("")) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			Log.e("ApplicationSettings", "Bad number for " + key + ": " + value);
			return defaultValue;
		}
	}

	/**
	 * Null when no user was stored (never logged in, or cleared after a SIM change).
	 */
	public User getCurrentUser() {
		if (mCurrentUser == null) {
			String root = mPreferences.getString(CURRENT_USER, null);
			if (root != null) {
				try {
					mCurrentUser = new User(new JSONObject(root));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mCurrentUser;
	}

	/**
	 * Null removes the stored user.
	 */
	public void setCurrentUser(User user) {
		mCurrentUser = user;
		if (user == null) {
			mPreferences.edit().remove(CURRENT_USER).apply();
		} else {
			mPreferences.edit().putString(CURRENT_USER, user.getRoot()).apply();
		}
	}

	public String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Address of the upload, stream and lookup server; a setting can move it.
	 */
	public String getServerAddress() {
		return getString(SERVER_ADDRESS, "203.0.113.10");
	}

	/**
	 * Address of the live (HLS) server; a setting can move it.
	 */
	public String getLiveServerAddress() {
		return getString(LIVE_SERVER_ADDRESS, "203.0.113.82");
	}

	/**
	 * Base URL of the functions service sent in the settings; null when the server sent none.
	 */
	public String getFunctionsUrl() {
		return getString(FUNCTIONS_URL, null);
	}

	/**
	 * The startURL of the start XML; null until it has been fetched once.
	 */
	public String getFunctionsStartUrl() {
		return getString(FUNCTIONS_START_URL, null);
	}

	public void setFunctionsStartUrl(String url) {
		mPreferences.edit().putString(FUNCTIONS_START_URL, url).apply();
	}

	/**
	 * Media host; null when the server sent none (Const then uses MEDIA_URL).
	 */
	public String getBaseDomain() {
		return getString(BASE_DOMAIN, null);
	}

	/**
	 * Storage quota, in the unit of getTotalUsage's totalUsage. Never 0: TotalUsage divides by it.
	 */
	public int getTotalStorage() {
		return getInt(TOTAL_STORAGE, 1024);
	}

	/**
	 * Longest recording, in ms.
	 */
	public int getMaxVideoLength() {
		return getInt(MAX_VIDEO_LENGTH, 300000);
	}

	public int getVideoWidth() {
		return getInt(VIDEO_WIDTH, 768);
	}

	public int getVideoHeight() {
		return getInt(VIDEO_HEIGHT, 432);
	}

	public int getVideoWidthHD() {
		return getInt(VIDEO_WIDTH_HD, 1280);
	}

	public int getVideoHeightHD() {
		return getInt(VIDEO_HEIGHT_HD, 720);
	}

	public int getPictureWidth() {
		return getInt(PICTURE_WIDTH, 1080);
	}

	public int getPictureHeight() {
		return getInt(PICTURE_HEIGHT, 720);
	}

	/**
	 * In kbit/s (CameraProperties multiplies by 1000).
	 */
	public int getVideoBitRate() {
		return getInt(VIDEO_BIT_RATE, 1000);
	}

	/**
	 * In kbit/s; used for HD recording.
	 */
	public int getVideoBitRate4g() {
		return getInt(VIDEO_BIT_RATE_4G, 2000);
	}

	/**
	 * VideoProfile multiplies this by 500 to get bit/s.
	 */
	public int getFacebookBitRate() {
		return getInt(FACEBOOK_BIT_RATE, 2000);
	}

	/**
	 * Above 0, ads are shown to free users.
	 */
	public int getAds() {
		return getInt(ADS, 0);
	}

	/**
	 * 1 = Facebook banner.
	 */
	public int getAdsType() {
		return getInt(ADS_TYPE, 0);
	}

	/**
	 * When the server's version setting is newer than the installed one, offers to open the
	 * store page.
	 */
	public void validateVersion(final Context context) {
		String serverVersion = getString(VERSION, null);
		if (serverVersion == null || compareVersions(serverVersion, getCurrentVersion(context)) <= 0) {
			return;
		}

		new AlertDialog.Builder(context)
				.setTitle(R.string.app_settings_new_version_title)
				.setMessage(R.string.app_settings_new_version_message)
				.setPositiveButton(R.string.app_settings_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStorePage(context);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing
	 * or non-numeric part counts as 0.
	 */
	private static int compareVersions(String first, String second) {
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
			int a = i < firstParts.length ? versionPart(firstParts[i]) : 0;
			int b = i < secondParts.length ? versionPart(secondParts[i]) : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void openStorePage(Context context) {
		String packageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Warns when the device is online but on a slow connection.
	 */
	public static void checkSlowConnection(Context context) {
		if (ConnectionUtil.isNetworkConnected(context) && !ConnectionUtil.isConnectedFast(context)) {
			Toast.makeText(context, R.string.app_settings_slow_connection, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The server answered loginUser with "User Blocked".
	 */
	public static void onUserBlocked(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.app_settings_user_blocked)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * The server answered loginUser with "300": the user's service is disabled.
	 */
	public static void onUserDisabledService(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.app_settings_service_disabled)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * The SIM now has another number than the stored user: the stored user is dropped and the
	 * user has to register again.
	 */
	public static void onChangeSim(final Context context) {
		getInstance(context).setCurrentUser(null);
		UserSettings.getInstance().setSetting(context, "userID", null);
		UserSettings.getInstance().setSetting(context, "phoneNumber", null);
		UserSettings.getInstance().setSetting(context, "userPass", null);

		new AlertDialog.Builder(context)
				.setMessage(R.string.app_settings_sim_changed)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, RegisterActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
					}
				})
				.show();
	}
}
