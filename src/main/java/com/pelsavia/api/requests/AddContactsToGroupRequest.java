/*
 * Background task that adds contacts to an existing group. doInBackground collects each contact's
 * phone number, joins them with Util.getArrayString and sends an updateGroup request with action
 * 1; onPostExecute then calls the listener on the UI thread. The reply is returned but never read,
 * so the listener fires whether or not the server accepted the change.
 */
package com.pelsavia.api.requests;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.database.Contact;
import com.pelsavia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddContactsToGroupRequest extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity mActivity;
    private List<Contact> mContactsToAdd;
    private List<String> mGroupsNumbers = new ArrayList<String>();
    private OnCompleteListener mListener;
    private String mGroupId;

    public interface OnCompleteListener {
        public void onComplete();
    }

    public AddContactsToGroupRequest(FragmentActivity activity, List<Contact> phoneNumbers, String groupId, OnCompleteListener listener) {
        mContactsToAdd = phoneNumbers;
        mGroupId = groupId;
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // An empty list still sends the request, carrying whatever Util.getArrayString makes of no
        // numbers.
        for (Contact contact : mContactsToAdd) {
            mGroupsNumbers.add(contact.getPhoneNumber());
        }
        String numbers = Util.getArrayString(mGroupsNumbers);

        UrlGenerator urlGenerator = new UrlGenerator(mActivity, "updateGroup", "groupID", mGroupId);
        urlGenerator.append("phoneNumbers", numbers);
        urlGenerator.append("action", "1");
        JSONObject res = ApiConnect.getInstance().httpGet(mActivity, urlGenerator);

        return res;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onComplete();
        }
    }
}
