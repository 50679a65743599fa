package com.pelsavia.push_notifications;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One push message. The push data holds "type" (the NotificationType ordinal as text), "userId"
 * (the acting user) and "message" (the text to show). Missing or unknown values give GENERAL, 0 and
 * null.
 */
public class Notification implements Serializable {

	/**
	 * Types 0 to 6 follow the feed activity types. MainActivity keeps 7 and 8 to itself, so they
	 * are never shown while it is open.
	 */
	public enum NotificationType {
		GENERAL,
		BROADCAST,
		LIKE,
		COMMENT,
		VIEW,
		FOLLOW,
		LIVE,
		VIDEO_READY,
		GROUP_UPDATE
	}

	private NotificationType mType = NotificationType.GENERAL;
	private long mUserId;
	private String mMessage;

	public Notification(Bundle bundle) {
		try {
			int type = Integer.parseInt(bundle.getString("type"));
			if (type >= 0 && type < NotificationType.values().length)
				mType = NotificationType.values()[type];
		} catch (NumberFormatException e) {
		}
		try {
			mUserId = Long.parseLong(bundle.getString("userId"));
		} catch (NumberFormatException e) {
		}
		mMessage = bundle.getString("message");
	}

	public NotificationType getType() {
		return mType;
	}

	public long getUserId() {
		return mUserId;
	}

	public String getMessage() {
		return mMessage;
	}
}
