/*
 * Asks the configured server for the user's country in the background and returns the raw reply
 * string to a listener on the UI thread.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.settings.ApplicationSettings;

public class GetUserCountry extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private OnCompleteListener mListener;

	public GetUserCountry(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		
		// The host is read from ApplicationSettings at run time. The String overload of httpGet is
		// used, so the body comes back as a String and not as a JSONObject.
		String url = "http://" + ApplicationSettings.getInstance(mContext).getServerAddress() + "/ip2location/example2.php";

		String country = ApiConnect.getInstance().httpGet(mContext, url);

		return country;
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);

		if (mListener != null) {
			mListener.onComplete(res);
		}
	}

	public interface OnCompleteListener {
		void onComplete(String res);

	}
}
