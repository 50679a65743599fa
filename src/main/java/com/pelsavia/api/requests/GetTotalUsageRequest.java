/*
 * Fetches the account's total usage figures off the main thread. doInBackground builds a
 * getTotalUsage URL, runs a GET through the ApiConnect singleton and wraps the reply in a
 * TotalUsage; onPostExecute then hands its three counts to the listener on the UI thread.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Result;
import com.pelsavia.api.models.TotalUsage;

import org.json.JSONObject;

public class GetTotalUsageRequest extends AsyncTask<Void, Void, TotalUsage> {

	private Context mContext;
	private OnCompleteListener mListener;
	

	public GetTotalUsageRequest(Context context,
			OnCompleteListener listener) {
		super();
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	protected TotalUsage doInBackground(Void... arg0) {

		UrlGenerator urlGenerator = new UrlGenerator(mContext,
				"getTotalUsage");

		JSONObject res = ApiConnect.getInstance().httpGet(mContext,
				urlGenerator);
		
		// The reply is passed through Result.getData before TotalUsage is built from it together
		// with the context.
		TotalUsage total = new TotalUsage(mContext, Result.getData(res));
		
		return total;
	}

	@Override
	protected void onPostExecute(TotalUsage result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result.getTotalUsage(), result.getTotalVideos(), result.getTotalPictures());
		}
	}

	public interface OnCompleteListener {

		void onComplete(int totalUsage, int totalVideos, int totalPictures);
	}

}
