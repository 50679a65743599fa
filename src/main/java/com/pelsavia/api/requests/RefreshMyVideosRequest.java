package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.GetMyVideosBucket;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.models.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshMyVideosRequest extends AsyncTask<Void, Void, ArrayList<Media>> {

	public static interface RequestCompletedListener {

		void onComplete(ArrayList<Media> medias, GetMyVideosBucket bucket);

	}

	private GetMyVideosBucket mBucket;
	private RequestCompletedListener mListener;
	private Context mContext;

	public RefreshMyVideosRequest(Context context, GetMyVideosBucket bucket, RequestCompletedListener listener) {
		mBucket = bucket;
		mContext = context;
		mListener = listener;
	}

	@Override
	protected ArrayList<Media> doInBackground(Void... params) {
		ArrayList<Media> list = null;
		try {
			UrlGenerator url = new UrlGenerator(mContext, "getMyVideosById", "offset", mBucket.getMediaId());
			url.append("amount", mBucket.getAmount());
			
			JSONObject res = ApiConnect.getInstance().httpGet(mContext, url);
			list = getVideos(res);
		} catch (Exception e) { }
		
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Media> result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result, mBucket);
		}
	}

	private ArrayList<Media> getVideos(JSONObject res) throws JSONException{

		ArrayList<Media> myMedias = new ArrayList<Media>();
		if (Result.isOk(res)) {
			JSONArray JArr = res.getJSONArray("data");
			for (int i=0; i < JArr.length(); i++) {
				JSONObject JObj = JArr.getJSONObject(i);
				Media media = new Media(JObj);
				myMedias.add(media);
			}
		}

		return myMedias;
	}

}
