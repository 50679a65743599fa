package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Feed;
import com.pelsavia.api.models.Result;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBroadcastToFacebookRequest extends AsyncTask<Void, Void, ArrayList<Feed>> {

	public static interface OnCompleteListener {

		void onComplete(ArrayList<Feed> result);
		void onFailed();

	}
	
	private OnCompleteListener mListener;
	private String mBid;
	private String mPrivacy;
	private Context mContext;

	public PostBroadcastToFacebookRequest(Context context, String bid, String privacy,
											OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mBid = bid;
		mPrivacy = privacy;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Feed> doInBackground(Void... params) {
		ArrayList<Feed> list = null;
		try {
			PelsaviaUrlGenerator url = new PelsaviaUrlGenerator(mContext,"postBroadcastToFacebook","bid", mBid);
			url.append("privacy", mPrivacy);
			url.append("myId", ""+Helper.getInstance().myUserId);
			url.append("isSaveLogs", "True");
			url.append("place", "100154566721262");
			JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, url, true);
			list = getFeed(res);
		} catch (Exception e) { }
		
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Feed> result) {
		super.onPostExecute(result);

		if (mListener != null) {
			if (result != null)
				mListener.onComplete(result);
			else
				mListener.onFailed();
		}
	}

	private ArrayList<Feed> getFeed(JSONObject res) throws JSONException{

		ArrayList<Feed> feeds = new ArrayList<Feed>();
		if (Result.isOk(res)) {
			JSONArray array = res.getJSONArray("data");
			for (int i=0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Feed feed = new Feed(obj);
				if (feed != null && feed.actObj != null && feed.activity != null)
					feeds.add(feed);
			}
		}

		return feeds;
	}

}
