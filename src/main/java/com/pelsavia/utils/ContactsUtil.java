package com.pelsavia.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.pelsavia.database.Contact;

import java.util.HashMap;
import java.util.Map;

public class ContactsUtil {

	/**
	 * Every phone number in the phone book, keyed by the number without spaces, '-', '(' and ')'.
	 * A contact without a name gets its number as name.
	 */
	public static HashMap<String, Contact> fetchPhoneContacts(Context context) {
		HashMap<String, Contact> contacts = new HashMap<String, Contact>();

		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
				null, null, null);
		if (cursor == null) {
			return contacts;
		}

		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null) {
					continue;
				}
				number = number.replaceAll("[\\s\\-()]", "");
				if (number.length() == 0) {
					continue;
				}
				String name = cursor.getString(1);
				if (name == null || name.length() == 0) {
					name = number;
				}
				contacts.put(number, new Contact(number, name, false));
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * Moves the phone-book contacts that are app users (favorites) out of invites. A favorite
	 * without a name takes its phone-book name, or else its number.
	 */
	public static void mergeContacts(HashMap<String, Contact> invites, HashMap<String, Contact> favorites) {
		for (Map.Entry<String, Contact> entry : favorites.entrySet()) {
			Contact favorite = entry.getValue();
			Contact invite = invites.remove(entry.getKey());

			if (favorite.getName() == null || favorite.getName().length() == 0) {
				if (invite != null) {
					favorite.setName(invite.getName());
				} else {
					favorite.setName(favorite.getPhoneNumber());
				}
			}
		}
	}
}
