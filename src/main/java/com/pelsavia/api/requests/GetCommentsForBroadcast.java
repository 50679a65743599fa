package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.BroadcastComment;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the comments of one broadcast and delivers them to the listener on the UI thread.
 */
public class GetCommentsForBroadcast extends AsyncTask<Void, Void, ArrayList<BroadcastComment>> {

	/**
	 * Zero or a negative value means "use Helper's currentBid"; see getUrlString.
	 */
	int mBid = 0;
	/** Application's context. */
	private Context mContext;
	private OnCompleteListener onCompleteListener;
	
	/**
	 * Constructor.
	 * 
	 * @param c
	 *            Application's context.
	 */
	public GetCommentsForBroadcast(Context c, int bid, OnCompleteListener listener) {
		mContext = c;
		this.onCompleteListener = listener;
		mBid = bid;
	}

	@Override
	protected ArrayList<BroadcastComment> doInBackground(Void... params) {

		PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext,
				getUrlString());
		JSONObject jsonObject = PelsaviaApiConnect.getInstance().httpGet(
				mContext, urlGenerator);
		ArrayList<BroadcastComment> comments = getComments(jsonObject);
		return comments;
	}
	
	@Override
	protected void onPostExecute(ArrayList<BroadcastComment> result) {
		super.onPostExecute(result);
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(result);
		}
	}

	/** Uses the given broadcast id, or the current one when none was given. */
	private String getUrlString() {
		String returnString = null;
		// Only a positive id is used directly, e.g. bid 12 gives "getBroadcastComments?bid=12".
		// Otherwise currentBid is read at request time on the background thread, not when the task
		// was built.
		if(mBid > 0){
			String funName = "getBroadcastComments?";
			String bid = "bid=" + mBid;
			returnString = funName + bid;
		} else {
			String funName = "getBroadcastComments?";
			String bid = "bid=" + Helper.getInstance().currentBid;
			returnString = funName + bid;
		}
		return returnString;
	}

	private ArrayList<BroadcastComment> getComments(JSONObject root) {
		ArrayList<BroadcastComment> comments = new ArrayList<BroadcastComment>();
		// No reply, or a missing or malformed "data" array, is printed and the comments parsed so
		// far are returned, possibly none, never null.
		try {
			JSONArray objs = root.getJSONArray("data");
			for (int i = 0; i < objs.length(); i++) {
				JSONObject obj = objs.getJSONObject(i);
				BroadcastComment comment = new BroadcastComment(obj);
				comments.add(comment);
						
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return comments;
	}
	
	
	/**
	 * Callback receiving the comments of the broadcast.
	 */
	public interface OnCompleteListener {
		public void onComplete(ArrayList<BroadcastComment> comments);
	}


}
