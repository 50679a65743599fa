package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.Const;
import com.pelsavia.api.UrlGenerator;

/**
 * Asks the server for the phone number the mobile network puts in the request headers
 * (getPhoneNumberFromHeader). The reply is the number as plain text; it is blank or null when the
 * network sent none.
 */
public class GetPhoneNumberRequest extends AsyncTask<Void, Void, String> {

	public static interface OnCompleteListener {
		void onComplete(String phoneNumber);
	}

	private Context mContext;
	private OnCompleteListener mListener;

	public GetPhoneNumberRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {

		UrlGenerator url = new UrlGenerator(mContext, Const.request.GET_PHONE_NUMBER_FROM_HEADER);
		return ApiConnect.getInstance().httpGet(mContext, url.getUrl());
	}

	@Override
	protected void onPostExecute(String phoneNumber) {
		super.onPostExecute(phoneNumber);

		if (mListener != null) {
			mListener.onComplete(phoneNumber);
		}
	}

}
