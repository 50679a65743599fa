/*
 * Background task that removes one user from a group by sending that user's phone number to
 * updateGroup with action 0; AddContactsToGroupRequest uses the same endpoint with action 1. The
 * listener then runs on the UI thread whatever the reply was.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.User;

import org.json.JSONObject;

public class DeleteContactFromGroupRequest extends AsyncTask<Void, Void, JSONObject> {
    private final Context mContext;
    private final User mUser;
    private String mGroupId;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        public void onComplete();
    }

    public DeleteContactFromGroupRequest(Context context, String groupId, User user, OnCompleteListener listener) {
        mContext = context;
        mGroupId = groupId;
        mUser = user;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        UrlGenerator urlGenerator = new UrlGenerator(mContext, "updateGroup", "groupID", mGroupId);
        // A single number is sent as is, without the Util.getArrayString formatting that the add
        // request applies to its list.
        urlGenerator.append("phoneNumbers", mUser.getPhoneNumber());
        urlGenerator.append("action", "0");
        JSONObject res = ApiConnect.getInstance().httpGet(mContext, urlGenerator);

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
