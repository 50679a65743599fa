package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;

/**
 * Passes the string returned by ApiConnect.httpGet for a fixed host unchanged to onComplete.
 */
public class GetPelsaviaPhpLogin extends AsyncTask<Void, Void, String> {

	/** Application's context. */
	private Context mContext;
	/** UI callbacks. */
	private OnCompleteListener mListener;
	
	/**
	 * Constructor.
	 * 
	 * @param mContext
	 * @param listener
	 */
	public GetPelsaviaPhpLogin(Context mContext, OnCompleteListener listener) {
		this.mContext = mContext;
		this.mListener = listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		UserSettings.getInstance().getSetting(mContext, "phoneNumber");
		String url = "http://" + ApplicationSettings.getInstance(mContext).getServerAddress() + "/";
		return ApiConnect.getInstance()
				.httpGet(mContext, url);
	}
	
	@Override
	protected void onPostExecute(String url) {
		super.onPostExecute(url);
		// The value handed over is that response string. A null listener is allowed.
		if (mListener != null) mListener.onComplete(url);
	}

	public interface OnCompleteListener {
		public void onComplete(String url);
	}

}
