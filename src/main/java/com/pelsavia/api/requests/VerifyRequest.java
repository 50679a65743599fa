package com.pelsavia.api.requests;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.pelsavia.api.models.RegisterBucket;
import com.pelsavia.app.register.OnRegisterChange;

import org.json.JSONObject;

public class VerifyRequest extends RegisterRequest {
	
	private Context mContext;
	private FragmentActivity mActivity;
	public VerifyRequest(RegisterBucket bucket, FragmentActivity activity) {
		super(activity, bucket);
		mContext = activity;
		mActivity = activity;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		onParse(result);
	}
	
	private void onParse(JSONObject root) {
		((OnRegisterChange)mContext).verify(root);
	}

}
