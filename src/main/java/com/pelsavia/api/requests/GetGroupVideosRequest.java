package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.GroupBucket;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;

import org.json.JSONObject;

/**
 * Asks "getGroupVideosPlus" for one page of a group's media and stores it like
 * GetGroupVideosBySentDateRequest does. The listener gets null when the request failed, and
 * onFailWithRemoveFromGroup instead when the user is no longer in the group.
 */
public class GetGroupVideosRequest extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private GetGroupVideosListener mListener;
	private GroupBucket mBucket;
	private GroupVideosResult mResult;

	public GetGroupVideosRequest(Context context, GetGroupVideosListener listener,
			GroupBucket bucket) {
		mContext = context;
		mListener = listener;
		mBucket = bucket;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "getGroupVideosPlus",
				"groupID", mBucket.getGroupId());
		urlGenerator.append("offset", mBucket.getOffset());
		urlGenerator.append("amount", mBucket.getAmount());

		JSONObject res = ApiConnect.getInstance().httpGet(mContext, urlGenerator);
		if (Result.isOk(res)) {
			try {
				GroupVideosResult result = new GroupVideosResult();
				GetGroupVideosBySentDateRequest.readGroupVideos(mContext, res,
						mBucket.getGroupIdInteger(), result);
				mResult = result;
			} catch (Exception e) {
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(JSONObject res) {
		super.onPostExecute(res);
		// The group screens read the header title from here.
		if (mResult != null) {
			GroupMediaContentList.getInstance().mTitle = mResult.groupTitle;
		}
		if (mListener == null) {
			return;
		}
		if (Result.isRemovedFromGroup(res)) {
			mListener.onFailWithRemoveFromGroup();
		} else {
			mListener.onComplete(mResult, mBucket);
		}
	}

	/**
	 * The same fields as GetGroupVideosBySentDateRequest's result.
	 */
	public static class GroupVideosResult extends GetGroupVideosBySentDateRequest.GroupVideosResult {
	}

	public interface GetGroupVideosListener {
		void onComplete(GroupVideosResult result, GroupBucket bucket);

		void onFailWithRemoveFromGroup();
	}
}
