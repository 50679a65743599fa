package com.pelsavia.api.requests;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.database.Contact;
import com.pelsavia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Creates a group from the given contacts and hands the new group from the reply's "data" to the
 * listener, or null when the reply has no group.
 */
public class CreateGroupRequest extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity mActivity;
    private List<Contact> mContactsToAdd;
    private List<String> mGroupsNumbers = new ArrayList<String>();
    private OnCompleteListener mListener;
    private String mGroupTitle;

    public interface OnCompleteListener {
        public void onComplete(Group group);
    }

    public CreateGroupRequest(FragmentActivity activity, List<Contact> phoneNumbers, String groupTitle, OnCompleteListener listener) {
        mContactsToAdd = phoneNumbers;
        mGroupTitle = groupTitle;
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // The list field is never cleared, which works only because an AsyncTask runs once.
        for (Contact contact : mContactsToAdd) {
            mGroupsNumbers.add(contact.getPhoneNumber());
        }
        String contacts = Util.getArrayString(mGroupsNumbers);

        UrlGenerator urlGenerator = new UrlGenerator(mActivity, "createGroup", "groupTitle", Uri.encode(mGroupTitle));
        urlGenerator.append("phoneNumbers", contacts);
        JSONObject res = ApiConnect.getInstance().httpGet(mActivity, urlGenerator);

        // Set before the reply is checked, so a refresh is requested even when creation fails.
        MyGroupsContentList.getInstance().doRefresh = true;

        return res;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A null reply or missing "data" gives a null innerObj, handed on as a null group: the
        // group was not created. If building the Group throws, the catch swallows it and the
        // listener is never called.
        try {
            JSONObject innerObj = Result.getData(result);
            if (mListener != null) {
                mListener.onComplete(innerObj == null ? null : new Group(innerObj));
            }
        } catch (Exception e) {
        }
    }
}
