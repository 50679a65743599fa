/*
 * Gathers the phone's contacts and the favorite contacts the server returns, and hands both,
 * sorted by name, to a listener. In the background, doInBackground reads device contacts through
 * ContactsUtil and gets favorites from getFavoriteContacts. That method posts to syncContacts,
 * parses the reply in parseContacts and stores the result through DatabaseHelper. The two
 * phone-keyed maps then go to ContactsUtil.mergeContacts, and their values are copied into lists
 * and sorted. onPostExecute delivers favorites first and invites second.
 */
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
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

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

public class GetContactsRequest extends
        AsyncTask<Void, Void, Pair<Collection<Contact>, Collection<Contact>>> {
    private Context mContext;
    private OnCompleteListener mListener;

    public GetContactsRequest(Context context, OnCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Pair<Collection<Contact>, Collection<Contact>> doInBackground(
            Void... voids) {

        final HashMap<String, Contact> invites = ContactsUtil
                .fetchPhoneContacts(mContext);

        final HashMap<String, Contact> favorites = getFavoriteContacts();

        ContactsUtil.mergeContacts(invites, favorites);

        LinkedList<Contact> invitesContacts = new LinkedList<Contact>(
                invites.values());
        LinkedList<Contact> favoritesContacts = new LinkedList<Contact>(
                favorites.values());

        // Ordering uses String.compareTo on names, which is case-sensitive: "Zoe" sorts before
        // "adam" because upper-case letters come first in UTF-16.
        Collections.sort(invitesContacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        Collections.sort(favoritesContacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // The pair's order matters: first holds favorites and second holds invites, matching the
        // argument order of onComplete.
        return new Pair<Collection<Contact>, Collection<Contact>>(
                favoritesContacts, invitesContacts);
    }

    @Override
    protected void onPostExecute(Pair<Collection<Contact>, Collection<Contact>> result) {
        super.onPostExecute(result);
        if (mListener != null)
            mListener.onComplete(result.first, result.second);
    }

    /**
     * Returns the server's favorites after storing them locally. If getFavorites throws, the empty
     * map is returned. If only the database step throws, the fetched favorites are still returned,
     * because favoriteContacts was already assigned.
     */
    public HashMap<String, Contact> getFavoriteContacts() {
        HashMap<String, Contact> favoriteContacts = new HashMap<String, Contact>();

        try {
            favoriteContacts = getFavorites();

            DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
            databaseHelper.syncFavoriteContacts(favoriteContacts.values());
            databaseHelper.onDestroy();
        } catch (Exception e) {
            Log.e("SyncContactsRequest", "Unable to sync contacts");
        }

        return favoriteContacts;
    }

    private HashMap<String, Contact> getFavorites() throws IOException,
            JSONException {
        HttpClient client = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Const.Url.getFunctionsUrl(mContext)
                + "syncContacts");

        httppost.addHeader("Cookie",
                CookiesUtil.getInstance().loadCookie(mContext, "cookie"));
        httppost.addHeader(new BasicHeader("Content-Type", "application/json"));

        JSONObject jsonObj = new JSONObject();
        // The body is {"contacts": "..."}, where the value is the URL-encoded text of an empty
        // JSON array: "[]" becomes "%5B%5D", so no device contacts are sent.
        StringEntity entity = new StringEntity(jsonObj.put("contacts",
                URLEncoder.encode(new JSONArray().toString(), "UTF-8"))
                .toString());
        httppost.setEntity(entity);
        HttpResponse response = client.execute(httppost);

        // The raw response bytes go to parseContacts; network and I/O errors propagate to
        // getFavoriteContacts, which catches them.
        return parseContacts(EntityUtils.toByteArray(response.getEntity()));
    }

    /**
     * Builds favorites keyed by phone number, each created with true as its third Contact
     * argument. A missing "phoneNumber" or "userName" becomes null, so an entry may sit under a
     * null key, and a repeated number keeps only the last entry. A JSON error stops parsing but
     * keeps the entries already added: a bad third element leaves two.
     */
    private HashMap<String, Contact> parseContacts(byte[] jsonResult) {
        HashMap<String, Contact> favoriteContacts = new HashMap<String, Contact>();

        try {
            // new String(byte[]) decodes the bytes with the platform's default charset.
            JSONObject js = new JSONObject(new String(jsonResult));
            JSONArray arr = js.getJSONArray("data");

            for (int i = 0; i < arr.length(); ++i) {
                JSONObject cntcJson = arr.getJSONObject(i);
                String phoneNumber = cntcJson.has("phoneNumber") ? cntcJson
                        .getString("phoneNumber") : null;
                String name = cntcJson.has("userName") ? cntcJson
                        .getString("userName") : null;

                favoriteContacts.put(phoneNumber, new Contact(phoneNumber,
                        name, true));
            }
        } catch (JSONException e) {
            Log.e("SyncContactsRequest", "Unable to parse contacts");
        }

        return favoriteContacts;
    }

    public interface OnCompleteListener {
        public void onComplete(Collection<Contact> favoriteContacts,
                Collection<Contact> invitesContacts);
    }
}
