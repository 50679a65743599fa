package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Result;

import org.json.JSONObject;

public class VideoIsReadyRequest extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private String mVideoId;

	public VideoIsReadyRequest(Context context, String videoId) {
		mContext = context;
		mVideoId = videoId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			UrlGenerator url = new UrlGenerator(mContext, "setVideoReady", "videoID", mVideoId);
			JSONObject res = ApiConnect.getInstance().httpGet(mContext, url);

			boolean isOk = Result.isOk(res);

			Log.i("VideoIsReadyRequest", "Result is: " + isOk);
		} catch (Exception e) {
			Log.e("VideoIsReadyRequest", e.toString());
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(null);

	}

}
