package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;

import org.json.JSONObject;

public class UpdateUserRequest extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private String mDataSignature;

	public UpdateUserRequest(Context context, String dataSignature) {
		mContext = context;
		mDataSignature = dataSignature;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		UrlGenerator url = new UrlGenerator(mContext, "updateUser", "dataSignature", mDataSignature);
		JSONObject res = ApiConnect.getInstance().httpGet(mContext, url);

		return res;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
	}

}
