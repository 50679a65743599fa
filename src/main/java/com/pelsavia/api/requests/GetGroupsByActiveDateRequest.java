package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Result;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks "getMyGroupsByActiveDate" for the groups active after lastActive (the literal "null" means
 * all) and stores them with their thumbnails in the database, which the callers re-read. The
 * listener gets the groups received, possibly none.
 */
public class GetGroupsByActiveDateRequest extends AsyncTask<Void, Void, List<Group>> {

	private Context mContext;
	private String mLastActive;
	private OnCompleteListener mListener;

	public GetGroupsByActiveDateRequest(Context context, String lastActive,
			OnCompleteListener listener) {
		mContext = context;
		mLastActive = lastActive;
		mListener = listener;
	}

	@Override
	protected List<Group> doInBackground(Void... arg0) {
		UrlGenerator urlGenerator = new UrlGenerator(mContext, "getMyGroupsByActiveDate",
				"lastActive", mLastActive);

		JSONObject res = ApiConnect.getInstance().httpGet(mContext, urlGenerator);

		return getGroups(mContext, res);
	}

	@Override
	protected void onPostExecute(List<Group> result) {
		super.onPostExecute(result);

		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	/**
	 * Parses the "data" array of a groups reply and writes each group and its thumbnail rows to the
	 * database. Also used by GetGroupsListRequest.
	 */
	static List<Group> getGroups(Context context, JSONObject res) {
		List<Group> groups = new ArrayList<Group>();
		try {
			if (Result.isOk(res)) {
				DatabaseHelper databaseHelper = DatabaseHelper.create(context);
				JSONArray JArr = res.getJSONArray("data");
				for (int i = 0; i < JArr.length(); i++) {
					Group group = new Group(JArr.getJSONObject(i));

					databaseHelper.createGroupDB(Helper.getInstance().convertGroupToGroupDB(group));
					for (Group.GroupVideo media : group.getGroupVideo()) {
						databaseHelper.createGroupMediaDB(Helper.getInstance().createGroupMediaDB(
								media, group.getGroupID()));
					}

					groups.add(group);
				}
				databaseHelper.onDestroy();
			}
		} catch (Exception e) {
		}

		return groups;
	}

	public interface OnCompleteListener {
		void onComplete(List<Group> result);
	}
}
