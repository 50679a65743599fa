/*
 * Fetches the application's settings from the API in the background and stores them in
 * ApplicationSettings, then notifies the caller on the UI thread. doInBackground builds the
 * "getAppSettings" request and has ApiConnect return the settings as a key-value map. It then
 * passes that map to setApplicationSettings, and any exception along the way is only logged.
 * onPostExecute runs after doInBackground either way, so the listener hears onComplete whether or
 * not the settings were saved.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.settings.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppSettingsRequest extends AsyncTask<Void, Void, Void> {

	/** Application's context. */
	private Context mContext;
	/** UI callbacks. */
	private OnCompleteListener mListener;
	
	/**
	 * Constructor.
	 * 
	 * @param context Application's context.
	 * @param listener Callbacks to the UI.
	 */
	public GetAppSettingsRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
			
		try {
			
			// Get our app's settings
			UrlGenerator urlGenerator = new UrlGenerator(mContext, "getAppSettings");
			HashMap<String, String> settingsMap = ApiConnect.getInstance().httpGetSettings(mContext, urlGenerator);
			// Save these settings to the local settings
			ApplicationSettings.getInstance(mContext).setApplicationSettings(mContext, settingsMap);
			
		} catch (Exception e) {
			// The exception is swallowed, so the task still finishes normally and onComplete still
			// fires; the caller cannot tell a saved result from a failed one.
			Log.e("GetAppSettingsRequest", e.toString());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
		
		if (mListener != null)
			mListener.onComplete();
		
	}

	/**
	 * Turns each element of the reply's "data" array into a Media in array order. A reply that
	 * Result.isOk rejects gives an empty list, never null.
	 */
	private ArrayList<Media> getVideos(JSONObject res ) throws JSONException {

		ArrayList<Media> myMedias = new ArrayList<Media>();
		if (  com.pelsavia.api.models.Result.isOk(res)) {

			JSONArray JArr = res.getJSONArray("data");

			for (int i=0; i<JArr.length(); i++) {

				JSONObject JObj = JArr.getJSONObject(i);
				Media media = new Media(JObj);
				myMedias.add(media);
			}

			return myMedias;

		} 

		return myMedias;
	}
	
	/**
	 * Callback invoked once the settings request has finished.
	 */
	public interface OnCompleteListener {
		public void onComplete();
	}


}
