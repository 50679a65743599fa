package com.pelsavia.utils;

import android.content.Context;

/**
 * Keeps cookies by name in SharedPreferences, so a server session survives a restart.
 */
public class CookiesUtil {

	private static final String PREFERENCES_NAME = "cookies";

	/**
	 * Name of the cookie that carries the Facebook access token to the broadcaster service.
	 */
	private static final String FB_TOKEN_COOKIE = "fb_token";

	private static CookiesUtil mInstance;

	private CookiesUtil() {
	}

	public static CookiesUtil getInstance() {
		if (mInstance == null) {
			mInstance = new CookiesUtil();
		}
		return mInstance;
	}

	/**
	 * The stored value, e.g. "videocloud_login=abc", or null.
	 */
	public String loadCookie(Context context, String name) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(name, null);
	}

	public void saveCookie(Context context, String name, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(name, value).apply();
	}

	/**
	 * A Cookie header value carrying the Facebook access token.
	 */
	public String loadCookieToken(String fbToken) {
		return FB_TOKEN_COOKIE + "=" + fbToken;
	}
}
