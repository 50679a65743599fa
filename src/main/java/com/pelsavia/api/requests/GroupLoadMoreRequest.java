/*
 * Fetches a further page of the user's groups in the background, stores each group locally and
 * returns that page to a listener on the UI thread. The GroupBucket supplies offset, amount and
 * the lastVideos value for the getMyGroups URL. getGroups parses the data array, writes each Group
 * and its videos through createGroupToDB, and appends the group both to the shared
 * MyGroupsContentList list and to the returned page.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.GroupBucket;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.GroupDB;
import com.pelsavia.database.GroupMediaDB;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupLoadMoreRequest extends AsyncTask<Void, Void, List<Group>> {

	private Context mContext;
	private GroupBucket mBucket;
	private OnCompleteListener mListener;

	public GroupLoadMoreRequest(Context context, GroupBucket bucket,
			OnCompleteListener listener) {
		super();
		mContext = context;
		mBucket = bucket;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected List<Group> doInBackground(Void... arg0) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "getMyGroups",
				"offset", mBucket.getOffset());

		urlGenerator.append("amount", mBucket.getAmount());
		urlGenerator.append("lastVideos", mBucket.getLastVideo());

		JSONObject res = ApiConnect.getInstance().httpGet(mContext,
				urlGenerator);

		List<Group> groups = getGroups(res);
		return groups;

	}

	@Override
	protected void onPostExecute(List<Group> result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	private List<Group> getGroups(JSONObject res) {
		List<Group> groups = new ArrayList<Group>();
		Group group = null;
		// An exception on any element stops the loop but keeps the groups already added, so the
		// listener can receive a partial page.
		try {
			if (Result.isOk(res)) {
				JSONArray JArr = res.getJSONArray("data");
				for (int i = 0; i < JArr.length(); i++) {
					JSONObject JObj = JArr.getJSONObject(i);
					group = new Group(JObj);
					createGroupToDB(group);
					// The shared list grows on every call, while the returned list holds only this
					// page.
					MyGroupsContentList.getInstance().mGroupsList.add(group);

					groups.add(group);
				}
			}
		} catch (Exception e) {
		}

		return groups;
	}

	/**
	 * Opens a DatabaseHelper and saves the group row, then one GroupMediaDB row per group video
	 * keyed by the group id. It closes the helper with onDestroy at the end.
	 */
	private void createGroupToDB(Group group)
			throws java.sql.SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);

		GroupDB groupDB = Helper.getInstance().convertGroupToGroupDB(group);

		databaseHelper.createGroupDB(groupDB);

		// ( *** GROUP MEDIA *** )
		for (Group.GroupVideo media : group.getGroupVideo()) {

			GroupMediaDB groupMediaDB = Helper.getInstance().createGroupMediaDB(
					media, group.getGroupID());

			databaseHelper.createGroupMediaDB(groupMediaDB);
		}
		databaseHelper.onDestroy();
	}

	public interface OnCompleteListener {
		void onComplete(List<Group> result);
	}
}
