/*
 * Background task that tells the server the current user follows another user, named by userId and
 * userFacebookId, and then calls the listener on the UI thread.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;

public class AddFollowRequest extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete();
    }

    private long userId;
    private long userFacebookId;

    public AddFollowRequest(Context context, long userId, long userFacebookId, OnCompleteListener listener){
        mContext = context;
        mListener = listener;
        this.userId = userId;
        this.userFacebookId = userFacebookId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Both IDs go straight into the endpoint string as query parameters: userId 12 and
            // userFacebookId 34 give "addFollowerNew?followingID=12&followingFBID=34".
            PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "addFollowerNew?followingID=" + userId + "&followingFBID=" + userFacebookId);
            PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);

        } catch (Exception e) {
            // Failures are only logged, and the listener is still called, so it cannot tell
            // success from failure.
            Log.e("addFollowerNew", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
        if(mListener != null){
            mListener.onComplete();
        }
    }
}
