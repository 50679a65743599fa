/*
 * Loads more videos in the background and passes the parsed Media list to a listener on the UI
 * thread. A GetMyVideosBucket supplies the starting media id and the amount for a getMyVideosById
 * request sent through the ApiConnect singleton. getVideos then turns each entry of the data array
 * into a Media.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.GetMyVideosBucket;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.models.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideosLoadingMoreRequest extends
		AsyncTask<Void, Void, List<Media>> {

	private GetMyVideosBucket mBucket;
	private Context mContext;
	private OnCompleteListener mListener;

	public GetVideosLoadingMoreRequest(Context context,
			GetMyVideosBucket getMyVideosBucket, OnCompleteListener onComplete) {
		super();
		this.mBucket = getMyVideosBucket;
		this.mContext = context;
		this.mListener = onComplete;
	}

	@Override
	protected List<Media> doInBackground(Void... arg0) {

		// Left null if any step throws. The empty catch swallows the error, so the listener gets
		// null rather than an empty list.
		List<Media> list = null;
		try {

			UrlGenerator urlGenerator = new UrlGenerator(mContext,
					"getMyVideosById", "id", mBucket.getMediaId());

			urlGenerator.append("amount", mBucket.getAmount());

			JSONObject res = ApiConnect.getInstance().httpGet(mContext,
					urlGenerator);

			list = getVideos(res);

		} catch (Exception e) {
		}

		return list;
	}

	@Override
	protected void onPostExecute(List<Media> result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	/**
	 * Returns an empty list when Result.isOk is false, so only a thrown exception makes the
	 * request's result null.
	 */
	private List<Media> getVideos(JSONObject res) throws JSONException {

		List<Media> medias = new ArrayList<Media>();
		Media media = null;

		if (Result.isOk(res)) {
			JSONArray JArr = res.getJSONArray("data");
			for (int i = 0; i < JArr.length(); i++) {
				JSONObject JObj = JArr.getJSONObject(i);
				media = new Media(JObj);

				medias.add(media);

			}
		}

		return medias;
	}

	public interface OnCompleteListener {
		void onComplete(List<Media> result);
	}
}
