/*
 * Static helpers that turn a seconds value into mm:ss text, read "yyyy-MM-dd'T'HH:mm:ss"
 * timestamps and format them for display, flatten a list into one string, and read a Media array
 * and a flag from Intent extras. Every method except getArrayString and getMediaArray catches its
 * own exceptions and returns a fallback instead: "" for the time text, null for dates, true for
 * the flag.
 */
package com.pelsavia.utils;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.api.models.Media;
import com.pelsavia.api.models.User;
import com.pelsavia.settings.ApplicationSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Util {

	/**
	 * Parses the text as a double and rounds it, so "125.6" becomes 126 and gives "02:06". Minutes
	 * wrap at 60, so 3725 gives "02:05" and the hour is dropped; text that does not parse gives
	 * "".
	 */
	public static String getVideoTime(String timeSecondsStr) {
		String videoTimeFormatted = "";
		try {
			double timeDouble = Double.parseDouble(timeSecondsStr);
			int time = Integer.parseInt("" + Math.round(timeDouble));
			long s = time % 60;
			long m = (time / 60) % 60;
			videoTimeFormatted = String.format("%02d:%02d", m, s);
		} catch (Exception e) {
		}

		return videoTimeFormatted;
	}
	
	/**
	 * The value goes through String.valueOf and then Integer.parseInt, so a Double such as 12.0
	 * becomes "12.0" and fails, and null becomes "null" and fails; both give "".
	 */
	public static String getVideoTime(Object timeSecondsObject) {
		String videoTimeFormatted = "";
		try {
			String timeStr = String.valueOf(timeSecondsObject);
			int time = Integer.parseInt(timeStr);
			long s = time % 60;
			long m = (time / 60) % 60;
			videoTimeFormatted = String.format("%02d:%02d", m, s);
		} catch (Exception e) {
		}

		return videoTimeFormatted;
	}

	/**
	 * Day comes first unless the current user's country equals "united states", ignoring case, in
	 * which case month comes first. Text that does not parse makes getDateUTC return null,
	 * formatting null throws, and the method returns null. The output uses the formatter's default
	 * time zone.
	 */
	public static String getDateString(String dateStr, Context context) {
		String dateTime = null;
		try {

			String dateFormatPattern = "dd-MM-yyyy";
			User user = ApplicationSettings.getInstance(context).getCurrentUser();
			if (user != null) {
				if (user.getCountry() != null && user.getCountry().length() != 0) {
					if (user.getCountry().equalsIgnoreCase("united states")) {
						dateFormatPattern = "MM-dd-yyyy";
					}
				}
			}

			Date date = getDateUTC(dateStr);

			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
			String formattedDate = dateFormat.format(date);

			dateFormat = new SimpleDateFormat("HH:mm");
			String formattedTime = dateFormat.format(date);

			dateTime = formattedDate + " " + formattedTime;
		} catch (Exception e) {
		}
		return dateTime;
	}

	public static Date getDate(String dateStr) {
		Date date = null;
		try {
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			// No time zone is set, so the text is read as the device's default zone's local time;
			// failure gives null.
			date = new Date(ft.parse(dateStr).getTime());
		} catch (Exception e) {
		}

		return date;
	}

	public static Date getDateUTC(String dateStr) {
		Date date = null;
		try {
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			// The text is a UTC time, so it is read in UTC, daylight saving or not.
			ft.setTimeZone(TimeZone.getTimeZone("UTC"));
			date = new Date(ft.parse(dateStr).getTime());
		} catch (Exception e) {
		}
		return date;
	}

	public static <T> String getArrayString(List<T> arrayList) {
		// toString gives text such as "[1, -2, +3]"; the regex strips brackets, whitespace, '+'
		// and '-', leaving "1,2,3".
		return arrayList.toString().replaceAll("[\\[\\]\\s\\+\\-]", "");
	}

	public static Media[] getMediaArray(Intent data, String extraName) {
		// Reads the extra as Object[] and casts each element to Media; a missing extra gives an
		// empty array, while an element that is not a Media throws, since nothing here catches it.
		Object[] mediaArrayObject = (Object[]) data.getSerializableExtra(extraName);
		Media[] mediaArray;
		if (mediaArrayObject != null) {
			mediaArray = new Media[mediaArrayObject.length];
			for (int i = 0; i < mediaArrayObject.length; i++) {
				mediaArray[i] = (Media) mediaArrayObject[i];
			}
		} else {
			mediaArray = new Media[0];
		}
		return mediaArray;
	}

	/**
	 * Returns false if the boolean extra with the given name is set to true,
	 * otherwise true.
	 */
	public static boolean getNeedInsertPage(Intent data, String extraName) {
		boolean needInsertPage = true;

		try {
			if (data.getBooleanExtra(extraName, false)) {
				needInsertPage = false;
			}
		} catch (Exception e) {
		}

		return needInsertPage;
	}
}
