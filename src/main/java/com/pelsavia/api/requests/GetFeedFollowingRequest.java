/*
 * Loads one page of broadcasts filtered to "following" and hands them, each wrapped as a Feed, to
 * a listener. doInBackground builds a getAllBroadcasts2 request with amount 20, the stored offset
 * and the filter. It fetches the JSON through PelsaviaApiConnect and converts it with
 * getBroadcasts, then onPostExecute passes the list on.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.Feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedFollowingRequest extends AsyncTask<Void, Void, ArrayList<Feed>> {

	private OnCompleteListener mListener;
	private Context mContext;
	private int mOffset;

	public GetFeedFollowingRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mOffset = 0;
	}

	public GetFeedFollowingRequest(Context context, int offset, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mOffset = offset;
	}



	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Feed> doInBackground(Void... params) {

		// The list stays null when any exception occurs, so onComplete may receive null rather
		// than an empty list; callers must check for it.
		ArrayList<Feed> list = null;
		try {
			PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "getAllBroadcasts2", "amount", "20");
			// The offset is sent as its decimal string, e.g. 40 becomes "40"; the two-argument
			// constructor uses 0.
			urlGenerator.append("offset", mOffset + "");
			urlGenerator.append("filter", "following");
			// API Request
			JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);
			list = getBroadcasts( res );
		} catch (Exception e) {
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Feed> result) {
		super.onPostExecute(result);
		if (mListener != null)
			mListener.onComplete(result);
	}

	private ArrayList<Feed> getBroadcasts(JSONObject res ) throws JSONException {

		ArrayList<Feed> feeds = new ArrayList<Feed>();
		// A reply that Result.isOk rejects yields an empty list, not null.
		if (  com.pelsavia.api.models.Result.isOk(res)) {
			JSONArray array = res.getJSONArray("data");
			for (int i=0; i<array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Broadcast b = new Broadcast(obj);

				if (b != null) feeds.add(new Feed(b));
			}
		}
		return feeds;
	}

	/**
	 * Callbacks for the return result of the feed request.
	 */
	public interface OnCompleteListener {
		public void onComplete(ArrayList<Feed> feeds);
		public void onFailed();
	}
}
