package com.pelsavia.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user string settings kept in SharedPreferences. A key that was never set reads as null.
 */
public class UserSettings {

	private static final String PREFERENCES_NAME = "user_settings";

	private static final String HD_QUALITY = "preferences_hd_quality";
	private static final String HD_ON_4G_QUALITY = "preferences_hd_on_4g_quality";
	private static final String LOCAL_MODE = "preferences_local_mode";
	private static final String FIRST_TIME_OPEN = "preferences_first_time_open";
	private static final String FIRST_TIME_SHOOTING = "preferences_first_time_shooting";
	private static final String NEED_REGISTER_ORANGE = "preferences_need_register_orange";

	/**
	 * How many times the HD quality setting has been stored. It starts at 1 when the setting is
	 * already in storage, so CameraActivity writes its HD default only on the very first start.
	 */
	public static int counter = 0;

	public static boolean isFirst = false;

	private static UserSettings mInstance;

	/**
	 * The preferences counter was last loaded from.
	 */
	private SharedPreferences mCounterSource;

	private UserSettings() {
	}

	public static UserSettings getInstance() {
		if (mInstance == null) {
			mInstance = new UserSettings();
		}
		return mInstance;
	}

	private SharedPreferences getPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (mCounterSource != preferences) {
			mCounterSource = preferences;
			counter = preferences.contains(HD_QUALITY) ? 1 : 0;
		}
		return preferences;
	}

	public String getSetting(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public void setSetting(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.apply();

		if (HD_QUALITY.equals(key)) {
			counter++;
		}
	}

	public void clear(Context context) {
		getPreferences(context).edit().clear().apply();
		counter = 0;
	}

	public static boolean isLocalMode(Context context) {
		return Boolean.valueOf(getInstance().getSetting(context, LOCAL_MODE));
	}

	public static boolean is4GOnHD(Context context) {
		return Boolean.valueOf(getInstance().getSetting(context, HD_ON_4G_QUALITY));
	}

	/**
	 * CameraActivity reads the same key directly: null means the app was never opened.
	 */
	public static boolean isFirstTimeOpen(Context context) {
		return getInstance().getSetting(context, FIRST_TIME_OPEN) == null;
	}

	public static void setFirstTimeOpen(Context context) {
		getInstance().setSetting(context, FIRST_TIME_OPEN, String.valueOf(false));
	}

	public static boolean isFirstTimeShooting(Context context) {
		return getInstance().getSetting(context, FIRST_TIME_SHOOTING) == null;
	}

	public static void setFirstTimeShooting(Context context) {
		getInstance().setSetting(context, FIRST_TIME_SHOOTING, String.valueOf(false));
	}

	/**
	 * Marks that registration still has to finish with the Orange subscription screen.
	 */
	public static void setNeedToRegisteredToOrange(Context context, boolean needToRegister) {
		getInstance().setSetting(context, NEED_REGISTER_ORANGE, String.valueOf(needToRegister));
	}
}
