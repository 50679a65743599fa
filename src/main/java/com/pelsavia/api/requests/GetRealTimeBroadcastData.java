package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.Result;
import com.pelsavia.utils.Helper;

import org.json.JSONObject;

/**
 * Loads the live data of one broadcast (its view count) and delivers it on the UI thread. The
 * listener always gets a Broadcast: when the request fails it gets one with 0 views.
 */
public class GetRealTimeBroadcastData extends AsyncTask<Void, Void, Broadcast> {

	/**
	 * Zero or a negative value means "use Helper's currentBid", read when the request runs.
	 */
	private int mBid;
	private Context mContext;
	private OnCompleteListener mListener;

	public GetRealTimeBroadcastData(Context context, int bid, OnCompleteListener listener) {
		mContext = context;
		mBid = bid;
		mListener = listener;
	}

	@Override
	protected Broadcast doInBackground(Void... params) {
		int bid = mBid > 0 ? mBid : Helper.getInstance().currentBid;
		Broadcast broadcast = null;
		try {
			PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext,
					"getRealTimeBroadcastData", "bid", String.valueOf(bid));
			JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);
			if (Result.isOk(res)) {
				broadcast = new Broadcast(res.getJSONObject("data"));
			}
		} catch (Exception e) {
		}
		// Callers read getTotalViews without a null check.
		if (broadcast == null) {
			broadcast = new Broadcast(bid, null, 0);
		}
		return broadcast;
	}

	@Override
	protected void onPostExecute(Broadcast result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	public interface OnCompleteListener {
		void onComplete(Broadcast result);
	}
}
