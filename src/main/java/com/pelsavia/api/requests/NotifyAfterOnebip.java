package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.settings.UserSettings;

public class NotifyAfterOnebip extends AsyncTask<Void, Void, String> {

	private Context mContext;

	public NotifyAfterOnebip(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String phoneNumber = UserSettings.getInstance().getSetting(mContext, "phoneNumber");
		String url = "http://click.definitimedia.com/traffic/pixel/YOUR_PIXEL_ID/?mytoken=" + phoneNumber;
		return ApiConnect.getInstance().httpGet(mContext, url);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
