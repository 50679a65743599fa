/*
 * Runs one "setGroupTitle" call off the UI thread. doInBackground builds the URL and performs the
 * GET, then onPostExecute tells the listener on the UI thread. Each instance can be executed only
 * once.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;

import org.json.JSONObject;

/**
 * Sends "setGroupTitle" with the group's new title. The reply is not examined, so onComplete fires
 * even on failure.
 */
public class ChangeGroupTitleRequest extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private OnCompleteListener mListener;
	private String mGroupId;
	private String mNewTitle;

	public ChangeGroupTitleRequest(Context context, OnCompleteListener listener, String groupId,
			String newTitle) {
		mContext = context;
		mListener = listener;
		mGroupId = groupId;
		mNewTitle = newTitle;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "setGroupTitle", "groupID", mGroupId);
		// Uri.encode percent-escapes the title, so "My Trip & Co" is sent as
		// "My%20Trip%20%26%20Co" and its "&" does not break the query.
		urlGenerator.append("title", Uri.encode(mNewTitle));
		return ApiConnect.getInstance().httpGet(mContext, urlGenerator);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete();
		}
	}

	public interface OnCompleteListener {
		void onComplete();
	}
}
