package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.GroupBucket;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;

import java.util.List;

import org.json.JSONObject;

/**
 * Reloads the groups list from "getMyGroups": stores the groups in the database and, when the
 * server answered OK, replaces the content of MyGroupsContentList.mGroupsList with them, which the
 * caller then shows.
 */
public class GetGroupsListRequest extends AsyncTask<Void, Void, List<Group>> {

	private Context mContext;
	private GroupBucket mBucket;
	private OnCompleteListener mListener;

	public GetGroupsListRequest(Context context, GroupBucket bucket,
			OnCompleteListener listener) {
		mContext = context;
		mBucket = bucket;
		mListener = listener;
	}

	@Override
	protected List<Group> doInBackground(Void... arg0) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "getMyGroups",
				"offset", mBucket.getOffset());
		urlGenerator.append("amount", mBucket.getAmount());
		urlGenerator.append("lastVideos", mBucket.getLastVideo());

		JSONObject res = ApiConnect.getInstance().httpGet(mContext, urlGenerator);
		if (!Result.isOk(res)) {
			return null;
		}
		return GetGroupsByActiveDateRequest.getGroups(mContext, res);
	}

	@Override
	protected void onPostExecute(List<Group> result) {
		super.onPostExecute(result);

		// The shared list is refilled here, on the UI thread, because an adapter may hold it.
		if (result != null) {
			MyGroupsContentList.getInstance().mGroupsList.clear();
			MyGroupsContentList.getInstance().mGroupsList.addAll(result);
		}
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	public interface OnCompleteListener {
		void onComplete(List<Group> result);
	}
}
