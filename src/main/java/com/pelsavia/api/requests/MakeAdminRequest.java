/*
 * Asks the server in the background to make a user, identified by phone number, an admin of a
 * group, then tells the listener the call has finished.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.User;

import org.json.JSONObject;

public class MakeAdminRequest extends AsyncTask<Void, Void, JSONObject> {

	private final Context mContext;
	private final User mUser;
	private String mGroupId;
	private OnCompleteListener mListener;

	public MakeAdminRequest(Context context, String groupId, User user,
			OnCompleteListener listener) {
		super();
		this.mContext = context;
		this.mGroupId = groupId;
		this.mUser = user;
		this.mListener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... arg0) {

		UrlGenerator urlGenerator = new UrlGenerator(mContext,
				"setGroupAdmin", "groupID", mGroupId);
		// The user is identified to the server by phone number, not by id.
		urlGenerator.append("phoneNumber", mUser.getPhoneNumber());

		JSONObject res = ApiConnect.getInstance().httpGet(mContext,
				urlGenerator);

		// The raw reply goes to onPostExecute, which ignores it, so onComplete fires the same way
		// whether or not the call succeeded.
		return res;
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
