/*
 * Pages through broadcasts in the background, twenty at a time from a given offset, and passes
 * each page to a listener on the UI thread. doInBackground builds a getUserBroadcasts URL with
 * amount and offset, fetches it through the PelsaviaApiConnect singleton and parses the reply with
 * getBroadcasts.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserBroadcastsRequest extends AsyncTask<Void, Void, ArrayList<Broadcast>> {

	private Context mContext;
	private OnCompleteListener mListener;
	
	/**
	 * Number of items the server skips before this page. The two-argument constructor sets it to 0
	 * for the first page; for the third page of twenty a caller would pass 40.
	 */
	private int mOffset;
	
	public GetUserBroadcastsRequest(Context mContext,
			OnCompleteListener mListener) {
		super();
		this.mContext = mContext;
		this.mListener = mListener;
		
		mOffset = 0;
	}
	
	public GetUserBroadcastsRequest(Context mContext, int offset,
			OnCompleteListener mListener) {
		super();
		this.mContext = mContext;
		this.mListener = mListener;
		
		mOffset = offset;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected ArrayList<Broadcast> doInBackground(Void... arg0) {
		// Null unless the whole fetch and parse finishes, since exceptions are swallowed below.
		ArrayList<Broadcast> list = null;
		try{
		// The page size is fixed at "20" here, and neither constructor can change it.
		PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "getUserBroadcasts", "amount", "20");
		urlGenerator.append("offset", ""+mOffset);

		JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);

		list = getBroadcasts(res);
		}catch(Exception e){}

		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Broadcast> result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	private ArrayList<Broadcast> getBroadcasts(JSONObject res) throws JSONException {
		ArrayList<Broadcast> broadcasts = new ArrayList<Broadcast>();
		
		if (Result.isOk(res)) {
			JSONArray array = res.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject obj = array.getJSONObject(i); 
				Broadcast broadcast = new Broadcast(obj);
				if(broadcast!=null){
					broadcasts.add(broadcast);
				}
					
			}
		}
		else {
			// A failed request gives null, told apart from an empty page.
			broadcasts = null;
		}
			

		return broadcasts;
	}

	public interface OnCompleteListener {
		void onComplete(ArrayList<Broadcast> result);

		void onFailed();
	}
}
