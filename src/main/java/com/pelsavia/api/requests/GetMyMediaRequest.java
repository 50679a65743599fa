package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.models.Result;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "getMyVideosById" for the user's media newer than the given server id (0 = all), newest
 * first, and stores each item in the MyMedia table, which the caller rebuilds its list from. On
 * failure the listener gets an empty list or null; onFailed is not called.
 */
public class GetMyMediaRequest extends AsyncTask<Void, Void, ArrayList<Media>> {

	private static final int AMOUNT = 100;

	private Context mContext;
	private int mLastMediaId;
	private OnCompleteListener mListener;

	public GetMyMediaRequest(Context context, int lastMediaId, OnCompleteListener listener) {
		mContext = context;
		mLastMediaId = lastMediaId;
		mListener = listener;
	}

	@Override
	protected ArrayList<Media> doInBackground(Void... params) {
		ArrayList<Media> list = null;
		try {
			UrlGenerator urlGenerator = new UrlGenerator(mContext, "getMyVideosById", "id",
					String.valueOf(mLastMediaId));
			urlGenerator.append("amount", String.valueOf(AMOUNT));

			JSONObject res = ApiConnect.getInstance().httpGet(mContext, urlGenerator);
			list = getVideos(res);
		} catch (Exception e) {
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Media> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	private ArrayList<Media> getVideos(JSONObject res) throws JSONException {
		ArrayList<Media> medias = new ArrayList<Media>();
		if (Result.isOk(res)) {
			DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
			JSONArray JArr = res.getJSONArray("data");
			for (int i = 0; i < JArr.length(); i++) {
				Media media = new Media(JArr.getJSONObject(i));
				databaseHelper.createMedia(Helper.getInstance().convertMediaToMediaDB(media, false));
				medias.add(media);
			}
			databaseHelper.onDestroy();
		}
		return medias;
	}

	public interface OnCompleteListener {
		void onComplete(ArrayList<Media> result);

		void onFailed();
	}
}
