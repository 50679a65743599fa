package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.pelsavia.api.Const;
import com.pelsavia.database.Contact;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.utils.ContactsUtil;
import com.pelsavia.utils.CookiesUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncContactsRequest extends AsyncTask<Void, Void, Pair<Collection<Contact>, Collection<Contact>>> {

	private final static int BULK_SIZE = 100;

	public static interface OnCompleteListener {
		void onComplete(Collection<Contact> favorites, Collection<Contact> invites);
	}
	
	private Context mContext;
	private OnCompleteListener mListener;
	
	public SyncContactsRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Pair<Collection<Contact>, Collection<Contact>> doInBackground(Void... voids) {
		HashMap<String, Contact> invites = ContactsUtil.fetchPhoneContacts(mContext);
		HashMap<String, Contact> favorites = getFavoriteContacts(new ArrayList<Contact>(invites.values()));
		ContactsUtil.mergeContacts(invites, favorites);

		return new Pair<Collection<Contact>, Collection<Contact>>(favorites.values(), invites.values());
	}

	@Override
	protected void onPostExecute(Pair<Collection<Contact>, Collection<Contact>> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete(result.first, result.second);
		}
	}

	public HashMap<String, Contact> getFavoriteContacts(ArrayList<Contact> phoneContacts) {
		HashMap<String, Contact> favoriteContacts = new HashMap<String, Contact>();

		try {
			for (int i = 0; i < phoneContacts.size(); i += BULK_SIZE) {
				handleBulk(favoriteContacts, phoneContacts, i);
			}
			DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
			databaseHelper.syncFavoriteContacts(favoriteContacts.values());
			databaseHelper.onDestroy();
		} catch (Exception e) {
			Log.e("SyncContactsRequest", "Unable to sync contacts");
		}
		return favoriteContacts;
	}

	private void handleBulk(HashMap<String, Contact> favoriteContacts, ArrayList<Contact> phoneContacts, int from) throws IOException {
		byte[] bytes = sendBulk(phoneContacts, from, BULK_SIZE);
		parseContacts(bytes, favoriteContacts);
	}

	private byte[] sendBulk(ArrayList<Contact> phoneContacts, int from, int bulkSize) throws IOException {
		JSONObject body = getBulk(phoneContacts, from, bulkSize);

		HttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Const.Url.getFunctionsUrl(mContext) + "syncContacts");

		httppost.addHeader("Cookie", CookiesUtil.getInstance().loadCookie(mContext, "cookie"));
		httppost.addHeader(new BasicHeader("Content-Type", "application/json"));
		StringEntity entity = new StringEntity(body.toString());
		httppost.setEntity(entity);

		HttpResponse response = client.execute(httppost);
		return EntityUtils.toByteArray(response.getEntity());
	}

	private static JSONObject getBulk(ArrayList<Contact> phoneContacts, int from, int bulkSize) {
		JSONObject object = null;
		try {
			JSONArray contactsArr = new JSONArray();
			for (int i = from; i < from + bulkSize && i < phoneContacts.size(); i++) {
				Contact contact = phoneContacts.get(i);
				JSONObject obj = new JSONObject();
				obj.put("phoneNumber", contact.getPhoneNumber());
				obj.put("firstName", contact.getName());
				obj.put("lastName", "");
				obj.put("email", "");
				contactsArr.put(obj);
			}
			object = new JSONObject().put("contacts", URLEncoder.encode(contactsArr.toString(), "UTF-8"));
		} catch (Exception e) {
			Log.e("SyncContactsRequest", "Unable to create bulk");
		}

		return object;
	}

	private void parseContacts(byte[] jsonResult, HashMap<String, Contact> favoriteContacts) {
		try {
			JSONObject jsonObject = new JSONObject(new String(jsonResult));
			JSONArray contactsArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < contactsArray.length(); i++) {
				JSONObject contact = contactsArray.getJSONObject(i);

				String phoneNumber = null;
				if (contact.has("phoneNumber")) {
					phoneNumber = contact.getString("phoneNumber");
				}
				String userName = null;
				if (contact.has("userName")) {
					userName = contact.getString("userName");
				}
				if (!favoriteContacts.containsKey(phoneNumber)) {
					favoriteContacts.put(phoneNumber, new Contact(phoneNumber, userName, true));
				}
			}
		} catch (JSONException e) {
			Log.e("SyncContactsRequest", "Unable to parse contacts");
		}

	}
}
