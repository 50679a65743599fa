package com.pelsavia.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;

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

            // The reply (status=...) is not the app's settings, so it is not stored as them.
            PelsaviaApiConnect.getInstance().httpGetSettings(mContext, url);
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
