package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.settings.UserSettings;

/**
 * Asks the server for the OneBip payment page of the stored phone number (getOnebipUrl). The reply
 * is the URL as plain text.
 */
public class GetOnebipRequestUrl extends AsyncTask<Void, Void, String> {

	public static interface onCompleteListener {
		void onComplete(String url);
	}

	private Context mContext;
	private onCompleteListener mListener;

	public GetOnebipRequestUrl(Context context, onCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {

		String phoneNumber = UserSettings.getInstance().getSetting(mContext, "phoneNumber");
		UrlGenerator url = new UrlGenerator(mContext, "getOnebipUrl", "phoneNumber", phoneNumber);
		String result = ApiConnect.getInstance().httpGet(mContext, url.getUrl());

		return result != null ? result.trim() : null;
	}

	@Override
	protected void onPostExecute(String url) {
		super.onPostExecute(url);

		// Without a URL there is no page to open, so the listener is not called.
		if (mListener != null && url != null && !url.equals("")) {
			mListener.onComplete(url);
		}
	}

}
