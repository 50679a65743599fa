package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.Const;
import com.pelsavia.settings.ApplicationSettings;

/**
 * Reads the start XML and stores its startURL as the functions start URL. The listener is called
 * whether or not a URL was read.
 */
public class GetStartXmlRequest extends AsyncTask<Void, Void, Void> {

	public interface OnCompleteListener {
		void onComplete();
	}

	private Context mContext;
	private OnCompleteListener mListener;

	public GetStartXmlRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {

		String startUrl = ApiConnect.getInstance().httpGetStartXml(Const.Url.getStartXmlUrl());

		// A failed or empty read keeps the URL saved earlier.
		if (startUrl != null && !startUrl.equals("")) {
			ApplicationSettings.getInstance(mContext).setFunctionsStartUrl(startUrl);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete();
		}
	}

}
