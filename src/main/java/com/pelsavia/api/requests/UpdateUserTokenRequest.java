package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;

import org.json.JSONObject;

public class UpdateUserTokenRequest extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private String mTokenID;

	public UpdateUserTokenRequest(Context context, String tokenID) {
		mContext = context;
		mTokenID = tokenID;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		PelsaviaUrlGenerator url = new PelsaviaUrlGenerator(mContext, "setAndrodToken", "token", mTokenID);
		JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, url);

		return res;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
	}

}
