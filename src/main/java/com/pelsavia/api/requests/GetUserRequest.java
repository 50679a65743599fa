/*
 * Fetches one user by id in the background and reports either the built PelsaviaUser or a failure
 * to a listener on the UI thread. doInBackground sends a getUser request through
 * PelsaviaApiConnect, and getUser builds the user from the data object. onPostExecute then picks
 * onComplete or onFailed by whether a user came back.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.PelsaviaUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRequest extends AsyncTask<Void, Void, PelsaviaUser> {

	private Context mContext;
	private OnCompleteListener mListener;
	
	private long mUserID;
	
	public GetUserRequest(Context mContext, long userID,
			OnCompleteListener mListener) {
		super();
		this.mContext = mContext;
		this.mListener = mListener;
		
		mUserID = userID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected PelsaviaUser doInBackground(Void... arg0) {
		// Stays null when any step throws, and onPostExecute turns that into onFailed.
		PelsaviaUser user = null;
		try{
			PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "getUser", "id", ""+mUserID);
			
			JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);
	
			user = getUser(res);
		}catch(Exception e){}
		
		return user;
	}

	@Override
	protected void onPostExecute(PelsaviaUser user) {
		super.onPostExecute(user);
		
		if (mListener != null) {
			if (user != null)
				mListener.onComplete(user);
			else
				mListener.onFailed();
		}
	}
	
	/**
	 * If data is missing or not an object, the stack trace is printed and PelsaviaUser is built
	 * from null.
	 */
	private PelsaviaUser getUser(JSONObject object){
		JSONObject data = null;
		try {
			data = object.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PelsaviaUser user = new PelsaviaUser(data);
		
		return user;
	}
	
	public interface OnCompleteListener {
		void onComplete(PelsaviaUser result);

		void onFailed();
	}
}
