package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.utils.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendToGroupRequest extends AsyncTask<Void, Void, JSONObject> {

	public static interface OnCompleteListener {

		void onComplete();
        void onFailWithRemoveFromGroup();
	}
	
	private LoadingDialog mLoadingDialog;
	private ArrayList<Integer> mChosenGroups;
	private final ArrayList<String> mMediaIds;
	private Context mContext;
	private OnCompleteListener mListener;

	public SendToGroupRequest(Context context, ArrayList<Integer> chosenGroups, Media[] medias, LoadingDialog loadingDialog, OnCompleteListener listener) {
		mChosenGroups = chosenGroups;
		mContext = context;
		mMediaIds = new ArrayList<String>(medias.length);
		for (Media media : medias) {
			mMediaIds.add(media.getMediaID());
		}
		mLoadingDialog = loadingDialog;
		mListener = listener;
	}

	public SendToGroupRequest(Context context, ArrayList<Integer> chosenGroups, ArrayList<Media> medias, LoadingDialog loadingDialog, OnCompleteListener listener) {
		mChosenGroups = chosenGroups;
		mContext = context;
		mMediaIds = new ArrayList<String>(medias.size());
		for (Media media : medias) {
			mMediaIds.add(media.getMediaID());
		}
		mLoadingDialog = loadingDialog;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		
		String mediaIds = mMediaIds.toString().replaceAll("[\\[\\]\\s\\+]", "");
		String groupIds = Util.getArrayString(mChosenGroups);
		
		UrlGenerator url = new UrlGenerator(mContext, "setVideosGroups", "videoIDs", mediaIds);
		url.append("groupIDs", groupIds);
		
		JSONObject res = ApiConnect.getInstance().httpGet(mContext, url);
		return res;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (mListener != null) {
            if (Result.isRemovedFromGroup(result)) {
                mListener.onFailWithRemoveFromGroup();
            } else {
                mListener.onComplete();
            }
		}
	}

}
