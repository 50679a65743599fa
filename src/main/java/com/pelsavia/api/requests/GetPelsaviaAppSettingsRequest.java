package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.settings.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as GetAppSettingsRequest, but asks the Pelsavia API for getAndroidAppSettings. The
 * result is written to the same ApplicationSettings.
 */
public class GetPelsaviaAppSettingsRequest extends AsyncTask<Void, Void, Void> {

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
	public GetPelsaviaAppSettingsRequest(Context context, OnCompleteListener listener) {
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
			PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "getAndroidAppSettings");
			HashMap<String, String> settingsMap = PelsaviaApiConnect.getInstance().httpGetSettings(mContext, urlGenerator);
			// Save these settings to the local settings
			ApplicationSettings.getInstance(mContext).setApplicationSettings(mContext, settingsMap);
			
		} catch (Exception e) {
			// Failures are only logged. onPostExecute still runs, so the listener is called
			// whether or not settings were stored.
			Log.e("GetAppSettingsRequest", e.toString());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
		
		// Runs on the UI thread after doInBackground. A null listener is allowed.
		if (mListener != null)
			mListener.onComplete();
		
	}

	/**
	 * Returns an empty list when the result is not OK, otherwise one Media per "data" entry.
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
