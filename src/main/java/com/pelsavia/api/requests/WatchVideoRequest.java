package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.settings.ApplicationSettings;

import java.util.HashMap;

public class WatchVideoRequest extends AsyncTask<Void, Void, Void> {

	public static interface OnCompleteListener {
		void onComplete();
	}
	
	private OnCompleteListener mListener;
	private int mBid;
	private Context mContext;

	public WatchVideoRequest(Context context, int bid, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mBid = bid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

            PelsaviaUrlGenerator url = new PelsaviaUrlGenerator(mContext, "AddBroadcastView?bid="+mBid);

			HashMap<String, String> settingsMap = PelsaviaApiConnect.getInstance().httpGetSettings(mContext, url);
            ApplicationSettings.getInstance(mContext).setApplicationSettings(mContext, settingsMap);
		} catch (Exception ex) {
            Log.e("AddBroadcastView",ex.toString());
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);

		if (mListener != null) {
			mListener.onComplete();
		}
	}

}
