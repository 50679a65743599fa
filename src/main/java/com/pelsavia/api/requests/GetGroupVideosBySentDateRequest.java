package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.GroupMediaDB;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks "getGroupVideosBySentDate" for the media sent to a group after sentDate (the literal "null"
 * means all) and stores every item as a full GroupsMedia row, which the callers re-read and whose
 * newest sentDate starts the next request. The listener gets null when the request failed, and
 * onFailWithRemoveFromGroup instead when the user is no longer in the group.
 */
public class GetGroupVideosBySentDateRequest extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private String mSentDate;
	private int mGroupId;
	private OnCompleteListener mListener;
	private GroupVideosResult mResult;

	public GetGroupVideosBySentDateRequest(Context context, String sentDate, int groupId,
			OnCompleteListener listener) {
		mContext = context;
		mSentDate = sentDate;
		mGroupId = groupId;
		mListener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "getGroupVideosBySentDate",
				"groupID", String.valueOf(mGroupId));
		urlGenerator.append("sentDate", mSentDate);

		JSONObject res = ApiConnect.getInstance().httpGet(mContext, urlGenerator);
		if (Result.isOk(res)) {
			try {
				GroupVideosResult result = new GroupVideosResult();
				readGroupVideos(mContext, res, mGroupId, result);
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
			mListener.onComplete(mResult);
		}
	}

	/**
	 * Reads a group-media reply, {"data":{"groupTitle","numOfVideos","numOfPictures",
	 * "groupVideos":[media with "sentDate"]}}, into result and stores every item in the group's
	 * GroupsMedia rows. Also used by GetGroupVideosRequest.
	 */
	static void readGroupVideos(Context context, JSONObject res, int groupId,
			GroupVideosResult result) throws Exception {
		JSONObject data = res.getJSONObject("data");
		result.groupTitle = data.has("groupTitle") ? data.getString("groupTitle") : null;
		result.groupVideosCount = data.has("numOfVideos") ? data.getInt("numOfVideos") : 0;
		result.groupPicturesCount = data.has("numOfPictures") ? data.getInt("numOfPictures") : 0;
		result.groupMedia = new ArrayList<Media>();

		JSONArray JArr = data.has("groupVideos") ? data.getJSONArray("groupVideos") : new JSONArray();
		DatabaseHelper databaseHelper = DatabaseHelper.create(context);
		try {
			for (int i = 0; i < JArr.length(); i++) {
				JSONObject JObj = JArr.getJSONObject(i);
				Media media = new Media(JObj);

				GroupMediaDB groupMediaDB = Helper.getInstance().createGroupMediaDB(media, groupId);
				groupMediaDB.setSentDate(JObj.has("sentDate") ? JObj.getString("sentDate") : null);
				databaseHelper.createGroupMediaDB(groupMediaDB);

				result.groupMedia.add(media);
			}
		} finally {
			databaseHelper.onDestroy();
		}
	}

	public static class GroupVideosResult {
		public ArrayList<Media> groupMedia;
		public int groupVideosCount;
		public int groupPicturesCount;
		public String groupTitle;
	}

	public interface OnCompleteListener {
		void onComplete(GroupVideosResult result);

		void onFailWithRemoveFromGroup();
	}
}
