package com.pelsavia.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.settings.ApplicationSettings;

import java.util.HashMap;

public class PostCommentRequest extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private int mBid;
	private String mComment;

	public PostCommentRequest(Context context, int bid, String comment) {
		mContext = context;
		mBid = bid;
		mComment = comment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
            PelsaviaUrlGenerator url = new PelsaviaUrlGenerator(mContext, createRequestUrl());

            HashMap<String, String> settingsMap = PelsaviaApiConnect.getInstance().httpGetSettings(mContext, url);
            ApplicationSettings.getInstance(mContext).setApplicationSettings(mContext, settingsMap);
		} catch (Exception ex) {
            Log.e("AddBroadcastView",ex.toString());
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
	}

	private String createRequestUrl() {
        String funName = "postCommentToBroadcast?";
		String bid = "bid="+mBid;
		String and = "&";
		String commentText = "commentText="+Uri.encode(mComment);
        String commentType = "commentType=0";
		String returnUrl= funName+bid+and+commentText+and+commentType;
		return returnUrl;
	}
}
