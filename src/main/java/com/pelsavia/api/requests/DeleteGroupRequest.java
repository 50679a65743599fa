/*
 * Runs one "deleteGroup" call off the UI thread. doInBackground builds the URL from the group id
 * and performs the GET, then onPostExecute notifies the listener on the UI thread. Each instance
 * can be executed only once.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;

import org.json.JSONObject;

/**
 * Sends "deleteGroup" for one group. The reply is not examined, so onComplete fires even on failure.
 */
public class DeleteGroupRequest extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private OnCompleteListener mListener;
	private String mGroupId;

	public DeleteGroupRequest(Context context, OnCompleteListener listener, String groupId) {
		mContext = context;
		mListener = listener;
		mGroupId = groupId;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "deleteGroup", "groupID", mGroupId);
		return ApiConnect.getInstance().httpGet(mContext, urlGenerator);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A null listener is allowed: the call is still sent, and only the notification is
		// skipped.
		if (mListener != null) {
			mListener.onComplete();
		}
	}

	public interface OnCompleteListener {
		void onComplete();
	}
}
