/*
 * Background task that deletes broadcast mBid through deleteBroadcast and gives the listener a
 * status string. That string is "OK" when Result.isOk passes, "ERROR" otherwise, or null if
 * building the request or calling the server threw.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteBroadcastRequest extends AsyncTask<Void, Void, String> {
    private Context mContext;

    private OnCompleteListener mListener;
    long mBid;

    public interface OnCompleteListener {
        void onComplete(String result);
        void onFailed();
    }

    public DeleteBroadcastRequest(Context context, long bid, OnCompleteListener listener){
        mContext = context;
        mListener = listener;
        mBid = bid;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String status = null;
        try {
            // The id becomes a string by concatenation, so 42 is sent as bid=42.
            PelsaviaUrlGenerator urlGenerator = new PelsaviaUrlGenerator(mContext, "deleteBroadcast", "bid", "" + mBid);
            JSONObject res = PelsaviaApiConnect.getInstance().httpGet(mContext, urlGenerator);
            status = checkResult(res);
        } catch (Exception e) {
        }
        return status;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only onComplete is called here, so a listener must check for "ERROR" and null itself.
        if(mListener != null){
            mListener.onComplete(result);
        }
    }

    /**
     * A null reply makes isOk return false, which gives "ERROR" rather than null.
     */
    private String checkResult(JSONObject res) throws JSONException{
        String status;
        if (Result.isOk(res)){
            status = "OK";
        } else {
            status = "ERROR";
        }

        return status;
    }
}
