package com.pelsavia.api.requests;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.RegisterBucket;

import org.json.JSONObject;

public class RegisterRequest extends AsyncTask<Void, Void, JSONObject> {

	private RegisterBucket mBucket;
	private FragmentActivity mActivity;
	
	public RegisterRequest(FragmentActivity activity, RegisterBucket bucket) {
		mBucket = bucket;
		mActivity = activity;
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		UrlGenerator url = new UrlGenerator(mActivity, "registerUser", "phoneNumber", mBucket.getPhone());
		url.append("country", mBucket.getCountry());
		url.append("verifyCode", mBucket.getVerify());
		url.append("uuid", mBucket.getUUID());

		JSONObject res = ApiConnect.getInstance().httpGet(mActivity, url);
		return res;
	}

}
