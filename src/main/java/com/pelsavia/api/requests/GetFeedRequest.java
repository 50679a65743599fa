/*
 * Loads one page of entries from the getFeed call and delivers them to a listener. doInBackground
 * asks for 20 entries starting at the stored offset, fetches the JSON through PelsaviaApiConnect
 * and filters it with getFeed. onPostExecute passes the resulting list on the UI thread.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedRequest extends AsyncTask<Void, Void, ArrayList<Feed>> {

	private OnCompleteListener mListener;
	private Context mContext;
	private int mOffset;

	public GetFeedRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mOffset = 0;
	}

	public GetFeedRequest(Context context, int offset, OnCompleteListener listener) {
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

		// Any exception leaves this null, so onComplete can receive null, while a reply that
		// Result.isOk rejects yields an empty list.
		ArrayList<Feed> list = null;
		try {
			PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "getFeed", "amount", "20");
			urlGenerator.append("offset", mOffset + "");
			// API Request
			JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);
			list = getFeed( res );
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

	/**
	 * An entry is kept only when the Feed constructor set both actObj and activity. For example,
	 * of five elements where one lacks an activity, four are returned.
	 */
	private ArrayList<Feed> getFeed(JSONObject res ) throws JSONException {

		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		if (  com.pelsavia.api.models.Result.isOk(res)) {
			
			JSONArray array = res.getJSONArray("data");

			for (int i=0; i<array.length(); i++) {

				JSONObject obj = array.getJSONObject(i);

				Feed feed = new Feed(obj);

				// Only keep complete feed entries
				if (feed != null) {
					if (feed.actObj != null) {
						if (feed.activity != null) {
							feeds.add(feed);
						}
					}

				}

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
