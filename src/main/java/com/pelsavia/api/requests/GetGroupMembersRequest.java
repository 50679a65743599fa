/*
 * Fetches the members of one group and delivers them as User objects to a listener. doInBackground
 * builds a getGroupMembers request for the stored group ID, fetches the JSON through ApiConnect
 * and converts the "data" array with getMembers. onPostExecute then passes the list on the UI
 * thread.
 */
package com.pelsavia.api.requests;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMembersRequest extends AsyncTask<Void, Void, List<User>> {

	
	
	private final OnCompleteListener mListener;
	private final FragmentActivity mActivity;
	private String mGroupID;

	public GetGroupMembersRequest(FragmentActivity activity, OnCompleteListener listener, String groupID) {
		mListener = listener;
		mActivity = activity;
		mGroupID = groupID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<User> doInBackground(Void... params) {

		List<User> list = null;
		try {
			final UrlGenerator urlGenerator = new UrlGenerator(mActivity,
					"getGroupMembers", "groupID",
					mGroupID);
			// Offset and amount are fixed at 0 and 20 on every call; the constructor takes no
			// paging values.
			urlGenerator.append("offset",
					String.valueOf(0));
			urlGenerator.append("amount",
					String.valueOf(20));

			// API Request
			final JSONObject res = ApiConnect.getInstance().httpGet(mActivity,
					urlGenerator);

			// Set return variables
			list = getMembers(res);

		} catch (Exception e) {

		}
		return list;
	}

	@Override
	protected void onPostExecute(List<User> result) {
		super.onPostExecute(result);
		if (mListener != null)
			mListener.onComplete(result);
	}

	/**
	 * Unlike the feed requests, this does not check Result.isOk. A missing "data" array or a bad
	 * element is printed, and the members parsed so far are returned. A null reply raises a
	 * NullPointerException that this catch does not handle, which leaves doInBackground's list
	 * null.
	 */
	private List<User> getMembers(JSONObject res) throws JSONException {

		final ArrayList<User> members = new ArrayList<User>();

		try {
			final JSONArray membersArray = res.getJSONArray("data");

			for (int i = 0; i < membersArray.length(); ++i) {
				members.add(new User(membersArray.getJSONObject(i)));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return members;
	}

	/**
	 * Callbacks for the return result of the group members request.
	 */
	public interface OnCompleteListener {
		public void onComplete(List<User> membersList);
	}
	
}
